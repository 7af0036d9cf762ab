// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): the share
// content of one platform: text, title, link and image.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {

    private String shareContent;
    private String title;
    private String targetUrl;
    private UMImage shareImage;

    /** 这份内容是给哪个平台的。 */
    public abstract SHARE_MEDIA getTargetPlatform();

    public void setShareContent(String content) {
        shareContent = content;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public UMImage getShareImage() {
        return shareImage;
    }
}
