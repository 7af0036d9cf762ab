// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): the mail
// platform (no mail client is reached here).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmailHandler extends UMSsoHandler {

    public EmailHandler() {
        super(null, null);
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.EMAIL;
    }
}
