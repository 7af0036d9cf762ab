/*
 * Shows an about screen with the app's version and three tappable rows. One row runs a manual
 * update check through the Umeng update agent, one opens WelcomeActivity with the new_fun_flag
 * extra set, and one opens a bundled HTML page in WebSiteActivity. initView must run after
 * setContentView because it looks views up by id and registers this activity as their click
 * listener, and onClick then routes each tap by view id.
 */
package com.dorrofen.arya.ui.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.ui.activity.WelcomeActivity;
import com.dorrofen.arya.ui.activity.web.WebSiteActivity;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	private TitleBar titleBar;
	private TextView versionView;
	private View checkUpdateLay,newIntroduceLay,compannyIntroduceLay;
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_about);
		initView();
	}
	
	private void initView(){
		titleBar = (TitleBar) findViewById(R.id.about_title);
		titleBar.setTitle("关于我们");
		titleBar.setLeftClickFinish(this);
		
		versionView = (TextView) findViewById(R.id.about_version);
		// The label prefix is followed by whatever BumuCenterMgr reports for the application
		// context.
		versionView.setText("版本号"+BumuCenterMgr.getCurrentVersion(BumuArayApplication.getAppContext()));
		
		checkUpdateLay = findViewById(R.id.about_check_update_lay);
		checkUpdateLay.setOnClickListener(this);
		
		newIntroduceLay = findViewById(R.id.about_new_introduce_lay);
		newIntroduceLay.setOnClickListener(this);
		
		compannyIntroduceLay = findViewById(R.id.about_companny_introduce_lay);
		compannyIntroduceLay.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.about_check_update_lay){
			checkUpdateFun();
		}else if(id == R.id.about_new_introduce_lay){
			Intent intent = new Intent(this,WelcomeActivity.class);
			intent.putExtra("new_fun_flag", true);
			startActivity(intent);
		}else if(id == R.id.about_companny_introduce_lay){
			compannyIntroduceFun();
		}
	}
	
	private void compannyIntroduceFun(){
		Intent intent = new Intent(this,WebSiteActivity.class);
		intent.putExtra("param_wap_url", "file:///android_asset/companyintroduce.htm");
		startActivity(intent);
	}
	
	private void checkUpdateFun(){
		// The wait dialog stays up until the listener below fires, and every returned status
		// dismisses it first.
		UIUtil.showWaitDialog(this);
		UmengUpdateAgent.setDefault();
		// The listener is registered before forceUpdate starts the check, so the result reaches
		// this callback.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				UIUtil.dismissDlg();
				switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
						break;
					case 1: // has no update
						UIUtil.showToast(AboutActivity.this, "当前已是最新版本");
						break;
					// Status 3 shows the same up-to-date toast as status 1. Any status not listed
					// only closes the wait dialog.
					case 3:
						UIUtil.showToast(AboutActivity.this, "当前已是最新版本");
						break;
				}
			}
		});
		
		UmengUpdateAgent.forceUpdate(this);
	}
}
