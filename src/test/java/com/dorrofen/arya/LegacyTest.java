/*
 * Robolectric tests that start individual screens directly, with the intents or logins they
 * expect, and check what each one shows, logs to MyActivity's tag or causes to be printed on
 * standard output. Before each test, System.out is swapped for a stream that still prints but also
 * copies every byte into the shared static buffer, which is cleared at that point. After each test
 * the saved stream is put back. Most checks poll through waitFor until every expected fragment
 * appears in the printed or logged text. The pick and cityTable helpers drive the three-level
 * region dialogs over a city table filled by WelcomeActivity.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.command.HttpCommand;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.response.CourseList;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.SoinPersonList;
import com.dorrofen.arya.response.SoinTypeBaseInfoList;
import com.dorrofen.arya.ui.activity.WelcomeActivity;
import com.dorrofen.arya.ui.activity.city.CitySelectActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialAddrActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialCreateOrderActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialOrderActivity;
import com.dorrofen.arya.ui.activity.qa.QaActivity;
import com.dorrofen.arya.ui.activity.recruitdetail.RecruitDetailActivity;
import com.dorrofen.arya.ui.activity.search.SearchActivity;
import com.dorrofen.arya.ui.activity.traindetail.TrainDetailActivity;
import com.dorrofen.arya.ui.fragment.entry.OneKeyEntryFragment;
import com.dorrofen.arya.ui.fragment.train.api.TrainModuleMgr;
import com.dorrofen.arya.widget.dlg.CitySelectDialog;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The screens of other versions that nothing in the current version opens, each started as its host would. */
public class LegacyTest extends AppTestCase {

    /** What was printed while the test ran (the server logs each request there, the older stack its signing). */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The System.out that was in place before capture, kept so restorePrinted can put it back.
     */
    private PrintStream stdout;

    @Before
    public void capturePrinted() {
        // Runs before every test, so each test's printed text starts from an empty buffer.
        stdout = capture();
    }

    @After
    public void restorePrinted() {
        // Restores the saved stream; without this, later tests would keep writing into this
        // class's buffer.
        System.setOut(stdout);
    }

