/*
 * Walks the social insurance flows in Robolectric against a local server, and reads the server's
 * stored records back through PaymentHandlers. main() sets the welcome flag, waits for the city,
 * base and enterprise tables, then leaves the launcher screen. tab, click, pick and takePhoto
 * chain screens as a user would. Robolectric only records a started intent, so these helpers start
 * the target activity themselves and pass its result back to the caller with receiveResult. The
 * server is restarted before every test, so record counts and the "first order" lookups always
 * begin from the seed data.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrofen.arya.database.CityCacheBean;
import com.dorrofen.arya.database.mgr.CityCacheDbManger;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.database.mgr.EnterpriseDbManger;
import com.dorrofen.arya.database.mgr.SoinBaseDbManger;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.ui.activity.WelcomeActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.HowToOrderActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialCameraActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialCardActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialInfoActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialIntroActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialSelectTypeActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialUserActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialUserCreateActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.util.SimplePreference;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.PaymentHandlers;

/** Social insurance jobs: from the 社保中心 tab and 我的 to persons, types, orders and payment. */

public class PaymentTest extends AppTestCase {

    /** A fresh server: each test starts from the seed's persons and no orders. */
    @org.junit.Before
    public void freshPaymentApi() throws Exception {
        // A restart drops whatever the previous test created. Checks such as two seeded persons
        // and orders.get(0) being this test's order rely on that.
        stopServer();
        startServer();
    }

    /** The app from its launcher screen to MainActivity (a returning user: no guide pages), with its tables loaded. */
    static Activity main() throws Exception {
        // Stores the app's current code under welcome_first_flag, so the welcome screen takes the
        // returning-user path.
        SimplePreference.getPreference(RuntimeEnvironment.getApplication()).saveInt("welcome_first_flag",
                BumuCenterMgr.getCurrentCode(RuntimeEnvironment.getApplication()));
        Activity welcome = start(WelcomeActivity.class);
        // The three local tables are filled as the app starts. Leaving the welcome screen before
        // they have rows would give later screens nothing to list.
        waitUntil(() -> CityDbManger.getInstance().count() > 0 && SoinBaseDbManger.getInstance().retrieverByPrice().size() > 0
                && EnterpriseDbManger.getInstance().retrieverByKey().size() > 0);
        // Advances the main looper's clock 1.6 seconds so that delayed posts from the welcome
        // screen run before next() reads the started intent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        return next(welcome);
    }

