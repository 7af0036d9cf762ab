// Stand-in for the Umeng feedback SDK (outside SDK that can't be had here): gives the app's one
// feedback conversation, kept in the app's preferences on this device (no feedback server).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 默认会话（没有时新建）。 */
    public Conversation getDefaultConversation() {
        return Conversation.load(context);
    }
}
