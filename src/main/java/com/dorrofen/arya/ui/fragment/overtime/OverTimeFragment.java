/*
 * Records an overtime entry. The user picks a date, either by stepping one day at a time or from a
 * date wheel dialog, and picks a shift class, an overtime type and a duration from wheel dialogs.
 * Confirming checks the picks and sends them through OverTimeModuleMgr. The reply arrives as a
 * CreateOverTimeResponse event, which this fragment subscribes to. The date is kept twice, as the
 * mYear/mMonth/mDay strings and as mCalendar, and every date change updates both, so the date sent
 * matches the date shown.
 */
package com.dorrofen.arya.ui.fragment.overtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.overtime.OverTimeResultActivity;
import com.dorrofen.arya.ui.activity.overtime.api.OverTimeModuleMgr;
import com.dorrofen.arya.ui.activity.overtime.api.bean.CreateOverTimeResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.DateWheelDialog;
import com.dorrofen.arya.widget.dlg.OneWheelDialog;
import com.dorrofen.arya.widget.dlg.OverTimeResultDialog;
import com.dorrofen.arya.widget.dlg.TwoWheelDialog;
import com.dorrofen.arya.widget.dlg.bean.OneWheelBean;
import com.dorrofen.arya.widget.textview.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.Calendar;

public class OverTimeFragment extends BaseFragment implements View.OnClickListener {
    private Activity mActivity;

    private View viewContent;
    private TitleBar mTitleBar;
    private View leftImgView;
    private DrawableCenterTextView dateView;
    private View rightImgView;
    private TextView classTxtView;
    private TextView typeTxtView;
    private TextView timeTxtView;
    private View confirmView;
    private View searchView;
    private ImageView bgImgView;

    /**
     * Option lists loaded once in initData and handed to the wheel dialogs each time one opens.
     */
    private ArrayList<OneWheelBean> mClassData;
    private ArrayList<OneWheelBean> mTypeData;
    private ArrayList<OneWheelBean> mHourData;
    private ArrayList<OneWheelBean> mMinuteData;

    /**
     * Empty string means not yet chosen; confirmFun rejects an empty code, and a successful save
     * clears both codes back to empty.
     */
    private String classCode = "";
    private String typeCode = "";
    /**
     * Total duration in minutes as a decimal string, or empty when unset or when the picked
     * duration is zero.
     */
    private String time = "";

    /**
     * Date parts as strings with a 1-based month, matching the Calendar.MONTH + 1 conversion used
     * after each day step.
     */
    private String mYear = "";
    private String mMonth = "";
    private String mDay = "";

    /**
     * mCalendar is the selected date and moves with the arrows; mCurrentCalendar is fixed at the
     * day initData ran and serves as the upper limit for stepping forward.
     */
    private Calendar mCalendar;
    private Calendar mCurrentCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        // The guard stops a second registration if onCreate runs again; registration is what lets
        // onEventMainThread receive the save result, and onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then reused, so selections survive when the view is
        // recreated. A reused view may still be attached to its old parent, so it is detached
        // before being returned.
        if(viewContent == null){
            viewContent = inflater.inflate(R.layout.fragment_overtime, null);

            // initData must run first because initView builds the date label from mYear, mMonth
            // and mDay.
            initData();
            initView();
        }
        ViewGroup parent = (ViewGroup) viewContent.getParent();
        if (parent != null) {
            parent.removeView(viewContent);
        }

        viewContent.postInvalidate();

