// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): the share
// service. No platform client (WeChat, QQ, mail) is reachable here, so a direct share "posts" to
// nobody: it gathers what would be sent (text, title, link, image; the mail subject for EMAIL),
// writes it to the log, and reports 200 to the listener on the main thread when the platform's
// handler was added (addToSocialSDK) and there is something to share, else 400. Unless the config's
// toast was closed it also shows a result toast.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

class SocialService implements UMSocialService {

    private static final String TAG = "UMSocialService";
    private static final int ST_SENT = 200;
    private static final int ST_NOT_SENT = 400;


    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> platformContents =
            new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String shareText;
    private UMImage shareImage;

    SocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    @Override
    public SocializeConfig getConfig() {
        return config;
    }

    @Override
    public synchronized void setShareContent(String content) {
        shareText = content;
    }

    @Override
    public synchronized void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            BaseShareContent content = (BaseShareContent) media;
            platformContents.put(content.getTargetPlatform(), content);
        } else if (media instanceof UMImage) {
            shareImage = (UMImage) media;
        }
    }

    @Override
    public void directShare(final Activity activity, final SHARE_MEDIA platform,
                            final SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        final int stCode = post(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.isShowToast() && activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, stCode == ST_SENT ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    listener.onComplete(platform, stCode, entity);
                }
            }
        });
    }

    private synchronized int post(SHARE_MEDIA platform) {
        if (platform == null || UMSsoHandler.getHandler(platform) == null) {
            Log.w(TAG, "share to " + platform + " not sent: no handler added for it");
            return ST_NOT_SENT;
        }
        String title = null;
        String text = shareText;
        String link = null;
        UMImage image = shareImage;
        BaseShareContent content = platformContents.get(platform);
        if (content != null) {
            title = content.getTitle();
            text = content.getShareContent();
            link = content.getTargetUrl();
            image = content.getShareImage();
        }
        if (platform == SHARE_MEDIA.EMAIL) {
            title = config.getMailSubject();
        }
        if (isEmpty(text) && isEmpty(link) && image == null) {
            Log.w(TAG, "share to " + platform + " not sent: nothing to share");
            return ST_NOT_SENT;
        }
        entity.incrementShareCount();
        Log.i(TAG, "share #" + entity.getShareCount() + " to " + platform + " (" + entity.getDescriptor() + ", no recipient here):"
                + " title=" + title + " text=" + text + " link=" + link + " image=" + image);
        return ST_SENT;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
