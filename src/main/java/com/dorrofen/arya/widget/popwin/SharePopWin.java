/*
 * Shows a full-width share panel whose content, image, link and title come from a Bundle, with a
 * fixed default for each empty value. The constructor resolves those values first, then wires the
 * six platform rows and the close button to onClick and configures the popup. Only after that does
 * it fetch the social service, because the mail subject needs the already-defaulted title. Each
 * row first logs an analytics event and dismisses the panel. Five rows then register a platform
 * handler, load the shared service with that platform's media and share directly; the SMS row
 * opens a messaging app instead.
 */
package com.dorrofen.arya.widget.popwin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dorrofen.arya.R;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.util.StringUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class SharePopWin extends PopupWindow implements View.OnClickListener {

    private View mView;
    private Activity mActivity;
    private Bundle bundle;
    private String mContent;
    private String mImageUrl;
    private String mLinkUrl;
    private String mTitle;
    /**
     * Built once in initVariable and reused by every platform handler. It wraps the launcher icon
     * when no image URL was given, or the remote image otherwise.
     */
    private UMImage umImage;
    /**
     * A single service instance shared by all share paths. Each handler overwrites its share media
     * before calling directShare, so nothing from an earlier share carries over into the next one.
     */
    private UMSocialService mController;

    private View wechatLay;
    private View momentLay;
    private View smsLay;
    private View qqLay;
    private View qzoneLay;
    private View emailLay;

    private Button buttonView;

    /**
     * Call order matters here. initVariable must run before setMailSubject reads mTitle. initView
     * needs mView, which is inflated first. setProperty installs mView as the content view.
     */
    public SharePopWin(Activity activity,Bundle b) {
        super(activity);
        mActivity = activity;
        bundle = b;
        mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_socialshare, null);
        initVariable();
        initView();
        setProperty();

        mController = UMServiceFactory.getUMSocialService("com.dorrofen.arya");
        mController.getConfig().closeToast();
        mController.getConfig().setMailSubject(mTitle);
    }

    private void initView() {
        wechatLay = mView.findViewById(R.id.share_wechat_lay);
        wechatLay.setOnClickListener(this);
        momentLay = mView.findViewById(R.id.share_moment_lay);
        momentLay.setOnClickListener(this);
        smsLay = mView.findViewById(R.id.share_sms_lay);
        smsLay.setOnClickListener(this);
        qqLay = mView.findViewById(R.id.share_qq_lay);
        qqLay.setOnClickListener(this);
        qzoneLay = mView.findViewById(R.id.share_qzone_lay);
        qzoneLay.setOnClickListener(this);
        emailLay = mView.findViewById(R.id.share_email_lay);
        emailLay.setOnClickListener(this);
        buttonView = (Button) mView.findViewById(R.id.share_button);
        buttonView.setOnClickListener(this);
    }

    /**
     * 初始化必要的数据
     */
    private void initVariable() {
        // Bundle.getString yields null for a missing key, and each value is then replaced below
        // when StringUtil.isEmpty reports it empty.
        mContent = bundle.getString("content");
        mImageUrl = bundle.getString("imageurl");
        mLinkUrl = bundle.getString("linkurl");
        mTitle = bundle.getString("title");

        // content
        if (StringUtil.isEmpty(mContent))
            mContent = "招才进宝，让社保更简单";

        // imagurl
        if (StringUtil.isEmpty(mImageUrl)) {
            // Without an image URL, the app's launcher icon is used as the share image.
            umImage = new UMImage(mActivity, R.drawable.ic_launcher);
        } else {
            umImage = new UMImage(mActivity, mImageUrl);
        }
        // linkUrl
        if (StringUtil.isEmpty(mLinkUrl))
            mLinkUrl = BumuCenterMgr.getShareDefaultUrl();

        // title
        if (StringUtil.isEmpty(mTitle))
            mTitle = "招才进宝";
    }


    @Override
    public void onClick(View v) {
        // Views are matched by id. A click from a view with any other id falls through every
        // branch and does nothing.
        int id = v.getId();
        if (id == R.id.share_wechat_lay) {
            onWxClick();
        } else if (id == R.id.share_moment_lay) {
            onWxCircleClick();
        } else if (id == R.id.share_sms_lay) {
            onSmsClick(v);
        } else if (id == R.id.share_qq_lay) {
            onQQClick();
        } else if (id == R.id.share_qzone_lay) {
            onQzoneClick();
        } else if (id == R.id.share_email_lay) {
            onEmailClick();
        } else if (id == R.id.share_button) {
            dismiss();
        }
    }

    // email 分享
    private void onEmailClick(){
        // Like every row handler, this logs the click and dismisses before sharing. The dismiss
        // listener restores the activity window alpha before the external share screen opens.
        UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT","share_module_email");
        dismiss();
        // email 分享
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
        String s;
        // The link is appended only when the content does not already contain it. For example,
        // content "Join now" and link "L" give "Join nowL", while content "Join now L" is sent
        // unchanged.
        if(mContent.contains(mLinkUrl)){
            s = mContent;
        }else{
            s = mContent+mLinkUrl;
        }
        mController.setShareContent(s);
        mController.setShareMedia(umImage);
        // Email gets plain text plus the image. Other platforms instead receive a
        // platform-specific content object carrying the title and target URL.
        mController.directShare(mActivity, SHARE_MEDIA.EMAIL, mShareListener);
    }

    //Qzone 平台分享
    private void onQzoneClick(){
        UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT","share_module_qzone");
        dismiss();
        // QZone 分享
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        // The QZone handler is built and registered on every click, just before the direct share.
        qZoneSsoHandler.addToSocialSDK();
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(mContent);
        qzone.setTargetUrl(mLinkUrl);
        qzone.setTitle(mTitle);
        qzone.setShareImage(umImage);
        mController.setShareMedia(qzone);
        mController.directShare(mActivity, SHARE_MEDIA.QZONE, mShareListener);
    }

    //QQ 分享
    private void onQQClick(){
        UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT","share_module_qq");
        dismiss();
        // QQ 分享
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ is registered the same way as QZone, with the same id and key, on every click.
        qqSsoHandler.addToSocialSDK();
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(mContent);
        qqShareContent.setTitle(mTitle);
        qqShareContent.setShareImage(umImage);
        qqShareContent.setTargetUrl(mLinkUrl);
        // This replaces whatever media the shared controller held from an earlier share.
        mController.setShareMedia(qqShareContent);
        mController.directShare(mActivity, SHARE_MEDIA.QQ, mShareListener);
    }

    // 短信分享
    private void onSmsClick(View v){
        UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT","share_module_sms");
        dismiss();

        // An empty "smsto:" recipient lets the user pick the recipient in the messaging app.
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        String body;
        // This uses the same rule as email: the link is appended only when the content lacks it.
        if(mContent.contains(mLinkUrl)){
            body = mContent;
        }else{
            body = mContent+mLinkUrl;
        }
        mIntent.putExtra("sms_body", body);
        // The popup is already dismissed before this runs. If no app handles ACTION_SENDTO, nothing
        // is opened.
        try {
            // When no app handles the intent, the exception is swallowed, so the tap just closes
            // the panel.
            mActivity.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            // no messaging app available
        }

    }

    //微信分享
    private void onWxClick(){
        UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT","share_module_wx");
        dismiss();
        // A fresh WeChat handler is created and registered for each tap, with the same credentials
        // as the moments share.
        UMWXHandler wxHandler = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // Turns off the SDK's toast shown when the image is compressed.
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(mContent);
        weixinContent.setTitle(mTitle);
        weixinContent.setTargetUrl(mLinkUrl);
        weixinContent.setShareImage(umImage);
        mController.setShareMedia(weixinContent);
        mController.directShare(mActivity, SHARE_MEDIA.WEIXIN, mShareListener);
    }

    //微信朋友圈分享
    private void onWxCircleClick(){
        UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT","share_module_wxcircle" );
        dismiss();
        UMWXHandler wxHandler = new UMWXHandler(mActivity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // This flag turns the same handler class into a moments share instead of a chat share.
        wxHandler.setToCircle(true);
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(mContent);
        circleMedia.setTitle(mContent);
        circleMedia.setShareImage(umImage);
        circleMedia.setTargetUrl(mLinkUrl);
        mController.setShareMedia(circleMedia);
        mController.directShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener);
    }


    private void setProperty() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A semi-transparent black background fills the area around the content, which is where
        // outside taps land.
        ColorDrawable dw = new ColorDrawable(0x60000000);
        this.setBackgroundDrawable(dw);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Sets the host window alpha back to fully opaque on every dismiss, whatever alpha
                // the caller used while the panel was shown.
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Anything above the top of the share content container counts as an outside tap.
                int height = mView.findViewById(R.id.share_contertn).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including moves and taps
                // below the threshold.
                return true;
            }
        });
    }

    /**
     * Passed to every direct share. Both callbacks are empty, so share results and status codes
     * are ignored.
     */
    SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
        }
    };

}
