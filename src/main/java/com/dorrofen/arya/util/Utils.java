/*
 * Hashing helpers: a registration token is the MD5 of the phone number followed by a fixed salt,
 * written out as hex.
 */
package com.dorrofen.arya.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class Utils {
	final static String registerTokenSalt = "YOUR_REGISTER_TOKEN_SALT";
	
	
	/**
	 * 根据手机号码生成注册令牌*
	 */
	public static String encryptRegistToken(String phoneNo) {
		return Utils.md5(phoneNo + "YOUR_REGISTER_TOKEN_SALT");
	}
	
	public static String md5(final String src) {

		byte[] bytes = DigestUtils.md5(src.getBytes());

		// encodeHex produces lowercase hex, 32 characters for the 16-byte digest. getBytes uses
		// the platform default charset, and a null src throws.
		return new String(Hex.encodeHex(bytes));
	}

	public static String currentTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}
}
