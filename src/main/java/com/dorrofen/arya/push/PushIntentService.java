/*
 * Receives Umeng push messages, parses the JSON body into a UMessage and records a click for
 * tracking. It then converts the message to a PushMessageBean and posts a notification. A message
 * with no user id is shown to everyone. A message that names a user id is shown only when it
 * matches the logged-in user; otherwise it is dropped without any notice.
 */
package com.dorrofen.arya.push;

import android.content.Context;
import android.content.Intent;

import com.dorrofen.arya.database.PushMessageBean;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UmengUtil;
import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理push 点击消息以及push的创建
 */
public class PushIntentService extends UmengBaseIntentService {
    public static final String TAG = PushIntentService.class.getSimpleName();
    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        Log.e(TAG, "PushIntentService.onMessage()");
        String message = intent.getStringExtra("body");
        try {
            // A body that is not valid JSON throws JSONException, which is caught at the end, so
            // the message is ignored.
            JSONObject bodyJson = new JSONObject(message);
            UMessage msg = new UMessage(bodyJson);
            if (msg != null) {
                // The click is tracked before the user filter, so messages that are later dropped
                // are still counted.
                UTrack.getInstance(context).trackMsgClick(msg);
                // 处理push
            	PushMessageBean pushMessageBean = UmengUtil.changeUMessage2PushBean(msg);
            	if (pushMessageBean != null) {
            		//消息带有userId时，需要判断消息是否属于当前用户
            		if (!StringUtil.isEmpty(pushMessageBean.getUserId())) {
            			UserBean userBean = UserManger.getInstance().getCurrentUser();
            			// Covers both the logged-out case and a different user: with no current
            			// user, or a mismatched id, nothing is shown.
            			if (userBean != null && pushMessageBean.getUserId().equals(userBean.getUserId())) {
            				//属于当前用户的消息才显示出来
            		        UmengUtil.createNotification(context, pushMessageBean);
            			}
            		} else {
            	        UmengUtil.createNotification(context, pushMessageBean);
            		}
            	}
            }
        } catch (JSONException e) {}
    }
}
