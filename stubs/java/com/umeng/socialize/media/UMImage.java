// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): an image to
// share, given as an app resource id or as an image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    private final String source;

    public UMImage(Context context, int resId) {
        String name;
        try {
            name = context.getResources().getResourceName(resId);
        } catch (Exception e) {
            name = "0x" + Integer.toHexString(resId);
        }
        source = "res:" + name;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    @Override
    public String toString() {
        return source;
    }
}
