// Stand-in for the app's backend (which can't be had): the calls of the older screens and of the older HTTP stack (HttpApiAndroid).
// MyActivity's test calls (punches, their history, ID-card uploads) and job details (RecruitDetailActivity).
// Calls of the older stack must carry its signature.
package stubserver;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LegacyHandlers {

    private LegacyHandlers() {
    }

    static void register(StubServer s) {
        final Store store = s.store();
        final Seed seed = s.seed();
        final Map<String, List<JsonObject>> punches = new HashMap<>();
        s.post(StubServer.ARYA + "user/punch", req -> punch(store, punches, signed(req)));
        s.get(StubServer.ARYA + "punch_history", req -> {
            User u = store.requireUser(signed(req));
            synchronized (punches) {
                List<JsonObject> list = new ArrayList<>(punches.getOrDefault(u.userId, new ArrayList<>()));
                Collections.reverse(list);
                return Reply.ok(list);
            }
        });
        s.post(StubServer.ARYA + "user/account/upload_idcard", req -> upload(store, signed(req)));
        s.get(StubServer.ARYA + "api/job/detail", req -> {
            JsonObject job = seed.find("legacy_jobs", "job_id", signed(req).text("job_id"));
            if (job == null) {
                throw new ApiException(Codes.PARAMS_ERROR, "该职位不存在");
            }
            return Reply.ok(Seed.publish(job, req));
        });
    }

    /**
     * The older stack signs every call: md5 of the sorted values of app_id, app_version, app_version_code,
     * timestamp and, for GET, every query value, joined by "&", + the app secret. An unsigned or forged call is
     * refused.
     */
    static Request signed(Request req) {
        List<String> values = new ArrayList<>();
        for (String h : new String[]{"app_id", "app_version", "app_version_code", "timestamp"}) {
            values.add(String.valueOf(req.header(h)));
        }
        if ("GET".equals(req.method)) {
            values.addAll(req.queryValues());
        }
        Collections.sort(values);
        if (!StubServer.md5(String.join("&", values) + StubServer.APP_SECRET).equalsIgnoreCase(req.header("signature"))) {
            throw new ApiException(Codes.ILLEGAL_API, "非法请求：签名错误");
        }
        return req;
    }

    /**
     * POST {type 1 location (loc_latitude, loc_logitude) | 2 beacon (beacon_id)} with the session: the first punch
     * of a day (China time) is status 1 and earns a point, later ones are status 2. Result {status, points, target_id}.
     */
    static Reply punch(Store store, Map<String, List<JsonObject>> punches, Request req) {
        User u = store.requireUser(req);
        int type = req.intParam("type", 0);
        String target;
        if (type == 1) {
            double lat = coordinate(req.text("loc_latitude"), 90);
            double lng = coordinate(req.text("loc_logitude"), 180);
            target = lat + "," + lng;
        } else if (type == 2) {
            target = req.text("beacon_id");
            if (target == null) {
                throw new ApiException(Codes.PARAMS_ERROR, "缺少信标编号");
            }
        } else {
            throw new ApiException(Codes.PARAMS_ERROR, "打卡类型错误");
        }
        ZoneId china = ZoneId.of("Asia/Shanghai");
        LocalDate today = LocalDate.now(china);
        JsonObject p = new JsonObject();
        synchronized (punches) {
            List<JsonObject> mine = punches.computeIfAbsent(u.userId, k -> new ArrayList<>());
            boolean first = true;
            for (JsonObject o : mine) {
                first &= !Instant.ofEpochMilli(o.get("timestamp").getAsLong()).atZone(china).toLocalDate().equals(today);
            }
            p.addProperty("timestamp", System.currentTimeMillis());
            p.addProperty("status", first ? 1 : 2);
            p.addProperty("type", type);
            mine.add(p);
        }
        synchronized (store) {
            if (p.get("status").getAsInt() == 1) {
                u.points = String.valueOf(Integer.parseInt(u.points) + 1);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("status", p.get("status").getAsInt());
            r.put("points", Integer.parseInt(u.points));
            r.put("target_id", target);
            return Reply.ok(r);
        }
    }

    private static double coordinate(String v, double limit) {
        try {
            double d = Double.parseDouble(v);
            if (Math.abs(d) <= limit) {
                return d;
            }
        } catch (RuntimeException e) {
            // refused below
        }
        throw new ApiException(Codes.PARAMS_ERROR, "定位坐标无效");
    }

    /** Multipart user_id, insured_person_id and the photos as repeated "files": keeps them; result {file_ids}. */
    static Reply upload(Store store, Request req) {
        if (req.text("user_id") == null || req.text("insured_person_id") == null) {
            throw new ApiException(Codes.PARAMS_ERROR, "缺少用户或参保人");
        }
        List<Request.Upload> files = req.files("files");
        if (files.isEmpty()) {
            throw new ApiException(Codes.PARAMS_ERROR, "请上传身份证照片");
        }
        List<String> ids = new ArrayList<>();
        for (Request.Upload f : files) {
            String path = store.saveFile(f);
            ids.add(path.substring(path.lastIndexOf('/') + 1));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("file_ids", ids);
        return Reply.ok(r);
    }
}
