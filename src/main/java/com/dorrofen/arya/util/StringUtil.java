/*
 * Static helpers for validating and formatting strings: blank checks, digit and ID patterns,
 * masking, currency and number formatting, order-status labels and colors, SMS code extraction,
 * array joining, and fixed option lists for OneWheelBean pickers. The methods are independent of
 * one another, apart from several that build on isEmpty and string2BigDecimal. Most parsing
 * helpers swallow exceptions and fall back to 0, null or "" rather than throwing.
 */
package com.dorrofen.arya.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dorrofen.arya.R;
import com.dorrofen.arya.widget.dlg.bean.OneWheelBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private StringUtil() {
    }

    /**
     * 判断字符串是否为空串
     * 
     * @param input
     * @return
     */
    public static boolean isEmpty(CharSequence input) {
        if (isObjectNull(input)) {
            return true;
        }
        // Whitespace-only input counts as empty, e.g. "  " returns true.
        return input.toString().trim().length() == 0 ? true : false;
    }

    public static boolean isNum(String str) {
        // The pattern allows zero digits, so "" returns true; null input throws from matcher.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public static boolean isBeginWithHttp(String str) {
        // The prefix check is case-sensitive, so "https" strings pass and "HTTP" strings do not.
        Pattern pattern = Pattern.compile("(^http)(.*)");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 是否为空
     * 
     * @param object
     * @return
     */
    public static boolean isObjectNull(Object object) {
        return null == object;
    }

    /**
     * 身份证号码格式化 大于7位就格式化，小于七位不格式化，按正常显示
     * 
     * @param str
     * @return
     */
    public static String personIdFormat(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        if(str == null){
        	return "";	
        }
        // Keeps the first three and last three characters and stars everything between, e.g. the
        // 8-character "abcdefgh" becomes "abc**fgh". Strings of up to 7 characters are returned
        // unchanged.
        if (str.length() > 7) {
            stringBuffer.append(str.substring(0, 3));
            int len = str.length();
            for (int i = 3; i < len - 3; i++) {
                stringBuffer.append("*");
            }
            stringBuffer.append(str.substring(str.length() - 3, str.length()));
        } else {
            stringBuffer.append(str);
        }
        return stringBuffer.toString();
    }
    
    
    /**
     * 检验手机号是否正确 
     *  @param mobiles
     */
     public static boolean isMobileNumber(String mobiles) {       
    	 // Non-digits are stripped first, so "1 2345 678 901" becomes "12345678901", which has 11
    	 // digits and starts with 1, and therefore passes.
    	 String mobile = formatNumberStr(mobiles);
    	 String phoneNumber =  "" + mobile;
    	 boolean phoneLegal = false;
    	 if (phoneNumber.length() == 11 && mobile.startsWith("1")) {// 手机
    		 phoneLegal = true;
    	 }
    	 
    	 return phoneLegal;
     }
     
     public static String formatNumberStr(String numberStr) {
         if (numberStr == null) {
             return "";
         }
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < numberStr.length(); i++) {
             char chr = numberStr.charAt(i);
             int intChr = chr;
             
             // 48 to 57 are the char codes of '0' to '9', so only ASCII digits are kept.
             if (intChr >= 48 && intChr <= 57) {

                 sb.append(chr);
             }
         }
         return sb.toString();
     }
     
     public static String moneyfloat2Str(float money){
    	 // Exactly zero shows "--"; any other value uses float's toString, e.g. 12.5f gives
    	 // "￥12.5".
    	 if(money !=0){
    		 return "￥" +money;
    	 }else{
    		 return "--";
    	 }
     }
     
     public static String moneyStr2Str(String money){
    	 // Blank strings also give "--".
    	 if(!isEmpty(money)){
    		 return "￥"+money;
    	 }else{
    		 return "--";
    	 }
     }
     
     public static String monthFormat(int month){
    	 // Pads single-digit months, e.g. 3 becomes "03" and 11 stays "11".
    	 if(month <10)
    		return "0"+month;
    	 else
    		return ""+month;
     }
     
    /*验证身份证格式*/
	public static boolean isCodeId(String code) {
		// Accepts 15 digits, 18 digits, or 17 digits followed by a digit or X/x.
		String reg  = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
		return !isEmpty(code)&&code.matches(reg)?true:false;
	}
	public static long string2long(String s) {
		long ret = 0;
		try {
			// Null, blank, non-numeric or out-of-range input all yield 0, so a real 0 cannot be
			// told apart from a failed parse.
			ret = Long.parseLong(s);
		} catch (Exception e) {

		}
		return ret;
	}
	
	public static BigDecimal string2BigDecimal(String s){
		BigDecimal ret = null;
		try {
			// Unparseable or null input falls back to zero instead of null; string2BigDecimalNull
			// below keeps the null.
			ret = new BigDecimal(s);
		} catch (Exception e) {
			
		}
		if(ret == null){
			ret = new BigDecimal("0");
		}
		return ret;
	}
	
	public static BigDecimal string2BigDecimalNull(String s){
		BigDecimal ret = null;
		try {
			ret = new BigDecimal(s);
		} catch (Exception e) {

		}
		return ret;
	}
	
	public static String getScaleFloatString(int scale,BigDecimal money){   //去掉精度
		if(money == null){
			money = new BigDecimal("0");
		}
		// ROUND_UP rounds away from zero, e.g. 1.231 at scale 2 becomes 1.24 and -1.231 becomes
		// -1.24; null is treated as 0, giving "0.00".
		money = money.setScale(scale, BigDecimal.ROUND_UP);
		return money.toString();
	}
	
	public static BigDecimal getBigDecimal2Scale(int scale,BigDecimal money){   //去掉精度
		if(money == null){
			money = new BigDecimal("0");
		}
		money = money.setScale(scale, BigDecimal.ROUND_UP);
		return money;
	}
	
	/**
	 * 金额的精度，如果是整数则显示整数，是浮点数则显示浮点数
	 */
	public static String getString2IntOrDouble(String moneyString){
		String showString = "";

		try {
			// string2BigDecimal never returns null, so invalid input is shown as "0".
			BigDecimal money = string2BigDecimal(moneyString);
			if (money == null) {
				money = new BigDecimal("0");
			}
			
			showString = money.toString();
			// 取小数点后面的数字
			String[] bigArray = showString.split("\\.");
			if (bigArray == null || bigArray.length == 0) {
				showString = "";
			} else if (bigArray.length == 1) {
				showString = bigArray[0];
			} else if (bigArray.length == 2) {
				BigDecimal zero = new BigDecimal("0");
				String xiaoshuStr = bigArray[1];

				BigDecimal xiaoshuBig = new BigDecimal(xiaoshuStr);
				if (xiaoshuBig.compareTo(zero) <= 0) {
					showString = bigArray[0];
				}
			} else {
				showString = "";
			}
			
		}catch(Exception e){
			showString = "";
		}
		
		return showString;

	}
    
    public static int string2int(String s){
		int ret = 0;
		try {
			ret = Integer.parseInt(s);
		} catch (Exception e) {
			
		}
		return ret;
	}
    
    /**
     * 去掉所有的特殊字符
     * @param userEmail
     * @return
     */
    public static String stringRemoveNum(String userEmail) {
    	if(isEmpty(userEmail)){
    		return "";
    	}
		String result = "";
		// Everything except ASCII letters and digits is removed, e.g. "a.b@c1" becomes "abc1";
		// blank input returns "".
		result = userEmail.replaceAll("[^0-9a-zA-Z]", "");

		return result;
	}
    
    public static int orderStatusColor(String order_status){
    	// Unknown or null status codes keep this default color, which is the same one used for "1"
    	// and "256".
    	int colorInt = R.color.common_text_color_12;
    	if("1".equals(order_status)){
    		colorInt = R.color.common_text_color_12;
    	}else if("2".equals(order_status) || "4".equals(order_status) || "16".equals(order_status) || "32".equals(order_status) ){
    		colorInt =  R.color.common_text_color_15;
    	}else if("8".equals(order_status)){
    		colorInt = R.color.common_text_color_15;
    	}else if("128".equals(order_status)){
    		colorInt = R.color.common_text_color_10;
    	}else if("256".equals(order_status)){
    		colorInt = R.color.common_text_color_12;
    	}else if("64".equals(order_status)){
    		colorInt = R.color.common_text_color_15;
    	}
    	
    	return colorInt;
    }
    
    /**
     * 订单状态对应的显示文字
     * @param order_status
     * @return
     */
    public static String orderStatusStr(String order_status) {
    	// Unknown or null codes return an empty label; the codes match those in orderStatusColor.
    	String colorInt = "";
    	if("1".equals(order_status)){
    		colorInt = "待支付";
    	}else if("2".equals(order_status) || "4".equals(order_status) || "16".equals(order_status) || "32".equals(order_status) ){
    		colorInt =  "已支付";
    	}else if("8".equals(order_status)){
    		colorInt = "已退款";
    	}else if("128".equals(order_status)){
    		colorInt = "已取消";
    	}else if("256".equals(order_status)){
    		colorInt = "退款中";
    	}else if("64".equals(order_status)){
    		colorInt = "已完成";
    	}
        return colorInt;
    }
    
    public static SpannableStringBuilder getSpannableStringBuilder(Context context,String content,int colorId,int fromIndex,int endIndex){
    	
    	// Returns null for blank content. fromIndex and endIndex must lie within content or
    	// setSpan throws; the span is exclusive at both ends, so text inserted at its edges is not
    	// colored.
    	SpannableStringBuilder spannableBuilder = null;
		// 通过Span来设置字体颜色等
    	if(!StringUtil.isEmpty(content)){
    		
    		
    		spannableBuilder = new SpannableStringBuilder(
    				content);
    		
    		ForegroundColorSpan blackSpan = new ForegroundColorSpan(
    				context.getResources().getColor(colorId));
    		spannableBuilder.setSpan(blackSpan, fromIndex,
    				endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	return spannableBuilder;
    }
    
    /**
     * 从短信内容中提取验证码
     */
    public static String getCodeBySmsObserver(String smsBody) {
    	String REGEX_VERIFY = "\\d{6}";
		String codeFormat = "尊敬的用户：您本次的验证码为：";
		String verificationCode = "";
		// A code is extracted only when the body contains the fixed greeting prefix. The first run
		// of six digits anywhere in the body is taken, and for a longer number that means its
		// first six digits. In every other case "" is returned.
		if (!isEmpty(smsBody)) {
			
			if(smsBody.contains(codeFormat)){
				Pattern p = Pattern.compile(REGEX_VERIFY);
				Matcher m = p.matcher(smsBody);
				if (m.find()){
					verificationCode = m.group();
				}
			}
		}

		return verificationCode;
	}
    
    public static void jsonObjectAddPram(JSONObject jsonObj,String name,Object object){
    	try {
			// putOpt does nothing when the name or value is null, and any JSONException, e.g. for
			// a NaN number, is ignored.
			jsonObj.putOpt(name, object);
		} catch (Exception e) {
			
		}
    }
    
    /**
     * 拼接数组
     * @param array
     * @param separator
     * @return
     */
    public static String join(Object[] array, String separator) {
    	// Joins the whole array through the ranged overload.
    	return array == null ? null : join(array, separator, 0, array.length);
	}
	
	public static String join(Object[] array, String separator, int startIndex, int endIndex) {
		if (array == null) {
	        return null;
	    }
	    // A null separator joins without gaps. Null elements add nothing but still get separators,
	    // e.g. {"a", null, "b"} with "," gives "a,,b". startIndex and endIndex must lie within the
	    // array; an empty or reversed range gives "".
	    if (separator == null) {
	        separator = "";
	    }
	
	    int noOfItems = endIndex - startIndex;
	    if (noOfItems <= 0) {
	        return "";
	    }
	
	    // The capacity assumes 16 characters per item, and the builder grows if that is not
	    // enough.
	    StringBuilder buf = new StringBuilder(noOfItems * 16);
	
	    for (int i = startIndex; i < endIndex; i++) {
	        if (i > startIndex) {
	            buf.append(separator);
	        }
	        if (array[i] != null) {
	            buf.append(array[i]);
	        }
	    }
	    return buf.toString();
	}
	
	/**
	 * 班别数据
	 * @return
	 */
	public static ArrayList<OneWheelBean> getWorkClassData(){
		// Five shift options with codes "1" to "5"; getWorkClassByCode maps the same codes back to
		// these names.
		ArrayList<OneWheelBean> classDatas= new ArrayList<OneWheelBean>();
		OneWheelBean one1 = new OneWheelBean();
		one1.name = "早班";
		one1.code = "1";
		
		OneWheelBean one2 = new OneWheelBean();
		one2.name = "中班";
		one2.code = "2";
		
		OneWheelBean one3 = new OneWheelBean();
		one3.name = "晚班";
		one3.code = "3";
		
		OneWheelBean one4 = new OneWheelBean();
		one4.name = "白班";
		one4.code = "4";
		
		OneWheelBean one5 = new OneWheelBean();
		one5.name = "夜班";
		one5.code = "5";
		
		classDatas.add(one1);
		classDatas.add(one2);
		classDatas.add(one3);
		classDatas.add(one4);
		classDatas.add(one5);
		return classDatas;
	}
	
	public static String getWorkClassByCode(String code){
		
		// Any other code, including null, returns the selection prompt text instead of a name.
		return "1".equals(code)?"早班":"2".equals(code)?"中班":"3".equals(code)?"晚班":"4".equals(code)?"白班":"5".equals(code)?"夜班":"选择班别";
	}
	
	/**
	 * 加班类型
	 * @return
	 */
	public static ArrayList<OneWheelBean> getWorkTypeData(){
		// name holds the label shown in the picker, and tag holds only the multiplier, which is
		// what getWorkTypeByCode returns for the same code.
		ArrayList<OneWheelBean> typeDatas= new ArrayList<OneWheelBean>();
		OneWheelBean one1 = new OneWheelBean();
		one1.name = "工作日    1.5倍";
		one1.code = "1";
		one1.tag = "1.5倍";
		
		OneWheelBean one2 = new OneWheelBean();
		one2.name = "休息日    2倍";
		one2.code = "2";
		one2.tag = "2倍";
		
		OneWheelBean one3 = new OneWheelBean();
		one3.name = "节假日    3倍";
		one3.code = "3";
		one3.tag = "3倍";
		
		typeDatas.add(one1);
		typeDatas.add(one2);
		typeDatas.add(one3);
		return typeDatas;
	}
	
	public static String getWorkTypeByCode(String code){
		
		// Any other code, including null, returns the selection prompt text.
		return "1".equals(code)?"1.5倍":"2".equals(code)?"2倍":"3".equals(code)?"3倍":"选择类型";
	}
	
	/**
	 * 0-23
	 * @return
	 */
	public static ArrayList<OneWheelBean> getHourData(){
		ArrayList<OneWheelBean> typeDatas= new ArrayList<OneWheelBean>();
		// Codes run from "0" to "23" without padding, and each name is the bare number followed by
		// the hour unit.
		for (int i = 0; i < 24; i++) {
			OneWheelBean one1 = new OneWheelBean();
			if(i<10){
				one1.name = ""+i+"小时";
			}else{
				one1.name = ""+i+"小时";
			}
			
			one1.code = ""+i;
			typeDatas.add(one1);
		}
		return typeDatas;
	}
	
	/**
	 * 0-59
	 * @return
	 */
	public static ArrayList<OneWheelBean> getMinuteData(){
		ArrayList<OneWheelBean> typeDatas= new ArrayList<OneWheelBean>();
		// Minutes follow the same scheme, with codes "0" to "59".
		for (int i = 0; i < 60; i++) {
			OneWheelBean one1 = new OneWheelBean();
			if(i<10){
				one1.name = ""+i+"分钟";
			}else{
				one1.name = ""+i+"分钟";
			}
			
			one1.code = ""+i;
			typeDatas.add(one1);
		}
		return typeDatas;
	}

}
