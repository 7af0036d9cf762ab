/*
 * Collects one work-experience entry (start date, end date, company and position) in a full-screen
 * dialog and submits it through ProcessModuleMgr.careerEdit. onCreate fills the form from a
 * WorkBean, or from defaults when none is given. The dates come from two lazily built pickers.
 * Company and position are edited in PropertyEditActivity, started for a result on the owning
 * Activity, and setNameView and setPositionView accept the returned text. Saving reads checkinTime
 * and leaveTime in milliseconds plus the text of the name and position views, with careerId passed
 * along unchanged.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.ui.activity.entry.process.WorkExperienceActivity;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkBean;
import com.dorrofen.arya.ui.activity.property.PropertyEditActivity;
import com.dorrofen.arya.ui.activity.property.bean.PropertyBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.MyDatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class WorkExperienceDialog extends Dialog implements View.OnClickListener {
    private View startTimeLay;
    private TextView startTimeView;
    private View overTimeLay;
    private TextView overTimeView;
    private View nameLay;
    private TextView nameView;
    private View positionLay;
    private TextView positionView;

    private TextView cancelView;
    private TextView saveView;

    private Activity mActivity;

    private WorkBean mWorkBean;

    /**
     * Empty after initDefaultView, otherwise copied from the bean; sent as-is to careerEdit.
     */
    private String careerId;
    /**
     * Milliseconds; 0 means no start date has been chosen, and confirmFun refuses to save in that
     * state.
     */
    private long checkinTime = 0;
    private long leaveTime = 0;

    private int nameRequestCode = 2001;
    private int positionRequestCode = 2002;

    //日期选择器控件
    private MyDatePickerDialog checkinDateDlg,leaveDateDlg;
    /**
     * Supplies the date each picker opens on when it is first built; dateSetListener writes picked
     * dates back into it.
     */
    Calendar dateAndTime= Calendar.getInstance(Locale.CHINA);

    public WorkExperienceDialog(Activity activity, WorkBean bean) {
        super(activity, R.style.orderResultDialog);
        this.mWorkBean = bean;
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_work_experience);
        // A touch outside does not close the form, so only the cancel view closes it unless
        // setCanceled changes this.
        setCanceledOnTouchOutside(false);

        initView();
        initData();
    }

    private void initView() {
        cancelView = (TextView) findViewById(R.id.dialogaddwork_cancel);
        cancelView.setOnClickListener(this);
        saveView = (TextView) findViewById(R.id.dialogaddwork_save);
        saveView.setOnClickListener(this);

        startTimeLay = findViewById(R.id.dialogaddwork_start_time_lay);
        startTimeLay.setOnClickListener(this);
        startTimeView = (TextView) findViewById(R.id.dialogaddwork_start_time);

        overTimeLay = findViewById(R.id.dialogaddwork_over_time_lay);
        overTimeLay.setOnClickListener(this);
        overTimeView = (TextView) findViewById(R.id.dialogaddwork_over_time);

        nameLay = findViewById(R.id.dialogaddwork_name_lay);
        nameLay.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.dialogaddwork_name);

        positionLay = findViewById(R.id.dialogaddwork_position_lay);
        positionLay.setOnClickListener(this);
        positionView = (TextView) findViewById(R.id.dialogaddwork_position);

        // Top gravity, zero decor padding and MATCH_PARENT width and height make the dialog fill
        // the whole window instead of a padded box.
        Window w = getWindow();
        w.setGravity(Gravity.TOP);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        w.getDecorView().setPadding(0,0,0,0);

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height= ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(wl);
    }

    /**
     * Copies the bean into the form. An empty time only clears its text and leaves checkinTime or
     * leaveTime at the value it already held, so with a bean passed later through setWorkBean that
     * field keeps the earlier millis. A null bean falls back to initDefaultView.
     */
    private void initData() {
        if(mWorkBean != null) {
            careerId = mWorkBean.careerId;

            if(StringUtil.isEmpty(mWorkBean.checkinTime)) {
                startTimeView.setText("");
            } else {
                checkinTime = StringUtil.string2long(mWorkBean.checkinTime);
                startTimeView.setText(TimeUtil.getYM(mWorkBean.checkinTime));
            }

            if(StringUtil.isEmpty(mWorkBean.leaveTime)) {
                overTimeView.setText("");
            } else{
                leaveTime = StringUtil.string2long(mWorkBean.leaveTime);
                overTimeView.setText(TimeUtil.getWorkExperienceTime(mWorkBean.leaveTime));
            }

            if(StringUtil.isEmpty(mWorkBean.corpName)) {
                nameView.setText("");
            } else{
                nameView.setText(mWorkBean.corpName);
            }

            if(StringUtil.isEmpty(mWorkBean.position)) {
                positionView.setText("");
            } else{
                positionView.setText(mWorkBean.position);
            }

        } else{
            initDefaultView();
        }
    }

    /**
     * Resets the form: the start is unset (0, so saving asks for it), and the end is set to the
     * same "至今" value that the end picker's neutral button stores, which passes the leaveTime
     * check in confirmFun.
     */
    private void initDefaultView() {
        careerId = "";
        checkinTime = 0;
        startTimeView.setText("");
        // far-future timestamp standing for "until now"
        leaveTime = 253402185600000L;
        overTimeView.setText("至今");
        nameView.setText("");
        positionView.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialogaddwork_cancel) {
            // Resetting before dismiss makes the next show start from an empty form rather than
            // from the cancelled input.
            initDefaultView();
            dismiss();

        } else if (id == R.id.dialogaddwork_save) {
            this.confirmFun();

        } else if (id == R.id.dialogaddwork_start_time_lay) {
            // Each picker and its button listeners are created once and then reused, so later
            // opens show the picker's own last date and do not read dateAndTime again.
            if (checkinDateDlg == null) {
                checkinDateDlg = new MyDatePickerDialog(mActivity,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        dateSetListener,
                        dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH));
                checkinDateDlg.setTitle("入职时间");
                // Dates after the moment the picker is built can't be picked.
                checkinDateDlg.getDatePicker().setMaxDate(System.currentTimeMillis());

                checkinDateDlg.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based (March gives 2) and are passed that way
                        // to TimeUtil.
                        int nYear =  checkinDateDlg.getDatePicker().getYear();
                        int nMonth = checkinDateDlg.getDatePicker().getMonth();
                        int nDay = checkinDateDlg.getDatePicker().getDayOfMonth();

                        startTimeView.setText(TimeUtil.getDataByYMD(nYear, nMonth, nDay));
                        checkinTime = TimeUtil.getDataMillisByYMD(nYear, nMonth, nDay);
                    }
                });
            }

            checkinDateDlg.show();

        } else if (id == R.id.dialogaddwork_over_time_lay) {
            if (leaveDateDlg== null) {
                leaveDateDlg = new MyDatePickerDialog(mActivity,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        dateSetListener,
                        dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH));
                leaveDateDlg.setTitle("离职时间");
                leaveDateDlg.getDatePicker().setMaxDate(System.currentTimeMillis());

                leaveDateDlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int nYear = leaveDateDlg.getDatePicker().getYear();
                        int nMonth = leaveDateDlg.getDatePicker().getMonth();
                        int nDay = leaveDateDlg.getDatePicker().getDayOfMonth();

                        overTimeView.setText(TimeUtil.getDataByYMD(nYear, nMonth, nDay));
                        leaveTime = TimeUtil.getDataMillisByYMD(nYear, nMonth, nDay);
                    }
                });

                // The neutral button stores the same constant as initDefaultView, so an ongoing
                // job is saved with that timestamp and shown as "至今".
                leaveDateDlg.setButton(DialogInterface.BUTTON_NEUTRAL, "至今", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        overTimeView.setText("至今");
                        leaveTime = 253402185600000L;
                    }
                });
            }

            leaveDateDlg.show();

        } else if (id == R.id.dialogaddwork_name_lay) {
            // Opens the editor with the current text and a maxLong of 20 (16 for position). The
            // request codes come from WorkExperienceActivity, so its result handling can tell the
            // two editors apart.
            startForResult("公司", nameView.getText().toString(), 20, WorkExperienceActivity.nameRequestCode);

        } else if (id == R.id.dialogaddwork_position_lay) {
            startForResult("职位", positionView.getText().toString(), 16, WorkExperienceActivity.positionRequestCode);

        }
    }

    /**
     * Checks in order (start chosen, end chosen, start before end, company, position) and shows a
     * toast and returns at the first failure. On success it shows a wait dialog and sends both
     * times as decimal millisecond strings. The dialog itself is not dismissed here.
     */
    private void confirmFun() {
        String name = nameView.getText().toString().trim();
        String position = positionView.getText().toString().trim();

        if(checkinTime == 0) {
            UIUtil.showToast(mActivity, "请选择入职时间");
            return;
        }

        if(leaveTime == 0) {
            UIUtil.showToast(mActivity, "请选择离职时间");
            return;
        }

        String startTimeStr = TimeUtil.getYMD02(checkinTime);
        String overTimeStr = TimeUtil.getYMD02(leaveTime);
        // Compares the formatted dates as strings, so a start on the same formatted day as the end
        // is rejected as well as a later one, since compareTo of 0 or more both fail. The check is
        // skipped when either string is empty.
        if ((!StringUtil.isEmpty(startTimeStr) && !StringUtil.isEmpty(overTimeStr))
                && (startTimeStr.compareTo(overTimeStr) >= 0)) {
            UIUtil.showToast(mActivity, "入职时间或离职时间不正确");
            return;
        }

        if (StringUtil.isEmpty(name)) {
            UIUtil.showToast(mActivity, "企业不能为空");
            return;
        }

        if (StringUtil.isEmpty(position)) {
            UIUtil.showToast(mActivity, "职位不能为空");
            return;
        }

        UIUtil.showWaitDialog(mActivity);
        ProcessModuleMgr.getInstance().careerEdit(
                careerId, name, position, checkinTime + "", leaveTime + "");
    }

    /**
     * A null title or null content becomes "" before being packed into the PropertyBean extra.
     */
    private void startForResult(String title, String content, int maxLong, int requestCode) {
        PropertyBean mPropertyBean = new PropertyBean();
        mPropertyBean.title = title == null ? "" : title;
        mPropertyBean.maxLong = maxLong;
        mPropertyBean.content = content == null ? "" : content;
        Intent intent = new Intent(mActivity, PropertyEditActivity.class);
        intent.putExtra("property_bean_intent", mPropertyBean);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * initData writes to the views, so this may only be called after onCreate has run; before that
     * the views are null.
     */
    public void setWorkBean(WorkBean workBean) {
        this.mWorkBean = workBean;
        initData();
    }

    /**
     * Does nothing for null text or before onCreate has created the view.
     */
    public void setNameView(String result) {
        if(nameView != null && result != null) {
            nameView.setText(result);
        }
    }

    public void setPositionView(String result) {
        if(positionView != null && result != null) {
            positionView.setText(result);
        }
    }

    public void setCanceled(boolean canceled) {
        setCanceledOnTouchOutside(canceled);
    }

    /**
     * Writes the picked year, month and day into dateAndTime, which seeds a picker only when that
     * picker is first built.
     */
    DatePickerDialog.OnDateSetListener dateSetListener =new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            System.out.println("");
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
    };
}
