// Stands in for the app's backend (which can't be had): the "blueku" one-key entry backend.
// Callers: ui/fragment/entry/api/OneKeyEntryApi (home tab), ui/activity/entry/process/api/ProcessApi
// (the entry steps) and ui/activity/entry/other/api/EntryApi (integrity, notices). Companies, their
// notices, the region names and the seeded employees' records come from the seed ("corps",
// "corp_notices", "regions", "employees"); what an employee sends is kept per user in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

final class EntryHandlers {
    private EntryHandlers() {
    }

    private static final String VALIDATION_FAIL = "2001";
    private static final String NO_PERMISSION = "2003";
    private static final String REQUIRED = "3100";
    private static final String IDCARD_WRONG = "3105";
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    /** What one employee has sent; image fields hold server paths (/arya/files/..). */
    static final class Employee {
        JsonObject idcard;
        JsonObject education;
        final List<JsonObject> careers = new ArrayList<>();
        String leaveCert;
        JsonObject extra = new JsonObject();
        String livePhoto;
        /** The live photo was sent without a passing face match (face_match=1): a person checks it. */
        boolean faceReview;
    }

    static void register(StubServer s) {
        final Store store = s.store();
        final Seed seed = s.seed();
        final Map<String, Employee> emps = new HashMap<>();
        for (JsonObject e : seed.list("employees")) {
            User u = store.userByPhone(Seed.str(e, "phone"));
            Employee emp = new Employee();
            emp.idcard = e.getAsJsonObject("idcard");
            emp.extra = e.getAsJsonObject("extra");
            emps.put(u.userId, emp);
            u.idcardFaceUrl = Seed.str(emp.idcard, "idcardFaceUrl");
        }
        final String b = StubServer.BLUEKU + "api/v1/";
        s.get(b + "portal", req -> portal(store, seed, req));
        s.post(b + "corp/info", req -> {
            store.requireUser(req);
            JsonObject corp = seed.find("corps", "checkinCode", req.text("checkin_code"));
            if (corp == null) {
                throw new ApiException(Codes.PARAMS_ERROR, "企业代码不存在，请核对后重新输入");
            }
            return Reply.ok(Seed.publish(corp, req));
        });
        s.get(b + "corp/notice", req -> {
            User u = store.requireUser(req);
            JsonObject corp = joinedCorp(seed, u);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : seed.list("corp_notices")) {
                if (Seed.str(corp, "corpId").equals(Seed.str(n, "corpId"))) {
                    list.add(n);
                }
            }
            return Reply.ok(Seed.publish(Seed.page(Seed.newestFirst(list, "createTime"), req, 15), req));
        });
        s.get(b + "user/integrity", req -> Reply.ok(flags(store.requireUser(req))));
        s.post(b + "employee/checkin", req -> {
            User u = store.requireUser(req);
            JsonObject corp = seed.find("corps", "corpId", req.text("corp_id"));
            if (corp == null) {
                throw new ApiException(Codes.PARAMS_ERROR, "企业不存在");
            }
            if (!"1".equals(Seed.str(corp, "permission"))) {
                throw new ApiException(NO_PERMISSION, "您暂时不能加入该企业");
            }
            synchronized (store) {
                u.corpCheckinCode = Seed.str(corp, "checkinCode");
                u.acceptOffer = "1";
                u.checkinComplete = "0";
                u.checkinTime = 0;
                return Reply.ok(flags(u));
            }
        });
        s.post(b + "employee/checkin/complete", req -> {
            User u = store.requireUser(req);
            JsonObject corp = joinedCorp(seed, u);
            synchronized (store) {
                if (!Seed.str(corp, "corpId").equals(req.text("corp_id"))) {
                    throw new ApiException(NO_PERMISSION, "请先确认入职该企业");
                }
                if (!"1".equals(u.idcardInfoProvided) || !"1".equals(u.personalInfoProvided)) {
                    throw new ApiException(REQUIRED, "请先完善身份证信息和基本信息");
                }
                u.checkinComplete = "1";
                u.checkinTime = System.currentTimeMillis();
            }
            return Reply.ok(null);
        });
        s.get(b + "employee/idcard", req -> {
            Employee e = emp(emps, store.requireUser(req));
            synchronized (e) {
                return Reply.ok(e.idcard == null ? null : withUrls(e.idcard, req));
            }
        });
        s.post(b + "employee/idcard/upload", req -> idcardUpload(store, emp(emps, store.requireUser(req)), req));
        s.post(b + "employee/img/upload", req -> imgUpload(store, req, emps));
        s.get(b + "employee/education", req -> {
            Employee e = emp(emps, store.requireUser(req));
            synchronized (e) {
                return Reply.ok(e.education == null ? null : withUrls(e.education, req));
            }
        });
        s.post(b + "employee/eduction/edit", req -> educationEdit(store, req, emps));
        s.get(b + "employee/career/list", req -> {
            Employee e = emp(emps, store.requireUser(req));
            synchronized (e) {
                JsonObject r = new JsonObject();
                r.addProperty("leaveCert", e.leaveCert == null ? null : req.server() + e.leaveCert);
                JsonArray a = new JsonArray();
                e.careers.forEach(a::add);
                r.add("career", a);
                return Reply.ok(r);
            }
        });
        s.post(b + "employee/career/edit", req -> careerEdit(store, req, emps));
        s.post(b + "employee/career/delete", req -> {
            User u = store.requireUser(req);
            Employee e = emp(emps, u);
            synchronized (e) {
                career(e, req.text("career_id"));
                e.careers.removeIf(c -> Seed.str(c, "careerId").equals(req.text("career_id")));
                u.careerProvided = careerProvided(e);
            }
            return Reply.ok(null);
        });
        s.get(b + "employee/extra_info", req -> {
            Employee e = emp(emps, store.requireUser(req));
            synchronized (e) {
                JsonObject r = e.extra.deepCopy();
                JsonObject id = e.idcard == null ? new JsonObject() : withUrls(e.idcard, req);
                for (String k : new String[]{"birthday", "idcardFaceUrl", "idcardNo", "name", "nation", "sex"}) {
                    r.add(k, id.get(k));
                }
                r.add("idcardAddress", id.get("address"));
                return Reply.ok(r);
            }
        });
        s.post(b + "employee/extra_info/edit", req -> extraInfoEdit(store, seed, req, emps));
        FaceHandlers.register(s);
    }

    /**
     * GET api/v1/portal?district_id&device_type (session) → the user's entry state:
     * {employee{checkinComplete, acceptOffer, completion, idcardFace, checkinDays},
     *  url{handbook, bus}, corp{corpName, corpCheckinCode}}; url and corp only once the user has
     * joined a company. Without a valid session: 2004 (the app only asks when logged in and keeps
     * its stored state on any other code).
     */
    static Reply portal(Store store, Seed seed, Request req) {
        User u = store.requireUser(req);
        JsonObject employee = new JsonObject();
        JsonObject result = new JsonObject();
        synchronized (store) {
            employee.addProperty("acceptOffer", u.acceptOffer);
            employee.addProperty("checkinComplete", u.checkinComplete);
            employee.addProperty("completion", u.completion());
            employee.addProperty("idcardFace", u.idcardFaceUrl.isEmpty() ? "" : req.server() + u.idcardFaceUrl);
            employee.addProperty("checkinDays", checkinDays(u));
            result.add("employee", employee);
            JsonObject corp = seed.find("corps", "checkinCode", u.corpCheckinCode);
            if (corp != null && "1".equals(u.acceptOffer)) {
                JsonObject c = new JsonObject();
                c.addProperty("corpName", Seed.str(corp, "corpName"));
                c.addProperty("corpCheckinCode", Seed.str(corp, "checkinCode"));
                result.add("corp", c);
                JsonObject url = new JsonObject();
                url.addProperty("handbook", Seed.fill(Seed.str(corp, "_handbook_url"), req));
                url.addProperty("bus", Seed.fill(Seed.str(corp, "_bus_url"), req));
                result.add("url", url);
            }
        }
        return Reply.ok(result);
    }

    /** "已入职N天" once check-in is complete (day 1 is the check-in day), else "". */
    static String checkinDays(User u) {
        if (!"1".equals(u.checkinComplete) || u.checkinTime <= 0) {
            return "";
        }
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - u.checkinTime) + 1;
        return "已入职" + Math.max(1, days) + "天";
    }

    static JsonObject flags(User u) {
        JsonObject f = new JsonObject();
        f.addProperty("personalInfoProvided", u.personalInfoProvided);
        f.addProperty("educationProvided", u.educationProvided);
        f.addProperty("careerProvided", u.careerProvided);
        f.addProperty("idcardInfoProvided", u.idcardInfoProvided);
        return f;
    }

    static Employee emp(Map<String, Employee> emps, User u) {
        synchronized (emps) {
            return emps.computeIfAbsent(u.userId, k -> new Employee());
        }
    }

    /** The company the user accepted; 2003 when none. */
    static JsonObject joinedCorp(Seed seed, User u) {
        JsonObject corp = "1".equals(u.acceptOffer) ? seed.find("corps", "checkinCode", u.corpCheckinCode) : null;
        if (corp == null) {
            throw new ApiException(NO_PERMISSION, "您还没有加入企业");
        }
        return corp;
    }

    /** A copy with the stored paths of fields named *Url made absolute. */
    static JsonObject withUrls(JsonObject o, Request req) {
        JsonObject r = o.deepCopy();
        for (Map.Entry<String, JsonElement> m : o.entrySet()) {
            if (m.getKey().endsWith("Url") && m.getValue().isJsonPrimitive() && m.getValue().getAsString().startsWith("/")) {
                r.addProperty(m.getKey(), req.server() + m.getValue().getAsString());
            }
        }
        return r;
    }

    static String need(Request req, String name, String label) {
        String v = req.text(name);
        if (v == null) {
            throw new ApiException(REQUIRED, "请填写" + label);
        }
        return v;
    }

    /** The one uploaded file of a part, stored; null when none was sent. */
    static String file(Store store, Request req, String field) {
        List<Request.Upload> f = req.files(field);
        return f.isEmpty() || f.get(0).data.length == 0 ? null : store.saveFile(f.get(0));
    }

    /**
     * POST multipart name, sex(1/2), nation, birthday, address, idcard_no, office, expire_time and
     * the optional files idcard_front_file/idcard_back_file/idcard_face_file. Replaces only the
     * images sent; front and back must then both be there. The section counts as provided only
     * after the live face photo (img/upload idcard_face) of this card.
     */
    static Reply idcardUpload(Store store, Employee e, Request req) {
        JsonObject c = new JsonObject();
        c.addProperty("name", need(req, "name", "姓名"));
        String no = need(req, "idcard_no", "身份证号").toUpperCase();
        if (!validIdcard(no)) {
            throw new ApiException(IDCARD_WRONG, "身份证号码不正确");
        }
        String sex = req.text("sex");
        if (!"1".equals(sex) && !"2".equals(sex)) {
            throw new ApiException(REQUIRED, "请填写性别");
        }
        c.addProperty("idcardNo", no);
        c.addProperty("sex", sex);
        c.addProperty("nation", need(req, "nation", "民族"));
        c.addProperty("birthday", need(req, "birthday", "出生日期"));
        c.addProperty("address", need(req, "address", "住址"));
        c.addProperty("office", need(req, "office", "签发机关"));
        c.addProperty("expireTime", need(req, "expire_time", "有效期限"));
        String[][] images = {{"idcard_front_file", "idcardFrontUrl"}, {"idcard_back_file", "idcardBackUrl"},
                {"idcard_face_file", "idcardFaceUrl"}};
        synchronized (e) {
            for (String[] im : images) {
                String path = file(store, req, im[0]);
                c.addProperty(im[1], path != null ? path : e.idcard == null ? null : Seed.str(e.idcard, im[1]));
            }
            if (Seed.str(c, "idcardFrontUrl") == null || Seed.str(c, "idcardBackUrl") == null) {
                throw new ApiException(REQUIRED, "请拍摄身份证正反面");
            }
            e.idcard = c;
            User u = store.requireUser(req);
            synchronized (store) {
                u.idcardInfoProvided = "0";
                u.idcardFaceUrl = Seed.str(c, "idcardFaceUrl") == null ? "" : Seed.str(c, "idcardFaceUrl");
            }
        }
        return Reply.ok(null);
    }

    /** 18 digits (the last may be X) with a valid birth date and check digit (GB 11643). */
    static boolean validIdcard(String no) {
        if (!no.matches("\\d{17}[\\dX]") || !no.substring(6, 14).matches("(19|20)\\d\\d(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == no.charAt(17);
    }

    /** POST multipart type (leave | idcard_face), face_match ("1": no passing match), file. */
    static Reply imgUpload(Store store, Request req, Map<String, Employee> emps) {
        User u = store.requireUser(req);
        Employee e = emp(emps, u);
        String type = req.text("type");
        if (!"leave".equals(type) && !"idcard_face".equals(type)) {
            throw new ApiException(Codes.PARAMS_ERROR, "图片类型不正确");
        }
        synchronized (e) {
            if ("idcard_face".equals(type) && e.idcard == null) {
                throw new ApiException(REQUIRED, "请先上传身份证");
            }
            String path = file(store, req, "file");
            if (path == null) {
                throw new ApiException(REQUIRED, "请选择图片");
            }
            if ("leave".equals(type)) {
                e.leaveCert = path;
                u.careerProvided = careerProvided(e);
            } else {
                e.livePhoto = path;
                e.faceReview = "1".equals(req.text("face_match"));
                u.idcardInfoProvided = "1";
            }
            JsonObject r = new JsonObject();
            r.addProperty("imgId", path.substring(path.lastIndexOf('/') + 1));
            r.addProperty("imgUrl", req.server() + path);
            return Reply.ok(r);
        }
    }

    /** POST multipart education_id (none: new), education, school, major_code, major, start_time, end_time, education_cert_file. */
    static Reply educationEdit(Store store, Request req, Map<String, Employee> emps) {
        User u = store.requireUser(req);
        Employee e = emp(emps, u);
        JsonObject d = new JsonObject();
        d.addProperty("education", need(req, "education", "学历"));
        d.addProperty("school", need(req, "school", "学校"));
        d.addProperty("majorCode", need(req, "major_code", "专业"));
        d.addProperty("major", need(req, "major", "专业"));
        long start = millis(need(req, "start_time", "入学时间"));
        long end = millis(need(req, "end_time", "毕业时间"));
        if (start >= end) {
            throw new ApiException(VALIDATION_FAIL, "入学时间须早于毕业时间");
        }
        d.addProperty("startTime", String.valueOf(start));
        d.addProperty("endTime", String.valueOf(end));
        synchronized (e) {
            String id = req.text("education_id");
            if (id != null && (e.education == null || !id.equals(Seed.str(e.education, "educationId")))) {
                throw new ApiException(Codes.PARAMS_ERROR, "学历记录不存在");
            }
            String cert = file(store, req, "education_cert_file");
            if (cert == null && e.education == null) {
                throw new ApiException(REQUIRED, "请上传学历证书照片");
            }
            d.addProperty("educationId", e.education == null ? store.newId() : Seed.str(e.education, "educationId"));
            d.addProperty("educationCertUrl", cert != null ? cert : Seed.str(e.education, "educationCertUrl"));
            e.education = d;
            u.educationProvided = "1";
            JsonObject r = new JsonObject();
            r.addProperty("educationId", Seed.str(d, "educationId"));
            return Reply.ok(r);
        }
    }

    /** POST {career_id? (none: new), corp_name, position, checkin_time, leave_time}. */
    static Reply careerEdit(Store store, Request req, Map<String, Employee> emps) {
        User u = store.requireUser(req);
        Employee e = emp(emps, u);
        JsonObject c = new JsonObject();
        c.addProperty("corpName", need(req, "corp_name", "公司名称"));
        c.addProperty("position", need(req, "position", "职位"));
        long in = millis(need(req, "checkin_time", "入职时间"));
        long out = millis(need(req, "leave_time", "离职时间"));
        if (in >= out) {
            throw new ApiException(VALIDATION_FAIL, "入职时间须早于离职时间");
        }
        c.addProperty("checkinTime", String.valueOf(in));
        c.addProperty("leaveTime", String.valueOf(out));
        synchronized (e) {
            String id = req.text("career_id");
            if (id == null) {
                c.addProperty("careerId", store.newId());
                e.careers.add(c);
            } else {
                c.addProperty("careerId", id);
                e.careers.set(e.careers.indexOf(career(e, id)), c);
            }
            u.careerProvided = careerProvided(e);
        }
        return Reply.ok(null);
    }

    static JsonObject career(Employee e, String id) {
        for (JsonObject c : e.careers) {
            if (Seed.str(c, "careerId").equals(id)) {
                return c;
            }
        }
        throw new ApiException(Codes.PARAMS_ERROR, "工作经历不存在");
    }

    static String careerProvided(Employee e) {
        return e.leaveCert != null && !e.careers.isEmpty() ? "1" : "0";
    }

    static long millis(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException ex) {
            throw new ApiException(Codes.PARAMS_ERROR, "时间格式不正确");
        }
    }

    /** POST {province, city, county (region codes), address, marriage 1/2/3, urgent_contact, urgent_contact_phone}. */
    static Reply extraInfoEdit(Store store, Seed seed, Request req, Map<String, Employee> emps) {
        User u = store.requireUser(req);
        JsonObject regions = seed.object("regions");
        JsonObject x = new JsonObject();
        String[] parts = {"province", "city", "county"};
        for (int i = 0; i < 3; i++) {
            String code = req.text(parts[i]);
            String name = code == null ? null : Seed.str(regions, code);
            // a city lies in its province and a county in its city (the codes share their prefix)
            if (name == null || i > 0 && !code.startsWith(Seed.str(x, parts[i - 1] + "Code").substring(0, 2 * i))) {
                throw new ApiException(REQUIRED, "请选择居住地");
            }
            x.addProperty(parts[i] + "Code", code);
            x.addProperty(parts[i], name);
        }
        x.addProperty("address", need(req, "address", "详细地址"));
        String marriage = req.text("marriage");
        if (marriage == null || !marriage.matches("[123]")) {
            throw new ApiException(REQUIRED, "请选择婚姻状况");
        }
        x.addProperty("marriage", marriage);
        x.addProperty("urgentContact", need(req, "urgent_contact", "紧急联系人"));
        String phone = need(req, "urgent_contact_phone", "紧急联系人电话");
        if (!MOBILE.matcher(phone).matches()) {
            throw new ApiException(Codes.VALID_PHONENO_WRONG, "紧急联系人电话不正确");
        }
        x.addProperty("urgentContactPhone", phone);
        Employee e = emp(emps, u);
        synchronized (e) {
            e.extra = x;
            u.personalInfoProvided = "1";
        }
        return Reply.ok(null);
    }
}
