// Stands in for the app's backend (which can't be had): one answer. API answers use the envelope
// the app reads: {"code":"1000","msg":...,"result":...}, code always a string.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;
    /** The envelope code, for the log; null for pages and files. */
    final String code;

    private Reply(int status, String contentType, byte[] body, String code) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.code = code;
    }

    /** Success: {"code":"1000","msg":"成功","result":result}. result may be a bean, a map, a Json tree or null. */
    public static Reply ok(Object result) {
        return envelope(200, Codes.OK, "成功", result);
    }

    /** A refused request, HTTP 200 (the app reads code and shows msg). */
    public static Reply fail(String code, String msg) {
        return envelope(200, code, msg, null);
    }

    static Reply envelope(int status, String code, String msg, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        JsonElement r = result == null ? JsonNull.INSTANCE
                : result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result);
        o.add("result", r);
        return new Reply(status, "application/json;charset=UTF-8",
                GSON.toJson(o).getBytes(StandardCharsets.UTF_8), code);
    }

    /** An HTML page. */
    public static Reply html(String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head><body>"
                + "<h2>" + escape(title) + "</h2>" + bodyHtml + "</body></html>";
        return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data, null);
    }

    /** 404 with an envelope, so both stacks treat it as a failure. */
    public static Reply notFound(String what) {
        return envelope(404, Codes.ILLEGAL_API, "未找到: " + what, null);
    }

    /** Escapes text for HTML pages. */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
