/*
 * Drives the settings, feedback, about and web-page screens by clicking them, then checks toasts,
 * started intents, the URLs given to WebViews, popups, dialogs and the clipboard. Screens are
 * built with AppTestCase's start and next, and asynchronous work is finished by idling the main
 * looper. Pages are also fetched from the StubServer, to show that the URLs handed to the WebView
 * are really served. Share results are read from what the share layer logged, through shared.
 */
package com.dorrofen.arya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.WelcomeActivity;
import com.dorrofen.arya.ui.activity.about.AboutActivity;
import com.dorrofen.arya.ui.activity.feedback.FeedBackActivity;
import com.dorrofen.arya.ui.activity.setting.SettingActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.web.WebSiteActivity;
import com.dorrofen.arya.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class AccountSettingTest extends AppTestCase {
    /**
     * The same local asset page is expected from the introduction rows of both the settings screen
     * and the about screen.
     */
    private static final String INTRO = "file:///android_asset/companyintroduce.htm";

    /**
     * Logout is tried last because it finishes the settings screen; the steps after it use a newly
     * built settings screen.
     */
    @Test
    public void settingsRowsFromMyTab() throws Exception {
        loginAs("13800138000", "123456");
        Fragment my = AccountTest.myTab();
        // The title bar's right button on the My tab opens settings.
        my.getView().findViewById(R.id.views_titlebar_right_button).performClick();
        Activity set = next(my.getActivity());
        assertEquals("版本号1.0", text(set, R.id.setting_check_update_version));
        assertEquals("退出登录", text(set, R.id.setting_loginout_but));

        click(set, R.id.setting_check_update_lay);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        click(set, R.id.setting_company_introduce_lay);
        // next builds the WebSiteActivity that the row started. Robolectric's WebView loads
        // nothing, so only the last requested URL is compared.
        assertEquals(INTRO, shadowOf((WebView) next(set).findViewById(R.id.website_webview)).getLastLoadedUrl());
        click(set, R.id.setting_protocol_lay);
        assertEquals(BaseApi.SERVICE_URL, shadowOf((WebView) next(set).findViewById(R.id.website_webview)).getLastLoadedUrl());
        // Fetching the protocol URL from the StubServer and finding its page title shows that the
        // server actually serves the URL given to the WebView.
        assertTrue(page(BaseApi.SERVICE_URL).contains("<title>布穆服务协议</title>"));
        click(set, R.id.setting_feed_back_lay);
        // The feedback screen is checked only through its started intent, which is taken off the
        // record and never built.
        assertEquals(FeedBackActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        click(set, R.id.setting_share_lay);
        popup(R.id.share_wechat_lay);
        // shared is read twice, so both checks look at the same last log entry: one for the target
        // platform and one for the shared link.
        assertTrue(shared().contains("to WEIXIN") && shared().contains("link=" + BaseApi.DEFAULT_SHARE_URL));

        // A file placed in the app's external cache gives the clear-cache row something visible to
        // delete.
        File cached = new File(FileUtil.getExternalCachePath(set), "x_avatar.jpg");
        assertTrue(cached.createNewFile());
        click(set, R.id.setting_cache_lay);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        // The file is already gone right after the confirm tap. The success toast is checked only
        // after the main looper is run two seconds ahead.
        assertFalse(cached.exists());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

        click(set, R.id.setting_kefu_lay);
        popup(R.id.popwincallcentre_tel);
        // The customer-service popup's phone entry must start a dial screen, not a call, with the
        // service number as its data.
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        click(set, R.id.setting_weixin_num_lay);
        // Confirming the dialog copies the shown account name to the clipboard, and the first clip
        // item's text is compared.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        ClipboardManager clip = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("招才进宝", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Logout must show its toast, end the session, close settings and open the login screen.
        // The My tab, which is still alive, must fall back to its log-in prompt.
        click(set, R.id.setting_loginout_but);
        assertEquals("亲，注销成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManger.getInstance().isLogin());
        assertTrue(set.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals("去登录", text(my.getActivity(), R.id.myfragmentnew_user_nick));
        // A settings screen opened while logged out labels the same button as a login action, and
        // tapping it opens the login screen.
        Activity out = start(SettingActivity.class);
        assertEquals("登录", text(out, R.id.setting_loginout_but));
        click(out, R.id.setting_loginout_but);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A sent reply must clear the input and survive the screen closing. A newly built feedback
     * screen must list exactly one message, and that message must be found among the list's shown
     * texts.
     */
    @Test
    public void feedbackReplyIsKeptAndShown() {
        Activity fb = start(FeedBackActivity.class);
        ((TextView) fb.findViewById(R.id.feedback_reply)).setText("缴费后多久到账？");
        click(fb, R.id.feedback_send);
        assertEquals("", text(fb, R.id.feedback_reply));
        fb.finish();
        Activity again = start(FeedBackActivity.class);
        ListView list = again.findViewById(R.id.feedback_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(visibleTexts(list).contains("缴费后多久到账？"));
    }

    /**
     * The guide opened from About must show its extra panel and must not move on by itself after
     * two seconds. From its third page it must simply close, starting no other screen.
     */
    @Test
    public void aboutGuideReturnsHere() throws Exception {
        Activity about = start(AboutActivity.class);
        click(about, R.id.about_check_update_lay);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        click(about, R.id.about_companny_introduce_lay);
        assertEquals(INTRO, shadowOf((WebView) next(about).findViewById(R.id.website_webview)).getLastLoadedUrl());
        click(about, R.id.about_new_introduce_lay);
        Activity guide = next(about);
        assertTrue(guide instanceof WelcomeActivity);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.welcome_fun2_lay).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(guide).getNextStartedActivity());
        ViewPager pager = guide.findViewById(R.id.welcome_pagerview);
        pager.setCurrentItem(2);
        idle();
        // The pager keeps several page views as children, so the button is looked up in each of
        // them and only a shown one is clicked.
        for (int c = 0; c < pager.getChildCount(); c++) {
            View but = pager.getChildAt(c).findViewById(R.id.frwelcome_but);
            if (but.getVisibility() == View.VISIBLE) {
                but.performClick();
            }
        }
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void webPageTitleShareAndBridge() throws Exception {
        // The page is served by the StubServer under the app's base URL. The share flag set to 1
        // turns on the title bar's share text, as the second half of the test shows by leaving it
        // out.
        String url = BaseApi.URL + "page/info?info_id=1";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebSiteActivity.class);
        i.putExtra("param_wap_url", url);
        i.putExtra("param_wap_is_share", "1");
        Activity web = start(WebSiteActivity.class, i);
        WebView wv = web.findViewById(R.id.website_webview);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        String html = page(url);
        // Robolectric's WebView renders nothing, so the title is cut out of the served HTML and
        // passed to the chrome client by hand. The offset 7 is the length of the opening title
        // tag, so for <title>ab</title> the result is ab.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
        assertEquals("2016年社保缴费基数调整通知", text(web, R.id.views_titlebar_title));

        click(web, R.id.views_titlebar_right_text);
        popup(R.id.share_qq_lay);
        assertTrue(shared().contains("to QQ") && shared().contains("link=" + url));

        // The bridge registered as jsInterface is called through reflection because its class is
        // not named here. Its refreshRequest reply must carry a JSON status of 1, and the WebView
        // must then reload exactly once.
        Object bridge = shadowOf(wv).getJavascriptInterface("jsInterface");
        assertTrue(((String) bridge.getClass().getMethod("refreshRequest").invoke(bridge)).contains("\"status\":\"1\""));
        waitUntil(() -> shadowOf(wv).getReloadInvocations() == 1);

        // The same intent, reused without the share flag and with a title extra, must show that
        // title directly and hide the share text.
        i.removeExtra("param_wap_is_share");
        i.putExtra("title", "用户协议");
        Activity plain = start(WebSiteActivity.class, i);
        assertEquals("用户协议", text(plain, R.id.views_titlebar_title));
        assertNotEquals(View.VISIBLE, plain.findViewById(R.id.views_titlebar_right_text).getVisibility());
    }

    /** Clicks a view of the popup window shown last. */
    private static void popup(int id) {
        // This takes the application's latest popup, so the tap must come right after the click
        // that opened it. If the popup is still showing after the item is tapped, the test fails.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(id).performClick();
        idle();
        assertFalse(p.isShowing());
    }

    /** What the Umeng share stand-in logged for the last share. */
    private static String shared() {
        // Reads the last entry logged under the share tag. If nothing was logged, get(-1) throws
        // IndexOutOfBoundsException.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMSocialService");
        return logs.get(logs.size() - 1).msg;
    }

    private static String page(String url) throws Exception {
        // The \\A delimiter matches only at the start of input, so next returns the whole page as
        // one token. An empty body makes next throw NoSuchElementException.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * Idles after the click so that work the click posted to the main thread has run before the
     * caller checks anything.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Throws ClassCastException if the view is not a text view, and NullPointerException if the id
     * is not in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
