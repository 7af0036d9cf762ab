/*
 * Gates info-level logging behind DEBUG_MODE; with it false as declared, calls never reach Log.i.
 */
package com.dorrofen.arya.util;

import android.util.Log;

public class LogUtil {
	public static final boolean DEBUG_MODE = false;
	
	public static void i(String tag, String content) {
		if(tag == null)
			return;
		
		if(content == null)
			content = "";
		
		if(DEBUG_MODE)
			Log.i(tag,content);
	}
	
}
