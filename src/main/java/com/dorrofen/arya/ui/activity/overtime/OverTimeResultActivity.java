/*
 * Shows a monthly overtime calendar with a detail list for the selected day, lets the user edit or
 * delete each overtime record, and totals overtime over a chosen date range. Every server request
 * goes through OverTimeModuleMgr, and its reply comes back as an event to one of the
 * onEventMainThread handlers, which dismiss the wait dialog and redraw the matching part of the
 * screen. The currentYear/Month/Day fields hold the date to load, and the start and end fields
 * hold the statistics range. The pager pages, calendarMap and allEditView are rebuilt together, so
 * a page index or a row index from one of them finds the matching view in the others.
 */
package com.dorrofen.arya.ui.activity.overtime;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.overtime.api.OverTimeModuleMgr;
import com.dorrofen.arya.ui.activity.overtime.api.bean.DayDataBean;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeDayResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeDeleteResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeMonthResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeStatisticsResponse;
import com.dorrofen.arya.ui.activity.overtime.api.bean.OverTimeUpdateResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.calendar.MyCalendar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.dlg.DateWheelDialog;
import com.dorrofen.arya.widget.dlg.OneWheelDialog;
import com.dorrofen.arya.widget.dlg.TwoWheelDialog;
import com.dorrofen.arya.widget.dlg.bean.OneWheelBean;
import com.dorrofen.arya.widget.grid.bean.CalendarBean;
import com.dorrofen.arya.widget.grid.bean.OverTimeDayBean;
import com.dorrofen.arya.widget.viewpager.MyViewPageAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverTimeResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as an Activity reference so anonymous listeners and dialogs can use it as their
     * context.
     */
    private Activity mActivity;
    // key: year + month, value: page index in the view pager
    private Map<String, String> calendarMap = new HashMap<>();

    /**
     * View references below are all bound once in initView and used by the response handlers
     * later.
     */
    private View titleBackLay;
    private TextView titleMonth;
    private ViewPager viewPager;
    private MyViewPageAdapter mViewPageAdapter;
    private View toDayDataLay;
    private LinearLayout haveLay;
    private View noView;

    private View startTimeLay;
    private TextView startTimeView;
    private View endTimeLay;
    private TextView endTimeView;
    private TextView confirmView;

    private View countNoLay;
    private View countLay;
    private TextView timeSectionView;
    private TextView timeResultView;
    private TextView workTimeHourView;
    private TextView workTimeMinuteView;
    private TextView restTimeHourView;
    private TextView restTimeMinuteView;
    private TextView holidayTimeHourView;
    private TextView holidayTimeMinuteView;

    /**
     * Date sent with the next month request; initView sets it to today, and a page swipe or a
     * tapped calendar day changes it.
     */
    private String currentYear;
    private String currentMonth;
    private String currentDay;

    /**
     * Start of the statistics range; defaults to the first day of the current month and is
     * replaced by the start date picker.
     */
    private String startYear;
    private String startMonth;
    private String startDay;

    /**
     * End of the statistics range; defaults to today and is replaced by the end date picker.
     */
    private String endYear;
    private String endMonth;
    private String endDay;

    /**
     * One edit CheckBox per row drawn by dayLayUi, in row order, so position j here is the row
     * index passed to overtimeUpdate and returned as indexSelect.
     */
    private List<CheckBox> allEditView = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime_result);
        mActivity = this;
        // Registering before initData lets this activity receive the reply to the first month
        // request; the isRegistered check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must run first, because initData reads the current date fields that initView
        // fills in.
        initView();
        initData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so no more response events reach this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the default dates, builds one calendar page per month and binds every view and click
     * listener the rest of the class uses.
     */
    private void initView() {
        currentYear = TimeUtil.getYear() + "";
        currentMonth = TimeUtil.getMonth() + "";
        currentDay = TimeUtil.getDay() + "";
        startYear = TimeUtil.getYear() + "";
        startMonth = TimeUtil.getMonth() + "";
        startDay = "1";
        endYear = TimeUtil.getYear() + "";
        endMonth = TimeUtil.getMonth() + "";
        endDay = TimeUtil.getDay() + "";
        titleBackLay = findViewById(R.id.overtimeresult_title_back_lay);
        titleBackLay.setOnClickListener(this);
        titleMonth = (TextView) findViewById(R.id.overtimeresult_title_month);
        titleMonth.setText(currentYear + "年" + currentMonth + "月");
        viewPager = (ViewPager) findViewById(R.id.overtimeresult_viewPager);
        mViewPageAdapter = new MyViewPageAdapter();
        setViewPagerData();
        viewPager.setAdapter(mViewPageAdapter);
        // Pages are built oldest first, so the last index is the current month.
        viewPager.setCurrentItem(mViewPageAdapter.getCount() - 1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page view's tag holds its MyCalendar, set in setViewPagerData; its selected
                // date becomes the current date and that month is reloaded.
                View selectView = mViewPageAdapter.getViewByIndex(position);
                if (selectView != null) {
                    MyCalendar myCalendar = (MyCalendar) selectView.getTag();
                    CalendarBean bean = myCalendar.selectTime();
                    if (bean != null) {
                        titleMonth.setText(bean.year + "年" + bean.month + "月");
                        currentYear = bean.year;
                        currentMonth = bean.month;
                        currentDay = bean.day;

                        initData(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        toDayDataLay = findViewById(R.id.overtimeresult_current_today_lay);
        haveLay = (LinearLayout) findViewById(R.id.overtimeresult_have_lay);
        noView = findViewById(R.id.overtimeresult_no_lay);
        startTimeLay = findViewById(R.id.overtimeresult_start_time_lay);
        startTimeLay.setOnClickListener(this);
        startTimeView = (TextView) findViewById(R.id.overtimeresult_start_time);
        startTimeView.setText(startYear + "-" + startMonth + "-" + startDay);
        endTimeLay = findViewById(R.id.overtimeresult_end_time_lay);
        endTimeLay.setOnClickListener(this);
        endTimeView = (TextView) findViewById(R.id.overtimeresult_end_time);
        endTimeView.setText(endYear + "-" + endMonth + "-" + endDay);
        confirmView = (TextView) findViewById(R.id.overtimeresult_confirm);
        confirmView.setOnClickListener(this);
        countNoLay = findViewById(R.id.overtimeresult_count_no_lay);
        countLay = findViewById(R.id.overtimeresult_count_lay);
        timeSectionView = (TextView) findViewById(R.id.overtimeresult_count_time_section);
        timeResultView = (TextView) findViewById(R.id.overtimeresult_count_time_result);
        workTimeHourView = (TextView) findViewById(R.id.overtimeresult_count_work_time_hour);
        workTimeMinuteView = (TextView) findViewById(R.id.overtimeresult_count_work_time_minute);
        restTimeHourView = (TextView) findViewById(R.id.overtimeresult_count_rest_time_hour);
        restTimeMinuteView = (TextView) findViewById(R.id.overtimeresult_count_rest_time_minute);
        holidayTimeHourView = (TextView) findViewById(R.id.overtimeresult_count_holiday_hour);
        holidayTimeMinuteView = (TextView) findViewById(R.id.overtimeresult_count_holiday_minute);
    }

    /**
     * Requests month data for the current date; the reply arrives as an OverTimeMonthResponse
     * event. The delete and update handlers pass false because their own wait dialog is still
     * open.
     */
    private void initData(boolean isShowWaitDialog) {
        if (isShowWaitDialog) {
            UIUtil.showWaitDialog(mActivity);
        }
        OverTimeModuleMgr.getInstance().overtimeMonth(currentYear, currentMonth, currentDay);
    }

    /**
     * Any checked edit box means a row is being edited but has not been saved, so leaving needs
     * confirmation; with no row in edit mode the screen closes at once.
     */
    private void backClick() {
        boolean isEdit = false;
        for (CheckBox checkBox : allEditView) {
            if (checkBox.isChecked()) {
                isEdit = true;
                break;
            }
        }
        if (isEdit) {
            ConfirmDialog dialog = new ConfirmDialog(mActivity, "提示", "尚未保存，确定离开吗？",
                    "点错了", "确定", R.color.common_text_color_11, R.color.common_text_color_06,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the confirm button's callback closes the screen; the other
                            // button leaves the dialog to dismiss itself.
                            finish();
                        }
                    });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Routes the hardware back key through the same unsaved-edit check as the title back button.
     */
    @Override
    public void onBackPressed() {
        backClick();
    }

    /**
     * Dispatches by view id; each branch returns so that only one action runs per click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.overtimeresult_title_back_lay) {
            backClick();
            return;
        }
        if (id == R.id.overtimeresult_start_time_lay) {
            // The picked date is only stored and displayed here; nothing is requested until the
            // confirm button runs confirmFun.
            DateWheelDialog dialog = new DateWheelDialog(mActivity, "请选择开始日期", new DateWheelDialog.DateWheelClickListener() {
                @Override
                public void onClick(String year, String month, String day) {
                    startYear = year;
                    startMonth = month;
                    startDay = day;
                    startTimeView.setText(startYear + "-" + startMonth + "-" + startDay);
                }
            });
            dialog.show();
            return;
        }
        if (id == R.id.overtimeresult_end_time_lay) {
            DateWheelDialog dialog = new DateWheelDialog(mActivity, "请选择结束日期", new DateWheelDialog.DateWheelClickListener() {
                @Override
                public void onClick(String year, String month, String day) {
                    endYear = year;
                    endMonth = month;
                    endDay = day;
                    endTimeView.setText(endYear + "-" + endMonth + "-" + endDay);
                }
            });
            dialog.show();
            return;
        }
        if (id == R.id.overtimeresult_confirm) {
            confirmFun();
        }
    }

    /**
     * Validates the range and requests statistics; the reply arrives as an
     * OverTimeStatisticsResponse handled by changeStatisticsUi.
     */
    private void confirmFun() {
        long startTime = TimeUtil.getTimeStampBy00(startYear, startMonth, startDay);
        long endTime = TimeUtil.getTimeStampBy59(endYear, endMonth, endDay);
        String startDate = TimeUtil.getYMD(startTime);
        String endDate = TimeUtil.getYMD(endTime);
        // The end limit is the start date plus 31 days. Example: start 2016-01-01 gives
        // 2016-02-01, so an end of 2016-02-01 passes the check but 2016-02-02 is rejected.
        Calendar startCalendar = TimeUtil.getDate(startYear, startMonth, startDay);
        startCalendar.add(Calendar.DATE, 31);
        String start31Date = TimeUtil.getYMD(startCalendar.getTimeInMillis());
        // A zero stamp from the helper counts as no date chosen; these checks run in order and
        // only the first failure is shown.
        if (startTime == 0L) {
            UIUtil.showToast(mActivity, "请选择开始时间");
        } else if (endTime == 0L) {
            UIUtil.showToast(mActivity, "请选择结束时间");
        } else if (startDate.compareTo(endDate) > 0) {
            UIUtil.showToast(mActivity, "开始时间不能大于结束时间");
        } else if (start31Date.compareTo(endDate) < 0) {
            UIUtil.showToast(mActivity, "开始时间和结束时间不能超过31天");
        } else {
            UIUtil.showWaitDialog(mActivity);
            // The timestamps are sent to the request as decimal strings.
            OverTimeModuleMgr.getInstance().overtimeStatistics(startTime + "", endTime + "");
        }
    }

    /**
     * Fills the adapter with one page per month and records each page index in calendarMap under
     * the year and month of that page.
     */
    private void setViewPagerData() {
        List<View> calendarViews = new ArrayList<>();
        Calendar fromCalendar = Calendar.getInstance();

        // Setting the day to 1 first keeps each later month step on the first of the month; the
        // time of day stays at the current time.
        fromCalendar.set(Calendar.DAY_OF_MONTH, 1);
        fromCalendar.set(Calendar.YEAR, 2016);
        fromCalendar.set(Calendar.MONTH, 0);

        String toDate = TimeUtil.getYMD(Calendar.getInstance().getTimeInMillis());

        // one calendar page per month, from January 2016 up to the current month
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            String tDate = TimeUtil.getYMD(fromCalendar.getTimeInMillis());
            // Stops at the first month start that falls after today. Example: on the 15th of March
            // 2016 the pages are January, February and March, at indices 0 to 2, because April 1
            // is later than today.
            if (tDate.compareTo(toDate) > 0) {
                break;
            }
            View view = View.inflate(mActivity, R.layout.view_overtime_item_layout, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.overtimeitem_calendar_lay);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            MyCalendar myCalendar = new MyCalendar(this);
            myCalendar.setLayoutParams(params);
            myCalendar.setTheDay(fromCalendar.getTime());
            myCalendar.setOnDaySelectListener(new MyCalendar.OnDaySelectListener() {
                @Override
                public void onDaySelectListener(String year, String month, String day) {
                    // Ignores selections with any empty date part; otherwise the tapped day
                    // becomes the current date and only that day's list is requested.
                    if (!StringUtil.isEmpty(year) && !StringUtil.isEmpty(month) && !StringUtil.isEmpty(day)) {
                        currentYear = year;
                        currentMonth = month;
                        currentDay = day;
                        UIUtil.showWaitDialog(mActivity);
                        OverTimeModuleMgr.getInstance().overtimeDay(year, month, day);
                    }
                }
            });
            layout.addView(myCalendar);
            // The tag lets onPageSelected and changeUi find this page's MyCalendar again from the
            // page view.
            view.setTag(myCalendar);
            String tempKeyYear = TimeUtil.getYear(fromCalendar.getTime()) + "";
            String tempKeyMonth = TimeUtil.getMonth(fromCalendar.getTime()) + "";
            // Key is the year and month strings joined together, the same form changeUi builds
            // from res.year + res.month; for example, year 2016 and month 3 give "20163".
            calendarMap.put(tempKeyYear + tempKeyMonth, i + "");
            calendarViews.add(view);
            fromCalendar.add(Calendar.MONTH, 1);
        }
        mViewPageAdapter.setDatas(calendarViews);
    }

    /**
     * A null result still updates the screen: the calendar gets an empty day map and the list
     * shows the empty-state view.
     */
    private void changeUi(OverTimeMonthResponse res) {
        List<OverTimeDayBean> monthData = null;
        List<DayDataBean> dayData = null;
        if (res.result != null) {
            monthData = res.result.monthData;
            dayData = res.result.dayData;
        }
        // Finds the pager page of the month that was answered, so the reply updates that month's
        // calendar rather than whatever page is on screen.
        String calendarIndex = calendarMap.get(res.year + res.month);
        View selectView = mViewPageAdapter.getViewByIndex(Integer.parseInt(calendarIndex));
        if (selectView != null) {
            MyCalendar myCalendar = (MyCalendar) selectView.getTag();
            myCalendar.setOverMapData(getOverMapData(monthData), res.year, res.month, res.day);
        }
        toDayDataLay.setVisibility(View.VISIBLE);
        if (dayData == null || dayData.size() == 0) {
            noView.setVisibility(View.VISIBLE);
            haveLay.setVisibility(View.GONE);
            // Rows are removed in both branches so stale rows and their checkboxes never stay on
            // screen after a reload.
            haveLay.removeAllViews();
        } else {
            noView.setVisibility(View.GONE);
            haveLay.setVisibility(View.VISIBLE);
            haveLay.removeAllViews();
            dayLayUi(haveLay, dayData);
        }
    }

    /**
     * Redraws only the day list from a single-day reply, leaving the calendar marks as they are.
     */
    private void changeDayUi(List<DayDataBean> dataBeans) {
        toDayDataLay.setVisibility(View.VISIBLE);
        haveLay.removeAllViews();
        haveLay.postInvalidate();
        if (dataBeans == null || dataBeans.size() == 0) {
            haveLay.setVisibility(View.GONE);
            noView.setVisibility(View.VISIBLE);
        } else {
            haveLay.setVisibility(View.VISIBLE);
            noView.setVisibility(View.GONE);
            dayLayUi(haveLay, dataBeans);
        }
    }

    /**
     * Builds one editable row per record. Each row's class, type and time views keep their current
     * codes in their view tags; an empty tag means nothing has been chosen yet, and the save check
     * reads these tags.
     */
    private void dayLayUi(LinearLayout lay, List<DayDataBean> dataBeans) {
        // Cleared before rows are added so the checkbox indices restart at 0 and match the new
        // rows.
        allEditView.clear();
        for (int i = 0; i < dataBeans.size(); i++) {
            // Final copy of the loop index so the listeners can name this row in the update
            // request and in the enable and disable loops.
            final int index = i;
            DayDataBean dayDataBean = dataBeans.get(i);
            final String overTimeId = dayDataBean.overTimeId;
            final String workClass = dayDataBean.workClass;
            final String workType = dayDataBean.workType;
            final String workTime = dayDataBean.workTime;
            View view = View.inflate(mActivity, R.layout.item_overtimeresult_have, null);
            final TextView haveTimeView = (TextView) view.findViewById(R.id.overtimeresult_have_time);
            final TextView haveClassView = (TextView) view.findViewById(R.id.overtimeresult_have_class);
            final TextView haveTypeView = (TextView) view.findViewById(R.id.overtimeresult_have_type);
            final CheckBox haveEditView = (CheckBox) view.findViewById(R.id.overtimeresult_have_edit);
            allEditView.add(haveEditView);
            ImageView haveDeleteView = (ImageView) view.findViewById(R.id.overtimeresult_have_delete);
            // workTime is a count of minutes shown as hours and minutes; for example, "150" is
            // shown as 2 hours and 30 minutes.
            if (!StringUtil.isEmpty(workTime)) {
                haveTimeView.setText(getHourByMinute(workTime) + "小时" + getMiniuteByMinute(workTime) + "分钟");
                haveTimeView.setTag(workTime);
            } else {
                haveTimeView.setText("选择时长");
                haveTimeView.setTag("");
            }
            if (!StringUtil.isEmpty(workClass)) {
                haveClassView.setText(StringUtil.getWorkClassByCode(workClass));
                haveClassView.setTag(workClass);
            } else {
                haveClassView.setText("选择班别");
                haveClassView.setTag("");
            }
            if (!StringUtil.isEmpty(workType)) {
                haveTypeView.setText(StringUtil.getWorkTypeByCode(workType));
                haveTypeView.setTag(workType);
            } else {
                haveTypeView.setText("选择类型");
                haveTypeView.setTag("");
            }
            // Each picker opens only while the row's edit box is checked, so rows not in edit mode
            // cannot be changed.
            haveTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (haveEditView.isChecked()) {
                        TwoWheelDialog dialog = new TwoWheelDialog(mActivity, "请选择加班时长",
                                StringUtil.getHourData(), StringUtil.getMinuteData(),
                                new TwoWheelDialog.TwoWheelClickListener() {
                                    @Override
                                    public void onClick(OneWheelBean firstBean, OneWheelBean secondBean) {
                                        // Both wheels must return a non-empty name and code; the
                                        // time tag becomes the total in minutes, for example codes
                                        // 2 and 30 give "150".
                                        if (firstBean != null && !StringUtil.isEmpty(firstBean.name) && !StringUtil.isEmpty(firstBean.code)) {
                                            if (secondBean != null && !StringUtil.isEmpty(secondBean.name) && !StringUtil.isEmpty(secondBean.code)) {
                                                haveTimeView.setText(firstBean.name + secondBean.name);
                                                int hour = Integer.parseInt(firstBean.code);
                                                int minute = Integer.parseInt(secondBean.code);
                                                int timeNum = hour * 60 + minute;
                                                // A total of zero is stored as an empty tag, so
                                                // saving is blocked by the time check just as if no
                                                // time had been picked.
                                                if (timeNum == 0) {
                                                    haveTimeView.setTag("");
                                                } else {
                                                    haveTimeView.setTag("" + timeNum);
                                                }
                                            }
                                        }
                                    }
                                });
                        dialog.show();
                    }
                }
            });
            haveClassView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (haveEditView.isChecked()) {
                        OneWheelDialog dialog = new OneWheelDialog(mActivity, "请选择加班班别",
                                StringUtil.getWorkClassData(), new OneWheelDialog.OneWheelClickListener() {
                            @Override
                            public void onClick(OneWheelBean wheelBean) {
                                if (wheelBean != null && !StringUtil.isEmpty(wheelBean.name) && !StringUtil.isEmpty(wheelBean.code)) {
                                    // The class row shows the picked name and stores its code in
                                    // the tag.
                                    haveClassView.setText(wheelBean.name);
                                    haveClassView.setTag(wheelBean.code);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });
            haveTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (haveEditView.isChecked()) {
                        OneWheelDialog dialog = new OneWheelDialog(mActivity, "请选择加班类型",
                                StringUtil.getWorkTypeData(), new OneWheelDialog.OneWheelClickListener() {
                            @Override
                            public void onClick(OneWheelBean wheelBean) {
                                if (wheelBean != null && !StringUtil.isEmpty(wheelBean.name) && !StringUtil.isEmpty(wheelBean.code)) {
                                    // The type row shows the bean's tag field rather than its
                                    // name, and stores the code in the view tag.
                                    haveTypeView.setText(wheelBean.tag);
                                    haveTypeView.setTag(wheelBean.code);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });
            // unchecking saves the row; checking puts it into edit mode and locks the other rows
            haveEditView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Leaving edit mode checks class, then type, then time; if any is missing, the
                    // box is checked again, which runs this listener with isChecked true and so
                    // keeps the row in edit mode.
                    if (!isChecked) {
                        String classStr = (String) haveClassView.getTag();
                        String typeStr = (String) haveTypeView.getTag();
                        String timeStr = (String) haveTimeView.getTag();
                        if (StringUtil.isEmpty(classStr)) {
                            UIUtil.showToast(mActivity, "请选择加班类别");
                            haveEditView.setChecked(true);
                        } else if (StringUtil.isEmpty(typeStr)) {
                            UIUtil.showToast(mActivity, "请选择加班类型");
                            haveEditView.setChecked(true);
                        } else if (StringUtil.isEmpty(timeStr)) {
                            UIUtil.showToast(mActivity, "请选择加班时长");
                            haveEditView.setChecked(true);
                        } else {
                            UIUtil.showWaitDialog(mActivity, "保存中");
                            // Sends the edited codes with this row's index; the update reply
                            // reports the index back as indexSelect so a failed save can reopen
                            // this same row.
                            OverTimeModuleMgr.getInstance().overtimeUpdate(overTimeId, typeStr, classStr, timeStr, index);
                            // All rows are enabled again as soon as the request is sent, without
                            // waiting for the reply.
                            for (int j = 0; j < allEditView.size(); j++) {
                                CheckBox tempEditView = allEditView.get(j);
                                tempEditView.setEnabled(true);
                            }
                        }
                    } else {
                        // Entering edit mode restyles the three fields and disables every other
                        // row's checkbox, so only one row can be edited at a time.
                        haveClassView.setBackgroundResource(R.drawable.zt_common_bg_white_lines_l_t_b_r);
                        haveTypeView.setBackgroundResource(R.drawable.zt_common_bg_white_lines_l_t_b_r);
                        haveTimeView.setBackgroundResource(R.drawable.zt_common_bg_white_lines_l_t_b_r);
                        for (int j = 0; j < allEditView.size(); j++) {
                            CheckBox tempEditView = allEditView.get(j);
                            if (j != index) {
                                tempEditView.setEnabled(false);
                            }
                        }
                    }
                }
            });
            haveDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting is sent only from the confirm button; the reply arrives as an
                    // OverTimeDeleteResponse.
                    ConfirmDialog dialog = new ConfirmDialog(mActivity, "提示", "确定要删除吗?",
                            "点错了", "确定", R.color.common_text_color_06, R.color.common_color_theme,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UIUtil.showWaitDialog(mActivity, "删除中");
                                    OverTimeModuleMgr.getInstance().overtimeDelete(overTimeId);
                                }
                            });
                    dialog.show();
                }
            });
            lay.addView(view);
        }
    }

    /**
     * Whole hours in a minute count, for example "150" gives "2"; a non-numeric string makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String getHourByMinute(String minuteStr) {
        int miniute = Integer.parseInt(minuteStr);
        int hour = miniute / 60;
        return hour + "";
    }

    /**
     * Minutes left after whole hours, for example "150" gives "30"; it parses the same way as
     * getHourByMinute.
     */
    private String getMiniuteByMinute(String minuteStr) {
        int miniute = Integer.parseInt(minuteStr);
        int minute = miniute % 60;
        return minute + "";
    }

    /**
     * Maps each overDay to its record for the calendar; entries with an empty overDay are skipped,
     * the first record wins for a repeated day, and a null list gives an empty map.
     */
    private Map<String, OverTimeDayBean> getOverMapData(List<OverTimeDayBean> monthData) {
        Map<String, OverTimeDayBean> map = new HashMap<>();
        if (monthData != null) {
            for (OverTimeDayBean dayBean : monthData) {
                if (!StringUtil.isEmpty(dayBean.overDay)) {
                    if (!map.containsKey(dayBean.overDay)) {
                        map.put(dayBean.overDay, dayBean);
                    }
                }
            }
        }
        return map;
    }

    /**
     * The range heading is built from the start and end fields; every total is in minutes, and a
     * missing total is shown as 0 hours 0 minutes.
     */
    private void changeStatisticsUi(OverTimeStatisticsResponse.OverTimeStatisticsResult result) {
        timeSectionView.setText("(" + startMonth + "月" + startDay + "日-" + endMonth + "月" + endDay + "日)");
        if (result != null) {
            countLay.setVisibility(View.VISIBLE);
            countNoLay.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(result.total)) {
                timeResultView.setText("总加班：" + getHourByMinute(result.total) + "小时" + getMiniuteByMinute(result.total) + "分钟");
            } else {
                timeResultView.setText("总加班：0小时0分钟");
            }
            if (!StringUtil.isEmpty(result.workday)) {
                workTimeHourView.setText(getHourByMinute(result.workday));
                workTimeMinuteView.setText(getMiniuteByMinute(result.workday));
            } else {
                workTimeHourView.setText("0");
                workTimeMinuteView.setText("0");
            }
            if (!StringUtil.isEmpty(result.restDay)) {
                restTimeHourView.setText(getHourByMinute(result.restDay));
                restTimeMinuteView.setText(getMiniuteByMinute(result.restDay));
            } else {
                restTimeHourView.setText("0");
                restTimeMinuteView.setText("0");
            }
            if (!StringUtil.isEmpty(result.holidayDay)) {
                holidayTimeHourView.setText(getHourByMinute(result.holidayDay));
                holidayTimeMinuteView.setText(getMiniuteByMinute(result.holidayDay));
            } else {
                holidayTimeHourView.setText("0");
                holidayTimeMinuteView.setText("0");
            }
        } else {
            // A null result shows the no-data layout and resets every total to zero.
            countLay.setVisibility(View.GONE);
            countNoLay.setVisibility(View.VISIBLE);
            timeResultView.setText("总加班：0小时0分钟");
            workTimeHourView.setText("0");
            workTimeMinuteView.setText("0");
            restTimeHourView.setText("0");
            restTimeMinuteView.setText("0");
            holidayTimeHourView.setText("0");
            holidayTimeMinuteView.setText("0");
        }
    }

    /**
     * Handles a month reply. Only code "1000" with a non-empty year and month redraws the calendar
     * and list; any other reply shows the server message, or a default text if the message is
     * empty.
     */
    public void onEventMainThread(OverTimeMonthResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            // changeUi needs year and month to build the calendarMap key, which is why both are
            // checked here.
            if ("1000".equals(res.code) && !StringUtil.isEmpty(res.year) && !StringUtil.isEmpty(res.month)) {
                changeUi(res);
            } else {
                String msg = "请求失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    /**
     * Handles a single-day reply from a tapped calendar day; code "1000" redraws the day list from
     * res.result.
     */
    public void onEventMainThread(OverTimeDayResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code)) {
                changeDayUi(res.result);
            } else {
                String msg = "请求失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    /**
     * On code "1000" the wait dialog stays open while the month is reloaded, and the month reply
     * then closes it; other replies close it here.
     */
    public void onEventMainThread(OverTimeDeleteResponse res) {
        if (res != null) {
            if ("1000".equals(res.code)) {
                initData(false);
                UIUtil.showToast(mActivity, "删除成功");
            } else {
                UIUtil.dismissDlg();
                String msg = "删除失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);

            }
        }
    }

    /**
     * On code "1000" the month is reloaded, which rebuilds the rows; otherwise the failed row is
     * put back into edit mode and the others are disabled again.
     */
    public void onEventMainThread(OverTimeUpdateResponse res) {
        if (res != null) {
            if ("1000".equals(res.code)) {
                initData(false);
                UIUtil.showToast(mActivity, "修改成功");
            } else {
                UIUtil.dismissDlg();
                String msg = "修改失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
                for (int j = 0; j < allEditView.size(); j++) {
                    CheckBox tempEditView = allEditView.get(j);
                    if (j != res.indexSelect) {
                        tempEditView.setEnabled(false);
                    } else {
                        // Checking the failed row runs its checked listener, which restyles that
                        // row's fields and disables the other rows again.
                        tempEditView.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Handles a statistics reply; code "1000" fills the totals, while any other code hides both
     * the totals layout and the no-data layout.
     */
    public void onEventMainThread(OverTimeStatisticsResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code)) {
                changeStatisticsUi(res.result);
            } else {
                countLay.setVisibility(View.GONE);
                countNoLay.setVisibility(View.GONE);
                String msg = "请求失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }
}
