/*
 * Holds the client API and platform error codes as String constants grouped by number range, plus
 * a static code-to-message table. Messages exist only after putErrorCodeAndMessage registers them,
 * and getErrorMessage reads that table. validate walks the String constants by reflection and
 * throws on the first value seen twice, so two names can never share one code unnoticed. It does
 * not look at the message table.
 */
package com.dorrofen.arya.exception;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 错误
 */
public class ErrorCode {

    //客户端API错误码
    public static final String CODE_OK = "1000";// 成功

    /**
     * Codes are strings, so comparing them needs equals rather than ==. 2000 to 2006 cover general
     * API failures alongside the success code 1000.
     */
    public static final String CODE_SYS_ERR = "2000";// 失败
    public static final String CODE_VALIDATION_FAIL = "2001";//验证错误
    public static final String CODE_PARAMS_ERROR = "2002";//参数错误
    public static final String CODE_NO_PERMISSION = "2003";// 用户不允许操作

    public static final String CODE_SESSION_TIMEOUT = "2004";// 会话超时
    public static final String CODE_ILLEGAL_API_ACESS = "2005";// 非法API访问
    public static final String CODE_APP_VERSION_EXPIRED = "2006";// 当前APP应用版本过期

    // 客户端用户信息相关
    public static final String CODE_NO_REG = "2100";// 未注册
    public static final String CODE_NO_SIGNIN = "2101";// 未登录
    public static final String CODE_SIGNIN_FAIL = "2102";// 登录失败
    public static final String CODE_SMS_CODE_NO_REPEAT = "2103";// 验证码不能重复使用
    public static final String CODE_SMS_CODE_SEND_FAIL = "2104";// 验证码发送失败
    public static final String CODE_SMS_CODE_TOOMANY = "2105";// 短信发送过于频繁
    /**
     * Numbering jumps from 2105 to 2107 here; validate only checks uniqueness, not gaps.
     */
    public static final String CODE_SMS_CODE_WRONG = "2107";// 验证码错误
    public static final String CODE_REG_USER_EXISTS = "2108";// 注册账户已存在
    public static final String CODE_PWD_ERR = "2109";// 密码非法
    public static final String CODE_REG_FAIL = "2110";// 注册失败
    public static final String CODE_REG_CHANGE_FAILD = "2111";// 注册变更失败
    public static final String CODE_SMS_CODE_AGAIN_LIMIT = "2112";// 一分钟内不能再申请验证码
    public static final String CODE_SMS_CODE_LACK_DEVICEID = "2113";// 申请缺少devicId,请重新开启申请窗口
    public static final String CODE_SMS_CODE_LACK_SEND_TO = "2114";// 申请缺少手机号,sendTo,请重新开启申请窗口
    public static final String CODE_SMS_CODE_ENCRYPT_WRONG = "2115";// 加密token不一致

    // 客户端错误
    public static final String CODE_VALID_REQUIRED = "3100";//必填项

    /**
     * The 31xx validation codes are declared before the 30xx platform codes below, so declaration
     * order does not follow numeric order.
     */
    public static final String CODE_VALID_LOGIN_NAME_FORMAT = "3101";//登录名称格式错误
    public static final String CODE_VALID_LOGIN_NAME_LENGTH = "3102";//登录名称长度错误
    public static final String CODE_VALID_LOGIN_PWD_FORMAT = "3103";//登录密码格式错误
    public static final String CODE_VALID_LOGIN_PWD_LENGTH = "3104";//登录密码长度错误
    public static final String CODE_VALID_IDCARDNO_WRONG = "3105";//身份证号错误

    public static final String CODE_VALID_PHONENO_WRONG = "3106";//手机号错误

    //平台错误代码
    public static final String CODE_SYS_USER_CREATE_FAIL = "3001";//创建用户失败

    public static final String CODE_SYS_USER_NOT_EXIST = "3002";//用户不存在

    public static final String CODE_SYS_USER_DELETE_FAIL = "3003";//删除用户失败

    public static final String CODE_SYS_USER_UPDATE_FAIL = "3004";//编辑用户失败

    public static final String CODE_SYS_USER_EXIST = "3005";//用户已存在

    //权限错误
    public static final String CODE_SYS_ROLE_CREATE_FAIL = "3011";//创建角色失败

