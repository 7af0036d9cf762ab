// Stand-in for the Umeng feedback SDK (outside SDK that can't be had here): result of a
// conversation sync — the user replies just sent, and the developer replies just received.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replyList);

    void onSendUserReply(List<Reply> replyList);
}
