/*
 * Opens a SharePopWin anchored to the given view, at bottom centre with zero offset, and hands it
 * the share data in a Bundle keyed by ShareConstant.
 */
package com.dorrofen.arya.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dorrofen.arya.widget.popwin.SharePopWin;

public class ShareManager {
	/**
	 * Passes an empty Bundle, so no title, content or link reaches SharePopWin from here.
	 */
	public static void share(Activity ac, View tvto){
		Bundle bundle = new Bundle ();
		SharePopWin myShare = new SharePopWin(ac, bundle);
		myShare.showAtLocation(tvto, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	public static void share(Activity ac, View tvto,String title,String content, String linkurl){
		Bundle bundle = new Bundle ();
		// Only title, content and link are put; the SHARE_IMGURL key is never set by this class.
		bundle.putString(ShareConstant.SHARE_TITLE,title);
		bundle.putString(ShareConstant.SHARE_CONTENT,content);
		bundle.putString(ShareConstant.SHARE_LINKURL,linkurl);
		SharePopWin myShare = new SharePopWin(ac, bundle);
		myShare.showAtLocation(tvto, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
