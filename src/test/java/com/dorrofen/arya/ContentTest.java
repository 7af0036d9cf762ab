/*
 * Opens courses, news and questions from MainActivity, with the app talking to the test server,
 * and checks what the lists, pages and player show. The adapter counts of the pull lists include
 * two extra rows besides the data, hence the recurring "+ 2", and positions are offset by the
 * leading rows. The course test follows one shared MediaPlayer from the detail page into full
 * screen. The news and question tests confirm that each WebView is loaded with the expected URL
 * and then fetch that URL themselves to check that the server answers it. The helpers at the end
 * walk view trees, read served pages and fake a downward drag.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.qa.QaNewActivity;
import com.dorrofen.arya.ui.activity.train.TrainActivity;
import com.dorrofen.arya.ui.activity.train.TrainDetailActivity;
import com.dorrofen.arya.ui.activity.train.TrainFullActivity;
import com.dorrofen.arya.widget.PullListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Courses, news and questions, from the app's tabs against the server replacement. */
public class ContentTest extends AppTestCase {

    @Test
    public void coursesFromHomeTabPlayInSharedPlayerAndGoFullScreen() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView home = main.findViewById(R.id.onekeyentry_listview);
        // More than four rows means the home list holds data beyond its fixed rows.
        waitUntil(() -> home.getAdapter().getCount() > 4);
        // the home rows (after the pull header and the tab header) open the course detail
        home.performItemClick(null, 2, 0);
        TrainDetailActivity fromHome = (TrainDetailActivity) next(main);
        assertTrue(visibleTexts(fromHome.getWindow().getDecorView()).contains("入职第一天需要准备的材料和办理的手续。"));

