// Stand-in for the Umeng feedback SDK (outside SDK that can't be had here): the feedback
// conversation, kept as JSON in the app's preferences. A user reply is stored at once (not sent);
// sync() "sends" the unsent ones — they stay in the conversation, marked sent — and reports them,
// then reports the developer replies received, which are none here (there is no feedback server).
// Results come back on the main thread.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {

    private static final String TAG = "Conversation";
    private static final String PREFS = "umeng_feedback";
    private static final String KEY_REPLIES = "default_conversation";


    private final Context context;
    private final List<Reply> replies = new ArrayList<Reply>();

    private Conversation(Context context) {
        this.context = context;
    }

    /** 从偏好设置读出默认会话。 */
    public static Conversation load(Context context) {
        Conversation conversation = new Conversation(context);
        String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REPLIES, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    conversation.replies.add(Reply.fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Log.w(TAG, "stored conversation unreadable, starting empty: " + e);
                conversation.replies.clear();
            }
        }
        return conversation;
    }

    /** 会话中的全部消息（按时间先后），返回副本。 */
    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(replies);
    }

    /** 加一条用户消息，待 sync 发送。 */
    public synchronized void addUserReply(String content) {
        replies.add(new Reply(UUID.randomUUID().toString(), Reply.TYPE_USER_REPLY, content,
                System.currentTimeMillis(), Reply.STATUS_NOT_SENT));
        save();
    }

    /** 同步：发送未发的用户消息，再接收开发者回复；结果在主线程回调。 */
    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        synchronized (this) {
            for (Reply reply : replies) {
                if (Reply.TYPE_USER_REPLY.equals(reply.type) && Reply.STATUS_NOT_SENT.equals(reply.status)) {
                    reply.status = Reply.STATUS_SENT;
                    sent.add(reply);
                }
            }
            if (!sent.isEmpty()) {
                save();
            }
        }
        // 没有反馈服务器，收不到开发者回复。
        final List<Reply> received = new ArrayList<Reply>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(received);
                }
            }
        });
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(reply.toJson());
            }
        } catch (JSONException e) {
            Log.w(TAG, "cannot store conversation: " + e);
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_REPLIES, array.toString());
        editor.commit();
    }
}
