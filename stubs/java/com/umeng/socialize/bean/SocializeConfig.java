// Stand-in for the Umeng social share SDK (outside SDK that can't be had here): settings of
// a share service: whether it shows its own result toasts, and the subject of shared mails.
package com.umeng.socialize.bean;

public class SocializeConfig {

    private boolean showToast = true;
    private String mailSubject = "";

    /** 不显示 SDK 自己的“分享成功/失败”提示。 */
    public void closeToast() {
        showToast = false;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setMailSubject(String subject) {
        mailSubject = subject == null ? "" : subject;
    }

    public String getMailSubject() {
        return mailSubject;
    }
}
