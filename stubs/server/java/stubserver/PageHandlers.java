// Stands in for the app's backend (which can't be had): the web pages the app opens in its
// WebView (BaseApi.SERVICE_URL, QA_DETAIL_URL, DEFAULT_SHARE_URL, news detail_url, company
// handbook/bus pages), the pictures the seed content points at, and uploaded files.
package stubserver;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PageHandlers {
    private PageHandlers() {
    }

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        final Seed seed = s.seed();
        final Store store = s.store();
        s.get(StubServer.ARYA + "page/service.html", req -> seedPage(seed, "service", req));
        s.get(StubServer.ARYA + "page/share.html", req -> seedPage(seed, "share", req));
        s.get(StubServer.ARYA + "page/qa_detail", req -> {
            JsonObject qa = seed.find("qa", "qa_id", req.text("qa_id"));
            if (qa == null) {
                return Reply.notFound("qa " + req.text("qa_id"));
            }
            return Reply.html(Seed.str(qa, "title"), "<p>" + Reply.escape(Seed.str(qa, "type_name")) + "</p>"
                    + paragraphs(Seed.str(qa, "_content")));
        });
        s.get(StubServer.ARYA + "page/info", req -> {
            JsonObject info = seed.find("news", "info_id", req.text("info_id"));
            if (info == null) {
                return Reply.notFound("info " + req.text("info_id"));
            }
            return Reply.html(Seed.str(info, "title"), paragraphs(Seed.str(info, "_content")));
        });
        s.get(StubServer.ARYA + "page/corp", req -> {
            JsonObject corp = seed.find("corps", "corpId", req.text("corp_id"));
            String doc = req.text("doc");
            if (corp == null || !("handbook".equals(doc) || "bus".equals(doc))) {
                return Reply.notFound("corp page " + req.text("corp_id") + " " + doc);
            }
            String title = Seed.str(corp, "corpName") + ("handbook".equals(doc) ? " 员工手册" : " 班车路线");
            return Reply.html(title, paragraphs(Seed.str(corp, "_" + doc)));
        });

        // Pictures: /arya/img/{name}.png is a plain colour picture, one colour per name.
        s.prefix(StubServer.ARYA + "img/", req -> Reply.bytes("image/png",
                IMAGES.computeIfAbsent(req.path, PageHandlers::picture)));
        // Files the app uploaded (Store.saveFile).
        s.prefix(StubServer.ARYA + "files/", req -> {
            Store.StoredFile f = store.file(req.path.substring((StubServer.ARYA + "files/").length()));
            return f == null ? Reply.notFound(req.path) : Reply.bytes(f.contentType, f.data);
        });
        // Media shipped in stubs/server/resources/stubserver/media/ (course.mp4, the clip every seeded course plays).
        s.prefix(StubServer.ARYA + "media/", req -> {
            String name = req.path.substring((StubServer.ARYA + "media/").length());
            if (name.contains("..")) {
                return Reply.notFound(req.path);
            }
            try (InputStream in = PageHandlers.class.getResourceAsStream("/stubserver/media/" + name)) {
                if (in == null) {
                    return Reply.notFound(req.path);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return Reply.bytes(name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", out.toByteArray());
            }
        });
    }

    /** A page from seed "pages": {key: {title, _body}}. */
    private static Reply seedPage(Seed seed, String key, Request req) {
        JsonObject pages = seed.object("pages");
        if (!pages.has(key)) {
            return Reply.notFound("page " + key);
        }
        JsonObject p = pages.getAsJsonObject(key);
        return Reply.html(Seed.str(p, "title"), paragraphs(Seed.fill(Seed.str(p, "_body"), req)));
    }

    /** Text with "\n" between paragraphs → escaped <p> blocks. */
    private static String paragraphs(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (String para : text.split("\n")) {
                if (!para.trim().isEmpty()) {
                    sb.append("<p>").append(Reply.escape(para.trim())).append("</p>");
                }
            }
        }
        return sb.toString();
    }

    private static byte[] picture(String path) {
        BufferedImage img = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (path.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.9f));
        g.fillRect(0, 0, 640, 320);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.7f));
        g.fillRect(0, 240, 640, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
