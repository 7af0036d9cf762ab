/*
 * Tests the employee tools reached from the main screen. These are salary by year and month across
 * two employers, the older salary screen opened from a push, and the social security list with
 * pull-to-refresh, paging and detail. It also covers the no-records fallback and the schedule and
 * punch screens. Static helpers, shared with ExamTest, log in and open MainActivity, search a view
 * tree for a TextView by exact text, climb to a ViewPager page and read labels. Most tests wait
 * for a visibility change before asserting, because data comes from the stub server after the
 * screen opens.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.arya.database.PushMessageBean;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialIntroActivity;
import com.dorrofen.arya.ui.activity.salary.SalaryActivity;
import com.dorrofen.arya.ui.activity.salary.api.bean.SalaryNewResponse;
import com.dorrofen.arya.ui.activity.socialinsurance.SocialSecurityActivity;
import com.dorrofen.arya.widget.PullListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The employee tools (salary, social security, overtime, exam, schedule) from the app's start. */
public class HrTest extends AppTestCase {

    /**
     * The seeded employee account used by most tests here and by ExamTest; the other account used
     * here has no employer or records.
     */
    static final String EMPLOYEE = "13900139000";

    /** Logs in and opens the main screen on its first tab (首页). */
    static Activity home(String phone) {
        loginAs(phone, "123456");
        return start(MainActivity.class);
    }

