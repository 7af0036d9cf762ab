/*
 * Checks whether a camera can be used by opening the default camera and releasing it at once; a
 * RuntimeException or a null result means unsupported.
 */
package com.dorrofen.arya.util;

import android.hardware.Camera;

public class SystemUtil {
	
	public static boolean hardwareSupportCheck() {
		Camera c = null;
		boolean support = true;
		try {
			c = Camera.open();
		} catch (RuntimeException e) {
			support = false;
		}
		if (c == null) {
			support = false;
		} else if (support)
			c.release();
		return support;
	}
	
}
