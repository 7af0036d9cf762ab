// Stands in for the app's backend (which can't be had): accounts. Sign-in checks phone and
// password; sign-up and forget_pwd need the SMS code the server sent (printed to stdout) for that
// phone; the profile endpoints change the session's own user.
// Callers: ui/activity/user/api/UserApi (JSON bodies) and MyActivity's older paths without "api/".
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountHandlers {
    private AccountHandlers() {
    }

    /** Register tokens: md5(phone + salt), util/Utils (UserApi) and root Utils (MyActivity). */
    static final String[] TOKEN_SALTS = {"YOUR_REGISTER_TOKEN_SALT", "bumu2015"};
    /** ErrorCode.CODE_NO_PERMISSION. */
    private static final String NO_PERMISSION = "2003";
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    static void register(StubServer s) {
        final Store store = s.store();
        for (String p : new String[]{"api/signin", "signin"}) {
            s.post(StubServer.ARYA + p, req -> signIn(store, req));
        }
        for (String p : new String[]{"api/sms_captcha", "sms_captcha"}) {
            s.post(StubServer.ARYA + p, req -> smsCaptcha(store, req));
        }
        for (String p : new String[]{"api/signup", "signup"}) {
            s.post(StubServer.ARYA + p, req -> signUp(store, req));
        }
        s.post(StubServer.ARYA + "api/forget_pwd", req -> forgetPwd(store, req));
        s.post(StubServer.ARYA + "api/user/info/update", req -> infoUpdate(store, req));
        s.post(StubServer.ARYA + "api/user/info/upload_avatar", req -> uploadAvatar(store, req));
    }

    /** POST {phone_num, login_pwd, device} → the session and the user's state. */
    static Reply signIn(Store store, Request req) {
        String phone = req.text("phone_num");
        String pwd = req.param("login_pwd");
        if (phone == null || pwd == null || pwd.isEmpty()) {
            throw new ApiException(Codes.PARAMS_ERROR, "请输入手机号和密码");
        }
        User u = store.userByPhone(phone);
        if (u == null) {
            throw new ApiException(Codes.NO_REG, "该手机号尚未注册");
        }
        if (!u.password.equals(pwd)) {
            throw new ApiException(Codes.SIGNIN_FAIL, "密码错误，请重新输入");
        }
        return Reply.ok(signInResult(u, store.openSession(u)));
    }

    /** The fields SignInResponse.SignInBean reads (all strings). */
    static Map<String, String> signInResult(User u, String sessionId) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("session_id", sessionId);
        r.put("user_id", u.userId);
        r.put("nick_name", u.nickName);
        r.put("points", u.points);
        r.put("avatar_url", u.avatarUrl);
        r.put("accept_offer", u.acceptOffer);
        r.put("checkin_complete", u.checkinComplete);
        r.put("corp_checkin_code", u.corpCheckinCode == null ? "" : u.corpCheckinCode);
        return r;
    }

    /** POST {phone_num, token, device} → a fresh code "sent" to the phone; result {expire_time}. */
    static Reply smsCaptcha(Store store, Request req) {
        String phone = req.text("phone_num");
        if (phone == null) {
            throw new ApiException(Codes.SMS_LACK_SEND_TO, "请输入手机号");
        }
        if (!MOBILE.matcher(phone).matches()) {
            throw new ApiException(Codes.VALID_PHONENO_WRONG, "手机号格式错误");
        }
        String token = req.text("token");
        boolean tokenOk = false;
        for (String salt : TOKEN_SALTS) {
            tokenOk |= StubServer.md5(phone + salt).equalsIgnoreCase(token == null ? "" : token);
        }
        if (!tokenOk) {
            throw new ApiException(Codes.SMS_ENCRYPT_WRONG, "验证请求无效");
        }
        store.issueSmsCode(phone);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("expire_time", String.valueOf(Store.SMS_TTL_SECONDS));
        return Reply.ok(r);
    }

    /**
     * POST {phone_num, login_pwd, sms_captcha_code, device} → a new account, signed in;
     * result {session_id, user_id, nick_name}.
     */
    static Reply signUp(Store store, Request req) {
        String phone = req.text("phone_num");
        String pwd = req.param("login_pwd");
        String code = req.text("sms_captcha_code");
        if (phone == null || !MOBILE.matcher(phone).matches()) {
            throw new ApiException(Codes.VALID_PHONENO_WRONG, "手机号格式错误");
        }
        if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
            throw new ApiException(Codes.VALID_LOGIN_PWD_LENGTH, "密码长度应为6-16位");
        }
        if (store.userByPhone(phone) != null) {
            throw new ApiException(Codes.REG_USER_EXISTS, "该手机号已注册，请直接登录");
        }
        store.useSmsCode(phone, code);
        User u;
        synchronized (store) {
            if (store.userByPhone(phone) != null) {
                throw new ApiException(Codes.REG_USER_EXISTS, "该手机号已注册，请直接登录");
            }
            u = store.createUser(phone, pwd);
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("session_id", store.openSession(u));
        r.put("user_id", u.userId);
        r.put("nick_name", u.nickName);
        return Reply.ok(r);
    }

    private static void checkPwd(String pwd) {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
            throw new ApiException(Codes.VALID_LOGIN_PWD_LENGTH, "密码长度应为6-16位");
        }
    }

    /**
     * POST {phone_no, password, code, device}. Without session_id (forgotten password): sets the
     * password and signs in, result as signin. With it (change password): only the session's own
     * phone, result null.
     */
    static Reply forgetPwd(Store store, Request req) {
        String phone = req.text("phone_no");
        User me = req.sessionId() == null ? null : store.requireUser(req);
        User u = store.userByPhone(phone);
        if (u == null) {
            throw new ApiException(Codes.NO_REG, "该手机号尚未注册");
        }
        if (me != null && me != u) {
            throw new ApiException(NO_PERMISSION, "只能修改本人的密码");
        }
        String pwd = req.param("password");
        checkPwd(pwd);
        store.useSmsCode(phone, req.text("code"));
        u.password = pwd;
        return Reply.ok(me != null ? null : signInResult(u, store.openSession(u)));
    }

    /** POST {user_id, nick_name?} with session_id: the session's own user; result {}. */
    static Reply infoUpdate(Store store, Request req) {
        User u = store.requireUser(req);
        if (!u.userId.equals(req.text("user_id"))) {
            throw new ApiException(NO_PERMISSION, "只能修改本人的信息");
        }
        String nick = req.text("nick_name");
        if (nick != null && nick.length() > 10) {
            throw new ApiException(Codes.PARAMS_ERROR, "昵称不能超过10个字");
        }
        if (nick != null) {
            u.nickName = nick;
        }
        return Reply.ok(new LinkedHashMap<String, String>());
    }

    /** Multipart, one picture part "files", with session_id → stored; result {avatar_url}. */
    static Reply uploadAvatar(Store store, Request req) {
        User u = store.requireUser(req);
        List<Request.Upload> files = req.files("files");
        if (files.size() != 1 || files.get(0).data.length == 0) {
            throw new ApiException(Codes.PARAMS_ERROR, "请上传一张头像图片");
        }
        u.avatarUrl = req.server() + store.saveFile(files.get(0));
        Map<String, String> r = new LinkedHashMap<>();
        r.put("avatar_url", u.avatarUrl);
        return Reply.ok(r);
    }
}