    /** The shown text view below root whose text is exactly text. */
    static TextView text(View root, String text) {
        // Pre-order, depth-first search: the first match in child order wins, so when two
        // TextViews hold the same text the earlier one is returned. The view's text is trimmed
        // before comparing, the argument is not, and null comes back when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The page of a ViewPager that holds the view. */
    static View page(View v) {
        // The view must sit inside a ViewPager; the loop climbs until the parent is one, so the
        // result is the pager's direct child, the page itself.
        while (!(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static String label(Activity a, int id) {
        // Searching from the window's decor view also reaches views outside the activity's content
        // view.
        return label(a.getWindow().getDecorView(), id);
    }

    static String label(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void salaryByYearAndMonthWithTwoCompanies() throws Exception {
        Activity main = home(EMPLOYEE);
        main.findViewById(R.id.onekeyentryyesheader_salary).performClick();
        Activity salary = next(main);
        waitUntil(() -> salary.findViewById(R.id.salarynew_no_data_lay).getVisibility() == View.VISIBLE);

        salary.findViewById(R.id.salarynew_title_year_lay).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView years = (ListView) pop.getContentView().findViewById(R.id.popwinsalaryyear_listview);
        // Picks the second-to-last year in the popup, which the next line asserts is the year the
        // seeded salaries belong to.
        int at2016 = years.getAdapter().getCount() - 2;
        assertEquals("2016", years.getAdapter().getItem(at2016));
        years.performItemClick(null, at2016, at2016);
        waitUntil(() -> label(salary, R.id.salarynew_title_year).equals("2016年"));
        assertEquals(View.GONE, salary.findViewById(R.id.salarynew_no_data_lay).getVisibility());

        ViewPager pager = (ViewPager) salary.findViewById(R.id.salarynew_viewpage);
        // After the year is chosen the pager opens on item 11, the last of twelve month pages, and
        // that month shows no salary.
        assertEquals(11, pager.getCurrentItem());
        assertTrue(visibleTexts(pager).contains("暂无薪资"));
        // The indicator's first child holds one tab per month, so child 3 selects pager item 3,
        // the fourth month.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) salary.findViewById(R.id.salarynew_indicator)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        // Finding one company's name locates the month page, which starts on that company's
        // figures; clicking the other company's name switches the same page to its figures.
        View april = page(text(pager, "苏州博远电子有限公司"));
        assertEquals("816.67", ((TextView) april.findViewById(R.id.salarydetailitem_netsalary)).getText().toString());
        text(april, "布酷科技(苏州)有限公司").performClick();
        assertEquals("1534.50", ((TextView) april.findViewById(R.id.salarydetailitem_netsalary)).getText().toString());
        ListView detail = (ListView) april.findViewById(R.id.salarydetailitem_detail_list);
        StringBuilder rows = new StringBuilder();
        // Item 0 of the detail adapter is skipped, and only later items are cast to
        // SalaryDetailBean. The rows add up: 2100.00 gross minus 325.50 social and 240.00 housing
        // fund gives the 1534.50 taxable figure, which with 0.00 tax is also the net shown above.
        for (int i = 1; i < detail.getAdapter().getCount(); i++) {
            SalaryNewResponse.SalaryDetailBean row = (SalaryNewResponse.SalaryDetailBean) detail.getAdapter().getItem(i);
            rows.append(row.name).append('=').append(row.value).append(' ');
        }
        assertEquals("应发工资=2100.00 基本工资=2000.00 应税工资=1534.50 个税=0.00 补助=100.00 个人社保=-325.50 个人公积金=-240.00 ", rows.toString());
    }

    @Test
    public void olderSalaryFromPushShowsEachFigureInItsLabel() throws Exception {
        loginAs(EMPLOYEE, "123456");
        PushMessageBean push = new PushMessageBean();
        // A type "40" push delivered to MainActivity with the push action starts SalaryActivity
        // directly, without going through the home tab.
        push.setType("40");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("com.dorrofen.arya.action.push").putExtra("push.value", push);
        Activity salary = next(start(MainActivity.class, intent));
        assertTrue(salary instanceof SalaryActivity);
        waitUntil(() -> salary.findViewById(R.id.salary_init_data_lay).getVisibility() == View.GONE);
        ViewPager pager = (ViewPager) salary.findViewById(R.id.salary_view_page);
        // Four month pages open on the last, index 3; index 1 is the month described below.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        idle();
        // 2016-3 at 布酷: 166 h worked, 24 h overtime, 1 day casual leave
        assertEquals("24", label(salary, R.id.salary_overtime_hours));
        // These assertions fix which of the three figures goes into which label id, so swapping
        // any two labels fails the test.
        assertEquals("1", label(salary, R.id.salary_absence_hours));
        assertEquals("166", label(salary, R.id.salary_exception_hours));
        assertTrue(visibleTexts(pager).contains("2016年3月薪资"));
        assertEquals("￥3000", label(salary, R.id.salary_wage_text));
    }

    /** Opens 社保中心 → 查社保. */
    static Activity socialRecords(String phone) throws Exception {
        Activity main = home(phone);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        main.findViewById(R.id.homepagenew_search_social).performClick();
        return next(main);
    }

    static void touch(View v, int action, float y) {
        // Builds an event at x=10 and the given y with the current time and calls onTouchEvent
        // directly, skipping the parent's touch dispatch.
        v.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void socialSecurityPagesRefreshesAndOpensDetail() throws Exception {
        Activity list = socialRecords(EMPLOYEE);
        assertTrue(list instanceof SocialSecurityActivity);
        PullListView pull = (PullListView) list.findViewById(R.id.socialsecurity_have_lay_listview);
        waitUntil(() -> list.findViewById(R.id.socialsecurity_have_lay).getVisibility() == View.VISIBLE);
        ListView rows = pull;
        // Header and footer views are subtracted from the adapter count, so 15 is the number of
        // data rows on the first page.
        int headers = rows.getHeaderViewsCount();
        assertEquals(15, rows.getAdapter().getCount() - headers - rows.getFooterViewsCount());
        TextView header = (TextView) list.findViewById(R.id.views_pulllist_header_text);
        // A 400-pixel drag down from y=0 is expected to pass the release threshold; on ACTION_UP
        // the header shows the refreshing text until the reload finishes.
        touch(pull, MotionEvent.ACTION_DOWN, 0);
        touch(pull, MotionEvent.ACTION_MOVE, 400);
        assertEquals("松开刷新", header.getText().toString());
        touch(pull, MotionEvent.ACTION_UP, 400);
        assertEquals("正在刷新...", header.getText().toString());
        waitUntil(() -> "下拉刷新".equals(header.getText().toString()));
        // After the refresh there are still 15 rows, so the reload replaced the first page rather
        // than appending to it.
        assertEquals(15, rows.getAdapter().getCount() - headers - rows.getFooterViewsCount());

        TextView footer = (TextView) list.findViewById(R.id.views_pulllist_footer_text);
        assertEquals("加载更多", footer.getText().toString());
        // Load-more fetches the next page, which adds one row (16 in all) and switches the footer
        // to its no-more text.
        list.findViewById(R.id.views_pulllist_footer_content).performClick();
        waitUntil(() -> "没有更多了".equals(footer.getText().toString()));
        assertEquals(16, rows.getAdapter().getCount() - headers - rows.getFooterViewsCount());

        // Builds the first data row fresh from the adapter at position headers, to read its texts
        // and pass it to performItemClick.
        View first = rows.getAdapter().getView(headers, null, rows);
        assertEquals(java.util.Arrays.asList("张晓明", "缴费金额：￥1771.50", "参保类型：苏州市 五险一金", "缴费月份：2016年4月"),
                visibleTexts(first));
        rows.performItemClick(first, headers, headers);
        Activity detail = next(list);
        waitUntil(() -> detail.findViewById(R.id.socialsecurity_init_data_lay).getVisibility() == View.GONE);
        assertEquals("2016年4月", label(detail, R.id.socialsecurity_time));
        // Employee 565.50 plus company 1206.00 gives the 1771.50 total, the same amount as on the
        // list row.
        assertEquals("565.50", label(detail, R.id.socialsecurity_page_user_total));
        assertEquals("1206.00", label(detail, R.id.socialsecurity_page_com_total));
        assertEquals("1771.50", label(detail, R.id.socialsecurity_page_total));
        assertEquals("3.00", label(detail, R.id.socialsecurity_page_com_injadd));
    }

    @Test
    public void socialSecurityWithoutRecordsOffersInsurance() throws Exception {
        // The no-employer account has no records; the no-data button starts the insurance intro
        // and finishes the list screen.
        Activity list = socialRecords("13800138000");
        waitUntil(() -> list.findViewById(R.id.socialsecurity_no_data_lay).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.socialsecurity_no_data_but).performClick();
        assertEquals(PaymentSocialIntroActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void scheduleShowsTodayPicksMonthAndDay() throws Exception {
        // Uses the current date, so the expected grid positions are computed with the same
        // TimeUtil calls the assertions depend on.
        Activity a = start(com.dorrofen.arya.ui.activity.schedul.SchedulActivity.class);
        int y = com.dorrofen.arya.util.TimeUtil.getCurrentYear();
        int m = com.dorrofen.arya.util.TimeUtil.getCurrentMonth();
        int d = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        TextView title = text(a.findViewById(R.id.schedul_title), y + " - " + m);
        android.widget.GridView grid = (android.widget.GridView) a.findViewById(R.id.schedul_gridview);
        // The grid begins with getWeekDay − 1 blank cells, so day d sits at blanks + d − 1; with
        // getWeekDay returning 3 there are two blanks and day 5 is at position 6.
        int blanks = com.dorrofen.arya.util.TimeUtil.getWeekDay(y, m) - 1;
        View today = grid.getAdapter().getView(blanks + d - 1, null, grid);
        assertEquals(View.VISIBLE, today.findViewById(R.id.schedul_focus_on_lay).getVisibility());
        assertEquals(String.valueOf(d), label(today, R.id.schedul_focus_on_day));

        title.performClick();
        android.app.Dialog months = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = (ListView) months.findViewById(R.id.monthdialog_list);
        // Chooses month 2, or 3 when the current month is 2, so the selection always changes; the
        // dialog list is 0-based, hence other − 1.
        int other = m == 2 ? 3 : 2;
        list.performItemClick(null, other - 1, other - 1);
        idle();
        // Once a month is picked the title reads "y-m" without the spaces it had at first.
        assertEquals(y + "-" + other, title.getText().toString());
        int days = com.dorrofen.arya.util.TimeUtil.getMonthAllDay(y, other);
        // The grid then holds the new month's blank cells plus its days, nothing after the last
        // day.
        assertEquals(com.dorrofen.arya.util.TimeUtil.getWeekDay(y, other) - 1 + days, grid.getAdapter().getCount());
        // Clicking the last cell, the month's final day, puts that day number into
        // schedul_month_text.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        assertEquals(String.valueOf(days), label(a, R.id.schedul_month_text));
    }

    @Test
    public void punchShowsItsTitle() {
        Activity a = start(com.dorrofen.arya.ui.activity.punch.PunchActivity.class);
        // The punch title bar must show the month-punch text; no login is done first.
        assertTrue(visibleTexts(a.findViewById(R.id.punsh_title)).contains("8月打卡"));
    }
}
