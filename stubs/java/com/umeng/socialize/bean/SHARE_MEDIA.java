// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): the share
// platforms the app offers.
package com.umeng.socialize.bean;

/**
 * The Umeng share SDK's enum lists more platforms, such as SINA and SMS.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    EMAIL
}
