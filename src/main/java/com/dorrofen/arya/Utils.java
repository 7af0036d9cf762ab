/*
 * Static helpers: an MD5 hex digest, a salted token built on it from a phone number, a dash-free
 * random UUID, the current time in milliseconds as text, and null-tolerant number conversions.
 */
package com.dorrofen.arya;

import java.math.BigDecimal;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class Utils {
    final static String registTokenSalt = "bumu2015";

    public static String encryptRegistToken(String phoneNo) {
        // Appends the salt after the phone number, then returns the MD5 of the combined string.
        return md5(phoneNo + registTokenSalt);
    }

    public static String makeUUID() {
        String uuid = UUID.randomUUID().toString();
        // A random UUID's 36 characters minus its four dashes leave 32 hex characters.
        return StringUtils.replaceChars(uuid, "-", "");
    }

    public static String md5(String src) {
        byte[] bytes = DigestUtils.md5(src.getBytes());
        // Bytes come from the platform default charset; the 16-byte digest becomes 32 lowercase
        // hex characters.
        return new String(Hex.encodeHex(bytes));
    }

    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String changeBigDecimalToString(BigDecimal value) {
        return value == null ? null : value.toString();
    }

    public static int changeIntegerToInt(Integer cnt) {
        // Null counts as 0.
        return (cnt == null) ? 0 : cnt.intValue();
    }
}
