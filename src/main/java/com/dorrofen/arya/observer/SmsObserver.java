/*
 * Turns SMS provider change notifications into at most one SmsEvent per inbox message. Each
 * onChange queries the inbox sorted newest first and looks only at the first row, filtering it by
 * id, age and whether a code can be extracted before posting. Callbacks arrive on the Handler
 * passed to the constructor.
 */
package com.dorrofen.arya.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dorrofen.arya.eventbus.bean.SmsEvent;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.util.LogUtil;
import com.dorrofen.arya.util.StringUtil;

/**
 * 短信观察者：注册在 content://sms 上，收到新短信时读取收件箱最新一条，
 * 如果是验证码短信（StringUtil.getCodeBySmsObserver 能取出验证码）就发布 SmsEvent(IN)。
 * 需要 READ_SMS 权限；没有权限时什么也不做。
 */
public class SmsObserver extends ContentObserver {

    private static final String TAG = "SmsObserver";
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /** 只处理最近两分钟内收到的短信 */
    private static final long MAX_AGE_MILLIS = 2 * 60 * 1000L;

    private final Context mContext;
    /** 上次已发布的短信 id，同一条短信 onChange 会回调多次 */
    private long mLastSmsId = -1;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        // Keeps the application context so the observer does not hold on to an Activity passed in.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SMS_INBOX,
                    new String[]{"_id", "address", "body", "date"}, null, null, "date desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            // A row is skipped when it was already posted or its date is more than two minutes
            // old; e.g. a message dated 150000 ms ago is skipped because 150000 > 120000.
            if (id == mLastSmsId || System.currentTimeMillis() - date > MAX_AGE_MILLIS) {
                return;
            }
            if (StringUtil.isEmpty(StringUtil.getCodeBySmsObserver(body))) {
                return;
            }
            // The id is recorded only after a code was found, so a message without a code is
            // examined again on every later notification.
            mLastSmsId = id;
            SmsEvent event = new SmsEvent();
            event.type = SmsEvent.SmsType.IN;
            event.addr = address != null ? address : "";
            event.body = body;
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            // 没有读短信权限或短信库不可用
            LogUtil.i(TAG, "read sms failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
