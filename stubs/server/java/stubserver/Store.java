// Stands in for the app's backend (which can't be had): the server's state, in memory: accounts,
// sessions, SMS codes and uploaded files. Thread-safe (requests run on a pool).
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    /** How long an SMS code stays valid, seconds. */
    public static final int SMS_TTL_SECONDS = 600;
    /** The text util/StringUtil.getCodeBySmsObserver looks for before the 6 digits. */
    public static final String SMS_PREFIX = "尊敬的用户：您本次的验证码为：";

    private static class SmsCode {
        final String code;
        final long expiresAt;

        SmsCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** A file someone uploaded, served back at /arya/files/{id}. */
    public static class StoredFile {
        public final String id;
        public final String contentType;
        public final byte[] data;

        StoredFile(String id, String contentType, byte[] data) {
            this.id = id;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();

    /** Starts with the demo accounts listed under "users" in the seed. */
    public Store(Seed seed) {
        for (JsonObject u : seed.list("users")) {
            User user = createUser(Seed.str(u, "phone"), Seed.str(u, "password"));
            if (Seed.str(u, "nick_name") != null) {
                user.nickName = Seed.str(u, "nick_name");
            }
            if (Seed.str(u, "points") != null) {
                user.points = Seed.str(u, "points");
            }
            user.corpCheckinCode = Seed.str(u, "corp_checkin_code");
            user.acceptOffer = orDefault(Seed.str(u, "accept_offer"), "0");
            user.checkinComplete = orDefault(Seed.str(u, "checkin_complete"), "0");
            user.checkinTime = parseDay(Seed.str(u, "checkin_date"));
            user.personalInfoProvided = orDefault(Seed.str(u, "personal_info_provided"), "0");
            user.educationProvided = orDefault(Seed.str(u, "education_provided"), "0");
            user.careerProvided = orDefault(Seed.str(u, "career_provided"), "0");
            user.idcardInfoProvided = orDefault(Seed.str(u, "idcard_info_provided"), "0");
        }
    }

    private static String orDefault(String v, String def) {
        return v == null ? def : v;
    }

    /** "yyyy-MM-dd" (China time) → epoch ms; 0 for none. */
    static long parseDay(String day) {
        if (day == null || day.isEmpty()) {
            return 0;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            return f.parse(day).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in seed: " + day, e);
        }
    }

    public synchronized String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ------------------------------------------------------------------ accounts and sessions

    public synchronized User userByPhone(String phone) {
        return phone == null ? null : usersByPhone.get(phone);
    }

    /** A new account; the caller has checked that the phone is free. */
    public synchronized User createUser(String phone, String password) {
        User u = new User(newId(), phone, password);
        usersById.put(u.userId, u);
        usersByPhone.put(phone, u);
        return u;
    }

    /** A new session for the user (earlier sessions stay valid, as on several devices). */
    public synchronized String openSession(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.userId);
        return sid;
    }

    /** The user of a session id, or null. */
    public synchronized User userBySession(String sessionId) {
        return sessionId == null ? null : usersById.get(sessions.get(sessionId));
    }

    /** The caller's user from the session_id header; refuses with 2004 when there is none. */
    public User requireUser(Request req) {
        User u = userBySession(req.sessionId());
        if (u == null) {
            throw new ApiException(Codes.SESSION_TIMEOUT, "登录已失效，请重新登录");
        }
        return u;
    }

    // ------------------------------------------------------------------ SMS codes

    /**
     * A fresh 6-digit code for the phone (replacing any earlier one). The "SMS" goes to stdout,
     * in the wording util/StringUtil.getCodeBySmsObserver reads.
     */
    public synchronized String issueSmsCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis() + SMS_TTL_SECONDS * 1000L));
        System.out.println("[stubserver] SMS to " + phone + ": " + SMS_PREFIX + code
                + "，" + (SMS_TTL_SECONDS / 60) + "分钟内有效，请勿泄露。");
        return code;
    }

    /** The code last sent to a phone and still unused, or null (for tests that read it back). */
    public synchronized String lastSmsCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    /**
     * Checks a code sent to the phone and uses it up. Refuses with 2107 when it is wrong or
     * expired (or none was sent).
     */
    public synchronized void useSmsCode(String phone, String code) {
        SmsCode c = phone == null ? null : smsCodes.get(phone);
        if (c == null || code == null || !c.code.equals(code.trim())) {
            throw new ApiException(Codes.SMS_CODE_WRONG, "验证码错误");
        }
        if (System.currentTimeMillis() > c.expiresAt) {
            smsCodes.remove(phone);
            throw new ApiException(Codes.SMS_CODE_WRONG, "验证码已过期，请重新获取");
        }
        smsCodes.remove(phone);
    }

    // ------------------------------------------------------------------ files

    /** Keeps an uploaded file; returns its path below the server, /arya/files/{id}. */
    public synchronized String saveFile(Request.Upload upload) {
        String id = newId() + extensionOf(upload.filename);
        String type = upload.contentType == null ? "application/octet-stream" : upload.contentType;
        files.put(id, new StoredFile(id, type, upload.data));
        return "/arya/files/" + id;
    }

    public synchronized StoredFile file(String id) {
        return files.get(id);
    }

    private static String extensionOf(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
    }
}