        // The study entry in the home header opens the full course list.
        main.findViewById(R.id.onekeyentryyesheader_study_lay).performClick();
        TrainActivity train = (TrainActivity) next(main);
        PullListView list = train.findViewById(R.id.train_listview);
        // Four courses plus the two extra rows.
        waitUntil(() -> list.getAdapter().getCount() == 4 + 2);
        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("新员工入职须知") && texts.contains("发布时间：2016-02-10"));
        // The header text moves to the refreshing state and back to the idle prompt once the
        // reload ends. Because the count stays at 6, the refresh replaces the rows rather than
        // appending to them.
        pull(list);
        TextView header = list.findViewById(R.id.views_pulllist_header_text);
        assertEquals("正在刷新...", header.getText().toString());
        waitUntil(() -> "下拉刷新".equals(header.getText().toString()));
        assertEquals(4 + 2, list.getAdapter().getCount());

        // Position 1 is the first course after the pull header.
        list.performItemClick(null, 1, 0);
        TrainDetailActivity detail = (TrainDetailActivity) next(train);
        String url = "http://" + train.getString(R.string.server_host) + "/arya/media/course.mp4";
        // Registers the course URL with the shadow player, with a duration of 60000 ms and no
        // preparation delay, so the player accepts this source and can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        detail.findViewById(R.id.traindetail_play).performClick();
        // not on Wi-Fi: the app asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        idle();
        // The player belongs to the application object, so the detail page and the full-screen
        // page both drive this one instance.
        MediaPlayer player = BumuArayApplication.getMediaPlayer();
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        detail.findViewById(R.id.views_video_switch).performClick();
        Activity full = next(detail);
        assertTrue(full instanceof TrainFullActivity);
        // Tapping the full-screen surface pauses the shared player.
        full.findViewById(R.id.trainfull_surface).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void newsOfTheCachedCityOpenInWebPageWithShare() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        ListView tab = main.findViewById(R.id.homepagenew_listview);
        waitUntil(() -> tab.getAdapter().getCount() > 4);
        // the tab's own list: rows after its two headers open the article
        tab.performItemClick(null, 2, 0);
        // The first article row is expected to open info_id=1 in the web page.
        assertNewsPage(next(main), "/arya/page/info?info_id=1");

        main.findViewById(R.id.homepagenew_information_lay).performClick();
        Activity info = next(main);
        PullListView list = info.findViewById(R.id.information_listview);
        waitUntil(() -> list.getAdapter().getCount() > 2);
        // the city cache holds 苏州 (the home tab's default): news for everywhere, 江苏 and 苏州 only
        List<String> texts = visibleTexts(list);
        // Five articles plus the two extra rows.
        assertEquals(texts.toString(), 5 + 2, list.getAdapter().getCount());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("苏州社保基数调整解读", "江苏省公积金提取新规", "政策", "新闻", "产品")));
        // News for another city is filtered out.
        assertFalse(texts.contains("上海居住证积分与社保缴纳"));
        // Position 3 is expected to open info_id=3.
        list.performItemClick(null, 3, 0);
        assertNewsPage(next(info), "/arya/page/info?info_id=3");
    }

    @Test
    public void courseWithoutVideoShowsItsSummaryAndNoPlayback() throws Exception {
        android.content.Intent push = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("com.dorrofen.arya.action.push");
        com.dorrofen.arya.database.PushMessageBean msg = new com.dorrofen.arya.database.PushMessageBean();
        msg.setType("60");
        push.putExtra("push.value", msg);
        TrainActivity train = (TrainActivity) next(start(MainActivity.class, push));
        PullListView list = train.findViewById(R.id.train_listview);
        waitUntil(() -> list.getAdapter().getCount() == 4 + 2);
        // Position 4 is the fourth course, which has a summary but no playable video.
        list.performItemClick(null, 4, 0);
        TrainDetailActivity detail = (TrainDetailActivity) next(train);
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("试用期、合同期限和解除合同的规定。"));
        detail.findViewById(R.id.traindetail_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        // With no usable video address, the play attempt ends in this message on the video view.
        assertEquals("视频地址无效", ((TextView) detail.findViewById(R.id.views_video_message)).getText().toString());
    }

    /**
     * Checks that the WebView's last load ends with the expected path and that the title bar
     * offers sharing. It then fetches the same URL from the server and expects an HTML title in
     * the body.
     */
    private static void assertNewsPage(Activity web, String path) throws Exception {
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.website_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith(path));
        assertTrue(visibleTexts(web.findViewById(R.id.website_title)).contains("分享"));
        assertTrue(fetch(url).contains("<title>"));
    }

    @Test
    public void questionTabsShowOwnTypeAndOpenServedAnswer() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        main.findViewById(R.id.homepagenew_qa).performClick();
        QaNewActivity qa = (QaNewActivity) next(main);
        // rows gives -1 until a page's fragment and view exist, so this keeps polling until page 0
        // shows three questions and page 1 shows one.
        waitUntil(() -> rows(qa, 0) == 3 && rows(qa, 1) == 1);
        assertTrue(visibleTexts(page(qa, 1)).contains("社保断缴有什么影响？"));
        // Switches the pager by tapping the tab label in the indicator.
        click(qa.findViewById(R.id.qa_indicator), "公积金");
        waitUntil(() -> rows(qa, 2) == 1);
        ListView gjj = page(qa, 2);
        assertTrue(visibleTexts(gjj).containsAll(java.util.Arrays.asList("公积金可以用来付房租吗？", "公积金", "2016-03-08")));
        gjj.performItemClick(null, 1, 0);
        Activity detail = next(qa);
        // Question id 2 is the one on the 公积金 page, and its detail URL is passed in the intent and
        // also loaded.
        assertEquals(BaseApi.QA_DETAIL_URL + "2", detail.getIntent().getStringExtra("intent_qa_url"));
        assertEquals(BaseApi.QA_DETAIL_URL + "2", shadowOf((android.webkit.WebView) detail.findViewById(R.id.website_webview)).getLastLoadedUrl());
        assertTrue(fetch(BaseApi.QA_DETAIL_URL + "2").contains("无房职工连续足额缴存满3个月后"));
        // The share URL must serve a page that carries the question's title.
        assertTrue(fetch(detail.getIntent().getStringExtra("intent_qa_share_url")).contains("公积金可以用来付房租吗？"));
    }

    /**
     * Finds a pager page by the "android:switcher:<pager id>:<position>" tag that the support
     * pager adapter gives its fragments. Returns null until that fragment exists and has inflated
     * its view.
     */
    private static ListView page(QaNewActivity qa, int i) {
        android.support.v4.app.Fragment f = qa.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.qa_viewpager + ":" + i);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.qa_item_listview);
    }

    private static int rows(QaNewActivity qa, int i) {
        ListView l = page(qa, i);
        // Subtracts the two extra rows, and gives -1 for a missing page so a waiting condition
        // stays false.
        return l == null ? -1 : l.getAdapter().getCount() - 2;
    }

    /** Clicks the shown text view below root that reads text. */
    static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                click(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
        idle();
    }

    /** The body of a page the server serves. */
    static String fetch(String url) throws Exception {
        // try-with-resources closes the stream. The body is read whole and decoded as UTF-8,
        // whatever charset the response declares.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A pull on the list's top, as a finger would. */
    static void pull(View list) {
        // One timestamp serves as both down time and event time for all three events.
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to y 400, then up at y 400: a 390 px drag downward at x 10. The
        // events go straight to onTouchEvent, so parent interception is bypassed.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }
}
