/*
 * Drives the order list that the 我的 tab opens and the order detail screen. Orders are set up
 * directly on the server through api, which makes HTTP calls the way the app does. Each test
 * creates an order with session and order, opens the list through orders, and then works the row
 * buttons, the payment screen and the detail screen. Each change is checked both on screen and in
 * the server's stored order records. Before each test, PaymentTest.freshPaymentApi runs first.
 */
package com.dorrofen.arya;

import static com.dorrofen.arya.PaymentTest.click;
import static com.dorrofen.arya.PaymentTest.clickText;
import static com.dorrofen.arya.PaymentTest.main;
import static com.dorrofen.arya.PaymentTest.records;
import static com.dorrofen.arya.PaymentTest.tab;
import static com.dorrofen.arya.PaymentTest.texts;
import static com.dorrofen.arya.PaymentTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.pay.PayTypeActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialCreateOrder2Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/** Orders: the list from 我的 and its buttons, and the detail. */
public class OrderTest extends AppTestCase {

    @Before
    public void fresh() throws Exception {
        new PaymentTest().freshPaymentApi();
    }

    /** One call to the server as the app makes it (POST with a JSON body, GET with a query). */
    static JsonObject api(String session, String path, String body) throws Exception {
        // The host comes from the app's server_host string, so these calls go to the same server
        // the app uses.
        String host = RuntimeEnvironment.getApplication().getString(R.string.server_host);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + path).openConnection();
        if (session != null) {
            c.setRequestProperty("session_id", session);
        }
        if (body != null) {
            c.setDoOutput(true);
            // The body's first character chooses the content type: the order body starting with
            // '{' is sent as JSON, and the notify body "out_trade_no=…" is sent as form data.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // HttpURLConnection throws from getInputStream when the status is 400 or above, so a
        // refused call ends the test with an IOException.
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String text = buf.toString("UTF-8");
        // An answer that doesn't start with '{' is wrapped under a "text" key, so every caller
        // gets a JsonObject back.
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : JsonParser.parseString("{\"text\":\"" + text + "\"}").getAsJsonObject();
    }

    /**
     * Signs in with the test password 123456 and returns result.session_id, which api sends as the
     * session_id header.
     */
    static String session(String phone) throws Exception {
        return api(null, "/arya/api/signin", "{\"phone_num\":\"" + phone + "\",\"login_pwd\":\"123456\"}")
                .getAsJsonObject("result").get("session_id").getAsString();
    }

    /** A 3-month Suzhou 城镇职工 order for 王芳 from the server's month (base 3000, fund 2000); its order_no. */
    static String order(String session) throws Exception {
        // The year and start month come from stubserver.today when it is set, so the order starts
        // in the server's month.
        LocalDate d = LocalDate.parse(System.getProperty("stubserver.today", LocalDate.now().toString()));
        JsonObject r = api(session, "/arya/api/v2/soin/order/create", "{\"person_id\":\"501\",\"type_id\":\"1\",\"year\":" + d.getYear()
                + ",\"start_month\":" + d.getMonthValue() + ",\"count\":3,\"base\":\"3000.00\",\"house_fund_base\":\"2000.00\"}");
        // Anything other than code 1000 fails here, with the whole answer as the message.
        assertEquals(r.toString(), "1000", r.get("code").getAsString());
        return r.getAsJsonObject("result").get("order_no").getAsString();
    }

    /** Alipay's notify for a paid order. */
    static void paid(String orderNo, String fee) throws Exception {
        // Sent without a session as a form body; the answer is not checked.
        api(null, "/pay/api/v2/alipay/notify", "out_trade_no=" + orderNo + "&trade_status=TRADE_SUCCESS&total_fee=" + fee);
    }

    /**
     * Logs in as the user the orders are created for, then opens the order list from the third
     * tab.
     */
    static Activity orders() throws Exception {
        loginAs("13900139000", "123456");
        return click(tab(main(), 2), R.id.myfragmentnew_order_mgr_lay);
    }