    /**
     * Role codes 3011 to 3016 follow the same create, not-exist, delete, update, exist order as
     * the user codes 3001 to 3005, plus 3016.
     */
    public static final String CODE_SYS_ROLE_NOT_EXIST = "3012";//角色不存在

    public static final String CODE_SYS_ROLE_DELETE_FAIL = "3013";//删除角色失败

    public static final String CODE_SYS_ROLE_UPDATE_FAIL = "3014";//编辑角色失败

    public static final String CODE_SYS_ROLE_EXIST = "3015";//角色已存在

    public static final String CODE_SYS_ROLE_ALREADY_HAS_USER = "3016";//该用户已拥有该角色

    //社保险种错误
    public static final String CODE_INSURANCE_DISTRICT_NO_OPEN = "3200";//城市没有开通社保服务

    public static final String CODE_INSURANCE_PERSON_EXIST = "3201";//该身份证已存在

    public static final String CODE_INSURANCE_PERSON_CREATE_FAILED = "3202";//该被保险人创建失败

    public static final String CODE_INSURANCE_PERSON_DELETE_FAILED = "3203";//该被保险人删除失败

    public static final String CODE_INSURANCE_PERSON_DELETE_FAILE_HAS_ORDERS = "3204";//该被保险人有订单不能删除

    public static final String CODE_INSURANCE_PERSON_ID_EMPTY = "3205";//被保险人ID为空

    public static final String CODE_INSURANCE_PERSON_NOT_FOUND = "3206";//未找到被保险人

    public static final String CODE_INSURANCE_TYPE_NOT_FOUND = "3207";//未找到险种类型

    public static final String CODE_INSURANCE_DISTRICT_CANT_DELETE_HAVE_TYPE = "3208";//该险种有险种类型，不能删除

    public static final String CODE_INSURANCE_DISTRICT_CANT_DELETE_HAVE_CHILDREN = "3209";//该险种有子险种，不能删除

    public static final String CODE_INSURANCE_DISTRICT_DELETE_FAILD = "3210";//险种删除失败

    public static final String CODE_INSURANCE_IMPORT_FAILD = "3211";//导入社保数据失败

    public static final String CODE_INSURANCE_IMPORT_UPLOAD_FILE_READ_FAILD = "3212";//导入社保时从文件上传中读取数据失败

    public static final String CODE_INSURANCE_IMPORT_SAVED_FILE_READ_FAILD = "3213";//导入社保时从已保存的文件中读取数据失败

    public static final String CODE_INSURANCE_IMPORT_FILE_SAVE_FAILD = "3214";//导入社保时保存文件失败

    public static final String CODE_INSURANCE_IMPORT_IDCARD_IMAGE_EMPTY = "3215";//导入社保时发现有身份证图片为空

    public static final String CODE_INSURANCE_IMPORT_IDCARD_IMAGE_SAVE_FAILD = "3216";//导入社保时图片保存失败

    public static final String CODE_INSURANCE_IMPORT_IDCARD_IMAGE_NO_FRONT = "3217";//导入社保时未发现有身份证正面

    public static final String CODE_INSURANCE_IMPORT_IDCARD_IMAGE_NO_BACK = "3218";//导入社保时未发现有身份证反面

    /**
     * 3235 falls between the order codes 3234 and 3236 declared further down. A new insurance code
     * therefore has to be checked against both groups, and validate would reject a clash.
     */
    public static final String CODE_INSURANCE_HOUSE_FUND_MUST = "3235";//公积金必填

    //社保订单
    public static final String CODE_INSURANCE_CREATE_ORDER_FAILED = "3238";//创建订单失败

    public static final String CODE_INSURANCE_FIND_ORDERS_FAILED = "3239";//查询订单列表失败

    public static final String CODE_INSURANCE_FIND_ORDER_DETAIL_FAILED = "3240";//查询订单详情失败

    /**
     * The order codes here are out of numeric order: 3238 to 3240, then 3234, 3236, 3237, 3241,
     * 3242, 3244, 3243.
     */
    public static final String CODE_INSURANCE_ORDER_MONEY_WRONG = "3234";//合计金额有误

    public static final String CODE_INSURANCE_START_TIME_NOT_RIGHT = "3236";//开始月必须大于当前月

    public static final String CODE_INSURANCE_SOIN_HOUSEFUND_BASE_MUST_ACCORDANT = "3237";//社保公积金缴纳基数必须一致

