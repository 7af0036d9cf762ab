// Stand-in for the Umeng push SDK (outside SDK that can't be had here): the base of the app's
// push message service. It is an IntentService; each intent the host starts it with (carrying the
// message JSON in extra "body", as the SDK delivers a push) is handed to onMessage(Context, Intent)
// on the service's worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class UmengBaseIntentService extends IntentService {

    private static final String TAG = "UmengBaseIntentService";

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        onMessage(this, intent);
    }

    /** 收到一条推送；子类覆盖时先调用 super。 */
    protected void onMessage(Context context, Intent intent) {
        String body = intent.getStringExtra("body");
        Log.i(TAG, "message received: " + (body == null ? "(no body)" : body.length() + " chars"));
    }
}
