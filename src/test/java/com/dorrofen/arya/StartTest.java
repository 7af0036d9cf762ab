/*
 * Robolectric tests of how the app starts: the launcher intent opens WelcomeActivity, which shows
 * a three-page guide on first run and otherwise a splash, before MainActivity opens with three
 * tabs. The guide counts as seen when "welcome_first_flag" in SimplePreference equals
 * BumuCenterMgr's current code; guideSeen stores that value to skip the guide. Starting also fills
 * the local database tables from the server and from an asset. Native graphics mode makes drawing
 * produce real pixels, so screenshot can save the main screen as a PNG.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.ui.activity.WelcomeActivity;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.util.SimplePreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The start: the launcher, the guide or the splash, then the main screen with its three tabs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    /** The start command: the launcher from the manifest, the splash, then the main screen. */
    @Test
    public void startShowsMainScreenWithServerData() throws Exception {
        // With the flag set, WelcomeActivity shows its splash layout rather than the guide.
        guideSeen();
        // Uses the manifest's launcher intent, so the test also shows WelcomeActivity is the
        // launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = start(WelcomeActivity.class, launch);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_fun1_lay).getVisibility());
        // Advances the main looper by 1500 ms so the splash delay runs out and the screen moves
        // on.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(welcome.isFinishing());
        Activity main = next(welcome);
        assertEquals(MainActivity.class, main.getClass());

        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] names = {"首页", "社保中心", "我的"};
        String[] shown = {seedTitle("courses"), seedTitle("news"), "去登录"};
        // Visits the tabs from last to first, so the loop ends on the first tab, which the
        // screenshot captures.
        for (int i = names.length - 1; i >= 0; i--) {
            tabs.setCurrentTab(i);
            final String expected = shown[i];
            // On each poll, dismisses the help overlay if it is showing and lets 100 ms pass,
            // until the tab's expected text is visible. For the first two tabs that is the first
            // seeded item's title, for the third the login prompt.
            waitUntil(() -> {
                View help = main.findViewById(R.id.onekeyentry_help_lay);
                if (help != null && help.getVisibility() == View.VISIBLE) {
                    help.performClick();
                }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return visibleTexts(main.getWindow().getDecorView()).contains(expected);
            });
            // Prints each tab's visible texts as a SCREEN line for the test output.
            System.out.println("SCREEN " + main.getClass().getSimpleName() + ", tab " + names[i] + ": "
                    + visibleTexts(main.getWindow().getDecorView()));
        }
        screenshot(main, "target/start-screen.png");
    }

    @Test
    public void firstRunShowsGuideWhoseLastButtonOpensMain() throws Exception {
        Activity welcome = start(WelcomeActivity.class);
        // Without the flag, the guide layout is the one shown.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_fun2_lay).getVisibility());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pagerview);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        View button = null;
        // The pager also keeps neighbouring pages as children, so every child's button is checked
        // and the visible one is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.frwelcome_but);
            if (b.getVisibility() == View.VISIBLE) {
                button = b;
            }
        }
        assertNotNull(button);
        button.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Finishing the guide stores the current code under the flag, so the next start shows the
        // splash.
        assertEquals(BumuCenterMgr.getCurrentCode(welcome),
                SimplePreference.getPreference(welcome).getInt("welcome_first_flag", 0));
    }

    @Test
    public void swipingOnPastTheLastGuidePageOpensMainOnce() {
        Activity welcome = start(WelcomeActivity.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pagerview);
        pager.setCurrentItem(2);
        idle();
        // Feeds a leftward drag to the activity's touch listener on the last page: down at x 400,
        // then moves to 250 and 100.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 100}}) {
            ((View.OnTouchListener) welcome).onTouch(pager, MotionEvent.obtain(0, 0, e[0], e[1], 10, 0));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // A second queued start would show up here; none means the drag opened the main screen
        // only once.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void startFillsTablesFromServerAndAsset() throws Exception {
        guideSeen();
        start(WelcomeActivity.class);
        // Waits until all four tables are filled; push messages must be exactly 2.
        waitUntil(() -> BumuArayApplication.getDaoSession(RuntimeEnvironment.getApplication()).getSoinBaseDao().count() > 0
                && BumuArayApplication.getDaoSession(RuntimeEnvironment.getApplication()).getEnterpriseNeedBeanDao().count() > 0
                && CityDbManger.getInstance().count() > 0
                && BumuArayApplication.getDaoSession(RuntimeEnvironment.getApplication()).getPushMessageBeanDao().count() == 2);
        // The social-insurance base table holds one row per seeded item.
        assertEquals(server.seed().object("soin_base").getAsJsonArray("items").size(),
                BumuArayApplication.getDaoSession(RuntimeEnvironment.getApplication()).getSoinBaseDao().count());
        // A second start after a 500 ms pause must leave the push-message count at 2, so
        // restarting adds no duplicates.
        start(WelcomeActivity.class);
        Thread.sleep(500);
        idle();
        assertEquals(2, BumuArayApplication.getDaoSession(RuntimeEnvironment.getApplication()).getPushMessageBeanDao().count());
    }

    @Test
    public void backTwiceWithinFiveSecondsLeaves() {
        Activity main = start(MainActivity.class);
        // The first back press only shows a toast and keeps the screen open.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // A second press straight after the first finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static String seedTitle(String key) {
        // Title of the first item in the server seed's list under the given key; the tabs show
        // these titles.
        return server.seed().list(key).get(0).get("title").getAsString();
    }

    private static void guideSeen() {
        // Stores the current code under the flag, which makes WelcomeActivity treat the guide as
        // seen.
        SimplePreference.getPreference(RuntimeEnvironment.getApplication()).saveInt("welcome_first_flag",
                BumuCenterMgr.getCurrentCode(RuntimeEnvironment.getApplication()));
    }

    static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, which must already be laid out: a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