    public static final String CODE_INSURANCE_FIND_TYPES_FAILED = "3241";  //查询险种类型失败

    public static final String CODE_INSURANCE_FIND_PERSON_LIST_FAILED = "3242"; //查询被保险人列表失败
    public static final String CODE_INSURANCE_SOIN_OR_HOUSEFUND_BASE_WRONG = "3244"; //缴纳基数错误
    public static final String CODE_SOIN_ORDER_TOTAL_MONEY_CHECK_SOIN_TOTAL_MONEY_NOT_EQUAL = "3243";//订单总金额检查，社保总金额不相等
    public static final String CODE_SOIN_SPLIT_DETAIL_FAILED = "3245";//拆分订单子类失败
    public static final String CODE_SOIN_ORDER_HAS_INTERSECTION = "3246";//拆分订单子类失败--有重合的险种
    //社保订单明细
    public static final String CODE_SOIN_ORDER_NOT_FOUND = "3230"; //未查询到该订单

    /**
     * 3231 and 3232 carry the same comment text; only the names LEAST and MOST tell them apart.
     */
    public static final String CODE_SOIN_ORDER_LEAST_MONTH = "3231";//订单月数错误

    public static final String CODE_SOIN_ORDER_MOST_MONTH = "3232";//订单月数错误

    //薪酬错误
    public static final String CODE_SALARY_QUERY_ERROR = "3301"; //薪酬查询异常

    public static final String CODE_SALARY_IMPORT_FILE_SAVE_FAILD = "3302";//文件保存失败

    public static final String CODE_SALARY_IMPORT_SAVE_DB_FAILD = "3303";//导入数据到数据库失败

    public static final String CODE_SALARY_IMPORT_DONT_HAVE_DATA = "3304";//导入没有数据

    public static final String CODE_SALARY_IMPORT_READ_SAVED_FILE_FAILD = "3305";//导入时读取已保存Excel文件失败

    public static final String CODE_SALARY_IMPORT_READ_UPLOAD_FILE_FAILD = "3306";//导入时读取上传Excel文件失败

    public static final String CODE_SALARY_IMPORT_FAILD = "3307";//导入失败

    // 错误代码map
    private static HashMap<String, String> errorCodeMap = new HashMap<String, String>();

    /**
     * 添加错误代码和对应的消息
     *
     * @param errorCode 错误代码
     * @param message   错误消息
     */
    public static void putErrorCodeAndMessage(String errorCode, String message) {
        // A later call with the same code replaces the earlier message. The table starts empty, so
        // lookups return null until codes are registered here.
        errorCodeMap.put(errorCode, message);
    }

    /**
     * 获得错误消息
     *
     * @param errorCode 错误代码
     * @return 返回错误消息
     */
    public static String getErrorMessage(String errorCode) {
        String errorMessage;
        try {
            // An unregistered code yields null from the HashMap, not the code itself. For example,
            // after putErrorCodeAndMessage("2004", msg), getErrorMessage("2004") returns msg and
            // getErrorMessage("9999") returns null.
            errorMessage = errorCodeMap.get(errorCode);
        } catch (Exception e) {
            // The code is returned as its own message only when the lookup throws.
            errorMessage = errorCode;
        }
        return errorMessage;
    }

    /**
     * 校验错误代码是否有重复
     */
    public static void validate() {
        // This local map shadows the static message table, so validation neither reads nor changes
        // registered messages. The stored values are Field objects; only the keys matter.
        Map<String, Object> errorCodeMap = new HashMap<String, Object>();
        Field[] fields = ErrorCode.class.getDeclaredFields();
        try {
            for (Field f : fields) {
                // Keeps static fields whose type can hold a String, which selects the code
                // constants and skips the HashMap field.
                if (Modifier.isStatic(f.getModifiers()) && f.getType().isAssignableFrom(String.class)) {
                    // The first field whose value is already a key aborts with RuntimeException.
                    // For example, if two constants both held "3001", the one reflected second is
                    // named. Reflection order is not guaranteed to match declaration order.
                    if (errorCodeMap.containsKey(f.get(null))) {
                        throw new RuntimeException("存在重复的错误代码: " + f.get(null));
                    } else {
                        errorCodeMap.put(String.valueOf(f.get(null)), f);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Because the try surrounds the whole loop, an access failure ends it; the exception
            // is only printed, not rethrown.
            e.printStackTrace();
        }
    }

}
