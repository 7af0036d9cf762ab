// Stand-in for the app's backend (which can't be had): the calls of the older screens and of the older HTTP stack (HttpApiAndroid).
// MyActivity's test calls (punches, their history, ID-card uploads), job details (RecruitDetailActivity), and the
// sessionless social-insurance paths without "api/" (open cities, insurance types of a district, the monthly
// person/company calculator; types from seed "legacy_soin_types"). Calls of the older stack must carry its signature.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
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

    /** Codes of exception/ErrorCode.java: city not open, type not found, base out of range. */
    static final String DISTRICT_NO_OPEN = "3200";
    static final String TYPE_NOT_FOUND = "3207";
    static final String BASE_WRONG = "3244";
    /** Rule keys of a type with their names, social insurance and housing fund. */
    static final String[] SOIN_ITEMS = {"pension", "养老保险", "medical", "医疗保险", "unemployment", "失业保险",
            "injury", "工伤保险", "pregnancy", "生育保险", "severe_illness", "大病医疗", "disability", "残保金",
            "injury_addition", "补充工伤"};
    static final String[] FUND_ITEMS = {"house_fund", "住房公积金", "house_fund_addition", "补充公积金"};
    private static final BigDecimal HUNDRED = new BigDecimal(100);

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
        s.get(StubServer.ARYA + "soin/city/list", req -> {
            Map<String, JsonObject> cities = new LinkedHashMap<>();
            for (JsonObject t : seed.list("legacy_soin_types")) {
                JsonObject c = new JsonObject();
                c.addProperty("city_id", Seed.str(t, "_district"));
                c.addProperty("city_name", Seed.str(t, "_city_name"));
                cities.put(Seed.str(t, "_district"), c);
            }
            return Reply.ok(new ArrayList<>(cities.values()));
        });
        s.get(StubServer.ARYA + "soin/base_info/any", req -> Reply.ok(Seed.publish(types(seed, req.text("district_id")), req)));
        s.get(StubServer.ARYA + "soin/calculate", req -> calculate(seed, req));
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

    /** Types open in a city; a county id (320583) asks for its city (320500). 3200 when none. */
    static List<JsonObject> types(Seed seed, String district) {
        List<JsonObject> out = new ArrayList<>();
        String city = district == null || district.length() != 6 ? district : district.substring(0, 4) + "00";
        for (JsonObject t : seed.list("legacy_soin_types")) {
            if (Seed.str(t, "_district").equals(district) || Seed.str(t, "_district").equals(city)) {
                out.add(t);
            }
        }
        if (out.isEmpty()) {
            throw new ApiException(DISTRICT_NO_OPEN, "当前城市还没有开通社保代缴服务");
        }
        return out;
    }

    /**
     * GET type_id, soin_base, house_fund_base → one month's payment split between person and company. Each monthly
     * rule of the type charges its base clamped to [min_base, max_base] at percentage, of which _corp is the
     * company's share, and the person pays its extra on top; yearly rules (pay_month ≠ 0) are not monthly and stay out. Bases outside the type's range
     * are refused (3244); the fund counts only for types with a fund rule.
     */
    static Reply calculate(Seed seed, Request req) {
        JsonObject type = seed.find("legacy_soin_types", "type_id", req.text("type_id"));
        if (type == null) {
            throw new ApiException(TYPE_NOT_FOUND, "未找到险种类型");
        }
        BigDecimal base = inRange(req.text("soin_base"), type.get("min_min_base").getAsString(),
                type.get("min_max_base").getAsString(), "社保基数");
        BigDecimal[] soin = {BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal[] fund = {BigDecimal.ZERO, BigDecimal.ZERO};
        JsonObject r = new JsonObject();
        r.add("soin_rule_calculate_results", items(type, SOIN_ITEMS, base, soin));
        JsonObject houseFund = type.getAsJsonObject("house_fund");
        BigDecimal fundBase = houseFund == null ? BigDecimal.ZERO : inRange(req.text("house_fund_base"),
                houseFund.get("min_base").getAsString(), houseFund.get("max_base").getAsString(), "公积金基数");
        r.add("house_fund_calculate_results", items(type, FUND_ITEMS, fundBase, fund));
        r.addProperty("soin_payment", money(soin[0].add(soin[1])));
        r.addProperty("house_fund_payment", money(fund[0].add(fund[1])));
        r.addProperty("total_payment", money(soin[0].add(soin[1]).add(fund[0]).add(fund[1])));
        r.addProperty("person_payment", money(soin[0].add(fund[0])));
        r.addProperty("corp_payment", money(soin[1].add(fund[1])));
        return Reply.ok(r);
    }

    private static BigDecimal inRange(String value, String min, String max, String what) {
        BigDecimal v;
        try {
            v = new BigDecimal(value);
        } catch (RuntimeException e) {
            throw new ApiException(Codes.PARAMS_ERROR, "请填写" + what);
        }
        if (v.compareTo(new BigDecimal(min)) < 0 || v.compareTo(new BigDecimal(max)) > 0) {
            throw new ApiException(BASE_WRONG, what + "应在" + min + "-" + max + "之间");
        }
        return v;
    }

    /** The monthly rules among keys, each {name, base, person/corp percentage and payment}; sums into totals. */
    private static JsonArray items(JsonObject type, String[] keys, BigDecimal base, BigDecimal[] totals) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < keys.length; i += 2) {
            JsonObject rule = type.getAsJsonObject(keys[i]);
            if (rule == null || rule.get("pay_month").getAsInt() != 0) {
                continue;
            }
            BigDecimal b = base.max(new BigDecimal(rule.get("min_base").getAsString()))
                    .min(new BigDecimal(rule.get("max_base").getAsString()));
            BigDecimal corpPct = new BigDecimal(rule.get("_corp").getAsString());
            BigDecimal personPct = new BigDecimal(rule.get("percentage").getAsString()).subtract(corpPct);
            BigDecimal person = b.multiply(personPct).divide(HUNDRED, 2, RoundingMode.HALF_UP)
                    .add(new BigDecimal(rule.get("extra").getAsString()));
            BigDecimal corp = b.multiply(corpPct).divide(HUNDRED, 2, RoundingMode.HALF_UP);
            totals[0] = totals[0].add(person);
            totals[1] = totals[1].add(corp);
            JsonObject o = new JsonObject();
            o.addProperty("name", keys[i + 1]);
            o.addProperty("base", money(b));
            o.addProperty("person_percentage", personPct.stripTrailingZeros().toPlainString());
            o.addProperty("corp_percentage", corpPct.stripTrailingZeros().toPlainString());
            o.addProperty("person_payment", money(person));
            o.addProperty("corp_payment", money(corp));
            out.add(o);
        }
        return out;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
