// Stand-in for the app's backend (which can't be had here): employee tools: salary, social-security records, overtime records and statistics, health exam.
// Payslips, contribution periods and exam results come from seed-hr.json, served to the user whose phone they name.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class HrHandlers {

    private HrHandlers() {
    }

    /** Pay items: those that add to gross pay, then the deductions, with the names of the new payslip. */
    static final String[][] INCOME = {{"wage", "基本工资"}, {"performance_bonus", "绩效奖金"}, {"subsidy", "补助"},
            {"repayment", "补款"}, {"workday_overtime_salary", "工作日加班工资"},
            {"restday_overtime_salary", "休息日加班工资"}, {"legal_holiday_overtime_salary", "法定假日加班工资"}};
    static final String[][] CUTS = {{"casual_leave_cut", "事假扣款"}, {"sick_leave_cut", "病假扣款"}, {"other_cut", "其它扣款"},
            {"soin_personal", "个人社保"}, {"house_fund_personal", "个人公积金"}};
    /** Contribution items of each side, in the app's order. */
    static final String[] SOIN_ITEMS = {"pension", "medical", "unemployment", "injury", "pregnancy", "disability",
            "severe_illness", "injury_addition", "house_fund", "house_fund_addition", "other_pay"};
    static final String[] WORK_CLASSES = {"1", "2", "3", "4", "5"};

    /** One overtime record. */
    static final class Overtime {
        String id;
        LocalDate date;
        String workType;
        String workClass;
        int minutes;
    }

    static void register(StubServer s) {
        final Store store = s.store();
        final Seed seed = s.seed();
        final Map<String, List<Overtime>> overtime = new HashMap<>();
        final Map<String, String> examOwner = new HashMap<>();
        for (JsonObject e : seed.list("exams")) {
            User u = store.userByPhone(Seed.str(e, "_phone"));
            if (u != null) {
                examOwner.put(Seed.str(e, "examId"), u.userId);
            }
        }

        s.get(StubServer.ARYA + "api/user/salary", req -> {
            List<JsonObject> slips = mine(seed.list("payslips"), store.requireUser(req));
            slips.sort(Comparator.comparingInt((JsonObject o) -> monthIndex(o)).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject p : Seed.page(slips, req, 20)) {
                JsonObject r = new JsonObject();
                r.addProperty("year", Seed.str(p, "year"));
                r.addProperty("month", Seed.str(p, "month"));
                JsonObject st = p.getAsJsonObject("items").deepCopy();
                BigDecimal[] pay = pay(p);
                st.addProperty("gross_salary", money(pay[0]));
                st.addProperty("taxable_salary", money(pay[1]));
                st.addProperty("net_salary", money(pay[2]));
                r.add("structure", st);
                r.add("work_time", p.has("work_time") ? p.get("work_time") : new JsonObject());
                out.add(r);
            }
            return Reply.ok(out);
        });
        s.get(StubServer.BLUEKU + "api/v1/user/salary", req -> {
            User u = store.requireUser(req);
            String year = req.text("year");
            if (year == null) {
                return Reply.fail(Codes.PARAMS_ERROR, "请选择年份");
            }
            List<JsonObject> slips = new ArrayList<>();
            for (JsonObject p : mine(seed.list("payslips"), u)) {
                if (year.equals(Seed.str(p, "year"))) {
                    slips.add(p);
                }
            }
            slips.sort(Comparator.comparingInt(HrHandlers::monthIndex));
            JsonArray out = new JsonArray();
            for (JsonObject p : slips) {
                JsonObject items = p.getAsJsonObject("items");
                BigDecimal[] pay = pay(p);
                JsonObject r = new JsonObject();
                r.addProperty("id", Seed.str(p, "id"));
                r.addProperty("corpName", Seed.str(p, "corpName"));
                r.addProperty("month", String.valueOf(Integer.parseInt(Seed.str(p, "month"))));
                r.addProperty("grossSalary", money(pay[0]));
                r.addProperty("wage", money(amount(items, "wage")));
                r.addProperty("taxableSalary", money(pay[1]));
                r.addProperty("personalTax", money(amount(items, "personal_tax")));
                r.addProperty("netSalary", money(pay[2]));
                JsonArray detail = new JsonArray();
                for (String[][] group : new String[][][]{INCOME, CUTS}) {
                    for (String[] item : group) {
                        if (!"wage".equals(item[0]) && amount(items, item[0]).signum() != 0) {
                            JsonObject d = new JsonObject();
                            d.addProperty("name", item[1]);
                            d.addProperty("value", (group == CUTS ? "-" : "") + money(amount(items, item[0])));
                            detail.add(d);
                        }
                    }
                }
                r.add("detail", detail);
                out.add(r);
            }
            return Reply.ok(out);
        });

        s.get(StubServer.ARYA + "api/user/soin/list", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : Seed.page(soinMonths(seed, store.requireUser(req)), req, 15)) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"soin_id", "total", "insurance_type", "other"}) {
                    r.add(k, m.get(k));
                }
                r.addProperty("year_month", Seed.str(m, "year") + "年" + Seed.str(m, "month") + "月");
                JsonObject person = new JsonObject();
                person.add("real_name", m.getAsJsonObject("soin_person_info").get("real_name"));
                person.add("city_area", m.getAsJsonObject("soin_person_info").get("city_area"));
                r.add("soin_person_info", person);
                out.add(r);
            }
            return Reply.ok(out);
        });
        s.get(StubServer.ARYA + "api/user/soin/detail", req -> {
            String id = req.text("soin_id");
            for (JsonObject m : soinMonths(seed, store.requireUser(req))) {
                if (Seed.str(m, "soin_id").equals(id)) {
                    return Reply.ok(m);
                }
            }
            return Reply.fail(Codes.PARAMS_ERROR, "未找到该月社保记录");
        });

        s.post(StubServer.BLUEKU + "api/v1/overtime/create", req -> {
            User u = store.requireUser(req);
            Overtime o = new Overtime();
            o.date = date(req.text("year"), req.text("month"), req.text("day"));
            fill(o, req);
            synchronized (overtime) {
                o.id = store.newId();
                overtime.computeIfAbsent(u.userId, k -> new ArrayList<>()).add(o);
            }
            return Reply.ok(null);
        });
        s.post(StubServer.BLUEKU + "api/v1/overtime/update", req -> {
            User u = store.requireUser(req);
            synchronized (overtime) {
                fill(record(overtime, u, req.text("overTimeId")), req);
            }
            return Reply.ok(null);
        });
        s.post(StubServer.BLUEKU + "api/v1/overtime/delete", req -> {
            User u = store.requireUser(req);
            synchronized (overtime) {
                overtime.get(u.userId).remove(record(overtime, u, req.text("overTimeId")));
            }
            return Reply.ok(null);
        });
        s.get(StubServer.BLUEKU + "api/v1/overtime/month", req -> {
            User u = store.requireUser(req);
            LocalDate first = date(req.text("year"), req.text("month"), "1");
            LocalDate day = req.text("day") == null ? null : date(req.text("year"), req.text("month"), req.text("day"));
            Map<Integer, String> marks = new java.util.TreeMap<>();
            synchronized (overtime) {
                for (Overtime o : overtime.getOrDefault(u.userId, new ArrayList<>())) {
                    if (o.date.withDayOfMonth(1).equals(first)) {
                        marks.putIfAbsent(o.date.getDayOfMonth(), o.workType);
                    }
                }
            }
            JsonArray monthData = new JsonArray();
            for (Map.Entry<Integer, String> m : marks.entrySet()) {
                JsonObject d = new JsonObject();
                d.addProperty("overDay", String.valueOf(m.getKey()));
                d.addProperty("workType", m.getValue());
                monthData.add(d);
            }
            JsonObject r = new JsonObject();
            r.add("monthData", monthData);
            r.add("dayData", day == null ? new JsonArray() : dayData(overtime, u, day));
            return Reply.ok(r);
        });
        s.get(StubServer.BLUEKU + "api/v1/overtime/day", req -> Reply.ok(dayData(overtime, store.requireUser(req),
                date(req.text("year"), req.text("month"), req.text("day")))));
        s.get(StubServer.BLUEKU + "api/v1/overtime/statistics", req -> {
            User u = store.requireUser(req);
            LocalDate from = localDate(req.text("startTime"));
            LocalDate to = localDate(req.text("endTime"));
            if (from.isAfter(to)) {
                return Reply.fail(Codes.PARAMS_ERROR, "开始时间不能大于结束时间");
            }
            if (ChronoUnit.DAYS.between(from, to) > 31) {
                return Reply.fail(Codes.PARAMS_ERROR, "开始时间和结束时间不能超过31天");
            }
            int[] sums = new int[4];
            boolean any = false;
            synchronized (overtime) {
                for (Overtime o : overtime.getOrDefault(u.userId, new ArrayList<>())) {
                    if (!o.date.isBefore(from) && !o.date.isAfter(to)) {
                        any = true;
                        sums[0] += o.minutes;
                        sums[Integer.parseInt(o.workType)] += o.minutes;
                    }
                }
            }
            if (!any) {
                return Reply.ok(null);
            }
            JsonObject r = new JsonObject();
            r.addProperty("total", String.valueOf(sums[0]));
            r.addProperty("workday", String.valueOf(sums[1]));
            r.addProperty("restDay", String.valueOf(sums[2]));
            r.addProperty("holidayDay", String.valueOf(sums[3]));
            return Reply.ok(r);
        });

        s.get(StubServer.BLUEKU + "api/v1/examination/result/query", req -> {
            User u = store.requireUser(req);
            JsonObject latest = null;
            synchronized (examOwner) {
                for (JsonObject e : seed.list("exams")) {
                    if (u.userId.equals(examOwner.get(Seed.str(e, "examId")))
                            && (latest == null || Seed.str(e, "examTime").compareTo(Seed.str(latest, "examTime")) > 0)) {
                        latest = e;
                    }
                }
            }
            return Reply.ok(latest == null ? null : exam(latest, req));
        });
        s.get(StubServer.BLUEKU + "api/v1/examination/query", req -> {
            store.requireUser(req);
            String code = req.text("exam_code");
            String card = req.text("exam_card");
            String dimen = req.text("dimen_code");
            if (dimen == null && (code == null || card == null)) {
                return Reply.fail(Codes.PARAMS_ERROR, "请输入体检单号和身份证号");
            }
            for (JsonObject e : seed.list("exams")) {
                if (dimen != null ? dimen.equals(Seed.str(e, "_dimen_code"))
                        : code.equals(Seed.str(e, "examCode")) && card.equalsIgnoreCase(Seed.str(e, "cardNumber"))) {
                    return Reply.ok(exam(e, req));
                }
            }
            return Reply.fail(Codes.PARAMS_ERROR, dimen != null ? "二维码无效，未查到体检结果" : "未查到体检结果，请核对体检单号和身份证号");
        });
        s.post(StubServer.BLUEKU + "api/v1/examination/commit", req -> {
            User u = store.requireUser(req);
            String id = req.text("exam_id");
            if (seed.find("exams", "examId", id) == null) {
                return Reply.fail(Codes.PARAMS_ERROR, "体检结果不存在");
            }
            synchronized (examOwner) {
                String owner = examOwner.putIfAbsent(id, u.userId);
                if (owner != null && !owner.equals(u.userId)) {
                    return Reply.fail(Codes.PARAMS_ERROR, "该体检结果已由他人确认");
                }
            }
            return Reply.ok(null);
        });
        s.get(StubServer.BLUEKU + "page/exam", req -> {
            JsonObject e = seed.find("exams", "examId", req.text("exam_id"));
            if (e == null) {
                return Reply.notFound("体检报告");
            }
            StringBuilder b = new StringBuilder("<p>" + Reply.escape(Seed.str(e, "name")) + "　" + Seed.str(e, "examTime")
                    + "　单号 " + Seed.str(e, "examCode") + "</p><table>");
            for (JsonElement item : e.getAsJsonArray("_items")) {
                b.append("<tr><td>").append(Reply.escape(item.getAsJsonArray().get(0).getAsString())).append("</td><td>")
                        .append(Reply.escape(item.getAsJsonArray().get(1).getAsString())).append("</td></tr>");
            }
            return Reply.html("体检报告", b + "</table><p>结论：" + Reply.escape(Seed.str(e, "examResult")) + "</p><p>"
                    + Reply.escape(Seed.str(e, "examAdvise")) + "</p>");
        });
    }

    static List<JsonObject> mine(List<JsonObject> items, User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            if (u.phone.equals(Seed.str(o, "_phone"))) {
                out.add(o);
            }
        }
        return out;
    }

    static int monthIndex(JsonObject o) {
        return Integer.parseInt(Seed.str(o, "year")) * 12 + Integer.parseInt(Seed.str(o, "month"));
    }

    static BigDecimal amount(JsonObject o, String key) {
        String v = o == null ? null : Seed.str(o, key);
        return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** {gross, taxable, net}: gross = income items; taxable = gross − deductions; net = taxable − tax. */
    static BigDecimal[] pay(JsonObject slip) {
        JsonObject items = slip.getAsJsonObject("items");
        BigDecimal gross = BigDecimal.ZERO;
        for (String[] i : INCOME) {
            gross = gross.add(amount(items, i[0]));
        }
        BigDecimal taxable = gross;
        for (String[] i : CUTS) {
            taxable = taxable.subtract(amount(items, i[0]));
        }
        return new BigDecimal[]{gross, taxable, taxable.subtract(amount(items, "personal_tax"))};
    }

    /** The user's monthly contribution records, newest first, expanded from the seed periods. */
    static List<JsonObject> soinMonths(Seed seed, User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : mine(seed.list("soin_periods"), u)) {
            String[] from = Seed.str(p, "from").split("-");
            String[] to = Seed.str(p, "to").split("-");
            int end = Integer.parseInt(to[0]) * 12 + Integer.parseInt(to[1]) - 1;
            for (int m = Integer.parseInt(from[0]) * 12 + Integer.parseInt(from[1]) - 1; m <= end; m++) {
                JsonObject r = new JsonObject();
                r.addProperty("soin_id", String.format("S%d%02d", m / 12, m % 12 + 1));
                r.addProperty("year", String.valueOf(m / 12));
                r.addProperty("month", String.valueOf(m % 12 + 1));
                for (String k : new String[]{"soin_base", "house_fund_base", "insurance_type", "other"}) {
                    r.add(k, p.get(k));
                }
                r.add("soin_person_info", p.get("person"));
                JsonObject personal = side(p.getAsJsonObject("personal"));
                JsonObject company = side(p.getAsJsonObject("company"));
                r.add("payment_detail_personal", personal);
                r.add("payment_detail_company", company);
                r.addProperty("total", money(amount(personal, "total").add(amount(company, "total"))));
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> Seed.str(o, "soin_id")).reversed());
        return out;
    }

    /** Every item of one side (missing ones as 0.00) and their sum as total. */
    static JsonObject side(JsonObject items) {
        JsonObject r = new JsonObject();
        BigDecimal total = BigDecimal.ZERO;
        for (String k : SOIN_ITEMS) {
            r.addProperty(k, money(amount(items, k)));
            total = total.add(amount(items, k));
        }
        r.addProperty("total", money(total));
        return r;
    }

    static LocalDate date(String y, String m, String d) {
        try {
            return LocalDate.of(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
        } catch (RuntimeException e) {
            throw new ApiException(Codes.PARAMS_ERROR, "日期不正确");
        }
    }

    /** The day of an epoch-ms time, on this server's clock (the app sends its own local day bounds). */
    static LocalDate localDate(String millis) {
        try {
            return Instant.ofEpochMilli(Long.parseLong(millis)).atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (RuntimeException e) {
            throw new ApiException(Codes.PARAMS_ERROR, "请选择开始和结束时间");
        }
    }

    /** Checks and sets type (1 workday, 2 rest day, 3 holiday), shift (1..5) and duration (1..1440 minutes). */
    static void fill(Overtime o, Request req) {
        String type = req.text("workType");
        String cls = req.text("workClass");
        int minutes = req.intParam("workTime", 0);
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
            throw new ApiException(Codes.PARAMS_ERROR, "请选择加班类型");
        }
        if (!java.util.Arrays.asList(WORK_CLASSES).contains(cls)) {
            throw new ApiException(Codes.PARAMS_ERROR, "请选择加班班别");
        }
        if (minutes <= 0 || minutes > 24 * 60) {
            throw new ApiException(Codes.PARAMS_ERROR, "加班时长不正确");
        }
        o.workType = type;
        o.workClass = cls;
        o.minutes = minutes;
    }

    static Overtime record(Map<String, List<Overtime>> all, User u, String id) {
        for (Overtime o : all.getOrDefault(u.userId, new ArrayList<>())) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        throw new ApiException(Codes.PARAMS_ERROR, "加班记录不存在");
    }

    static JsonArray dayData(Map<String, List<Overtime>> all, User u, LocalDate day) {
        JsonArray out = new JsonArray();
        synchronized (all) {
            for (Overtime o : all.getOrDefault(u.userId, new ArrayList<>())) {
                if (o.date.equals(day)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("overTimeId", o.id);
                    d.addProperty("workClass", o.workClass);
                    d.addProperty("workType", o.workType);
                    d.addProperty("workTime", String.valueOf(o.minutes));
                    out.add(d);
                }
            }
        }
        return out;
    }

    static JsonElement exam(JsonObject e, Request req) {
        JsonObject r = (JsonObject) Seed.publish(e, req);
        r.addProperty("url", req.server() + StubServer.BLUEKU + "page/exam?exam_id=" + Seed.str(e, "examId"));
        return r;
    }
}
