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

import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.database.mgr.EnterpriseDbManger;
import com.dorrofen.arya.database.mgr.SoinBaseDbManger;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.ui.activity.WelcomeActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.HowToOrderActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialCameraActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialIntroActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialSelectTypeActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialUserActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialUserCreateActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.util.SimplePreference;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.PaymentHandlers;

/** Social insurance jobs: from the 社保中心 tab and 我的 to persons, types, orders and payment. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest extends AppTestCase {

    /** The app from its launcher screen to MainActivity (a returning user: no guide pages), with its tables loaded. */
    static Activity main() throws Exception {
        SimplePreference.getPreference(RuntimeEnvironment.getApplication()).saveInt("welcome_first_flag",
                BumuCenterMgr.getCurrentCode(RuntimeEnvironment.getApplication()));
        Activity welcome = start(WelcomeActivity.class);
        waitUntil(() -> CityDbManger.getInstance().count() > 0 && SoinBaseDbManger.getInstance().retrieverByPrice().size() > 0
                && EnterpriseDbManger.getInstance().retrieverByKey().size() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        return next(welcome);
    }

    /** MainActivity on one of its tabs (0 首页, 1 社保中心, 2 我的). */
    static Activity tab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
        return main;
    }

    /** Clicks a view and opens the activity it started. */
    static Activity click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        idle();
        return next(a);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String texts(Activity a) {
        return String.join("|", visibleTexts(a.getWindow().getDecorView()));
    }

    static void waitText(Activity a, String text) {
        waitUntil(() -> texts(a).contains(text));
    }

    static List<JsonObject> records(String kind) {
        return PaymentHandlers.records(server, kind);
    }

    /** A picture file for the camera stand-in. */
    static String picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap b = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Takes an ID photo through the screen's photo pop window and the camera screen; returns to the screen. */
    static void takePhoto(Activity a, int butId, int requestCode) throws Exception {
        a.findViewById(butId).performClick();
        idle();
        View take = ((android.widget.PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
                .getContentView().findViewById(R.id.selectpop_take_photo);
        take.performClick();
        idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        intent.putExtra(PaymentSocialCameraActivity.EXTRA_PICTURE_PATH, picture("card"));
        Activity camera = start(PaymentSocialCameraActivity.class, intent);
        camera.findViewById(R.id.paymentsocialcamera_take_but).performClick();
        waitUntil(camera::isFinishing);
        shadowOf(a).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    @Test
    public void socialCentreTabOpensGuideIntroEnterpriseAndCalculator() throws Exception {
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
        loginAs("13900139000", "123456");
        Activity users = click(tab(main(), 2), R.id.myfragmentnew_user_mgr_lay);
        waitText(users, "李强");
        assertTrue(texts(users).contains("审核未通过"));
        ListView list = (ListView) users.findViewById(R.id.paymentsocialuser_listview);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.paymentsocialuser_item_del_img).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickText(confirm.getWindow().getDecorView(), "确定");
        waitUntil(() -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(records("persons").stream().noneMatch(p -> "502".equals(p.get("insured_person_id").getAsString())));
        waitUntil(() -> !texts(users).contains("李强"));
        assertTrue(texts(users).contains("王芳"));
    }

    /** Clicks the first shown view below root whose text is the given one. */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        assertTrue("no view with text " + text, v != null);
        v.performClick();
        idle();
    }

    static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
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
