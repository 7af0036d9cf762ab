// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): a platform
// handler. addToSocialSDK() makes its platform available to direct shares; a share to a platform
// whose handler was never added is not sent.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public abstract class UMSsoHandler {

    private static final Map<SHARE_MEDIA, UMSsoHandler> HANDLERS =
            new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

    private final String appId;
    private final String appKey;

    protected UMSsoHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** 这个 handler 负责的平台。 */
    public abstract SHARE_MEDIA getTargetPlatform();

    /** 把本平台加入 SDK（同一平台后加的替换先加的）。 */
    public void addToSocialSDK() {
        synchronized (HANDLERS) {
            HANDLERS.put(getTargetPlatform(), this);
        }
    }

    /** 已加入的某平台 handler，没有时为 null。 */
    public static UMSsoHandler getHandler(SHARE_MEDIA platform) {
        synchronized (HANDLERS) {
            return HANDLERS.get(platform);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getTargetPlatform() + (appId == null ? "" : ", app " + appId)
                + (appKey == null ? "" : ", key set") + "]";
    }
}