    /** Starts recording what is printed (still printing it); returns the stream to restore. */
    static PrintStream capture() {
        final PrintStream orig = System.out;
        // The buffer is static and shared across tests, so it is emptied here rather than
        // recreated.
        printed.reset();
        // A tee: every write goes to the previous stream and into the buffer, and the true flag
        // flushes on println.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes are routed through the array overload, so both copies stay in the
                // same byte order.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Echoes to the previous stream first, so test output stays visible while it is
                // also recorded.
                orig.write(b, off, len);
                // Writes may come from other threads while printed() reads on the test thread, so
                // both sides lock the buffer.
                synchronized (printed) {
                    printed.write(b, off, len);
                }
            }
        }, true));
        return orig;
    }

    /**
     * Decodes the whole buffer as UTF-8 on each call, so polling always sees everything printed so
     * far.
     */
    static String printed() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The messages MyActivity logged, one a line. */
    static String logged() {
        StringBuilder sb = new StringBuilder();
        // Only entries under MyActivity.LOG_TAG are kept; other tags' log lines are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyActivity.LOG_TAG)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * Polls the supplied text until it contains every one of the parts, in any order.
     */
    static void waitFor(final java.util.function.Supplier<String> text, final String... parts) {
        try {
            waitUntil(() -> {
                String t = text.get();
                for (String p : parts) {
                    if (!t.contains(p)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            // If waitUntil gives up with an AssertionError, it is rethrown with the expected parts
            // and the full text actually seen, so a failure shows what did arrive.
            throw new AssertionError("waiting for " + java.util.Arrays.toString(parts) + " in:\n" + text.get());
        }
    }

    @Test
    public void apiTestScreenCallsEachApiAndLogsTheAnswer() throws Exception {
        // Each file holds its own name as bytes, so its size is the name's length:
        // "360sicheck.txt" is 14 bytes and "wll_push_log.txt" is 16, matching the sizes the upload
        // line must report.
        for (String name : new String[]{"360sicheck.txt", "wll_push_log.txt"}) {
            try (FileOutputStream f = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
                f.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        MyActivity a = start(MyActivity.class);
        // Clicks every API button in turn without waiting; the answers arrive asynchronously and
        // are checked afterwards.
        for (int id : new int[]{R.id.btn_all_api, R.id.btn_signin, R.id.btn_punch, R.id.btn_punch_record,
                R.id.btn_yun_class, R.id.btn_upload_file}) {
            a.findViewById(id).performClick();
        }
        // signup refuses the placeholder password, signin the unknown phone, the punches the made-up session
        waitFor(LegacyTest::logged, "code='3104'", "code='2100'", "expireTime='600'", "手机一键社保",
                "入职第一天需要准备的材料和办理的手续。");
        // The upload fragment checks both files, their sizes and an accepted signature in one
        // request line.
        waitFor(LegacyTest::printed, "POST /arya/user/punch", "-> 200 code=2004", "GET /arya/punch_history",
                "file[files]=360sicheck.txt(14b) file[files]=wll_push_log.txt(16b) sig=ok -> 200 code=1000");
        // The punch code is checked in the log only after the waits have passed, so it is already
        // present.
        assertTrue(logged().contains("code='2004'"));
    }

    /** Fills the city table the way the app does on start (WelcomeActivity, from the asset). */
    static void cityTable() {
        start(WelcomeActivity.class);
        // Table filling runs in the background, so this blocks until at least one city row exists.
        waitUntil(() -> CityDbManger.getInstance().count() > 0);
    }

    /** Taps a row that opens a CitySelectDialog and picks the named region in it. */
    static void pick(View row, String name) {
        // Clicks the row again on each poll until a CitySelectDialog is showing, because the first
        // clicks can come before the dialog is ready to open.
        waitUntil(() -> {
            row.performClick();
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CitySelectDialog && d.isShowing();
        });
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.monthdialog_list);
        // Scans the dialog's adapter for the first CityBean with exactly this name and clicks it
        // by position, using the position as the id too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CityBean) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no row carries the name, so a misspelt or missing region fails the
        // test.
        fail("no " + name);
    }

    /**
     * Reads the text of each id under root, in the order given, so a whole row can be compared
     * with one list.
     */
    static java.util.List<String> texts(View root, int... ids) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) root.findViewById(id)).getText().toString());
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void olderQaListAsksForAllQuestionsThroughItsListener() {
        // The request is checked in the printed output; the list may still come back empty.
        QaActivity a = start(QaActivity.class);
        // api/v2/qa/list is the current QA endpoint (another area's); the older list asks for page 0 of every type
        waitFor(LegacyTest::printed, "GET /arya/api/v2/qa/list?", "page=0", "page_size=15", "qa_type=0");
        ListView list = a.findViewById(R.id.qa_listview);
        // The list's adapter wraps header or footer views, so the data rows are counted on the
        // wrapped adapter. An empty answer passes too when the no-more-data toast appears instead.
        waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0 || "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recruitDetailShowsTheJobFromTheOlderStack() {
        // The screen reads the job to fetch from the "job_id" extra; "j1" must come back in the
        // request line.
        Activity a = start(RecruitDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecruitDetailActivity.class).putExtra("job_id", "j1"));
        // The title is filled once the answer arrives, so the other fields are read only after it
        // is non-empty.
        waitUntil(() -> text(a, R.id.recruitdetail_type_title).length() > 0);
        assertEquals("苏州布穆物流有限公司", text(a, R.id.recruitdetail_employer));
        assertEquals("100-499人", text(a, R.id.recruitdetail_scale));
        assertEquals("5", text(a, R.id.recruitdetail_count));
        assertEquals("2016-03-24", text(a, R.id.recruitdetail_time));
        assertEquals("能适应倒班，会用电脑。", text(a, R.id.recruitdetail_job_qualification));
        // Confirms the fields came from one signed, successful detail request for j1.
        assertTrue(printed().contains("GET /arya/api/job/detail?job_id=j1 sig=ok -> 200 code=1000"));
    }

    @Test
    public void olderTrainDetailShowsTheCourseAndPlaysItsFirstPart() {
        AtomicReference<HttpResponse<CourseList>> got = new AtomicReference<>();
        // Fetches page 0 with up to 30 courses through the manager's callback; the reference stays
        // null until the answer arrives.
        TrainModuleMgr.getInstance().getCourseList(0, 30, got::set);
        waitUntil(() -> got.get() != null);
        CourseList.Course course = got.get().getResult().get(0);
        String url = course.getSubKnowledges().get(0).fileURL;
        // ShadowMediaPlayer plays only sources registered beforehand, so the first part's URL is
        // given a 60000 ms length with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity a = start(TrainDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class).putExtra("train_detail", course));
        assertEquals("入职第一天需要准备的材料和办理的手续。", text(a, R.id.traindetail_introduction));
        // Pressing play should start the shared application MediaPlayer and hide the play button.
        a.findViewById(R.id.traindetail_play).performClick();
        waitUntil(() -> BumuArayApplication.getMediaPlayer().isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.traindetail_play).getVisibility());
        // a course without parts opens too, with its summary
        CourseList.Course bare = got.get().getResult().stream().filter(c -> c.getSubKnowledges().isEmpty()).findFirst().get();
        Activity b = start(TrainDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class).putExtra("train_detail", bare));
        assertEquals("试用期、合同期限和解除合同的规定。", text(b, R.id.traindetail_introduction));
    }

    @Test
    public void olderAddrScreenPicksACountyWithThreeDialogsAndAsksForItsTypes() {
        // The address dialogs read the city table, so it must be filled before the screen opens.
        cityTable();
        loginAs("13800138000", "123456");
        Activity a = start(PaymentSocialAddrActivity.class);
        // Pressing next before choosing a province only shows a toast and sends nothing.
        a.findViewById(R.id.paymentsocialaddr_next_but).performClick();
        assertEquals("请先选择参保省份", ShadowToast.getTextOfLatestToast());
        pick(a.findViewById(R.id.paymentsocialaddr_province_lay), "江苏省");
        // Picking a province fills the city field with a default city, here the first one shown.
        assertEquals("南京市", text(a, R.id.paymentsocialaddr_city_name));
        pick(a.findViewById(R.id.paymentsocialaddr_city_lay), "苏州市");
        pick(a.findViewById(R.id.paymentsocialaddr_county_lay), "昆山市");
        a.findViewById(R.id.paymentsocialaddr_next_but).performClick();
        // api/soin/base_info/any is the current, logged-in endpoint (social-insurance area)
        waitFor(LegacyTest::printed, "GET /arya/api/soin/base_info/any?", "district_id=320583");
    }

    @Test
    public void olderCreateOrderComputesTheFeeOnTheDeviceAndSendsTheOrder() throws Exception {
        // Without its extras the screen finishes itself immediately.
        assertTrue(start(PaymentSocialCreateOrderActivity.class).isFinishing());
        loginAs("13800138000", "123456");
        // the type as this server's sessionless path sends it, read with the older stack into the older bean
        HttpCommand cmd = new HttpCommand(BaseApi.URL + "soin/base_info/any?district_id=320583");
        cmd.setResponseTypeReference(new TypeReference<HttpResponse<SoinTypeBaseInfoList>>() {
        });
        @SuppressWarnings("unchecked")
        SoinTypeBaseInfoList types = ((HttpResponse<SoinTypeBaseInfoList>) new com.dorrofen.arya.api.HttpApiAndroid(
                RuntimeEnvironment.getApplication()).get(cmd)).getResult();
        // Only the insured person's id is set; the screen needs just this object as its
        // "soin_user" extra.
        SoinPersonList.SocialInsurancePerson person = new SoinPersonList.SocialInsurancePerson();
        person.setInsuredPersionId("p1");
        Activity a = start(PaymentSocialCreateOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentSocialCreateOrderActivity.class)
                        .putExtra("soin_district_base_info", types.get(0)).putExtra("soin_user", person)
                        .putExtra("social_county_Id", "320583"));
        // 3 months on the minimum 3000: (840 + 300+5 + 45 + 15 + 24) × 3 + fees 20 × 3 + the yearly 3% of 3000 twice
        assertEquals("实付款：3927.00元", text(a, R.id.paymentsocialcreateorder_bottom_all_money));
        ((EditText) a.findViewById(R.id.paymentsocialcreateorder_base_num)).setText("4000");
        // The pension share scales with the base at the same rate: 840 of 3000 and 1120 of 4000
        // are both 28%.
        assertEquals("1120.00", text(a, R.id.paymentsocialcreateorder_detail_aged));
        ((CheckBox) a.findViewById(R.id.paymentsocialcreateorder_base_jijin_is_check)).setChecked(true);
        // on 4000: (1120 + 400+5 + 60 + 20 + 32) × 3 + 60 + 180, and the fund on its minimum 2000 at 16%: 320 × 3
        assertEquals("实付款：6111.00元", text(a, R.id.paymentsocialcreateorder_bottom_all_money));
        // Submitting sends the order with the on-screen total, the fund base and the month count.
        a.findViewById(R.id.paymentsocialcreateorder_bottom_but).performClick();
        // api/v2/soin/order/create is the current endpoint (social-insurance area)
        waitFor(LegacyTest::printed, "POST /arya/api/v2/soin/order/create", "\"payment\":\"6111.00\"",
                "\"house_fund_base\":\"2000.00\"", "\"count\":3");
    }

    @Test
    public void olderEntryTabShowsTheChildScreenForTheUser() {
        // A bare FragmentActivity hosts the fragment, so only the fragment's own layout is on
        // screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OneKeyEntryFragment()).commit();
        // The commit is asynchronous; idling runs the transaction so the fragment's views exist
        // before they are looked up.
        idle();
        // logged out: the "no" screen with its scan and invite-code tiles
        assertEquals(View.VISIBLE, host.findViewById(R.id.onekeyentryno_scan_lay).getVisibility());
    }

    @Test
    public void olderOrderListShowsTheUsersOrder() throws Exception {
        // Creates one order on the server for this phone's session before logging in, so the list
        // has a row to show.
        OrderTest.order(OrderTest.session("13900139000"));
        loginAs("13900139000", "123456");
        Activity a = start(PaymentSocialOrderActivity.class);
        // api/v2/soin/order/list is the current endpoint (social-insurance area)
        waitFor(LegacyTest::printed, "GET /arya/api/v2/soin/order/list?", "page=0", "page_size=15");
        ListView list = (ListView) a.findViewById(R.id.paymentsocialorder_have_listview);
        // The screen fills the list after the answer arrives; the rows are counted on the wrapped
        // adapter.
        waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Asks the wrapping adapter for position 1; its positions count header views ahead of the
        // data rows.
        View row = list.getAdapter().getView(1, null, list);
        com.google.gson.JsonObject order = PaymentTest.records("orders").get(0);
        // The start month comes from the stubserver.today property when it is set, otherwise from
        // today's date, so it matches the date the server used.
        java.time.LocalDate d = java.time.LocalDate.parse(System.getProperty("stubserver.today", java.time.LocalDate.now().toString()));
        assertEquals(java.util.Arrays.asList("订单号：" + order.get("order_id").getAsString(), "参保人：王芳", "参保地：苏州",
                "参保类型：城镇职工", "起始月份：" + d.getYear() + "年" + d.getMonthValue() + "月",
                "创建时间：" + order.get("create_time").getAsString(), "应付款：" + order.get("payment").getAsString() + "元",
                "实付款：0.00元", "待支付"), texts(row, R.id.paymentsocialorder_item_ordernum, R.id.paymentsocialorder_item_user,
                R.id.paymentsocialorder_item_addr, R.id.paymentsocialorder_item_type, R.id.paymentsocialorder_item_startmonth,
                R.id.paymentsocialorder_item_createtime, R.id.paymentsocialorder_item_payment,
                R.id.paymentsocialorder_item_money, R.id.paymentsocialorder_item_status));
    }

    @Test
    public void citySelectReturnsTheRegionPickedInThreeDialogs() {
        cityTable();
        Activity a = start(CitySelectActivity.class);
        // Opening the city dialog before a province is chosen only shows a toast.
        a.findViewById(R.id.cityselect_city_lay).performClick();
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
        pick(a.findViewById(R.id.cityselect_province_lay), "江苏省");
        pick(a.findViewById(R.id.cityselect_city_lay), "苏州市");
        // Choosing a city fills the county field with a default county, here the first one shown.
        assertEquals("虎丘区", text(a, R.id.cityselect_county_name));
        pick(a.findViewById(R.id.cityselect_county_lay), "吴中区");
        // Next finishes with RESULT_OK and an intent carrying the three codes joined by ':' and
        // the names joined by '-'.
        a.findViewById(R.id.cityselect_next_but).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("320000:320500:320506", result.getStringExtra(CitySelectActivity.KEY_ADD_CODE));
        assertEquals("江苏省-苏州市-吴中区", result.getStringExtra(CitySelectActivity.KEY_ADD_NAME));
    }

    @Test
    public void searchRowsAnswerWithTheirToasts() {
        // Each row only shows its own toast; the tests check the latest toast after each click.
        Activity a = start(SearchActivity.class);
        a.findViewById(R.id.search_salary_lay).performClick();
        assertEquals("亲，我是薪资查询君", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.search_socialinsurance_lay).performClick();
        assertEquals("亲，我是社保查询君", ShadowToast.getTextOfLatestToast());
    }
}
