/*
 * Turns Umeng push messages into PushMessageBean records, stores new ones through PushMsgDbManger
 * and posts a system notification that opens MainActivity. getUMessageBean parses the message text
 * as JSON, and changeUMessage2PushBean adds the push title. createNotification then skips messages
 * already in the database, saves the rest and builds the notification. Two static counters give
 * each notification its own notification id and PendingIntent request code; both start over
 * whenever the process starts.
 */
package com.dorrofen.arya.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dorrofen.arya.R;
import com.dorrofen.arya.database.PushMessageBean;
import com.dorrofen.arya.database.mgr.PushMsgDbManger;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class UmengUtil {

    public final static String PUSH_VALUE = "push.value";
    public final static String HANDLE_PUSH_ACTION = "com.dorrofen.arya.action.push";

    /**
     * Incremented before each notify, so ids start at 10001 and a new notification never replaces
     * an earlier one within the same process.
     */
    private static int PULL_NOTIFY_ID = 10000;
    /**
     * Distinct request codes keep each PendingIntent separate; with one shared code,
     * FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
     */
    private static int PULL_REQUEST_ID = 20000;

    public static PushMessageBean changeUMessage2PushBean(UMessage u) {
        if (u != null) {
            String message = u.text;
            // Blank message text yields null, and so does text that is not valid JSON.
            if (!StringUtil.isEmpty(message)) {
                PushMessageBean uMessageBean = getUMessageBean(message);
                if (uMessageBean != null) {
                    uMessageBean.setTitle(u.title);
                }
                return uMessageBean;
            }
        }
        return null;
    }

    public static PushMessageBean getUMessageBean(String result) {
        PushMessageBean pbean;

        if (StringUtil.isEmpty(result)) {
            pbean = null;
        } else {
            pbean = new PushMessageBean();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString returns "" for missing keys, so absent fields become empty strings
                // rather than null.
                pbean.setMsgId(jsonObject.optString("id"));
                pbean.setIcon(jsonObject.optString("icon"));
                pbean.setType(jsonObject.optString("type"));
                pbean.setContent(jsonObject.optString("content"));
                pbean.setUserId(jsonObject.optString("user_id"));
                pbean.setUrl(jsonObject.optString("url"));
                // The time is the local receipt time in milliseconds, not a value from the
                // payload, and every new record starts unread.
                pbean.setTime("" + new Date().getTime());
                pbean.setIsRead("0");
            } catch (Exception ex) {
                pbean = null;
            }
        }

        return pbean;
    }

    /**
     * 生成一条通知
     *
     * @param context
     */
    public synchronized static void createNotification(Context context, PushMessageBean pm) {
        // Because the method is synchronized, the existence check, the insert and the counter
        // increments run as one step, so two deliveries of the same message cannot both pass the
        // check before either is saved.
        if (pm != null && !checkMessageExist(pm)) {
            // 首先保存到数据库
            saveMessage(pm);
            // 获取NotificationManager实例
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A blank title falls back to the app name.
            String title = "";
            if (TextUtils.isEmpty(pm.getTitle())) {
                title = context.getString(R.string.app_name);
            } else {
                title = pm.getTitle();
            }
            // The concatenation turns a null content into the text "null".
            String text = "" + pm.getContent();
            // 定义Notification的各种属性
            Intent resultIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because the context need not be an Activity, and CLEAR_TOP brings
            // an existing MainActivity forward. The action and the PUSH_VALUE extra mark the
            // intent as coming from a notification.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.setAction(HANDLE_PUSH_ACTION);
            resultIntent.putExtra(PUSH_VALUE, pm);

            PULL_REQUEST_ID++;
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, PULL_REQUEST_ID,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            // 白天时段使用默认的震动和铃声
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Default sound, vibration and lights are used only from 08:00 to 21:59; at hour 7 or
            // hour 22 the notification is silent.
            if (hour > 7 && hour < 22) {
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
            Bitmap icon = drawableToBitamp(context.getResources().getDrawable(R.drawable.ic_launcher));

            mBuilder.setSmallIcon(R.drawable.ic_launcher_small)// 设置小图标
                    .setLargeIcon(icon) // 设置大图标
                    .setAutoCancel(true)
                    .setContentTitle("" + title)
                    // 设置该通知显示的标题
                    .setTicker(title)
                    // 指定在状态栏中的显示文字
                    .setContentText("" + text)
                    // 设置上下文内容
                    .setWhen(System.currentTimeMillis())
                    // 设置发生事件的时间
                    .setContentIntent(resultPendingIntent);
            Notification mNotification = mBuilder.build();
            PULL_NOTIFY_ID++;
            // 发动通知
            mNotificationManager.notify(PULL_NOTIFY_ID, mNotification);
        }
    }

    public static boolean checkMessageExist(PushMessageBean iMessage) {
        // A message with a blank id counts as already existing, so it is never saved or shown. Any
        // other message exists when the database has a record with its id.
        if (!StringUtil.isEmpty(iMessage.getMsgId())) {
            PushMessageBean pushMessageBean = PushMsgDbManger.getInstance().retrieverByMsgId(iMessage.getMsgId());
            if (pushMessageBean == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 通过数据库保存push历史
     *
     * @param iMessage
     */
    public synchronized static void saveMessage(PushMessageBean iMessage) {
        // Messages of type "72" are not stored.
        if (iMessage != null && !"72".equals(iMessage.getType())) {
            PushMsgDbManger.getInstance().insert(iMessage);
        }
    }
    public  static Bitmap drawableToBitamp(Drawable drawable) {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bm = bd.getBitmap();
        return bm;
    }
}
