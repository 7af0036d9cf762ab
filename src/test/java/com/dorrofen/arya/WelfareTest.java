/*
 * Walks the welfare shop from the 首页 header entry to payment, first logged out and then logged in.
 * The path runs through the companies dialog, the goods list, the detail screen with a variant and
 * its limit, the login redirect, the receiver form and WelfarePayActivity. payThroughAlipay drives
 * PayActivity by hand: PayTask first answers unpaid, then answers paid after
 * setNextResultStatusForTest. The test then posts Alipay-style notifications itself, checks that
 * only the paid order is accepted, and opens the order list under 我的. call is a bare
 * HttpURLConnection helper that other tests can use too.
 */
package com.dorrofen.arya;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.pay.PayActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.welfare.WelfareDetailActivity;
import com.dorrofen.arya.ui.activity.welfare.WelfarePayActivity;
import com.dorrofen.arya.ui.activity.welfare.WelfareResultActivity;
import com.dorrofen.arya.widget.dlg.ImageViewPageDialog;
import com.dorrofen.arya.widget.dlg.WelfareCompanyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The welfare shop, from the 首页 tab to Alipay and 我的, against the server replacement. */
public class WelfareTest extends AppTestCase {

    @Test
    public void shopToAlipayUnpaidThenPaidAndRecorded() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.onekeyentryyesheader_welfare_lay).performClick();
        Activity list = next(main);
        // The list screen opens the participating-companies dialog once its data arrives; closing
        // it uncovers the goods list.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WelfareCompanyDialog);
        Dialog companies = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(companies.getWindow().getDecorView()).contains("1、苏州蓝库信息科技有限公司"));
        companies.findViewById(R.id.dlgwelfarecom_delete).performClick();
        ListView goods = list.findViewById(R.id.welfarelist_listview);
        assertEquals(1 + 2, goods.getAdapter().getCount()); // the notice, then goods two per row
        assertTrue(visibleTexts(goods).toString(), visibleTexts(goods).containsAll(asList(
                "本期特卖仅限参与企业的员工购买，商品统一配送到公司。", "坚果礼盒 1.5kg", "￥99", "￥198", "纯棉四件套")));
        // Child 2 is the second goods row, after the notice and the first row. Its first frame
        // opens the detail screen of 纯棉四件套.
        goods.getChildAt(2).findViewById(R.id.itemwelfare_frame_lay_01).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);

        WelfareDetailActivity detail = (WelfareDetailActivity) next(list);
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(asList("纯棉四件套", "罗莱", "花色", "条纹", "格子")));
        clickText(detail.findViewById(R.id.welfaredetail_categories_lay), "格子");
        detail.findViewById(R.id.welfaredetail_add_img).performClick(); // limit 1
        assertEquals("1", text(detail, R.id.welfaredetail_num));
        // One item of the 格子 variant comes to a total of ￥199.00.
        assertEquals("￥199.00", text(detail, R.id.welfaredetail_pay_price));
        ((ViewGroup) detail.findViewById(R.id.welfaredetailr_view_pager)).getChildAt(0).performClick();
        // Tapping the first pager image opens the image viewer dialog, which is dismissed before
        // going on.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageViewPageDialog);
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.welfaredetail_pay_but).performClick();
        // With no user logged in, the pay button leads to UserLoginActivity. After loginAs, the
        // same tap goes on to the next screen.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        loginAs("13800138000", "123456");
        detail.findViewById(R.id.welfaredetail_pay_but).performClick();

        Activity untouched = next(detail);
        // Waits until the latest dialog, shown while the screen loads, has closed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // nothing saved and nothing typed: back closes the screen without asking
        untouched.findViewById(R.id.views_titlebar_left_lay).performClick();
        assertTrue(untouched.isFinishing());
        // Opened again, the form is filled in this time: the company from the popup's first entry,
        // then department, name and phone.
        detail.findViewById(R.id.welfaredetail_pay_but).performClick();
        Activity person = next(detail);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        person.findViewById(R.id.welfareperson_com_lay).performClick();
        PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) pop.getContentView().findViewById(R.id.popwinwelfarecom_listview)).performItemClick(null, 0, 0);
        pop.getContentView().findViewById(R.id.popwinwelfarecom_confirm).performClick();
        ((TextView) person.findViewById(R.id.welfareperson_dep_edit)).setText("行政部");
        ((TextView) person.findViewById(R.id.welfareperson_name_edit)).setText("李雷");
        ((TextView) person.findViewById(R.id.welfareperson_phone_edit)).setText("13800138000");
        person.findViewById(R.id.welfareperson_confirm).performClick();

        WelfarePayActivity pay = (WelfarePayActivity) next(person);
        // The address joins the company name and the department with no separator.
        assertTrue(visibleTexts(pay.getWindow().getDecorView()).containsAll(asList(
                "收货人：李雷", "收货地址：苏州蓝库信息科技有限公司行政部", "￥199.00")));
        // The first payment gets PayTask's default answer 6001, so the screen shows the failure
        // toast and opens no result screen.
        String firstOrder = payThroughAlipay(pay);
        assertEquals("支付失败，请重新支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Only the next pay call answers 9000; the value is cleared once it is used.
        PayTask.setNextResultStatusForTest("9000");
        String paidOrder = payThroughAlipay(pay);
        assertEquals(WelfareResultActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // Alipay's notice to the server (its own call, as Alipay makes it)
        assertEquals("fail", notify(firstOrder, "0.01"));
        // The first order, never paid and notified with a fee of 0.01, got fail above. The paid
        // order, notified with its full 199.00, gets success.
        assertEquals("success", notify(paidOrder, "199.00"));

        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        // The welfare orders entry on 我的 opens the order list, which must show its layout for
        // existing orders once it loads.
        main.findViewById(R.id.myfragmentnew_welfare_mgr_lay).performClick();
        Activity orders = next(main);
        waitUntil(() -> orders.findViewById(R.id.welfareorder_have_lay).getVisibility() == View.VISIBLE);
    }

    /** Taps pay: the order is committed, PayActivity signs it and asks Alipay; its result goes back. Returns the order number. */
    private static String payThroughAlipay(WelfarePayActivity pay) throws Exception {
        pay.findViewById(R.id.welfarepay_pay_but).performClick();
        // The order is committed before PayActivity is started, so the test waits for the started
        // intent rather than reading it at once.
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent intent = shadowOf(pay).getNextStartedActivity();
        // PayActivity is built by hand from that intent because Robolectric only records the
        // activities an app starts and never runs them.
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, intent).setup();
        PayActivity alipay = c.get();
        // PayActivity finishes itself once PayTask has answered and it has set its result.
        waitUntil(alipay::isFinishing);
        c.pause().stop().destroy(); // as the system does after finish()
        // Hands PayActivity's result code and data back to WelfarePayActivity, as the system would
        // after the finish.
        shadowOf(pay).receiveResult(intent, shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
        // The order number travels to PayActivity in the extra order_num_intent, and the
        // notifications are made with it.
        return intent.getStringExtra("order_num_intent");
    }

    static String notify(String orderNo, String fee) throws Exception {
        // Posts a form like Alipay's notification, with out_trade_no, trade_status TRADE_SUCCESS
        // and total_fee, and returns the server's reply text.
        return call(BaseApi.URL_PAY + "api/v2/alipay/notify", null, "application/x-www-form-urlencoded",
                "out_trade_no=" + orderNo + "&trade_status=TRADE_SUCCESS&total_fee=" + fee);
    }

    /** One HTTP call to the server; GET when body is null. */
    static String call(String url, String session, String contentType, String body) throws Exception {
        // openConnection does not connect yet, so the headers below must be set before the output
        // or input stream is opened.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (session != null) {
            c.setRequestProperty("session_id", session);
        }
        if (body != null) {
            // With output enabled, HttpURLConnection sends the request as a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException on a 4xx or 5xx status, so an error reply reaches
        // the test as an exception, not as text.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void clickText(View root, String text) {
        ContentTest.click(root, text);
    }
}
