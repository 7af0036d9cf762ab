/*
 * Offers a set of share targets in a dialog. On a tap it logs an analytics event, closes itself
 * and sends the same title, text, image and link, either through the Umeng social SDK or, for SMS,
 * through a plain messaging intent. In onCreate the UMSocialService controller is obtained first;
 * initVariable then reads the four values from the Bundle and fills in defaults, and initView
 * wires the click targets. Each SDK-based handler registers its platform handler, builds platform
 * content from the shared fields, and calls directShare with one listener whose callbacks do
 * nothing.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrofen.arya.R;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.share.ShareConstant;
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

public class SocialShareDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	/**
	 * Carries the optional share values under the keys content, imageurl, linkurl and title. The
	 * (Activity, Bundle) constructor sets it together with the activity that the SDK calls and the
	 * SMS intent use.
	 */
	private Bundle bundle;
	private String mLinkUrl;
	private String mTitle;
	private String mContent;
	private String mImageUrl;

	private UMImage umImage;

	/******** controller **********/
	private UMSocialService mController;

	/********** ui ***************/
	private View wechatLay;
	private View momentLay;
	private View smsLay;
	private View qzoneLay;
	private View emailLay;
	private View qqLay;
	private Button buttonView;

	public SocialShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public SocialShareDialog(Activity act, Bundle b) {
		super(act, R.style.commonDialog);
		activity = act;
		bundle = b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_socialshare);

		// The controller is fetched before initVariable and initView, so it already exists when
		// any click handler runs.
		mController = UMServiceFactory.getUMSocialService("com.dorrofen.arya");
		mController.getConfig().closeToast();

		initVariable();
		initView();

	}

	private void initView() {
		wechatLay = findViewById(R.id.share_wechat_lay);
		wechatLay.setOnClickListener(this);

		momentLay = findViewById(R.id.share_moment_lay);
		momentLay.setOnClickListener(this);

		smsLay = findViewById(R.id.share_sms_lay);
		smsLay.setOnClickListener(this);

		qqLay = findViewById(R.id.share_qq_lay);
		qqLay.setOnClickListener(this);

		qzoneLay = findViewById(R.id.share_qzone_lay);
		qzoneLay.setOnClickListener(this);

		emailLay = findViewById(R.id.share_email_lay);
		emailLay.setOnClickListener(this);

		buttonView = (Button) findViewById(R.id.share_button);
		buttonView.setOnClickListener(this);
	}

	private void initVariable() {
		// Any value that StringUtil.isEmpty rejects is replaced by a fixed default. The image
		// falls back to the launcher icon resource instead of a URL.
		mContent = bundle.getString("content");
		mImageUrl = bundle.getString("imageurl");
		mLinkUrl = bundle.getString("linkurl");
		mTitle = bundle.getString("title");
		if (StringUtil.isEmpty(mContent)) {
			mContent = "招才进宝，让社保更简单";
		}

		if (StringUtil.isEmpty(mImageUrl)) {
			umImage = new UMImage(activity, R.drawable.ic_launcher);
		} else {
			umImage = new UMImage(activity, mImageUrl);
		}

		if (StringUtil.isEmpty(mLinkUrl)) {
			mLinkUrl = ShareConstant.SHARE_DEFAULT_URL;
		}

		if (StringUtil.isEmpty(mTitle)) {
			mTitle = "招才进宝";
		}
	}

	@Override
	public void onClick(View v) {
		// Every target closes the dialog; share_button does nothing else.
		int id = v.getId();
		if (id == R.id.share_wechat_lay) {// wechat
			onWxClick();
		} else if (id == R.id.share_moment_lay) {// moment
			onWxCircleClick();
		} else if (id == R.id.share_sms_lay) {// sms
			onSmsClick(v);
		} else if (id == R.id.share_qq_lay) {// qq
			onQQClick();
		} else if (id == R.id.share_qzone_lay) {// qzone
			onQzoneClick();
		} else if (id == R.id.share_email_lay) {// email
			onEmailClick();
		} else if (id == R.id.share_button) {
			dismiss();
		}

	}

	private void onWxCircleClick() {
		UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT", "share_module_wxcircle");
		// dismiss only hides the dialog, so the fields read below are still set when the share is
		// built.
		dismiss();
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,
				"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// setToCircle points this handler at the WEIXIN_CIRCLE platform; otherwise the setup
		// matches onWxClick.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.addToSocialSDK();
		// 设置朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(mContent);
		circleMedia.setTitle(mTitle);
		circleMedia.setShareImage(umImage);
		circleMedia.setTargetUrl(mLinkUrl);
		// setShareMedia stores the content on the shared controller, and directShare then sends it
		// to the one platform named in the call.
		mController.setShareMedia(circleMedia);

		mController.directShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
				mShareListener);

	}

	private void onWxClick() {
		UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT", "share_module_wx");
		dismiss();
		UMWXHandler wxHandler = new UMWXHandler(activity,
				"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(mContent);
		weixinContent.setTitle(mTitle);
		weixinContent.setTargetUrl(mLinkUrl);
		weixinContent.setShareImage(umImage);
		mController.setShareMedia(weixinContent);

		mController.directShare(activity, SHARE_MEDIA.WEIXIN, mShareListener);

	}

	private void onQzoneClick() {
		UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT", "share_module_qzone");
		dismiss();
		QZoneSsoHandler qzoneHandler = new QZoneSsoHandler(activity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qzoneHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(mContent);
		qzone.setTargetUrl(mLinkUrl);
		qzone.setTitle(mTitle);
		qzone.setShareImage(umImage);
		mController.setShareMedia(qzone);
		mController.directShare(activity, SHARE_MEDIA.QZONE, mShareListener);

	}

	private void onQQClick() {
		UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT", "share_module_qq");
		dismiss();
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(activity,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(mContent);
		qqShareContent.setTitle(mTitle);
		qqShareContent.setShareImage(umImage);
		qqShareContent.setTargetUrl(mLinkUrl);
		mController.setShareMedia(qqShareContent);
		mController.directShare(activity, SHARE_MEDIA.QQ, mShareListener);
	}

	private void onEmailClick() {
		UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT", "share_module_email");
		dismiss();
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		// Email uses no platform content object. Text and image are set on the controller itself,
		// and no title or link is passed.
		mController.setShareContent(mContent);
		mController.setShareMedia(umImage);
		mController.directShare(activity, SHARE_MEDIA.EMAIL, mShareListener);

	}

	private void onSmsClick(View v) {
		UmengManger.getInstance().onEvent("SHARE_MODULE_EVENT", "share_module_sms");
		dismiss();
		// SMS skips the SDK: an ACTION_SENDTO intent with an empty smsto: address leaves choosing
		// recipients to the messaging app.
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.putExtra(
				"sms_body",
				mContent.contains(mLinkUrl) ? mContent : mContent + mLinkUrl);
		// Catching ActivityNotFoundException means a device with no messaging app simply does
		// nothing after the dialog has closed.
		try {
			activity.startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			// no messaging app available
		}
	}

	/**
	 * Shared by all SDK-based targets. Both callbacks are empty, so share start and result codes
	 * are not acted on.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {

		}
	};
}
