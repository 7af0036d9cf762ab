/*
 * Drives pushes through PushIntentService and checks them in the message center, all under
 * Robolectric. The deliver helper builds a push in two JSON layers and runs the service on the
 * test thread. The first test checks that only one of three pushes is kept and notified, and that
 * opening the notification routes the message and marks it read. The second test seeds twelve rows
 * straight into the database. It then checks the list order, the read icons, the item click,
 * deleting rows one by one and the title bar's dial button.
 */
package com.dorrofen.arya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.database.PushMessageBean;
import com.dorrofen.arya.database.mgr.PushMsgDbManger;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.push.PushIntentService;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.msg.MsgCenterActivity;
import com.dorrofen.arya.ui.activity.train.TrainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PushTest extends AppTestCase {

    /** The host delivers a push as the Umeng SDK does: the message JSON in the service intent's "body". */
    private static void deliver(String id, String type, String userId, String title) throws Exception {
        // The item JSON is turned into a string and placed in body.text, so the service must parse
        // two JSON layers. Type "60" is the type both tests expect to open TrainActivity.
        JSONObject text = new JSONObject().put("id", id).put("icon", "3").put("type", type)
                .put("content", title + "的内容").put("user_id", userId);
        JSONObject msg = new JSONObject().put("msg_id", "u" + id)
                .put("body", new JSONObject().put("title", title).put("text", text.toString()));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PushIntentService.class).putExtra("body", msg.toString());
        // handleIntent runs the service's handler synchronously, so the message is stored and the
        // notification posted before deliver returns.
        Robolectric.buildIntentService(PushIntentService.class, i).create().handleIntent();
    }

    @Test
    public void pushIsStoredNotifiedAndOpensItsScreen() throws Exception {
        loginAs("13900139000", "123456");
        String me = UserManger.getInstance().getCurrentUser().getUserId();
        // A push for another user id and a repeat of m1 follow. The assertions expect both to be
        // dropped, leaving one stored row and one notification.
        deliver("m1", "60", me, "新课程上线");
        deliver("m2", "60", "99999", "别人的消息");
        deliver("m1", "60", me, "新课程上线");
        List<PushMessageBean> stored = PushMsgDbManger.getInstance().retriever();
        assertEquals(1, stored.size());
        assertEquals("新课程上线", stored.get(0).getTitle());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新课程上线", shadowOf(shown.get(0)).getContentTitle());

        // The saved intent is the one inside the notification's PendingIntent, so MainActivity
        // starts exactly as a tap would start it.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Activity main = start(MainActivity.class, open);
        assertEquals(TrainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the message through the notification sets its read flag to "1".
        assertEquals("1", PushMsgDbManger.getInstance().retriever().get(0).getIsRead());
    }

    @Test
    public void messageCenterListsReadsRoutesDeletesAndDials() throws Exception {
        for (int n = 0; n < 12; n++) {
            // Twelve rows c0 to c11 with timestamps one second apart. c5 has empty content, c11 is
            // the only type-60 row, and the last argument marks c10 as already read.
            PushMsgDbManger.getInstance().insert(new PushMessageBean(null, "c" + n, "消息" + n, n == 5 ? "" : "内容" + n,
                    "1", n == 11 ? "60" : "50", null, null, String.valueOf(1450000000000L + n * 1000), n == 10 ? "1" : "0"));
        }
        Activity mc = start(MsgCenterActivity.class);
        ListView list = mc.findViewById(R.id.msgcenter_listview);
        // The list shows the last-seeded, latest-timestamp rows first, so c11 then c10 lead.
        assertEquals("消息11", title(list, 0));
        assertEquals("消息10", title(list, 1));
        // The read icon shows only for unread rows: visible for c11, invisible for c10, which was
        // seeded as read.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.itemmsgcenter_read_icon).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.itemmsgcenter_read_icon).getVisibility());

        // Clicking row 0 must mark c11 read both on screen and in the database, and must route its
        // type 60 to TrainActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.itemmsgcenter_read_icon).getVisibility());
        assertEquals("1", PushMsgDbManger.getInstance().retrieverByMsgId("c11").getIsRead());
        assertEquals(TrainActivity.class.getName(), shadowOf(mc).getNextStartedActivity().getComponent().getClassName());

        list.setSelection(11);
        idle();
        // The rows are deleted from the bottom up, so the indexes of the rows not yet handled stay
        // valid as the list shrinks.
        for (int c = list.getChildCount() - 1; c >= 0; c--) {
            View row = list.getChildAt(c);
            String shown = ((TextView) row.findViewById(R.id.itemmsgcenter_title)).getText().toString();
            row.findViewById(R.id.itemmsgcenter_menu).performClick();
            idle();
            // substring(2) drops the two-character prefix 消息, so 消息7 gives c7. That row must be
            // gone from the database, and the adapter must hold as many rows as the database does.
            assertNull(shown, PushMsgDbManger.getInstance().retrieverByMsgId("c" + shown.substring(2)));
            assertEquals(list.getAdapter().getCount(), PushMsgDbManger.getInstance().retriever().size());
        }
        for (int c = 0; c < list.getChildCount(); c++) {
            String t = title(list, c);
            String content = ((TextView) list.getChildAt(c).findViewById(R.id.itemmsgcenter_content)).getText().toString();
            // The rows left must keep their own content, 内容n for 消息n, while c5's empty content
            // stays empty.
            assertEquals(t.equals("消息5") ? "" : t.replace("消息", "内容"), content);
        }

        mc.findViewById(R.id.views_titlebar_right_button).performClick();
        // The title bar's right button dials the service number through a tel: intent.
        assertEquals("tel:4000000000", shadowOf(mc).getNextStartedActivity().getDataString());
    }

    private static String title(ListView list, int child) {
        return ((TextView) list.getChildAt(child).findViewById(R.id.itemmsgcenter_title)).getText().toString();
    }
}