        return viewContent;
    }

    private void  initData() {
        mClassData = StringUtil.getWorkClassData();
        mTypeData = StringUtil.getWorkTypeData();
        mHourData = StringUtil.getHourData();
        mMinuteData = StringUtil.getMinuteData();

        mYear = TimeUtil.getYear() + "";
        mMonth = TimeUtil.getMonth() + "";
        mDay = TimeUtil.getDay() + "";

        // Two separate Calendar objects are built from the same date so that stepping mCalendar
        // never moves the today limit.
        mCalendar = TimeUtil.getDate(mYear, mMonth, mDay);
        mCurrentCalendar = TimeUtil.getDate(mYear, mMonth, mDay);
    }

    private void initView() {
        mTitleBar = (TitleBar) viewContent.findViewById(R.id.overtime_title);
        mTitleBar.setTitle("记加班");
        mTitleBar.hideLeftSide();

        leftImgView = viewContent.findViewById(R.id.overtime_left_img);
        leftImgView.setOnClickListener(this);
        dateView = (DrawableCenterTextView) viewContent.findViewById(R.id.overtime_date);
        dateView.setOnClickListener(this);
        dateView.setText(mMonth + "月" + mDay + "日" + TimeUtil.getWeek(mYear, mMonth, mDay));
        rightImgView = viewContent.findViewById(R.id.overtime_right_img);
        rightImgView.setOnClickListener(this);
        classTxtView = (TextView) viewContent.findViewById(R.id.overtime_class_txt);
        classTxtView.setOnClickListener(this);
        typeTxtView = (TextView) viewContent.findViewById(R.id.overtime_type_txt);
        typeTxtView.setOnClickListener(this);
        timeTxtView = (TextView) viewContent.findViewById(R.id.overtime_time_txt);
        timeTxtView.setOnClickListener(this);
        confirmView = viewContent.findViewById(R.id.overtime_confirm);
        confirmView.setOnClickListener(this);
        searchView = viewContent.findViewById(R.id.overtime_search);
        searchView.setOnClickListener(this);

        bgImgView = (ImageView) viewContent.findViewById(R.id.overtime_bg_img);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Calendar.add rolls across month and year, so stepping back from the first of a month
        // lands on the last day of the previous month. The strings are then rebuilt from the
        // calendar, adding 1 because Calendar.MONTH starts at 0.
        if(id == R.id.overtime_left_img){
            mCalendar.add(Calendar.DATE, -1);
            mYear = mCalendar.get(Calendar.YEAR) + "";
            mMonth = (mCalendar.get(Calendar.MONTH) + 1) + "";
            mDay = mCalendar.get(Calendar.DAY_OF_MONTH) + "";
            dateView.setText(mMonth + "月" + mDay + "日" + TimeUtil.getWeek(mYear, mMonth, mDay));
        }
        else if(id == R.id.overtime_date){
            // The picked strings replace the date parts, and mCalendar is rebuilt from them so
            // that later arrow steps start from the chosen day.
            DateWheelDialog dialog = new DateWheelDialog(mActivity, "请选择加班日期", new DateWheelDialog.DateWheelClickListener() {
                @Override
                public void onClick(String year, String month, String day) {
                    mYear = year;
                    mMonth = month;
                    mDay = day;

                    mCalendar = TimeUtil.getDate(mYear, mMonth, mDay);

                    dateView.setText(month + "月" + day + "日" + TimeUtil.getWeek(year, month, day));
                }
            });

            dialog.show();
        }
        else if(id == R.id.overtime_right_img){
            // Steps forward first and then compares the TimeUtil.getYMD strings. If the new date
            // sorts after today, the step is reverted and the label stays. For example, pressing
            // the arrow while today is shown changes nothing.
            mCalendar.add(Calendar.DATE, 1);

            String currentDate = TimeUtil.getYMD(mCurrentCalendar.getTimeInMillis());
            String tempDate = TimeUtil.getYMD(mCalendar.getTimeInMillis());

            // Don't move past today; undo the step instead
            if (currentDate.compareTo(tempDate) < 0) {
                mCalendar.add(Calendar.DATE, -1);
            }
            else {
                mYear = mCalendar.get(Calendar.YEAR) + "";
                mMonth = (mCalendar.get(Calendar.MONTH) + 1) + "";
                mDay = mCalendar.get(Calendar.DAY_OF_MONTH) + "";
                dateView.setText(mMonth + "月" + mDay + "日" + TimeUtil.getWeek(mYear, mMonth, mDay));
            }

        }
        else if(id == R.id.overtime_class_txt){
            OneWheelDialog dialog = new OneWheelDialog(mActivity, "请选择加班班别", mClassData, new OneWheelDialog.OneWheelClickListener() {
                @Override
                public void onClick(OneWheelBean wheelBean) {
                    // A null or incomplete pick is ignored, which keeps the previous selection and
                    // code.
                    if(wheelBean == null || StringUtil.isEmpty(wheelBean.name) || StringUtil.isEmpty(wheelBean.code))
                        return;

                    classTxtView.setText(wheelBean.name);
                    // Switching to the darker text colour marks the field as chosen; a successful
                    // save restores the placeholder colour.
                    classTxtView.setTextColor(getResources().getColor(R.color.common_text_color_01));
                    classCode = wheelBean.code;
                }
            });
            dialog.show();
        }

        else if(id == R.id.overtime_type_txt){
            OneWheelDialog dialog = new OneWheelDialog(mActivity, "请选择加班类型", mTypeData, new OneWheelDialog.OneWheelClickListener() {
                @Override
                public void onClick(OneWheelBean wheelBean) {
                    if(wheelBean == null || StringUtil.isEmpty(wheelBean.name) || StringUtil.isEmpty(wheelBean.code))
                        return;

                    // The label shows the bean's tag, while the check above and the stored code
                    // come from name and code.
                    typeTxtView.setText(wheelBean.tag);
                    typeTxtView.setTextColor(getResources().getColor(R.color.common_text_color_01));
                    typeCode = wheelBean.code;
                }
            });
            dialog.show();
        }

        else if(id == R.id.overtime_time_txt){
            TwoWheelDialog dialog = new TwoWheelDialog(mActivity, "请选择加班时长", mHourData, mMinuteData, new TwoWheelDialog.TwoWheelClickListener() {
                @Override
                public void onClick(OneWheelBean firstBean, OneWheelBean secondBean) {
                    if(firstBean == null || StringUtil.isEmpty(firstBean.name) || StringUtil.isEmpty(firstBean.code)
                            || secondBean == null || StringUtil.isEmpty(secondBean.name) || StringUtil.isEmpty(secondBean.code))
                        return;

                    timeTxtView.setText(firstBean.name + secondBean.name);
                    timeTxtView.setTextColor(getResources().getColor(R.color.common_text_color_01));

                    // Both codes are parsed as integers, so a non-numeric code would throw
                    // NumberFormatException. For example, hour code 2 and minute code 30 give 2 *
                    // 60 + 30 = 150, so time becomes "150". Zero hours and zero minutes give an
                    // empty time, and confirm then asks for a duration again.
                    int hour = Integer.parseInt(firstBean.code);
                    int minute = Integer.parseInt(secondBean.code);

                    int timeNum = hour * 60 + minute;

                    if (timeNum == 0) {
                        time = "";
                    }
                    else {
                        time = timeNum + "";
                    }

                }
            });
            dialog.show();
        }

        else if(id == R.id.overtime_confirm){
            confirmFun();
        }
        else if(id == R.id.overtime_search){
            // Opens the screen that lists recorded overtime.
            Intent intent = new Intent(mActivity, OverTimeResultActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Checks run in the order class, type, duration, date. The first empty field shows its prompt
     * and stops the save. The request itself is asynchronous: the wait dialog stays up until
     * onEventMainThread receives the response.
     */
    private void confirmFun() {
        if (StringUtil.isEmpty(classCode)) {
            UIUtil.showToast(mActivity, "请选择加班类别");
            return;
        }
        if (StringUtil.isEmpty(typeCode)) {
            UIUtil.showToast(mActivity, "请选择加班类型");
            return;
        }
        if (StringUtil.isEmpty(time)) {
            UIUtil.showToast(mActivity, "请选择加班时长");
            return;
        }
        if (StringUtil.isEmpty(mYear) || StringUtil.isEmpty(mMonth) || StringUtil.isEmpty(mDay)) {
            UIUtil.showToast(mActivity, "请选择加班日期");
            return;
        }
        UIUtil.showWaitDialog(mActivity);
        // Arguments go in the order year, month, day, type code, class code, minutes.
        OverTimeModuleMgr.getInstance().createOvertime(mYear, mMonth, mDay, typeCode, classCode, time);
    }

    /**
     * Receives the response to createOvertime through the EventBus registration made in onCreate.
     */
    public void onEventMainThread(CreateOverTimeResponse res)
    {
        if(res != null){
            UIUtil.dismissDlg();
            // Response code "1000" counts as success; any other code is handled as a failure.
            if("1000".equals(res.code)){
                OverTimeResultDialog dialog = new OverTimeResultDialog(mActivity);
                dialog.show();

                // After a success the class, type and duration return to placeholder text and
                // colour and their values are cleared, so the next entry needs fresh picks. The
                // selected date is kept.
                classTxtView.setText("选择班别");
                classTxtView.setTextColor(getResources().getColor(R.color.common_text_color_30));
                classCode = "";
                typeTxtView.setText("选择类型");
                typeTxtView.setTextColor(getResources().getColor(R.color.common_text_color_30));
                typeCode = "";
                timeTxtView.setText("选择时长");
                timeTxtView.setTextColor(getResources().getColor(R.color.common_text_color_30));
                time = "";
            }
            else{
                // On failure the server's message is shown if it has one; otherwise the generic
                // save-failed text is used.
                String msg = "保存失败";
                if(!StringUtil.isEmpty(res.msg)){
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

}
