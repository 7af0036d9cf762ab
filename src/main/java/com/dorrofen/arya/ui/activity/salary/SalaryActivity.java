/*
 * Shows the user's salary history as one swipeable card per month with its net pay, and below it
 * the breakdown and work-time figures of the selected month. onCreate registers for EventBus, then
 * initData asks SalaryModuleMgr for the list. The reply arrives as a SalaryResponse in
 * onEventMainThread, and responseFun builds the cards from it. pageListViews and mSalaryList are
 * filled together at index 0, so a page position also indexes its SalaryResult, which
 * MyOnPageChangeListener passes to changeUi.
 */
package com.dorrofen.arya.ui.activity.salary;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.salary.api.SalaryModuleMgr;
import com.dorrofen.arya.ui.activity.salary.api.bean.SalaryResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.ViewPagerTransformer;

import java.util.ArrayList;
import java.util.List;

public class SalaryActivity extends BaseActivity {

    /**
     * Three state layouts, for loading, empty and with data; responseFun hides the first two once
     * a reply with code 1000 and entries arrives.
     */
    private View initDataLay;
    private View noDataLay;
    private View havaDataLay;
    private TitleBar titleBar;

    private ViewPager viewPager;
    private ViewPageAdapter adapter;

    private TextView wageView;
    private TextView performanceBonusView;
    private TextView subsidyView;
    private TextView repaymentView;
    private TextView overtimeView;
    private TextView restdayOvertimeView;
    private TextView holidayOvertimeView;
    private TextView absenceView;
    private TextView sickLeaveView;
    private TextView otherCutView;
    private TextView soinPersonalView;
    private TextView fundPersonalView;
    private TextView personalTaxView;

    private TextView exchourView;
    private TextView overhourView;
    private TextView abshourView;

    /**
     * Card views in display order, parallel to mSalaryList; ViewPageAdapter holds its own copy, so
     * additions show only after setDatas.
     */
    private List<View> pageListViews = new ArrayList<>();
    private List<SalaryResponse.SalaryResult> mSalaryList = new ArrayList<>();

