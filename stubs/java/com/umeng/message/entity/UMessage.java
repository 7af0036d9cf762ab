// Stand-in for the Umeng push SDK (outside SDK that can't be had here): one push message, parsed
// from the JSON the push carries (the service intent's "body" extra). Accepted form:
// {"msg_id": "...", "body": {"title": "...", "text": "..."}}; title/text may also stand at the top
// level. The app reads title and text (text is the app's own JSON: id, type, content, url, ...).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String msg_id;
    public String title;
    public String text;

    public UMessage(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("message is null");
        }
        msg_id = json.optString("msg_id", "");
        JSONObject body = json.optJSONObject("body");
        JSONObject source = body != null ? body : json;
        if (!source.has("title") && !source.has("text")) {
            throw new JSONException("message has neither title nor text");
        }
        title = source.optString("title", "");
        text = source.optString("text", "");
    }
}
