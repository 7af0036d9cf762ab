/*
 * Overtime entry screen. The user picks a day, a shift class, an overtime type and a duration, and
 * then saves. The back arrow steps the day back freely, the forward arrow stops at the day the
 * screen opened, and a date wheel can pick any day. Choices are held as code strings: classCode,
 * typeCode, time in minutes, and mYear, mMonth and mDay. confirmFun checks them and asks
 * OverTimeModuleMgr to create the record. The reply arrives later as a CreateOverTimeResponse
 * through EventBus in onEventMainThread, which closes the wait dialog and, on success, clears the
 * three choices. Leaving with any choice set asks for confirmation first.
 */
package com.dorrofen.arya.ui.activity.overtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.overtime.api.OverTimeModuleMgr;
import com.dorrofen.arya.ui.activity.overtime.api.bean.CreateOverTimeResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.dlg.DateWheelDialog;
import com.dorrofen.arya.widget.dlg.OneWheelDialog;
import com.dorrofen.arya.widget.dlg.OverTimeResultDialog;
import com.dorrofen.arya.widget.dlg.TwoWheelDialog;
import com.dorrofen.arya.widget.dlg.bean.OneWheelBean;
import com.dorrofen.arya.widget.textview.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 加班界面
 *
 */

public class OverTimeActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;

    // 标题
    private TitleBar mTitleBar;

    // 今天加班的日期
    private View leftImgView;
    private DrawableCenterTextView dateView;
    private View rightImgView;

    // 班别
    private TextView classTxtView;

    // 加班类型
    private TextView typeTxtView;

    // 加班时间
    private TextView timeTxtView;

    // 保存、查询按钮
    private View confirmView;
    private View searchView;

    // 数据
    private ArrayList<OneWheelBean> mClassData;
    private ArrayList<OneWheelBean> mTypeData;
    private ArrayList<OneWheelBean> mHourData;
    private ArrayList<OneWheelBean> mMinuteData;
    /**
     * mCalendar is the selected day and is changed in place by add(). mCurrentCalendar keeps the
     * day the screen opened and caps forward stepping.
     */
    private Calendar mCalendar;
    private Calendar mCurrentCalendar;

    private ImageView bgImgView;

    /**
     * An empty string means "not chosen yet"; backClick and confirmFun test for this.
     */
    private String classCode = "";
    private String typeCode = "";
    /**
     * Total overtime minutes as text. For example, 1 hour 30 minutes becomes "90".
     */
    private String time = "";
    /**
     * mMonth holds the 1-based month; the arrow handlers derive it as Calendar.MONTH + 1.
     */
    private String mYear = "";
    private String mMonth = "";
    private String mDay = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_overtime);
        mActivity = this;
        // The check means a second register call is never made for this activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initData must run before initView, because the date label is built from mMonth and mDay.
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so responses stop reaching this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        mClassData = StringUtil.getWorkClassData();
        mTypeData = StringUtil.getWorkTypeData();
        mHourData = StringUtil.getHourData();
        mMinuteData = StringUtil.getMinuteData();

        mYear = TimeUtil.getYear() + "";
        mMonth = TimeUtil.getMonth() + "";
        mDay = TimeUtil.getDay() + "";

        // Both calendars come from separate getDate calls because later add() calls on mCalendar
        // must not move today's reference date.
        mCalendar = TimeUtil.getDate(mYear, mMonth, mDay);
        mCurrentCalendar = TimeUtil.getDate(mYear, mMonth, mDay);
    }

    private void initView() {
        // 标题
        mTitleBar = (TitleBar) findViewById(R.id.overtime_title);
        mTitleBar.setTitle("加班助手");
        mTitleBar.setLeftClickFinish(mActivity);
        // Sends the title bar's back button through the same unsaved-changes check as the system
        // back key.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });

        // 控件
        leftImgView = findViewById(R.id.overtime_left_img);
        leftImgView.setOnClickListener(this);
        dateView = (DrawableCenterTextView) findViewById(R.id.overtime_date);
        dateView.setOnClickListener(this);
        dateView.setText(mMonth + "月" + mDay + "日" + TimeUtil.getWeek(mYear, mMonth, mDay));
        rightImgView = findViewById(R.id.overtime_right_img);
        rightImgView.setOnClickListener(this);

        classTxtView = (TextView) findViewById(R.id.overtime_class_txt);
        classTxtView.setOnClickListener(this);

        typeTxtView = (TextView) findViewById(R.id.overtime_type_txt);
        typeTxtView.setOnClickListener(this);

        timeTxtView = (TextView) findViewById(R.id.overtime_time_txt);
        timeTxtView.setOnClickListener(this);

        confirmView = findViewById(R.id.overtime_confirm);
        confirmView.setOnClickListener(this);

        searchView = findViewById(R.id.overtime_search);
        searchView.setOnClickListener(this);

        bgImgView = (ImageView) findViewById(R.id.overtime_bg_img);

        changeBgImgView();
    }

    private void backClick() {
        // The date is not counted here. The screen closes at once only when class, type and
        // duration are all empty. Otherwise the dialog's confirm button finishes the activity and
        // the other button just dismisses it.
        if (StringUtil.isEmpty(classCode) && StringUtil.isEmpty(typeCode) && StringUtil.isEmpty(time)) {
            finish();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(mActivity, "提示", "尚未保存，确定离开吗？", "点错了", "确定",
                    R.color.common_text_color_11, R.color.common_text_color_06, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        backClick();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.overtime_left_img) {
            // Stepping back has no lower limit. Calendar handles month and year rollover, so 1
            // March minus a day gives the last day of February.
            mCalendar.add(Calendar.DAY_OF_MONTH, -1);
            mYear = mCalendar.get(Calendar.YEAR) + "";
            mMonth = (mCalendar.get(Calendar.MONTH) + 1) + "";
            mDay = mCalendar.get(Calendar.DAY_OF_MONTH) + "";
            dateView.setText(mMonth + "月" + mDay + "日" + TimeUtil.getWeek(mYear, mMonth, mDay));
        } else if (v.getId() == R.id.overtime_date) {
            DateWheelDialog dialog = new DateWheelDialog(mActivity, "请选择加班日期", new DateWheelDialog.DateWheelClickListener() {
                @Override
                public void onClick(String year, String month, String day) {
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                    // The chosen date replaces mCalendar, so later arrow steps start from it.
                    mCalendar = TimeUtil.getDate(mYear, mMonth, mDay); // 更新日期
                    dateView.setText(month + "月" + day + "日" + TimeUtil.getWeek(year, month, day));
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.overtime_right_img) {
            // The day is advanced first and then compared as formatted text with the opening day.
            // When it sorts after that day, the step is undone and the label stays as it was. For
            // example, with today selected, pressing forward changes nothing.
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            String currentDate = TimeUtil.getYMD(mCurrentCalendar.getTimeInMillis());
            String tempDate = TimeUtil.getYMD(mCalendar.getTimeInMillis());
            if (currentDate.compareTo(tempDate) < 0) {
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                mYear = mCalendar.get(Calendar.YEAR) + "";
                mMonth = (mCalendar.get(Calendar.MONTH) + 1) + "";
                mDay = mCalendar.get(Calendar.DAY_OF_MONTH) + "";
                dateView.setText(mMonth + "月" + mDay + "日" + TimeUtil.getWeek(mYear, mMonth, mDay));
            }
        } else if (v.getId() == R.id.overtime_class_txt) {
            OneWheelDialog dialog = new OneWheelDialog(mActivity, "请选择加班班别", mClassData, new OneWheelDialog
                    .OneWheelClickListener() {
                @Override
                public void onClick(OneWheelBean wheelBean) {
                    // A choice counts only when both its name and code are non-empty; otherwise
                    // the previous choice stays.
                    if (wheelBean != null && !StringUtil.isEmpty(wheelBean.name) && !StringUtil.isEmpty(wheelBean.code)) {
                        classTxtView.setText(wheelBean.name);
                        classTxtView.setTextColor(getResources().getColor(R.color.common_text_color_01));
                        classCode = wheelBean.code;
                    }
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.overtime_type_txt) {
            OneWheelDialog dialog = new OneWheelDialog(mActivity, "请选择加班类型", mTypeData, new OneWheelDialog
                    .OneWheelClickListener() {
                @Override
                public void onClick(OneWheelBean wheelBean) {
                    if (wheelBean != null && !StringUtil.isEmpty(wheelBean.name) && !StringUtil.isEmpty(wheelBean.code)) {
                        // The label shows the bean's tag while the validity check uses its name;
                        // only the code is stored.
                        typeTxtView.setText(wheelBean.tag);
                        typeTxtView.setTextColor(getResources().getColor(R.color.common_text_color_01));
                        typeCode = wheelBean.code;
                    }
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.overtime_time_txt) {
            TwoWheelDialog dialog = new TwoWheelDialog(mActivity, "请选择加班时长", mHourData, mMinuteData, new
                    TwoWheelDialog.TwoWheelClickListener() {
                @Override
                public void onClick(OneWheelBean firstBean, OneWheelBean secondBean) {
                    if (firstBean != null && !StringUtil.isEmpty(firstBean.name) && !StringUtil.isEmpty(firstBean.code)
                            && secondBean != null && !StringUtil.isEmpty(secondBean.name) && !StringUtil.isEmpty
                            (secondBean.code)) {
                        timeTxtView.setText(firstBean.name + secondBean.name);
                        timeTxtView.setTextColor(getResources().getColor(R.color.common_text_color_01));

                        // Both codes must be numeric text, because parseInt throws on anything
                        // else.
                        int hour = Integer.parseInt(firstBean.code);
                        int minute = Integer.parseInt(secondBean.code);
                        // For example, codes "2" and "30" give 150, so time becomes "150". A zero
                        // total clears time, so saving reports a missing duration even though the
                        // label shows the picked names.
                        int timeNum = hour * 60 + minute;
                        if (timeNum == 0) {
                            time = "";
                        } else {
                            time = timeNum + "";
                        }
                    }
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.overtime_confirm) { // 保存
            confirmFun();
        } else if (v.getId() == R.id.overtime_search) { // 查询
            mActivity.startActivity(new Intent(mActivity, OverTimeResultActivity.class));
        }
    }

    private void confirmFun() {
        // Checks run in this order, and only the first missing value produces a toast. The wait
        // dialog and the create request start only when everything is set.
        if (StringUtil.isEmpty(classCode)) {
            UIUtil.showToast(mActivity, "请选择加班类别");
        } else if (StringUtil.isEmpty(typeCode)) {
            UIUtil.showToast(mActivity, "请选择加班类型");
        } else if (StringUtil.isEmpty(time)) {
            UIUtil.showToast(mActivity, "请选择加班时长");
        } else if (StringUtil.isEmpty(mYear) || StringUtil.isEmpty(mMonth) || StringUtil.isEmpty(mDay)) {
            UIUtil.showToast(mActivity, "请选择加班日期");
        } else {
            UIUtil.showWaitDialog(mActivity);
            OverTimeModuleMgr.getInstance().createOvertime(mYear, mMonth, mDay, typeCode, classCode, time);
        }
    }

    private void changeBgImgView() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // 6 to 11 o'clock shows the morning image and 12 to 17 the afternoon image. All other
        // hours, including midnight to 5, show the evening image.
        if (hour >= 6 && hour < 12) { // 6~12 morning
            bgImgView.setImageResource(R.drawable.overtime_morning);
        } else if (hour >= 12 && hour < 18) { // 12~18 afternoon
            bgImgView.setImageResource(R.drawable.overtime_afternoon);
        } else {  // 18~6 evening
            bgImgView.setImageResource(R.drawable.overtime_enening);
        }
    }

    // 保存加班的结果
    public void onEventMainThread(CreateOverTimeResponse res) {
        // Only a non-null response closes the wait dialog. "1000" counts as success.
        if (res != null) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code)) {
                OverTimeResultDialog dialog = new OverTimeResultDialog(mActivity);
                dialog.show();

                // 清空
                classTxtView.setText("选择班别");
                classTxtView.setTextColor(getResources().getColor(R.color.common_text_color_30));
                classCode = "";
                typeTxtView.setText("选择类型");
                typeTxtView.setTextColor(getResources().getColor(R.color.common_text_color_30));
                typeCode = "";
                timeTxtView.setText("选择时长");
                timeTxtView.setTextColor(getResources().getColor(R.color.common_text_color_30));
                time = "";
            } else {
                // On failure the server's message is shown when present, and the choices stay set
                // so the user can save again.
                String msg = "保存失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

}
