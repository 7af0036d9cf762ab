// Stands in for the app's backend (which can't be had): the answer codes, as the app's
// exception/ErrorCode.java lists them.
package stubserver;

public final class Codes {
    private Codes() {
    }

    public static final String OK = "1000";
    public static final String SYS_ERR = "2000";
    public static final String PARAMS_ERROR = "2002";
    public static final String SESSION_TIMEOUT = "2004";
    public static final String ILLEGAL_API = "2005";

    public static final String NO_REG = "2100";
    public static final String SIGNIN_FAIL = "2102";
    public static final String SMS_CODE_WRONG = "2107";
    public static final String REG_USER_EXISTS = "2108";
    public static final String SMS_LACK_SEND_TO = "2114";
    public static final String SMS_ENCRYPT_WRONG = "2115";

    public static final String VALID_LOGIN_PWD_LENGTH = "3104";
    public static final String VALID_PHONENO_WRONG = "3106";
}
