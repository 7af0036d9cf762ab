/*
 * Drives the overtime screens end to end in Robolectric. Small helpers turn the wheels of the
 * latest dialog, read text views, and find this month's calendar grid, so a test can ask whether a
 * day's cell shows its record flag. The first test records an entry through the form and follows
 * it onto the calendar and into that day's list. The second seeds entries straight through the
 * server's create endpoint with the logged-in session, then edits, deletes and totals them on the
 * result screen. Y, M and D are read once, when the class loads, and every date check compares
 * against them.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.overtime.OverTimeActivity;
import com.dorrofen.arya.ui.activity.overtime.OverTimeResultActivity;
import com.dorrofen.arya.ui.activity.overtime.api.OverTimeModuleMgr;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.dlg.OverTimeResultDialog;
import com.dorrofen.arya.widget.grid.bean.CalendarBean;
import com.dorrofen.arya.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Scanner;

/** 加班助手: recording overtime, the month calendar, day records and statistics. */
public class OvertimeTest extends AppTestCase {

    /**
     * Read once at class load, so a run that crosses midnight would compare against the earlier
     * date. The values are matched against CalendarBean fields and joined into the date text the
     * form shows.
     */
    static final String Y = TimeUtil.getYear() + "";
    static final String M = TimeUtil.getMonth() + "";
    static final String D = TimeUtil.getDay() + "";

    /** Turns the wheels of the shown dialog to the given items, then confirms. */
    static void pick(int confirm, int... wheelsAndItems) {
        // Acts on whichever dialog was shown last. The varargs come in pairs of wheel id and item
        // index, so an odd count fails on the last pair. For example, the call (twowheel_confirm,
        // first_wheel, 2, second_wheel, 30) sets items 2 and 30, then confirms.
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < wheelsAndItems.length; i += 2) {
            ((WheelView) d.findViewById(wheelsAndItems[i])).setCurrentItem(wheelsAndItems[i + 1]);
        }
        d.findViewById(confirm).performClick();
        // Runs the main looper so the confirm's effect on the form is visible before the caller
        // reads any view.
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The grid of the calendar page shown. */
    static GridView grid(OverTimeResultActivity r) {
        // The pager keeps neighbouring month pages as children, and each page carries its
        // MyCalendar as its tag. A page is kept only when its selected time is in year Y and month
        // M. If several pages match, the last one wins; if none does, page stays null and the
        // lookup below throws a NullPointerException.
        ViewPager pager = (ViewPager) r.findViewById(R.id.overtimeresult_viewPager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            CalendarBean sel = ((com.dorrofen.arya.widget.calendar.MyCalendar) p.getTag()).selectTime();
            if (sel != null && sel.month.equals(M) && sel.year.equals(Y)) {
                page = p;
            }
        }
        return (GridView) page.findViewById(R.id.gv_calendar);
    }

