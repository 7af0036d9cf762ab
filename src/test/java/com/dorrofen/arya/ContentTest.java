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

import com.dorrofen.arya.ui.activity.main.MainActivity;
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
        waitUntil(() -> home.getAdapter().getCount() > 4);
        // the home rows (after the pull header and the tab header) open the course detail
        home.performItemClick(null, 2, 0);
        TrainDetailActivity fromHome = (TrainDetailActivity) next(main);
        assertTrue(visibleTexts(fromHome.getWindow().getDecorView()).contains("入职第一天需要准备的材料和办理的手续。"));

        main.findViewById(R.id.onekeyentryyesheader_study_lay).performClick();
        TrainActivity train = (TrainActivity) next(main);
        PullListView list = train.findViewById(R.id.train_listview);
        waitUntil(() -> list.getAdapter().getCount() == 4 + 2);
        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("新员工入职须知") && texts.contains("发布时间：2016-02-10"));
        pull(list);
        TextView header = list.findViewById(R.id.views_pulllist_header_text);
        assertEquals("正在刷新...", header.getText().toString());
        waitUntil(() -> "下拉刷新".equals(header.getText().toString()));
        assertEquals(4 + 2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 0);
        TrainDetailActivity detail = (TrainDetailActivity) next(train);
        String url = "http://" + train.getString(R.string.server_host) + "/arya/media/course1.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        detail.findViewById(R.id.traindetail_play).performClick();
        // not on Wi-Fi: the app asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        idle();
        MediaPlayer player = BumuArayApplication.getMediaPlayer();
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        detail.findViewById(R.id.views_video_switch).performClick();
        Activity full = next(detail);
        assertTrue(full instanceof TrainFullActivity);
        full.findViewById(R.id.trainfull_surface).performClick();
        assertFalse(player.isPlaying());
    }

    /** A pull on the list's top, as a finger would. */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }
}