    /** MainActivity on one of its tabs (0 首页, 1 社保中心, 2 我的). */
    static Activity tab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Switching tabs attaches the tab's content through the looper. Idling first makes its
        // views findable.
        idle();
        return main;
    }

    /** Clicks a view and opens the activity it started. */
    static Activity click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        idle();
        // next() starts the activity whose intent the click recorded. If the click started
        // nothing, there is nothing to open.
        return next(a);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String texts(Activity a) {
        // Joins every visible text under the window with "|". Callers only test contains(), so a
        // match may in principle span two joined texts.
        return String.join("|", visibleTexts(a.getWindow().getDecorView()));
    }

    static void waitText(Activity a, String text) {
        waitUntil(() -> texts(a).contains(text));
    }

    static List<JsonObject> records(String kind) {
        // server is the running instance from AppTestCase. Each kind names one of its stored
        // record lists.
        return PaymentHandlers.records(server, kind);
    }

    /** A picture file for the camera stand-in. */
    static String picture(String name) throws Exception {
        // Makes a solid blue 320×200 PNG in the cache dir and returns its absolute path. Each call
        // with the same name overwrites the same file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap b = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Takes an ID photo through the screen's photo pop window and the camera screen; returns to the screen. */
    static void takePhoto(Activity a, int butId) throws Exception {
        a.findViewById(butId).performClick();
        idle();
        // The photo button opens a pop window, and its take-photo entry is what starts the camera
        // screen.
        View take = ((android.widget.PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .getContentView().findViewById(R.id.selectpop_take_photo);
        take.performClick();
        idle();
        // getNextStartedActivity consumes the camera intent. The picture path goes onto that same
        // intent, so the camera screen can read it.
        Intent intent = shadowOf(a).getNextStartedActivity();
        intent.putExtra(PaymentSocialCameraActivity.EXTRA_PICTURE_PATH, picture("card"));
        Activity camera = start(PaymentSocialCameraActivity.class, intent);
        camera.findViewById(R.id.paymentsocialcamera_take_but).performClick();
        waitUntil(camera::isFinishing);
        // Passing back the original intent keeps its request code, so the screen treats the result
        // as the reply to its own camera request.
        shadowOf(a).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    @Test
    public void socialCentreTabOpensGuideIntroEnterpriseAndCalculator() throws Exception {
        // Before login, 社保中心's pay entry opens the how-to screen with a login button, and that
        // screen finishes once login opens. After loginAs, the same entry opens the intro instead.
        Activity main = tab(main(), 1);
        Activity guide = click(main, R.id.homepagenew_pay_social);
        assertTrue(guide instanceof HowToOrderActivity);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.howtoorder_but_lay).getVisibility());
        assertTrue(click(guide, R.id.howtoorder_but_login) instanceof UserLoginActivity);
        assertTrue(guide.isFinishing());
        assertTrue(click(main, R.id.homepagenew_enterprise_social) instanceof com.dorrofen.arya.ui.activity.enterprise.EnterpriseActivity);
        assertTrue(click(main, R.id.homepagenew_social_count) instanceof PaymentSocialSelectTypeActivity);
        loginAs("13800138000", "123456");
        assertTrue(click(main, R.id.homepagenew_pay_social) instanceof PaymentSocialIntroActivity);
    }

    @Test
    public void insuredPersonsListedFromMyTabAndDeletedAfterConfirm() throws Exception {
        // The 我的 tab's person list for this account includes a person whose review failed.
        loginAs("13900139000", "123456");
        Activity users = click(tab(main(), 2), R.id.myfragmentnew_user_mgr_lay);
        waitText(users, "李强");
        assertTrue(texts(users).contains("审核未通过"));
        ListView list = (ListView) users.findViewById(R.id.paymentsocialuser_listview);
        // Row 1 is person 502, shown as 李强, as the server check and the text check after the
        // delete confirm. A fresh row from the adapter still carries the delete listener.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.paymentsocialuser_item_del_img).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickText(confirm.getWindow().getDecorView(), "确定");
        waitUntil(() -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The server really removed person 502, not just the list row.
        assertTrue(records("persons").stream().noneMatch(p -> "502".equals(p.get("insured_person_id").getAsString())));
        waitUntil(() -> !texts(users).contains("李强"));
        assertTrue(texts(users).contains("王芳"));
    }

    /** Opens the screen the caller started for a result, lets act work on it, and hands its result back. */
    static Activity pick(Activity caller, java.util.function.Consumer<Activity> act) throws Exception {
        // The caller must have started something, or the assert fails. The activity class comes
        // from the intent's component, so any screen opened for a result can be driven this way.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        Activity picker = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        act.accept(picker);
        waitUntil(picker::isFinishing);
        // Handing back the same intent keeps the request code that the caller's onActivityResult
        // checks.
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return picker;
    }

    /** Picks a row of a city list screen after searching (by name or pinyin). */
    static void searchAndPick(Activity picker, int editId, int listId, String search) {
        // Typing filters the list. The wait holds until exactly one row matches, so the search
        // text must be narrow enough to match one city.
        type(picker, editId, search);
        ListView list = (ListView) picker.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void insuredPersonCreatedFromIntroWithSmsCodeCityAndIdPhotos() throws Exception {
        loginAs("13800138000", "123456");
        Activity intro = click(tab(main(), 1), R.id.homepagenew_pay_social);
        intro.findViewById(R.id.paymentsocialintro_pay_but).performClick();
        waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Activity create = next(intro);
        assertTrue(create instanceof PaymentSocialUserCreateActivity);
        type(create, R.id.paymentsocialusercreate_name, "赵敏");
        type(create, R.id.paymentsocialusercreate_cadenum, "110101198808084563");
        type(create, R.id.paymentsocialusercreate_phone, "13700137000");
        create.findViewById(R.id.paymentsocialusercreate_phone_but).performClick();
        // The SMS code is read from the server's store instead of a phone. The form sends it only
        // after the code button is clicked.
        waitUntil(() -> server.store().lastSmsCode("13700137000") != null);
        type(create, R.id.paymentsocialusercreate_code, server.store().lastSmsCode("13700137000"));
        create.findViewById(R.id.paymentsocialusercreate_county_lay).performClick();
        // The pinyin search "suz" narrows the city list to 苏州, as the assertion after it confirms.
        pick(create, p -> searchAndPick(p, R.id.cityselect2_search_edit, R.id.cityselect2_citys, "suz"));
        assertEquals("苏州", ((TextView) create.findViewById(R.id.paymentsocialusercreate_county_name)).getText().toString());
        // The 农村 choice is stored as hukou_type "2", per the check further down.
        create.findViewById(R.id.paymentsocialusercreate_hukou_type_country).performClick();
        takePhoto(create, R.id.paymentsocialusercreate_front_card_but);
        takePhoto(create, R.id.paymentsocialusercreate_contrary_card_but);
        assertTrue(((android.widget.ImageView) create.findViewById(R.id.paymentsocialusercreate_front_card)).getDrawable() != null);
        String code = text(create, R.id.paymentsocialusercreate_code);
        // Any code other than the real one. If the real code happens to be "000000", "111111" is
        // used so the two never match. The server rejects it, and the person count stays at the
        // two seeded persons.
        type(create, R.id.paymentsocialusercreate_code, code.equals("000000") ? "111111" : "000000");
        create.findViewById(R.id.paymentsocialaddr_next_but).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, records("persons").size());
        type(create, R.id.paymentsocialusercreate_code, code);
        create.findViewById(R.id.paymentsocialaddr_next_but).performClick();
        waitUntil(create::isFinishing);
        assertEquals("亲，创建成功", ShadowToast.getTextOfLatestToast());
        Activity users = next(create);
        waitText(users, "赵敏");
        JsonObject p = records("persons").stream().filter(x -> "赵敏".equals(x.get("name").getAsString())).findFirst().get();
        // A new person with both photos is stored as verify_status "1".
        assertEquals("苏州|2|1", p.get("hukou").getAsString() + "|" + p.get("hukou_type").getAsString() + "|" + p.get("verify_status").getAsString());
        // The stored field is a URL path. Stripping its /arya/files/ prefix gives the key of the
        // uploaded file, which must hold more than 100 bytes of image data.
        assertTrue(server.store().file(p.get("_idcard_back").getAsString().replace("/arya/files/", "")).data.length > 100);
    }

    /** 13900139000's insured persons in select mode, as the intro opens them (newest first: 李强, 王芳). */
    static Activity selectPersons() throws Exception {
        // The intro's pay button opens the person list in select mode. The wait for 王芳 shows that
        // the list has loaded.
        loginAs("13900139000", "123456");
        Activity intro = click(tab(main(), 1), R.id.homepagenew_pay_social);
        intro.findViewById(R.id.paymentsocialintro_pay_but).performClick();
        waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Activity users = next(intro);
        waitText(users, "王芳");
        return users;
    }

    static Activity tapRow(Activity a, int listId, int position) throws Exception {
        ListView list = (ListView) a.findViewById(listId);
        // The position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return next(a);
    }

    @Test
    public void idCardUploadedForUnverifiedPersonThenTypeChosen() throws Exception {
        // Row 1 is unverified person 502. Tapping it leads to the ID card screen, not the type
        // chooser.
        Activity card = tapRow(selectPersons(), R.id.paymentsocialuser_listview, 1);
        assertTrue(card instanceof PaymentSocialCardActivity);
        takePhoto(card, R.id.paymentsocialcard_front_but);
        takePhoto(card, R.id.paymentsocialcard_contrary_but);
        card.findViewById(R.id.paymentsocialcard_next_but).performClick();
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        assertTrue(next(card) instanceof PaymentSocialInfoActivity);
        JsonObject p = records("persons").stream().filter(x -> "502".equals(x.get("insured_person_id").getAsString())).findFirst().get();
        // Uploading both photos sets person 502 to verify_status "1" and stores a front image
        // reference.
        assertEquals("1", p.get("verify_status").getAsString());
        assertTrue(p.has("_idcard_front"));
    }

    @Test
    public void typeChoiceFallsBackToSuzhouAndFollowsTheChosenCity() throws Exception {
        // A cached 北京 entry is added first. The info screen still opens on 苏州, so this cache row
        // does not set the default city.
        CityCacheDbManger.getInstance().insert(new CityCacheBean(110100L, "北京市", "北京", "0"));
        Activity info = tapRow(selectPersons(), R.id.paymentsocialuser_listview, 2);
        waitText(info, "灵活就业");
        assertEquals("苏州", ((TextView) info.findViewById(R.id.paymentsocialinfo_add_name)).getText().toString());
        info.findViewById(R.id.paymentsocialinfo_add_lay).performClick();
        pick(info, a -> {
            ListView list = (ListView) a.findViewById(R.id.paymentsocialaddr_listview);
            waitUntil(() -> list.getAdapter().getCount() == 2);
            // The address list has two rows, and row 1 is 上海. Choosing it reloads the type list,
            // where 城镇职工 remains and 灵活就业 disappears.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        });
        waitUntil(() -> "上海".equals(((TextView) info.findViewById(R.id.paymentsocialinfo_add_name)).getText().toString()));
        waitUntil(() -> !texts(info).contains("灵活就业") && texts(info).contains("城镇职工"));
    }

    /** The order screen for 王芳, Suzhou 城镇职工, as the type chooser opens it, after its first calculation. */
    static Activity orderScreen() throws Exception {
        Activity info = tapRow(selectPersons(), R.id.paymentsocialuser_listview, 2);
        waitText(info, "灵活就业");
        Activity order = click(info, R.id.paymentsocialinfo_next_but);
        // The total appears once the first calculation returns. Waiting for the dialog to close as
        // well keeps later clicks from landing while a loading dialog is up.
        waitUntil(() -> texts(order).contains("总计:￥") && !UIUtilShown());
        return order;
    }

    static boolean UIUtilShown() {
        // True while the most recently shown dialog is still on screen. It does not tell a loading
        // dialog from any other.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void orderOfATypeWithoutHousingFundIsCreatedWithoutOne() throws Exception {
        Activity info = tapRow(selectPersons(), R.id.paymentsocialuser_listview, 2);
        waitText(info, "灵活就业");
        ListView types = (ListView) info.findViewById(R.id.paymentsocialinfo_listview);
        // Row 1 of the type list is 灵活就业, which the saved order then carries as its type.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        Activity order = click(info, R.id.paymentsocialinfo_next_but);
        waitUntil(() -> texts(order).contains("总计:￥") && !UIUtilShown());
        order.findViewById(R.id.paymentsocialcreateorder_bottom_but_confirm).performClick();
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        JsonObject o = records("orders").get(0);
        assertEquals("灵活就业|", o.get("type").getAsString() + "|" + o.get("house_fund_base").getAsString());
    }

    @Test
    public void orderCreatedWithChosenBaseAndPaidOnlyWhenAlipaySaysSo() throws Exception {
        Activity order = orderScreen();
        // The total is saved so the wait can tell when the new base has been priced.
        String first = text(order, R.id.paymentsocialcreateorder_bottom_all_money);
        order.findViewById(R.id.paymentsocialcreateorder_base_img).performClick();
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView prices = (ListView) pop.getContentView().findViewById(R.id.popwinselectprice_listview);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < prices.getAdapter().getCount(); i++) {
            shown.append(visibleTexts(prices.getAdapter().getView(i, null, prices)).get(0)).append(' ');
        }
        // Eight base amounts are offered. Index 3 is 5000.00, the one picked next.
        assertEquals("3000.00 3500.00 4000.00 5000.00 6000.00 8000.00 10000.00 15000.00 ", shown.toString());
        prices.performItemClick(prices.getAdapter().getView(3, null, prices), 3, 3);
        waitUntil(() -> !text(order, R.id.paymentsocialcreateorder_bottom_all_money).equals(first) && !UIUtilShown());
        order.findViewById(R.id.paymentsocialcreateorder_help).performClick();
        assertTrue(texts(order).length() > 0);
        order.findViewById(R.id.paymentsocialcreateorder_bottom_but_confirm).performClick();
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Activity pay = next(order);
        JsonObject o = records("orders").get(0);
        // The saved order holds the chosen 5000.00 social base, a 2000.00 housing fund base that
        // this test never changed, and status "1" while still unpaid.
        assertEquals("5000.00|2000.00|1", o.get("soin_base").getAsString() + "|" + o.get("house_fund_base").getAsString()
                + "|" + o.get("status_code").getAsString());
        assertTrue(text(order, R.id.paymentsocialcreateorder_bottom_all_money).endsWith(o.get("payment").getAsString()));
        View confirm = pay.findViewById(R.id.paytype_pay_confirm);
        confirm.performClick();
        // The first payment gets a failure toast. The button stays enabled and the order stays at
        // status "1".
        waitUntil(() -> "支付失败，请重新支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(confirm.isEnabled());
        assertEquals("1", records("orders").get(0).get("status_code").getAsString());
        // After this result status is set for the next PayTask, the same click produces the 支付成功
        // toast and the success dialog.
        com.alipay.sdk.app.PayTask.setNextResultStatusForTest("9000");
        confirm.performClick();
        waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        android.app.Dialog result = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing() && visibleTexts(result.getWindow().getDecorView()).contains("亲，订单支付成功"));
    }

    /** Picks a row of the latest pop window's list (and its confirm button when given). */
    static void popPick(int listId, int position, int confirmId) {
        // Acts on the most recently shown pop window. A confirmId of 0 means the list has no
        // confirm button, and the row click alone applies the choice.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) content.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        if (confirmId != 0) {
            content.findViewById(confirmId).performClick();
        }
        idle();
    }

    @Test
    public void calculatorShowsTheServersSplitRowByRow() throws Exception {
        Activity select = click(tab(main(), 1), R.id.homepagenew_social_count);
        waitUntil(() -> "苏州".equals(text(select, R.id.socialselecttype_add_name)) && !UIUtilShown());
        select.findViewById(R.id.socialselecttype_type_lay).performClick();
        // Type row 0, social base index 3 (5000.00) and fund base index 0. The expected figures
        // are the server's split for these choices, and each one only has to appear somewhere in
        // the result screen's text.
        popPick(R.id.popwinsocialinfotype_listview, 0, 0);
        select.findViewById(R.id.socialselecttype_sbbase_lay).performClick();
        popPick(R.id.popwinselectprice_listview, 3, 0);
        select.findViewById(R.id.socialselecttype_gjjbase_lay).performClick();
        popPick(R.id.popwinselectprice_listview, 0, 0);
        select.findViewById(R.id.socialselecttype_count_but).performClick();
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        Activity result = next(select);
        String shown = texts(result);
        for (String s : new String[]{"2360.00", "685.00", "1675.00", "养老", "5000.00", "400.00", "1000.00", "公积金", "160.00"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    @Test
    public void enterpriseSignUpSendsTheFormAndShowsTheResult() throws Exception {
        Activity form = click(tab(main(), 1), R.id.homepagenew_enterprise_social);
        type(form, R.id.enterprise_property_name, "陈经理");
        type(form, R.id.enterprise_property_phone, "13600136000");
        type(form, R.id.enterprise_property_company_name, "苏州多罗科技有限公司");
        form.findViewById(R.id.enterprise_property_company_add_lay).performClick();
        // The search "杭" must narrow the city list to a single row. That city is sent as the
        // district_id value checked at the end.
        pick(form, p -> searchAndPick(p, R.id.cityselect2_search_edit, R.id.cityselect2_citys, "杭"));
        form.findViewById(R.id.enterprise_property_need_lay).performClick();
        // Row 1 reads 人事外包 and is sent to the server as requirement "2".
        popPick(R.id.popwinenterpriseneed_listview, 1, R.id.popwinenterpriseneed_confirm);
        assertEquals("人事外包", text(form, R.id.enterprise_property_need));
        form.findViewById(R.id.enterprise_property_next_but).performClick();
        // A successful sign-up finishes the form and opens the result screen. The lead record is
        // then stored on the server.
        waitUntil(form::isFinishing);
        assertTrue(next(form) instanceof com.dorrofen.arya.ui.activity.enterprise.EnterpriseResultActivity);
        JsonObject lead = records("leads").get(0);
        assertEquals("330000:330100|2|陈经理", lead.get("district_id").getAsString() + "|" + lead.get("requirement").getAsString()
                + "|" + lead.get("contact_name").getAsString());
    }

    /** Clicks the first shown view below root whose text is the given one. */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        // The view must exist and be visible, or the assert fails. idle() then lets the click's
        // effects run.
        assertTrue("no view with text " + text, v != null);
        v.performClick();
        idle();
    }

    static View findText(View v, String text) {
        // A view that is not VISIBLE is skipped along with all its children, so matches inside
        // hidden layouts are never returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Text is trimmed before an exact compare. The search is depth-first in child order, so
        // the first match in that order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