    static int cellOf(GridView grid, String day) {
        // Returns the first adapter position whose day string equals the argument. If no position
        // matches, it throws an AssertionError that names the day.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (day.equals(((CalendarBean) grid.getAdapter().getItem(i)).day)) {
                return i;
            }
        }
        throw new AssertionError("no cell " + day);
    }

    /** Whether the cell of the day shows a flag (the day has records). */
    static boolean flagged(GridView grid, String day) {
        // Builds a fresh cell from the adapter instead of reading an on-screen child, so the
        // result follows the adapter data even if that cell was never laid out.
        View cell = grid.getAdapter().getView(cellOf(grid, day), null, grid);
        return cell.findViewById(R.id.calendar_type_img).getVisibility() == View.VISIBLE;
    }

    @Test
    public void recordOvertimeThenSeeItOnTheCalendar() throws Exception {
        // The form opens on today. The left arrow steps back one day, and two right clicks land on
        // today again.
        Activity main = HrTest.home(HrTest.EMPLOYEE);
        main.findViewById(R.id.onekeyentryyesheader_overtime).performClick();
        OverTimeActivity ot = (OverTimeActivity) next(main);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, hence the +1. On 1 March of a non-leap year this gives
        // "2月28日", which shows that stepping back crosses month ends.
        String yesterday = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
        ot.findViewById(R.id.overtime_left_img).performClick();
        assertTrue(text(ot, R.id.overtime_date).startsWith(yesterday));
        ot.findViewById(R.id.overtime_right_img).performClick();
        ot.findViewById(R.id.overtime_right_img).performClick();
        assertTrue(text(ot, R.id.overtime_date).startsWith(M + "月" + D + "日"));
        ot.findViewById(R.id.overtime_date).performClick();
        // Item 0 of the day wheel is the 1st of the current month. The expected text appends the
        // weekday that TimeUtil.getWeek gives for that date.
        pick(R.id.datewheel_confirm, R.id.datewheel_day_wheel, 0);
        assertEquals(M + "月1日" + TimeUtil.getWeek(Y, M, "1"), text(ot, R.id.overtime_date));

        ot.findViewById(R.id.overtime_class_txt).performClick();
        // Item 1 of the class wheel and item 1 of the type wheel read as 中班 and 2倍 in the
        // assertion below. On the time wheels, item 2 gives hours and item 30 gives minutes.
        pick(R.id.onewheel_confirm, R.id.onewheel_wheel, 1);
        ot.findViewById(R.id.overtime_type_txt).performClick();
        pick(R.id.onewheel_confirm, R.id.onewheel_wheel, 1);
        ot.findViewById(R.id.overtime_time_txt).performClick();
        pick(R.id.twowheel_confirm, R.id.twowheel_first_wheel, 2, R.id.twowheel_second_wheel, 30);
        assertEquals("中班 2倍 2小时30分钟", text(ot, R.id.overtime_class_txt) + " " + text(ot, R.id.overtime_type_txt)
                + " " + text(ot, R.id.overtime_time_txt));

        // With choices pending, back opens a ConfirmDialog instead of finishing. Its left button
        // keeps the form open, which lets the save click that follows still work.
        ot.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(ot.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_left).performClick();

        ot.findViewById(R.id.overtime_confirm).performClick();
        // The save is asynchronous, so the test polls for the result dialog. By the time it
        // appears, the three fields have already gone back to their placeholder texts.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OverTimeResultDialog);
        assertEquals("选择班别 选择类型 选择时长", text(ot, R.id.overtime_class_txt) + " " + text(ot, R.id.overtime_type_txt)
                + " " + text(ot, R.id.overtime_time_txt));
        ShadowDialog.getLatestDialog().findViewById(R.id.digovertimeresult_but).performClick();
        // The result dialog's button is what opens the calendar screen. The test then waits for
        // the today layout, which shows that the month data has arrived.
        OverTimeResultActivity r = (OverTimeResultActivity) next(ot);
        waitUntil(() -> r.findViewById(R.id.overtimeresult_current_today_lay).getVisibility() == View.VISIBLE);
        GridView grid = grid(r);
        assertTrue(flagged(grid, "1"));
        // When today is the 1st, the recorded day is today, so the check that today is unflagged
        // would contradict the line above and is skipped.
        if (!"1".equals(D)) {
            assertFalse(flagged(grid, D));
        }
        grid.performItemClick(null, cellOf(grid, "1"), 0);
        waitUntil(() -> r.findViewById(R.id.overtimeresult_have_lay).getVisibility() == View.VISIBLE);
        // A cell click loads that day's rows. Each row reads as duration, class, type and the
        // label of its edit control.
        assertEquals(java.util.Arrays.asList("2小时30分钟", "中班", "2倍", "编辑"), visibleTexts(r.findViewById(R.id.overtimeresult_have_lay)));
    }

    // ------------------------------------------------------------------ the server, called as the app does

    /** Sends one request to the server replacement and returns its envelope. */
    static com.google.gson.JsonObject call(String method, String path, String session, String json) throws Exception {
        // Plain HTTP to the host in the server_host string resource. The session_id header is sent
        // only for a non-null session, and a body only for non-null json. An HTTP error status
        // makes getInputStream throw, so a failed request fails the test instead of returning an
        // envelope.
        URL url = new URL("http://" + RuntimeEnvironment.getApplication().getString(R.string.server_host) + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            c.setRequestProperty("session_id", session);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body a single token. An empty body has no token,
            // and next() then throws NoSuchElementException.
            return com.google.gson.JsonParser.parseString(sc.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    static com.google.gson.JsonObject create(String session, String y, String m, String d, String type, String cls, String min)
            throws Exception {
        // Every field is sent as a JSON string, minutes included. Values are pasted in without
        // escaping, so none may contain a quote.
        return call("POST", "/blueku/api/v1/overtime/create", session, String.format(
                "{\"year\":\"%s\",\"month\":\"%s\",\"day\":\"%s\",\"workType\":\"%s\",\"workClass\":\"%s\",\"workTime\":\"%s\"}",
                y, m, d, type, cls, min));
    }

    @Test
    public void dayRecordsEditDeleteAndStatistics() throws Exception {
        // Two entries are made for today. A third is made 40 days back, which is always an earlier
        // month because no month has 40 days. The totals checked at the end leave the 600-minute
        // entry out, and the day list shows only today's two rows.
        loginAs("13800138000", "123456");
        String s = UserManger.getInstance().getCurrentUser().getSessionId();
        create(s, Y, M, D, "1", "1", "90");
        create(s, Y, M, D, "2", "4", "45");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -40);
        create(s, c.get(Calendar.YEAR) + "", (c.get(Calendar.MONTH) + 1) + "", c.get(Calendar.DAY_OF_MONTH) + "", "3", "2", "600");
        Activity ot = start(OverTimeActivity.class);
        ot.findViewById(R.id.overtime_search).performClick();
        OverTimeResultActivity r = (OverTimeResultActivity) next(ot);
        LinearLayout rows = (LinearLayout) r.findViewById(R.id.overtimeresult_have_lay);
        waitUntil(() -> rows.getChildCount() == 2);
        assertTrue(flagged(grid(r), D));
        // Per this list, type "1" with class "1" at 90 minutes reads 1小时30分钟 早班 1.5倍, and type "2"
        // with class "4" at 45 minutes reads 0小时45分钟 白班 2倍.
        assertEquals(java.util.Arrays.asList("1小时30分钟", "早班", "1.5倍", "编辑", "0小时45分钟", "白班", "2倍", "编辑"), visibleTexts(rows));

        View second = rows.getChildAt(1);
        CheckBox edit = (CheckBox) second.findViewById(R.id.overtimeresult_have_edit);
        // Checking one row's edit box disables the others, so only one row can be edited at a
        // time. Unchecking it later is what sends the change.
        edit.setChecked(true);
        assertFalse(rows.getChildAt(0).findViewById(R.id.overtimeresult_have_edit).isEnabled());
        second.findViewById(R.id.overtimeresult_have_type).performClick();
        // Item 2 of the type wheel changes that row to 3倍, as the wait below expects.
        pick(R.id.onewheel_confirm, R.id.onewheel_wheel, 2);
        edit.setChecked(false);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> rows.getChildCount() == 2 && visibleTexts(rows).contains("3倍"));

        // Deletes the 90-minute row. The right button of the confirm dialog carries out the
        // delete.
        rows.getChildAt(0).findViewById(R.id.overtimeresult_have_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> rows.getChildCount() == 1);

        r.findViewById(R.id.overtimeresult_confirm).performClick();
        waitUntil(() -> r.findViewById(R.id.overtimeresult_count_lay).getVisibility() == View.VISIBLE);
        // After the delete, only the 45-minute entry is left, so the total reads 0小时45分钟. The four
        // fields are work minutes, rest minutes, holiday hours and holiday minutes. Only holiday
        // minutes holds 45, so the edited 3倍 entry is counted as holiday time.
        assertEquals("总加班：0小时45分钟", text(r, R.id.overtimeresult_count_time_result));
        assertEquals("0 0 0 45", text(r, R.id.overtimeresult_count_work_time_minute) + " "
                + text(r, R.id.overtimeresult_count_rest_time_minute) + " " + text(r, R.id.overtimeresult_count_holiday_hour)
                + " " + text(r, R.id.overtimeresult_count_holiday_minute));
    }
}