    static View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.paymentsocialorder_have_listview);
        // getView gets no view to reuse, so each call builds the row fresh from the current data;
        // tests call it again after every change instead of keeping an old row.
        return list.getAdapter().getView(position, null, list);
    }

    static void confirm() {
        // Clicks the view with the text 确定 in the latest dialog, which is the confirm step for
        // cancelling and deleting.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void unpaidOrderListedThenPaidFromListCancelledBoughtAgainAndDeleted() throws Exception {
        order(session("13900139000"));
        Activity list = orders();
        waitText(list, "待支付");
        assertTrue(texts(list).contains("苏州 城镇职工"));
        // Pay on an unpaid row starts PayTypeActivity with the order's payment as
        // money_total_intent.
        row(list, 1).findViewById(R.id.items_order_but_pay).performClick();
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(PayTypeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(records("orders").get(0).get("payment").getAsString(), pay.getStringExtra("money_total_intent"));
        // Delete stays hidden while the order is unpaid; it is used only after the order is
        // cancelled.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.items_order_but_delete).getVisibility());
        row(list, 1).findViewById(R.id.items_order_but_cancel).performClick();
        confirm();
        waitText(list, "已取消");
        // After cancelling, the server record has status_code 128.
        assertEquals("128", records("orders").get(0).get("status_code").getAsString());
        row(list, 1).findViewById(R.id.items_order_but_again).performClick();
        // The buy-again button starts its activity asynchronously, so the test waits before taking
        // it.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(PaymentSocialCreateOrder2Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        row(list, 1).findViewById(R.id.items_order_but_delete).performClick();
        confirm();
        // After deleting, the empty-list layout shows, while the server record is kept with a
        // _deleted field.
        waitUntil(() -> list.findViewById(R.id.paymentsocialorder_no_lay).getVisibility() == View.VISIBLE);
        assertTrue(records("orders").get(0).has("_deleted"));
    }

    @Test
    public void orderPaidFromListThenDetailShowsProgressAndDials() throws Exception {
        String no = order(session("13900139000"));
        Activity list = orders();
        waitText(list, "待支付");
        row(list, 1).findViewById(R.id.items_order_but_pay).performClick();
        Activity pay = next(list);
        // 9000 is the status the test PayTask returns, and the pay screen answers it by finishing
        // with the success toast.
        com.alipay.sdk.app.PayTask.setNextResultStatusForTest("9000");
        pay.findViewById(R.id.paytype_pay_confirm).performClick();
        waitUntil(pay::isFinishing);
        assertEquals("支付成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        paid(no, records("orders").get(0).get("payment").getAsString()); // Alipay's notice to the server
        ListView lv = (ListView) list.findViewById(R.id.paymentsocialorder_have_listview);
        // Clicking a row opens the order detail; position 1 is the first order, after the header.
        lv.performItemClick(row(list, 1), 1, 1);
        Activity detail = next(list);
        waitText(detail, no);
        assertTrue(texts(detail).contains("王芳") && texts(detail).contains("已支付"));
        detail.findViewById(R.id.paymentsocialorderdetail_progress).performClick();
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView steps = (ListView) pop.getContentView().findViewById(R.id.popwinorderproperty_listview);
        // Row 1 of the progress popup must show the paid-and-waiting step.
        assertTrue(pop.isShowing() && visibleTexts(steps.getAdapter().getView(1, null, steps)).contains("支付成功，等待办理"));
        detail.findViewById(R.id.views_titlebar_right_button).performClick();
        // The right title-bar button on the detail screen starts a dial intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());
    }
    @Test
    public void orderCancelledInItsDetailShowsTheNewStatusAndButtons() throws Exception {
        order(session("13900139000"));
        Activity list = orders();
        waitText(list, "待支付");
        ((ListView) list.findViewById(R.id.paymentsocialorder_have_listview)).performItemClick(row(list, 1), 1, 1);
        Activity detail = next(list);
        waitText(detail, "待支付");
        // Cancelling in the detail screen also asks for confirmation through the same dialog.
        detail.findViewById(R.id.items_order_but_cancel).performClick();
        confirm();
        waitText(detail, "已取消");
        // Once cancelled, the detail screen shows the buy-again button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.items_order_but_again).getVisibility());
    }
}
