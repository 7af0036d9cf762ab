// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): a share
// service: the content to share and the direct share to one platform.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {

    SocializeConfig getConfig();

    /** 通用分享文字（平台没有专门内容时使用）。 */
    void setShareContent(String content);

    /** 一个平台的专门内容（如 QQShareContent），或通用图片（UMImage）。 */
    void setShareMedia(UMediaObject media);

    /** 不经选择面板，直接分享到一个平台；结果交给 listener。 */
    void directShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);
}
