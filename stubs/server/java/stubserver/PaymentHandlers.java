// Stand-in for the app's backend (which can't be had): social insurance: insured persons, insurance types, order calculation, orders and their statuses, the pay sign, enterprise sign-up.
// Types, their rules and the household cities are seed data (seed-pay.json); persons, orders and
// enterprise leads live here in memory. Today is the system date, or the property stubserver.today
// (yyyy-MM-dd). An order is paid when Alipay's notify (pay/api/v2/alipay/notify) reports it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public final class PaymentHandlers {
    private static final Map<StubServer, PaymentHandlers> BY_SERVER = new WeakHashMap<>();
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    /** Social-insurance items charged on the entered base, on the item's own minimum, then the fund items. */
    static final String[] ON_BASE = {"pension", "medical", "unemployment", "injury", "pregnancy"};
    static final String[] ON_MIN = {"severe_illness", "injury_addition", "disability"};
    static final String[] NAMES = {"养老", "医疗", "失业", "工伤", "生育", "公积金", "补充公积金"};

    private final Store store;
    private final Seed seed;
    private final List<JsonObject> persons = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> leads = new ArrayList<>();

    private PaymentHandlers(StubServer s) throws Exception {
        store = s.store();
        seed = s.seed();
        for (JsonObject p : seed.list("soin_persons")) {
            User u = store.userByPhone(Seed.str(p, "_phone"));
            p.addProperty("_user", u.userId);
            persons.add(withNames(p));
        }
    }

    /** What the server holds for a test to check: "persons", "orders" or "leads" (copies). */
    public static List<JsonObject> records(StubServer s, String kind) {
        PaymentHandlers h = BY_SERVER.get(s);
        List<JsonObject> l = "persons".equals(kind) ? h.persons : "orders".equals(kind) ? h.orders : h.leads;
        List<JsonObject> out = new ArrayList<>();
        synchronized (h) {
            for (JsonObject o : l) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    static void register(StubServer s) {
        final PaymentHandlers h;
        try {
            h = new PaymentHandlers(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (BY_SERVER) {
            BY_SERVER.put(s, h);
        }
        String a = StubServer.ARYA;
        s.get(a + "api/soin/person/list", h::personList);
        s.post(a + "api/soin/person/create_with_idcard", h::personCreate);
        s.post(a + "api/soin/person/upload_idcard", h::personUpload);
        s.post(a + "api/soin/person/delete", h::personDelete);
        s.get(a + "api/soin/city/list", req -> {
            h.me(req);
            return h.cities();
        });
        s.get(a + "soin/city/list", req -> h.cities());
        s.get(a + "api/soin/base_info/any", req -> {
            h.me(req);
            return h.types(req);
        });
        s.get(a + "soin/base_info/any", h::types);
        s.get(a + "api/soin/base_info/single", req -> {
            h.me(req);
            return Reply.ok(Seed.publish(h.type(req.text("soin_type_id")), req));
        });
        s.post(a + "api/soin/order/calculate", h::calculate);
        s.get(a + "soin/calculate", h::calculator);
        s.post(a + "api/v2/soin/order/create", h::orderCreate);
        s.get(a + "api/v2/soin/order/list", h::orderList);
        s.get(a + "api/v2/soin/order/detail", req -> Reply.ok(h.publish(h.order(h.me(req), req), req)));
        s.post(a + "api/soin/order/cancel", h::orderCancel);
        s.post(a + "api/soin/order/delete", h::orderDelete);
        // The pay sign and Alipay's notify serve both kinds of order: WelfareHandlers registers them and
        // asks these two for a social-insurance order.
        WelfareHandlers.soinOrder = h::payOrder;
        WelfareHandlers.soinPaid = h::paid;
        s.post(a + "api/corp/register", h::corpRegister);
    }

    // ------------------------------------------------------------------ persons

    /** The caller (session), who must be the user_id sent when one is sent. */
    private User me(Request req) {
        User u = store.requireUser(req);
        String id = req.text("user_id");
        if (id != null && !id.equals(u.userId)) {
            throw new ApiException("2003", "用户不允许操作");
        }
        return u;
    }

    private static JsonObject withNames(JsonObject p) {
        String v = Seed.str(p, "verify_status");
        p.addProperty("verify_status_name", "1".equals(v) ? "审核中" : "2".equals(v) ? "审核通过" : "审核未通过");
        p.addProperty("hukou_type_name", "1".equals(Seed.str(p, "hukou_type")) ? "非农业户口" : "农业户口");
        return p;
    }

    private synchronized Reply personList(Request req) {
        String me = me(req).userId;
        List<JsonObject> mine = new ArrayList<>();
        for (int i = persons.size() - 1; i >= 0; i--) {
            if (me.equals(Seed.str(persons.get(i), "_user"))) {
                mine.add(persons.get(i));
            }
        }
        return Reply.ok(Seed.publish(Seed.page(mine, req, 15), req));
    }

    private synchronized JsonObject person(String user, String id) {
        for (JsonObject p : persons) {
            if (user.equals(Seed.str(p, "_user")) && Seed.str(p, "insured_person_id").equals(id)) {
                return p;
            }
        }
        throw new ApiException("3206", "未找到参保人");
    }

    /** Multipart: name, idcard_no, phone_no, sms_captcha_code, hukou ("pid:id" or "id"), hukou_type, files×2. */
    private Reply personCreate(Request req) {
        User u = me(req);
        String name = req.text("name");
        String idcard = req.text("idcard_no");
        String phone = req.text("phone_no");
        String city = req.text("hukou") == null ? "" : req.text("hukou").replaceAll(".*:", "");
        String hukou = Seed.str(seed.object("hukou_cities"), city);
        String type = req.text("hukou_type");
        if (name == null) {
            throw new ApiException("3100", "请填写参保人姓名");
        }
        if (!idcardValid(idcard)) {
            throw new ApiException("3105", "身份证号错误");
        }
        if (phone == null || !MOBILE.matcher(phone).matches()) {
            throw new ApiException("3106", "手机号错误");
        }
        if (hukou == null || !("1".equals(type) || "2".equals(type))) {
            throw new ApiException("2002", "请选择户口城市和户口性质");
        }
        List<Request.Upload> files = photos(req);
        synchronized (this) {
            for (JsonObject p : persons) {
                if (u.userId.equals(Seed.str(p, "_user")) && idcard.equalsIgnoreCase(Seed.str(p, "idcard_no"))) {
                    throw new ApiException("3201", "该身份证已存在");
                }
            }
            store.useSmsCode(phone, req.text("sms_captcha_code"));
            JsonObject p = new JsonObject();
            p.addProperty("_user", u.userId);
            p.addProperty("insured_person_id", store.newId());
            p.addProperty("name", name);
            p.addProperty("idcard_no", idcard.toUpperCase());
            p.addProperty("phone_no", phone);
            p.addProperty("verify_status", "1");
            p.addProperty("hukou", hukou);
            p.addProperty("hukou_type", type);
            p.addProperty("last_payed_year", "");
            p.addProperty("last_payed_month", "");
            persons.add(withNames(p));
            return Reply.ok(result(p, "insured_person_id", store(p, files)));
        }
    }

    private Reply personUpload(Request req) {
        User u = me(req);
        List<Request.Upload> files = photos(req);
        synchronized (this) {
            JsonObject p = person(u.userId, req.text("insured_person_id"));
            p.addProperty("verify_status", "1");
            p.remove("verify_fail_msg");
            withNames(p);
            return Reply.ok(result(p, null, store(p, files)));
        }
    }

    private static List<Request.Upload> photos(Request req) {
        List<Request.Upload> files = req.files("files");
        if (files.size() != 2 || files.get(0).data.length == 0 || files.get(1).data.length == 0) {
            throw new ApiException("3215", "请上传身份证正反面照片");
        }
        return files;
    }

    /** Keeps the front and back photos with the person; the stored file ids. */
    private JsonArray store(JsonObject p, List<Request.Upload> files) {
        JsonArray ids = new JsonArray();
        String[] keys = {"_idcard_front", "_idcard_back"};
        for (int i = 0; i < 2; i++) {
            String path = store.saveFile(files.get(i));
            p.addProperty(keys[i], path);
            ids.add(path.substring(path.lastIndexOf('/') + 1));
        }
        return ids;
    }

    private static JsonObject result(JsonObject p, String key, JsonArray ids) {
        JsonObject r = new JsonObject();
        if (key != null) {
            r.add(key, p.get(key));
        }
        r.add("file_ids", ids);
        return r;
    }

    private synchronized Reply personDelete(Request req) {
        JsonObject p = person(me(req).userId, req.text("person_id"));
        for (JsonObject o : orders) {
            if (p.get("insured_person_id").equals(o.get("insured_person_id")) && "1".equals(Seed.str(o, "status_code"))) {
                throw new ApiException("3204", "该参保人有待支付的订单，不能删除");
            }
        }
        persons.remove(p);
        return Reply.ok(new JsonObject());
    }

    /** 18-digit PRC ID number with its check character. */
    static boolean idcardValid(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ------------------------------------------------------------------ cities and types

    /** The cities where some type is open. */
    private Reply cities() {
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject t : seed.list("soin_types")) {
            if (!seen.contains(Seed.str(t, "_district"))) {
                seen.add(Seed.str(t, "_district"));
                JsonObject c = new JsonObject();
                c.addProperty("city_id", Seed.str(t, "_district"));
                c.addProperty("city_name", Seed.str(t, "_city"));
                out.add(c);
            }
        }
        return Reply.ok(out);
    }

    /** district_id: a city or one of its counties. */
    private Reply types(Request req) {
        String d = req.text("district_id");
        d = d == null ? "" : d.replaceAll(".*:", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : seed.list("soin_types")) {
            String city = Seed.str(t, "_district");
            if (d.equals(city) || d.length() == 6 && (d.substring(0, 4) + "00").equals(city)) {
                out.add(t);
            }
        }
        if (out.isEmpty()) {
            throw new ApiException("3200", "当前城市尚未开通社保代缴");
        }
        return Reply.ok(Seed.publish(out, req));
    }

    private JsonObject type(String id) {
        JsonObject t = seed.find("soin_types", "type_id", id);
        if (t == null) {
            throw new ApiException("3207", "未找到险种类型");
        }
        return t;
    }

    // ------------------------------------------------------------------ calculation

    static LocalDate today() {
        String t = System.getProperty("stubserver.today");
        return t == null ? LocalDate.now() : LocalDate.parse(t);
    }

    static BigDecimal num(String s, String code, String msg) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            throw new ApiException(code, msg);
        }
    }

    static BigDecimal num(JsonObject o, String f) {
        String s = Seed.str(o, f);
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    static BigDecimal up2(BigDecimal v) {
        return v.setScale(2, RoundingMode.UP);
    }

    /** First month an order may start (months counted as year*12+month-1). */
    static int firstMonth(JsonObject t) {
        LocalDate d = today();
        int m = d.getYear() * 12 + d.getMonthValue() - 1;
        return m + (d.getDayOfMonth() > num(t, "last_day").intValue() ? 1 : 0) + num(t, "forward_month").intValue();
    }

    /**
     * The order figures for a type, as PaymentSocialCreateOrderActivity worked them out on the
     * device: per item its monthly amount (or "--" for a yearly one) and _total, soin_payment, fees
     * and payment. fundBase null: no housing fund. Refuses bases, months and starts the type does not allow.
     */
    static JsonObject calc(JsonObject t, JsonObject person, int start, int count, String baseS, String fundS) {
        BigDecimal base = num(baseS == null ? "" : baseS, "3244", "请填写社保基数");
        if (base.compareTo(num(t, "min_min_base")) < 0 || base.compareTo(num(t, "min_max_base")) > 0) {
            throw new ApiException("3244", "社保基数不在范围内");
        }
        JsonObject fund = t.getAsJsonObject("house_fund");
        BigDecimal fundBase = null;
        if (fundS != null) {
            fundBase = num(fundS, "3244", "公积金基数错误");
            if (fund == null || fundBase.compareTo(num(fund, "min_base")) < 0 || fundBase.compareTo(num(fund, "max_base")) > 0) {
                throw new ApiException("3244", fund == null ? "该类型不含公积金" : "公积金基数不在范围内");
            }
            if ("1".equals(Seed.str(t, "base_accordant")) && fundBase.compareTo(base) != 0) {
                throw new ApiException("3237", "社保公积金缴纳基数必须一致");
            }
        } else if ("1".equals(Seed.str(t, "house_fund_must"))) {
            throw new ApiException("3235", "公积金必填");
        }
        int least = Math.max(1, num(t, "least_month").intValue());
        int most = num(t, "most_month").intValue() == 0 ? 12 : Math.min(12, num(t, "most_month").intValue());
        if (count < least) {
            throw new ApiException("3231", "至少需要购买" + least + "个月");
        }
        if (count > most) {
            throw new ApiException("3232", "最多可以购买" + most + "个月");
        }
        int first = firstMonth(t);
        if (start < first || start > first + 11) {
            throw new ApiException("3236", "开始月份须在" + (first / 12) + "年" + (first % 12 + 1) + "月之后的12个月内");
        }
        int last = -1;
        if (num(person, "last_payed_year").intValue() != 0 && num(person, "last_payed_month").intValue() != 0) {
            last = num(person, "last_payed_year").intValue() * 12 + num(person, "last_payed_month").intValue() - 1;
        }
        JsonObject detail = new JsonObject();
        BigDecimal monthly = BigDecimal.ZERO;
        BigDecimal yearly = BigDecimal.ZERO;
        List<String> items = new ArrayList<>(java.util.Arrays.asList(ON_BASE));
        items.addAll(java.util.Arrays.asList(ON_MIN));
        if (fundBase != null) {
            items.add("house_fund");
            items.add("house_fund_addition");
        }
        for (String item : items) {
            JsonObject r = t.getAsJsonObject(item);
            if (r == null) {
                continue;
            }
            BigDecimal min = num(r, "min_base");
            BigDecimal pct = num(r, "percentage").divide(BigDecimal.valueOf(100));
            int pay = num(r, "pay_month").intValue();
            if (pay == 0) {
                BigDecimal used = item.equals("house_fund") ? fundBase.max(min)
                        : java.util.Arrays.asList(ON_BASE).contains(item) ? base.max(min) : min;
                BigDecimal m = up2(used.multiply(pct).add(num(r, "extra")));
                detail.addProperty(item, m.toPlainString());
                detail.addProperty(item + "_total", m.multiply(BigDecimal.valueOf(count)).toPlainString());
                monthly = monthly.add(m);
            } else {
                BigDecimal y = up2(min.multiply(pct)).multiply(BigDecimal.valueOf(yearlyTimes(pay, start, count, last)));
                detail.addProperty(item, "--");
                detail.addProperty(item + "_total", y.toPlainString());
                yearly = yearly.add(y);
            }
        }
        BigDecimal soin = monthly.multiply(BigDecimal.valueOf(count)).add(yearly);
        BigDecimal fees = up2(num(t, "fees").multiply(BigDecimal.valueOf(count)));
        detail.addProperty("total", soin.toPlainString());
        JsonObject out = new JsonObject();
        out.addProperty("soin_payment", soin.toPlainString());
        out.addProperty("fees", fees.toPlainString());
        out.addProperty("payment", soin.add(fees).toPlainString());
        out.add("payment_detail", detail);
        return out;
    }

    /**
     * How often a yearly item (charged in month pay) falls due for an order of count months from
     * start, given the person's last paid month (-1: none).
     */
    static int yearlyTimes(int pay, int start, int count, int last) {
        int now = today().getYear() * 12 + pay - 1;
        int end = start + count - 1;
        if (start > now) {
            return (end >= now + 12 ? 1 : 0) + (last < 0 || now > last ? 1 : 0);
        }
        if (start == now) {
            return (end >= now + 12 ? 1 : 0) + 1;
        }
        return (end >= now ? 1 : 0) + (last < 0 || now - 12 > last ? 1 : 0);
    }

    /** The figures of an order request: type_id, person_id, year, start_month, count, base, house_fund_base. */
    private JsonObject figures(User u, Request req) {
        JsonObject t = type(req.text("type_id"));
        JsonObject p = person(u.userId, req.text("person_id"));
        int start = req.intParam("year", 0) * 12 + req.intParam("start_month", 0) - 1;
        JsonObject f = calc(t, p, start, req.intParam("count", 0), req.text("base"), req.text("house_fund_base"));
        f.add("_type", t);
        f.add("_person", p);
        f.addProperty("_start", start);
        return f;
    }

    private Reply calculate(Request req) {
        JsonObject f = figures(me(req), req);
        JsonObject d = f.getAsJsonObject("payment_detail");
        // This endpoint's reply spells the injury add-on "injury_additon" (OrderCalculateResponse).
        for (String k : new String[]{"", "_total"}) {
            if (d.has("injury_addition" + k)) {
                d.add("injury_additon" + k, d.remove("injury_addition" + k));
            }
        }
        return Reply.ok(Seed.publish(f, req));
    }

    /** GET type_id, soin_base, house_fund_base: one month split into the person's and the company's part. */
    private Reply calculator(Request req) {
        JsonObject t = type(req.text("type_id"));
        BigDecimal base = num(req.text("soin_base") == null ? "" : req.text("soin_base"), "3244", "请填写社保基数");
        String fundS = req.text("house_fund_base");
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO}; // soin, fund, person, corp
        JsonObject out = new JsonObject();
        String[] items = {"pension", "medical", "unemployment", "injury", "pregnancy", "house_fund", "house_fund_addition"};
        JsonArray soinRows = new JsonArray();
        JsonArray fundRows = new JsonArray();
        for (int i = 0; i < items.length; i++) {
            JsonObject r = t.getAsJsonObject(items[i]);
            boolean isFund = i >= 5;
            if (r == null || isFund && (fundS == null || t.get("house_fund") == null)) {
                continue;
            }
            BigDecimal b = isFund ? num(fundS, "3244", "公积金基数错误") : base;
            b = b.max(num(r, "min_base")).min(num(r, "max_base"));
            BigDecimal pp = num(r, "_person");
            BigDecimal cp = num(r, "percentage").subtract(pp);
            BigDecimal person = up2(b.multiply(pp).divide(BigDecimal.valueOf(100)));
            BigDecimal corp = up2(b.multiply(cp).divide(BigDecimal.valueOf(100)));
            JsonObject row = new JsonObject();
            row.addProperty("name", NAMES[i]);
            row.addProperty("base", up2(b).toPlainString());
            row.addProperty("person_percentage", pp.stripTrailingZeros().toPlainString());
            row.addProperty("corp_percentage", cp.stripTrailingZeros().toPlainString());
            row.addProperty("person_payment", person.toPlainString());
            row.addProperty("corp_payment", corp.toPlainString());
            (isFund ? fundRows : soinRows).add(row);
            sums[isFund ? 1 : 0] = sums[isFund ? 1 : 0].add(person).add(corp);
            sums[2] = sums[2].add(person);
            sums[3] = sums[3].add(corp);
        }
        out.addProperty("soin_payment", up2(sums[0]).toPlainString());
        out.addProperty("house_fund_payment", up2(sums[1]).toPlainString());
        out.addProperty("total_payment", up2(sums[0].add(sums[1])).toPlainString());
        out.addProperty("person_payment", up2(sums[2]).toPlainString());
        out.addProperty("corp_payment", up2(sums[3]).toPlainString());
        out.add("soin_rule_calculate_results", soinRows);
        out.add("house_fund_calculate_results", fundRows);
        return Reply.ok(out);
    }

    // ------------------------------------------------------------------ orders

    private static final String[][] STATUS = {{"1", "待支付"}, {"2", "已支付"}, {"64", "已完成"}, {"128", "已取消"}};

    /** Moves a paid order whose last month is over to completed, then sets the flags from the status. */
    private static void status(JsonObject o, String code, String msg) {
        if (code != null) {
            o.addProperty("status_code", code);
            JsonObject m = new JsonObject();
            m.addProperty("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            m.addProperty("msg", msg);
            o.getAsJsonArray("status_msg").add(m);
        }
        LocalDate d = today();
        if ("2".equals(Seed.str(o, "status_code")) && o.get("_end").getAsInt() < d.getYear() * 12 + d.getMonthValue() - 1) {
            status(o, "64", "缴纳月份已结束，订单完成");
        }
        String c = Seed.str(o, "status_code");
        for (String[] s : STATUS) {
            if (s[0].equals(c)) {
                o.addProperty("status", s[1]);
            }
        }
        o.addProperty("allow_cancel", "1".equals(c) ? "1" : "0");
        o.addProperty("allow_delete", "64".equals(c) || "128".equals(c) ? "1" : "0");
        o.addProperty("allow_buy_again", "1".equals(c) ? "0" : "1");
    }

    private Reply orderCreate(Request req) {
        User u = me(req);
        synchronized (this) {
            JsonObject f = figures(u, req);
            JsonObject t = f.getAsJsonObject("_type");
            JsonObject p = f.getAsJsonObject("_person");
            int start = f.get("_start").getAsInt();
            int end = start + req.intParam("count", 0) - 1;
            JsonObject o = new JsonObject();
            o.addProperty("_user", u.userId);
            o.addProperty("_end", end);
            o.addProperty("order_id", store.newId());
            o.addProperty("order_no", "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + o.get("order_id").getAsString());
            for (String k : new String[]{"insured_person_id", "name", "idcard_no", "hukou", "hukou_type", "hukou_type_name",
                    "last_payed_year", "last_payed_month"}) {
                o.add(k, p.get(k));
            }
            o.add("soin_type_id", t.get("type_id"));
            o.add("type", t.get("type_name"));
            o.add("city", t.get("_city"));
            o.add("district", t.get("_city"));
            o.addProperty("district_and_type", Seed.str(t, "_city") + " " + Seed.str(t, "type_name"));
            o.addProperty("year", start / 12);
            o.addProperty("start_month", start % 12 + 1);
            o.addProperty("month_duration", (start / 12) + "年" + (start % 12 + 1) + "月-" + (end / 12) + "年" + (end % 12 + 1) + "月");
            o.addProperty("soin_base", num(req.text("base"), "3244", "").setScale(2).toPlainString());
            o.addProperty("house_fund_base", req.text("house_fund_base") == null ? "" : num(req.text("house_fund_base"), "3244", "").setScale(2).toPlainString());
            for (String k : new String[]{"payment", "fees", "payment_detail"}) {
                o.add(k, f.get(k));
            }
            o.addProperty("actual_payment", "0.00");
            o.addProperty("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            o.add("status_msg", new JsonArray());
            status(o, "1", "订单已提交，等待支付");
            orders.add(o);
            JsonObject r = new JsonObject();
            r.add("order_id", o.get("order_id"));
            r.add("order_no", o.get("order_no"));
            return Reply.ok(r);
        }
    }

    private JsonElement publish(JsonObject o, Request req) {
        status(o, null, null);
        return Seed.publish(o, req);
    }

    private synchronized Reply orderList(Request req) {
        String me = me(req).userId;
        List<JsonObject> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if (me.equals(Seed.str(o, "_user")) && !o.has("_deleted")) {
                status(o, null, null);
                mine.add(o);
            }
        }
        return Reply.ok(Seed.publish(Seed.page(mine, req, 15), req));
    }

    private synchronized JsonObject order(User u, Request req) {
        for (JsonObject o : orders) {
            if (u.userId.equals(Seed.str(o, "_user")) && !o.has("_deleted")
                    && (Seed.str(o, "order_id").equals(req.text("order_id")) || Seed.str(o, "order_no").equals(req.text("orderNum")))) {
                return o;
            }
        }
        throw new ApiException("3230", "未查询到该订单");
    }

    private synchronized Reply orderCancel(Request req) {
        JsonObject o = order(me(req), req);
        status(o, null, null);
        if (!"1".equals(Seed.str(o, "allow_cancel"))) {
            throw new ApiException("2003", "该订单不能取消");
        }
        status(o, "128", "订单已取消");
        return Reply.ok(new JsonObject());
    }

    private synchronized Reply orderDelete(Request req) {
        JsonObject o = order(me(req), req);
        status(o, null, null);
        if (!"1".equals(Seed.str(o, "allow_delete"))) {
            throw new ApiException("2003", "该订单不能删除");
        }
        o.addProperty("_deleted", true);
        return Reply.ok(new JsonObject());
    }

    // ------------------------------------------------------------------ pay

    /** {user_id, subject, amount, "0"} of an unpaid order of that number; null when there is none; refused when it can't be paid. */
    private synchronized String[] payOrder(String no) {
        for (JsonObject o : orders) {
            if (Seed.str(o, "order_no").equals(no) && !o.has("_deleted")) {
                status(o, null, null);
                if (!"1".equals(Seed.str(o, "status_code"))) {
                    throw new ApiException("2003", "该订单" + Seed.str(o, "status") + "，不能支付");
                }
                return new String[]{Seed.str(o, "_user"), "社保代缴", Seed.str(o, "payment"), "0"};
            }
        }
        return null;
    }

    /** Alipay's notify of a paid order (amount checked): it moves to 2 and its months become the person's last paid. */
    private synchronized void paid(String no) {
        for (JsonObject o : orders) {
            if (Seed.str(o, "order_no").equals(no) && "1".equals(Seed.str(o, "status_code"))) {
                o.addProperty("actual_payment", Seed.str(o, "payment"));
                status(o, "2", "支付成功，等待办理");
                int end = o.get("_end").getAsInt();
                for (JsonObject p : persons) {
                    if (p.get("insured_person_id").equals(o.get("insured_person_id"))) {
                        p.addProperty("last_payed_year", String.valueOf(end / 12));
                        p.addProperty("last_payed_month", String.valueOf(end % 12 + 1));
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ enterprise

    /** POST {contact_name, phone, district_id, corp_name, requirement}: keeps the lead. */
    private synchronized Reply corpRegister(Request req) {
        String phone = req.text("phone");
        String city = req.text("district_id") == null ? "" : req.text("district_id").replaceAll(".*:", "");
        int need = req.intParam("requirement", 0);
        if (req.text("contact_name") == null || req.text("corp_name") == null) {
            throw new ApiException("3100", "请填写企业名称和联系人");
        }
        if (phone == null || !MOBILE.matcher(phone).matches()) {
            throw new ApiException("3106", "手机号错误");
        }
        if (!city.matches("\\d{6}")) {
            throw new ApiException("2002", "请选择企业所在地");
        }
        boolean known = need == 0;
        for (JsonElement e : seed.object("corp_requirement").getAsJsonArray("items")) {
            known |= String.valueOf(need).equals(Seed.str(e.getAsJsonObject(), "key"));
        }
        if (!known) {
            throw new ApiException("2002", "需求类型错误");
        }
        JsonObject l = new JsonObject();
        l.addProperty("corp_id", store.newId());
        for (String k : new String[]{"contact_name", "phone", "district_id", "corp_name"}) {
            l.addProperty(k, req.text(k));
        }
        l.addProperty("requirement", need);
        leads.add(l);
        JsonObject r = new JsonObject();
        r.add("corp_id", l.get("corp_id"));
        return Reply.ok(r);
    }
}