    private int pageIndex = 0;
    /**
     * Sent as the page size; pageIndex is never changed here, so only the first page of up to 20
     * entries is requested.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary);
        // Registering first means the response cannot arrive before the activity is subscribed,
        // since initData sends the request only afterwards.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops responses that arrive after closing from reaching this
        // activity's views.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        //init
        initDataLay = findViewById(R.id.salary_init_data_lay);
        //no
        noDataLay = findViewById(R.id.salary_no_data_lay);
        //have
        havaDataLay = findViewById(R.id.salary_have_data_lay);

        titleBar = (TitleBar) findViewById(R.id.salary_title);
        titleBar.setTitle("薪资");
        titleBar.setLeftClickFinish(this);

        viewPager = (ViewPager) findViewById(R.id.salary_view_page);
        viewPager.setPageTransformer(true, new ViewPagerTransformer());
        // Keeps up to three cards on each side of the current one attached, so neighbouring months
        // stay built while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.common_space_double));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        adapter = new ViewPageAdapter();
        viewPager.setAdapter(adapter);
        // The list is still empty here; cards are added only when the response arrives.
        adapter.setDatas(pageListViews);
        viewPager.setCurrentItem(pageListViews.size() - 1);

        wageView = (TextView) findViewById(R.id.salary_wage_text);
        performanceBonusView = (TextView) findViewById(R.id.salary_performance_bonus_text);
        subsidyView = (TextView) findViewById(R.id.salary_subsidy_text);
        repaymentView = (TextView) findViewById(R.id.salary_repayment_text);
        overtimeView = (TextView) findViewById(R.id.salary_overtime_text);
        restdayOvertimeView = (TextView) findViewById(R.id.salary_restday_overtime_text);
        holidayOvertimeView = (TextView) findViewById(R.id.salary_legal_holiday_overtime_salary_text);
        absenceView = (TextView) findViewById(R.id.salary_absence_text);
        sickLeaveView = (TextView) findViewById(R.id.salary_sick_leave_cut_text);
        otherCutView = (TextView) findViewById(R.id.salary_other_cut_text);
        soinPersonalView = (TextView) findViewById(R.id.salary_soin_personal_text);
        fundPersonalView = (TextView) findViewById(R.id.salary_house_fund_personal_text);
        personalTaxView = (TextView) findViewById(R.id.salary_personal_tax_text);
        exchourView = (TextView) findViewById(R.id.salary_exception_hours);
        overhourView = (TextView) findViewById(R.id.salary_overtime_hours);
        abshourView = (TextView) findViewById(R.id.salary_absence_hours);
    }

    private void initData() {
        // When offline, no request is sent and the state layouts are left as they are.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            UIUtil.showToast(this, "网络不可用，请检查网络");
        } else {
            // The wait dialog is closed in onEventMainThread when a non-null response arrives.
            UIUtil.showWaitDialog(this);
            SalaryModuleMgr.getInstance().getSalary(pageIndex, pageSize);
        }
    }

    /**
     * Receives each SalaryResponse posted on the EventBus; a null event leaves the wait dialog
     * open.
     */
    public void onEventMainThread(SalaryResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            responseFun(res);
        }
    }

    /**
     * Fills every breakdown and hours field from one month and writes "--" for any value that is
     * absent, so no figure from the previously shown month stays on screen.
     */
    private void changeUi(SalaryResponse.SalaryResult sal) {
        String wageStr = "--";
        String performanceBonusStr = "--";
        String subsidyStr = "--";
        String repaymentStr = "--";
        String overtimeStr = "--";
        String restdayOvertimeStr = "--";
        String holidayOvertimeStr = "--";
        String absenceStr = "--";
        String sickLeaveStr = "--";
        String otherCutStr = "--";
        String soinPersonalStr = "--";
        String fundPersonalStr = "--";
        String personalTaxStr = "--";
        // A null structure leaves all thirteen amounts at "--"; values that are present go through
        // StringUtil.moneyStr2Str for display.
        if (sal.structure != null) {
            SalaryResponse.Structure stru = sal.structure;
            if (!StringUtil.isEmpty(stru.wage)) {
                wageStr = StringUtil.moneyStr2Str(stru.wage);
            }
            if (!StringUtil.isEmpty(stru.performance_bonus)) {
                performanceBonusStr = StringUtil.moneyStr2Str(stru.performance_bonus);
            }
            if (!StringUtil.isEmpty(stru.subsidy)) {
                subsidyStr = StringUtil.moneyStr2Str(stru.subsidy);
            }
            if (!StringUtil.isEmpty(stru.repayment)) {
                repaymentStr = StringUtil.moneyStr2Str(stru.repayment);
            }
            if (!StringUtil.isEmpty(stru.workday_overtime_salary)) {
                overtimeStr = StringUtil.moneyStr2Str(stru.workday_overtime_salary);
            }
            if (!StringUtil.isEmpty(stru.restday_overtime_salary)) {
                restdayOvertimeStr = StringUtil.moneyStr2Str(stru.restday_overtime_salary);
            }
            if (!StringUtil.isEmpty(stru.legal_holiday_overtime_salary)) {
                holidayOvertimeStr = StringUtil.moneyStr2Str(stru.legal_holiday_overtime_salary);
            }
            if (!StringUtil.isEmpty(stru.casual_leave_cut)) {
                absenceStr = StringUtil.moneyStr2Str(stru.casual_leave_cut);
            }
            if (!StringUtil.isEmpty(stru.sick_leave_cut)) {
                sickLeaveStr = StringUtil.moneyStr2Str(stru.sick_leave_cut);
            }
            if (!StringUtil.isEmpty(stru.other_cut)) {
                otherCutStr = StringUtil.moneyStr2Str(stru.other_cut);
            }
            if (!StringUtil.isEmpty(stru.soin_personal)) {
                soinPersonalStr = StringUtil.moneyStr2Str(stru.soin_personal);
            }
            if (!StringUtil.isEmpty(stru.house_fund_personal)) {
                fundPersonalStr = StringUtil.moneyStr2Str(stru.house_fund_personal);
            }
            if (!StringUtil.isEmpty(stru.personal_tax)) {
                personalTaxStr = StringUtil.moneyStr2Str(stru.personal_tax);
            }
        }
        wageView.setText(wageStr);
        performanceBonusView.setText(performanceBonusStr);
        subsidyView.setText(subsidyStr);
        repaymentView.setText(repaymentStr);
        overtimeView.setText(overtimeStr);
        restdayOvertimeView.setText(restdayOvertimeStr);
        holidayOvertimeView.setText(holidayOvertimeStr);
        absenceView.setText(absenceStr);
        sickLeaveView.setText(sickLeaveStr);
        otherCutView.setText(otherCutStr);
        soinPersonalView.setText(soinPersonalStr);
        fundPersonalView.setText(fundPersonalStr);
        personalTaxView.setText(personalTaxStr);

        String overhourStr = "--";
        String abshourStr = "--";
        String exchourStr = "--";
        if (sal.work_time != null) {
            SalaryResponse.WorkTime workTime = sal.work_time;
            // Unlike the amounts, a value of "0" also shows "--"; e.g. total_overtime_hours "0"
            // displays "--" while "8" displays 8. The exception-hours view takes
            // total_workday_hours.
            if (!StringUtil.isEmpty(workTime.total_workday_hours) && !"0".equals(workTime.total_workday_hours)) {
                exchourStr = workTime.total_workday_hours;
            }
            if (!StringUtil.isEmpty(workTime.total_overtime_hours) && !"0".equals(workTime.total_overtime_hours)) {
                overhourStr = workTime.total_overtime_hours;
            }
            if (!StringUtil.isEmpty(workTime.casual_leave_days) && !"0".equals(workTime.casual_leave_days)) {
                //缺勤天数
                abshourStr = workTime.casual_leave_days;
            }
        }
        exchourView.setText(exchourStr);
        overhourView.setText(overhourStr);
        abshourView.setText(abshourStr);
    }

    private void responseFun(SalaryResponse result) {
        // Only code "1000" counts as success; any other code, or a null result, shows a failure
        // toast and leaves the state layouts unchanged.
        if (result != null && "1000".equals(result.code)) {
            if (result.result != null && result.result.size() > 0) {
                List<SalaryResponse.SalaryResult> salaryList = result.result;
                for (SalaryResponse.SalaryResult sal : salaryList) {
                    View view = View.inflate(this, R.layout.salary_items_layout, null);
                    TextView mouthView = (TextView) view.findViewById(R.id.salaryitems_mouth);
                    TextView moneyView = (TextView) view.findViewById(R.id.salaryitems_money);
                    mouthView.setText(sal.year + "年" + sal.month + "月薪资");
                    SalaryResponse.Structure structure = sal.structure;
                    if (null != structure && !StringUtil.isEmpty(structure.net_salary)) {
                        moneyView.setText(StringUtil.moneyStr2Str(structure.net_salary));
                    } else {
                        moneyView.setText("--");
                    }
                    // Inserting at 0 reverses the server order: entries [A, B, C] become pages [C,
                    // B, A], and mSalaryList gets the same order so positions match.
                    pageListViews.add(0, view);
                    mSalaryList.add(0, sal);
                }
                // setDatas copies the grown list into the adapter and notifies it, which makes the
                // new cards visible.
                adapter.setDatas(pageListViews);
                // With three entries the pager moves to position 2, which holds A, the server's
                // first entry; that move fires onPageSelected and so changeUi. With one entry,
                // position 0 is already current, so setCurrentItem would not fire the listener and
                // changeUi is called directly.
                if (salaryList.size() > 1) {
                    viewPager.setCurrentItem(salaryList.size() - 1);
                } else {
                    changeUi(salaryList.get(0));
                }
                initDataLay.setVisibility(View.GONE);
                noDataLay.setVisibility(View.GONE);
            } else {
                // A successful reply with an empty or null list shows the empty layout.
                initDataLay.setVisibility(View.GONE);
                noDataLay.setVisibility(View.VISIBLE);
            }
        } else {
            UIUtil.showToast(this, "亲，数据加载失败请重新加载");
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // position indexes mSalaryList because that list was filled in the same order as the
            // card views.
            SalaryResponse.SalaryResult sal = mSalaryList.get(position);
            changeUi(sal);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    class ViewPageAdapter extends PagerAdapter {

        private List<View> datas = new ArrayList<>();

        /**
         * Copies the given list instead of keeping a reference to it, so later changes to the
         * caller's list need another setDatas call to appear.
         */
        public void setDatas(List<View> list) {
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The default result is POSITION_UNCHANGED, so pages already shown are kept when
         * notifyDataSetChanged runs.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position owns one prebuilt view, which is added to the pager and returned as
            // its key to match the identity check in isViewFromObject; destroyItem only detaches
            // it, so the same view can be added again later.
            View view = datas.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }
    }
}
