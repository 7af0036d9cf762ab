// Stands in for the face detect/compare web service (URL_FACE_DETECT, which can't be had): a plain
// look at the pictures, no face model. Detect gives each readable picture one face id (a digest of
// its bytes) and keeps a 16x16 grey thumbnail of it; compare scores two faces by how alike their
// thumbnails are (1 - mean grey difference / 255). Answers are the service's bare JSON, no envelope.
// Caller: ui/activity/entry/process/api/ProcessApi.uploadDetect / compareFace.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class FaceHandlers {
    private FaceHandlers() {
    }

    static final int SIDE = 16;

    static void register(StubServer s) {
        final Store store = s.store();
        final Map<String, int[]> faces = new HashMap<>();
        s.post(StubServer.FACE + "v2/detection/detect", req -> {
            long t0 = System.nanoTime();
            byte[] data = picture(store, req);
            int[] thumb = data == null ? null : thumbnail(data);
            JsonObject r = new JsonObject();
            JsonArray list = new JsonArray();
            if (thumb != null) {
                String id = digest(data);
                synchronized (faces) {
                    faces.put(id, thumb);
                }
                JsonObject f = new JsonObject();
                f.addProperty("id", id);
                list.add(f);
                r.addProperty("image_id", id);
            }
            r.add("faces", list);
            r.addProperty("final_time", String.valueOf((System.nanoTime() - t0) / 1000000));
            return json(r);
        });
        s.post(StubServer.FACE + "v2/recognition/compare_face", req -> {
            JsonObject r = new JsonObject();
            int[] a;
            int[] b;
            synchronized (faces) {
                a = faces.get(req.text("face_id1"));
                b = faces.get(req.text("face_id2"));
            }
            if (a == null || b == null) {
                r.addProperty("error_message", "FACE_NOT_FOUND");
            } else {
                r.addProperty("score", String.format(Locale.ROOT, "%.4f", score(a, b)));
                r.addProperty("final_time", "1");
            }
            return json(r);
        });
    }

    static Reply json(JsonObject o) {
        return Reply.bytes("application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The sent file img_file, or the picture at img_url (files of this server are read directly). */
    static byte[] picture(Store store, Request req) {
        List<Request.Upload> f = req.files("img_file");
        if (!f.isEmpty()) {
            return f.get(0).data;
        }
        String url = req.text("img_url");
        if (url == null) {
            return null;
        }
        int i = url.indexOf(StubServer.ARYA + "files/");
        if (i >= 0) {
            Store.StoredFile sf = store.file(url.substring(i + (StubServer.ARYA + "files/").length()));
            return sf == null ? null : sf.data;
        }
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    /** Grey levels of the picture scaled to SIDE x SIDE, or null when it is no readable picture. */
    static int[] thumbnail(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) {
                return null;
            }
            int[] g = new int[SIDE * SIDE];
            for (int y = 0; y < SIDE; y++) {
                for (int x = 0; x < SIDE; x++) {
                    int rgb = img.getRGB(x * img.getWidth() / SIDE, y * img.getHeight() / SIDE);
                    g[y * SIDE + x] = (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                }
            }
            return g;
        } catch (Exception e) {
            return null;
        }
    }

    static double score(int[] a, int[] b) {
        long diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        return 1 - diff / (255.0 * a.length);
    }

    static String digest(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
