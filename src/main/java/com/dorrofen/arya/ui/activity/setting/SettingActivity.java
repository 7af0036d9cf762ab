/*
 * Settings screen. onCreate inflates the layout, initView binds every row with this activity as
 * click listener, and initData fills the login button label and version text. onClick dispatches
 * on view id. Most rows log a SETTING_EVENT analytics label before acting; logout logs only inside
 * loginOutFun, and only when a user was logged in. The customer-service popup and the WeChat
 * dialog are built on first use and reused afterwards. Cache clearing and the update check each
 * show a wait dialog that is dismissed later.
 */
package com.dorrofen.arya.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.share.ShareManager;
import com.dorrofen.arya.ui.activity.feedback.FeedBackActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.web.WebSiteActivity;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.dlg.WeiXinPubNumDialog;
import com.dorrofen.arya.widget.popwin.CallCentrePopWin;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Activity mActivity;

	private TitleBar titleBar;
	private View contentLay;
	private TextView loginOutButView;
	private View shareLay;
	private View feedBackLay;
	private View checkUpdateLay;
	private TextView versionView;
	private View companyIntroduceLay;
	private View protocolLay;
	private View cacheLay;
	private View kefuLay;
	private View weixinNumLay;
	private WeiXinPubNumDialog wxDialog;
	private CallCentrePopWin centrePopWin;

	/**
	 * Created when the activity is constructed on the main thread; used only to delay the end of
	 * the cache-clearing wait dialog.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_setting);

		// Anonymous listeners below use mActivity as their Context, since this inside them would
		// be the listener.
		mActivity = this;

		// initView must run first because initData writes into views that it looks up.
		initView();
		initData();
	}

	private void initView() {

		contentLay = this.findViewById(R.id.setting_content_lay);
		titleBar = (TitleBar) this.findViewById(R.id.setting_title);
		titleBar.setTitle("设置");
		titleBar.setLeftClickFinish(mActivity);

		checkUpdateLay = this.findViewById(R.id.setting_check_update_lay);
		checkUpdateLay.setOnClickListener(this);

		versionView = (TextView) this.findViewById(R.id.setting_check_update_version);

		companyIntroduceLay = this.findViewById(R.id.setting_company_introduce_lay);
		companyIntroduceLay.setOnClickListener(this);

		shareLay = this.findViewById(R.id.setting_share_lay);
		shareLay.setOnClickListener(this);

		feedBackLay = this.findViewById(R.id.setting_feed_back_lay);
		feedBackLay.setOnClickListener(this);

		protocolLay = this.findViewById(R.id.setting_protocol_lay);
		protocolLay.setOnClickListener(this);

		cacheLay = this.findViewById(R.id.setting_cache_lay);
		cacheLay.setOnClickListener(this);

		kefuLay = this.findViewById(R.id.setting_kefu_lay);
		kefuLay.setOnClickListener(this);

		weixinNumLay = this.findViewById(R.id.setting_weixin_num_lay);
		weixinNumLay.setOnClickListener(this);

		loginOutButView = (TextView) this.findViewById(R.id.setting_loginout_but);
		loginOutButView.setOnClickListener(this);
	}

	private void initData() {

		// This is the only place the label is set, so it shows the login state at creation.
		if (UserManger.getInstance().isLogin()) {
			loginOutButView.setText("退出登录");
		} else {
			loginOutButView.setText("登录");
		}

		versionView.setText("版本号" + BumuCenterMgr.getCurrentVersion(BumuArayApplication.getAppContext()));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting_check_update_lay) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_update");
			checkUpdateFun();
		} else if (id == R.id.setting_company_introduce_lay) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_introduce");
			compannyIntroduceFun();
		} else if (id == R.id.setting_share_lay) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_share");
			ShareManager.share(mActivity, contentLay);
		} else if (id == R.id.setting_feed_back_lay) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_feedback");
			Intent i = new Intent(mActivity, FeedBackActivity.class);
			startActivity(i);
		} else if (id == R.id.setting_protocol_lay) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_protocol");
			Intent intent = new Intent(mActivity, WebSiteActivity.class);
			intent.putExtra("param_wap_url", BaseApi.SERVICE_URL);
			startActivity(intent);

		} else if (id == R.id.setting_kefu_lay) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_kefu");
			// Built on the first tap only; later taps show the same popup again.
			if (centrePopWin == null) {
				centrePopWin = new CallCentrePopWin(mActivity, new MyCallCentrePopWinListener());
			}
			// Anchored to the content layout at bottom centre with no offset.
			centrePopWin.showAtLocation(contentLay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.setting_weixin_num_lay) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_wxnum");
			if (wxDialog == null) {
				wxDialog = new WeiXinPubNumDialog(mActivity);
			}
			wxDialog.show();
		} else if (id == R.id.setting_loginout_but) {
			loginOutFun();
		} else if (id == R.id.setting_cache_lay) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_cache");
			deleteCache();
		}
	}

	private void deleteCache() {
		// A new confirm dialog is built on every tap; the listener passed last does the clearing.
		ConfirmDialog dialog = new ConfirmDialog(mActivity, "提示", "确定要清除缓存", "点错了", "确定", R.color.common_text_color_06,
				R.color.common_color_theme, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIUtil.showWaitDialog(mActivity, "清除缓存中");
						// Runs synchronously on the UI thread; the wait dialog then stays for a
						// fixed 2000 ms, whatever the clean took.
						FileUtil.cleanExternalCache(mActivity);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								UIUtil.dismissDlg();
								UIUtil.showToast(mActivity, "缓存清除成功");
							}
						}, 2000);

					}
				});
		dialog.show();
	}

	private void compannyIntroduceFun() {
		Intent intent = new Intent(mActivity, WebSiteActivity.class);
		// Loads a page bundled in the APK assets, using the same extra key as the protocol row.
		intent.putExtra("param_wap_url", "file:///android_asset/companyintroduce.htm");
		startActivity(intent);
	}

	/**
	 * Both branches open the login screen and finish this one. When a user is logged in, the
	 * session is cleared first, a fresh empty UserBean is posted on the bus, and a toast confirms
	 * the logout.
	 */
	private void loginOutFun() {
		if (UserManger.getInstance().isLogin()) {
			UmengManger.getInstance().onEvent("SETTING_EVENT", "setting_logout");
			UserManger.getInstance().loginOut();
			UserBean u = new UserBean();
			EventBus.getDefault().post(u);
			UIUtil.showToast(mActivity, "亲，注销成功！");
			Intent intent = new Intent(mActivity, UserLoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(mActivity, UserLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void checkUpdateFun() {
		// The wait dialog opens before the check and is dismissed first thing in the callback,
		// whatever the status.
		UIUtil.showWaitDialog(mActivity);
		UmengUpdateAgent.setDefault();
		// The listener is registered before forceUpdate starts the check, so the result reaches
		// this screen.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				UIUtil.dismissDlg();
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
					break;
				case 1: // has no update
					UIUtil.showToast(mActivity, "当前已是最新版本");
					break;
				case 2: // none wifi
					break;
				case 3: // time out
					UIUtil.showToast(mActivity, "当前已是最新版本");
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(mActivity);

	}

	// ========================================================================
	// inner class
	// ========================================================================

	class MyCallCentrePopWinListener implements CallCentrePopWin.CallCentrePopWinListener {

		/**
		 * Builds a tel: URI from the chosen number, e.g. 12345 becomes tel:12345, and opens the
		 * dialer with ACTION_DIAL. This pre-fills the number without placing the call.
		 */
		@Override
		public void onCallClickListener(String tel) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + tel);
			intent.setData(data);
			startActivity(intent);
		}

	}
}
