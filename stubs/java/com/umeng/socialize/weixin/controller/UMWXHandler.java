// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): the WeChat
// platform, with the app's WeChat app id and secret; to friends, or to Moments after
// setToCircle(true) (no WeChat client is reached here).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle = false;
    private boolean showCompressToast = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(appId, appSecret);
    }

    /** true：分享到朋友圈；false：分享给好友。 */
    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    /** 图片过大需要压缩时是否提示（这里不压缩图片，只记下设置）。 */
    public void showCompressToast(boolean show) {
        showCompressToast = show;
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }

    @Override
    public String toString() {
        return super.toString() + (showCompressToast ? "" : " (no compress toast)");
    }
}
