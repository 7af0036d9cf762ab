// Stands in for the app's backend (which can't be had): one parsed request, as the app's two
// HTTP stacks send it (GET query strings, POST JSON bodies, multipart uploads with text parts and
// repeated "files" parts, and plain url-encoded forms).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
    /** One uploaded file part. */
    public static class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** Full path, e.g. /arya/api/info/list. */
    public final String path;
    public final String rawQuery;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, List<String>> query = new LinkedHashMap<>();
    /** Multipart text parts or url-encoded form fields. */
    private final Map<String, List<String>> form = new LinkedHashMap<>();
    private final List<Upload> files = new ArrayList<>();
    private JsonObject json;
    private final String host;

    Request(HttpExchange ex, int port) throws IOException {
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        path = ex.getRequestURI().getPath();
        rawQuery = ex.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
        }
        String hostHeader = headers.get("host");
        host = hostHeader != null && !hostHeader.isEmpty() ? hostHeader : "localhost:" + port;
        parseUrlEncoded(rawQuery, query);

        byte[] body = readAll(ex.getRequestBody());
        String contentType = headers.get("content-type");
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (body.length == 0) {
            return;
        }
        if (ct.startsWith("multipart/")) {
            parseMultipart(body, boundaryOf(contentType));
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else {
            String text = new String(body, charsetOf(contentType)).trim();
            if (text.startsWith("{")) {
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiException(Codes.PARAMS_ERROR, "请求格式错误: " + e.getMessage());
                }
            }
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** The caller's session, from the session_id header; null when absent or blank. */
    public String sessionId() {
        String s = header("session_id");
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    /** host[:port] the app used to reach the server. */
    public String host() {
        return host;
    }

    /** "http://host:port", used to make the absolute URLs the app loads. */
    public String server() {
        return "http://" + host;
    }

    /**
     * A request value by name: the query string first, then the JSON body (objects and arrays as
     * JSON text), then the multipart/form fields. Null when absent.
     */
    public String param(String name) {
        List<String> q = query.get(name);
        if (q != null && !q.isEmpty()) {
            return q.get(0);
        }
        if (json != null && json.has(name)) {
            JsonElement e = json.get(name);
            if (e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        List<String> f = form.get(name);
        if (f != null && !f.isEmpty()) {
            return f.get(0);
        }
        return null;
    }

    /** Like {@link #param(String)}, but blank counts as absent and the value is trimmed. */
    public String text(String name) {
        String v = param(name);
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.isEmpty() ? null : v;
    }

    public int intParam(String name, int def) {
        String v = text(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Uploaded files of one part name (e.g. "files"), in the order sent. */
    public List<Upload> files(String field) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : files) {
            if (u.field.equals(field)) {
                out.add(u);
            }
        }
        return out;
    }

    /** Query values in order, for the signature check (the app signs GET values only). */
    List<String> queryValues() {
        List<String> out = new ArrayList<>();
        for (List<String> vs : query.values()) {
            out.addAll(vs);
        }
        return out;
    }

    /** A short description of what was sent, for the log. */
    String describeParams() {
        StringBuilder sb = new StringBuilder();
        if (rawQuery != null) {
            sb.append('?').append(decode(rawQuery));
        }
        if (json != null) {
            sb.append(" json=").append(json);
        }
        if (!form.isEmpty()) {
            sb.append(" form=").append(form);
        }
        for (Upload u : files) {
            sb.append(" file[").append(u.field).append("]=").append(u.filename)
                    .append('(').append(u.data.length).append("b)");
        }
        String s = sb.toString();
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    // ------------------------------------------------------------------ parsing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            add(into, k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void add(Map<String, List<String>> m, String k, String v) {
        List<String> l = m.get(k);
        if (l == null) {
            l = new ArrayList<>();
            m.put(k, l);
        }
        l.add(v);
    }

    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (Exception ignored) {
                    // fall through to UTF-8
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static String boundaryOf(String contentType) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            throw new ApiException(Codes.PARAMS_ERROR, "multipart without boundary");
        }
        return m.group(1).trim();
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int hEnd = indexOf(body, headerEnd, start);
            if (hEnd < 0) {
                break;
            }
            int end = indexOf(body, nextDelim, hEnd + 4);
            if (end < 0) {
                break;
            }
            String partHeaders = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[end - (hEnd + 4)];
            System.arraycopy(body, hEnd + 4, data, 0, data.length);
            String name = null;
            String filename = null;
            String partType = null;
            for (String line : partHeaders.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line);
                    if (n.find()) {
                        name = n.group(1);
                    }
                    Matcher f = FILENAME.matcher(line);
                    if (f.find()) {
                        filename = f.group(1);
                    }
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (filename == null) {
                    add(form, name, new String(data, charsetOf(partType)));
                } else {
                    files.add(new Upload(name, filename, partType, data));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
