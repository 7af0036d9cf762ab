// Stand-in for the Umeng feedback SDK (outside SDK that can't be had here): one message of a
// feedback conversation (a user reply or a developer reply).
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {

    /** 用户消息；开发者回复的类型是 "dev_reply"。 */
    static final String TYPE_USER_REPLY = "user_reply";

    static final String STATUS_NOT_SENT = "not_sent";
    static final String STATUS_SENT = "sent";

    String reply_id;
    /** "user_reply" 或 "dev_reply"。 */
    public String type;
    public String content;
    /** 毫秒时间戳。 */
    public long created_at;
    /** "not_sent" / "sent"。 */
    String status;

    Reply(String replyId, String type, String content, long createdAt, String status) {
        this.reply_id = replyId;
        this.type = type;
        this.content = content;
        this.created_at = createdAt;
        this.status = status;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("reply_id", reply_id);
        json.put("type", type);
        json.put("content", content);
        json.put("created_at", created_at);
        json.put("status", status);
        return json;
    }

    static Reply fromJson(JSONObject json) {
        return new Reply(json.optString("reply_id"), json.optString("type", TYPE_USER_REPLY),
                json.optString("content"), json.optLong("created_at"),
                json.optString("status", STATUS_SENT));
    }
}
