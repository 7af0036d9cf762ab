/*
 * Holds the Bundle keys under which share title, content, link and image URL are passed, plus
 * default URL, title and description text, the URL taken from BaseApi.
 */
package com.dorrofen.arya.share;

import com.dorrofen.arya.base.BaseApi;

public class ShareConstant {
	public static final String SHARE_CONTENT = "content";
	public static final String SHARE_TITLE = "title";
	public static final String SHARE_LINKURL = "linkurl";
	public static final String SHARE_IMGURL = "imageurl";
	public static final String SHARE_DEFAULT_URL = BaseApi.DEFAULT_SHARE_URL;
	public static final String SHARE_DEFAULT_TITLE = "招才进宝";
	public static final String SHARE_DEFAULT_INFO = "招才进宝，让社保更简单";
}
