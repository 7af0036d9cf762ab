/*
 * Shows a check-in screen with four sections: ID card, work experience, education and basic info.
 * Each section gets an on or off icon from the matching flag in the check-in bean, and tapping a
 * section opens its editing activity. When other screens post a PersonalInfoEditRefreshResponse on
 * EventBus, the flags are merged into the bean and the icons are redrawn. The confirm button sends
 * a check-in-complete request for the stored id. The CheckinCompleteResponse event then either
 * moves on to the confirmation screen or shows an error toast.
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.UserDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.PersonalInfoEditRefreshResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.CheckinCompleteResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeeCheckInBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.entry.EntryProcessView;

/**
 * 个人信息提交
 */

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{

	private EntryProcessView mProcessView;
	
	private View cardLay;
	private ImageView cardComView;
	private ImageView cardImgView;
	
	private View workLay;
	private ImageView workComView;
	private ImageView workImgView;
	
	private View otherLay;
	private ImageView otherComView;
	private ImageView otherImgView;
	
	private View educLay;
	private ImageView educComView;
	private ImageView educImgView;
	
	private View tempView;
	
	private Activity mActivity;
	private TitleBar mTitleBar;
	
	/**
	 * Holds the four section flags ("1" means provided). changeUI reads them, confirmFun checks
	 * them, and the refresh event updates them in place.
	 */
	private EmployeeCheckInBean mCheckInBean;
	
	/**
	 * Read from the "employee_check_corpid_intent" extra and passed unchanged to checkinComplete
	 * when the user confirms.
	 */
	private String cropId;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_personal_info_entry);
		// The check keeps a second registration from being attempted. onDestroy unregisters, so
		// the two event handlers below only fire while this screen exists.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		mActivity = this;
		initIntent();
		initView();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
    private void initIntent(){
    	Intent intent = getIntent();
		if(intent != null){
			if(intent.hasExtra("employee_check_in_complete_intent")){
				mCheckInBean = (EmployeeCheckInBean) intent.getSerializableExtra("employee_check_in_complete_intent");
			}
			if(intent.hasExtra("employee_check_corpid_intent")){
				cropId = intent.getStringExtra("employee_check_corpid_intent");
			}
		}
		// Both extras are required: a missing bean or an empty id asks the activity to finish.
		if(mCheckInBean == null || StringUtil.isEmpty(cropId)){
			finish();
		}
    }
	
	private void initView(){
		mTitleBar = (TitleBar) findViewById(R.id.personalinfoentry_title);
		mTitleBar.setTitle("个人信息");
		mTitleBar.setLeftClickFinish(mActivity);
		
		mProcessView = (EntryProcessView) findViewById(R.id.personalinfoentry_entry_process);
		// Marks item 1 as current in the entry process indicator shown at the top.
		mProcessView.setCurrentItem(1);
		mProcessView.setContentViewBg(R.color.common_bg_10);
		
		cardLay = findViewById(R.id.personalinfoentry_card_lay);
		cardLay.setOnClickListener(this);
		cardComView = (ImageView) findViewById(R.id.personalinfoentry_card_com);
		cardImgView = (ImageView) findViewById(R.id.personalinfoentry_card_img);
		
		workLay = findViewById(R.id.personalinfoentry_work_lay);
		workLay.setOnClickListener(this);
		workComView = (ImageView) findViewById(R.id.personalinfoentry_work_com);
		workImgView = (ImageView) findViewById(R.id.personalinfoentry_work_img);
		
		otherLay = findViewById(R.id.personalinfoentry_other_lay);
		otherLay.setOnClickListener(this);
		otherComView = (ImageView) findViewById(R.id.personalinfoentry_other_com);
		otherImgView = (ImageView) findViewById(R.id.personalinfoentry_other_img);
		
		educLay = findViewById(R.id.personalinfoentry_educ_lay);
		educLay.setOnClickListener(this);
		educComView = (ImageView) findViewById(R.id.personalinfoentry_educ_com);
		educImgView = (ImageView) findViewById(R.id.personalinfoentry_educ_img);
		
		tempView = findViewById(R.id.personalinfoentry_confirm);
		tempView.setOnClickListener(this);
		
		// Draws the icons once from the bean received in the intent. Later changes come through
		// the refresh event.
		changeUI();
	}
	
	// "1" marks a section as already provided
	private void changeUI(){
		// Each section is styled on its own. Any value other than "1", including null, shows the
		// "off" completion and section icons.
		if(mCheckInBean != null){
			if("1".equals(mCheckInBean.idcardInfoProvided)){
				cardComView.setImageResource(R.drawable.complete_on);
				cardImgView.setImageResource(R.drawable.card_on);
			}else{
				cardComView.setImageResource(R.drawable.complete_off);
				cardImgView.setImageResource(R.drawable.card_off);
			}
				
			if("1".equals(mCheckInBean.careerProvided)){
				workComView.setImageResource(R.drawable.complete_on);
				workImgView.setImageResource(R.drawable.work_on);
			}else{
				workComView.setImageResource(R.drawable.complete_off);
				workImgView.setImageResource(R.drawable.work_off);
			}
			
			if("1".equals(mCheckInBean.educationProvided)){
				educComView.setImageResource(R.drawable.complete_on);
				educImgView.setImageResource(R.drawable.education_on);
			}else{
				educComView.setImageResource(R.drawable.complete_off);
				educImgView.setImageResource(R.drawable.education_off);
			}
				
			if("1".equals(mCheckInBean.personalInfoProvided)){
				otherComView.setImageResource(R.drawable.complete_on);
				otherImgView.setImageResource(R.drawable.other_on);
			}else{
				otherComView.setImageResource(R.drawable.complete_off);
				otherImgView.setImageResource(R.drawable.other_off);
			}
				
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// The section screens are started with no extras. Their results come back only through
		// PersonalInfoEditRefreshResponse events.
		case R.id.personalinfoentry_work_lay:
			startActivity(new Intent(mActivity, WorkExperienceActivity.class));
			break;
		case R.id.personalinfoentry_card_lay:
			startActivity(new Intent(mActivity, CardScanActivity.class));
			break;
		case R.id.personalinfoentry_educ_lay:
			startActivity(new Intent(mActivity, EducExperienceActivity.class));
			break;
		case R.id.personalinfoentry_other_lay:
			startActivity(new Intent(mActivity, BaseInfoActivity.class));
			break;
		case R.id.personalinfoentry_confirm:
			confirmFun();
			break;
		}
		
	}
	
	
	private void confirmFun(){
		if(mCheckInBean != null){
			// Only the ID card and basic info sections block confirmation, and the ID card is
			// checked first. Work and education may still be off. For example, with idcard "1" and
			// personal "0", the toast asks for basic info.
			if(!"1".equals(mCheckInBean.idcardInfoProvided)){
				UIUtil.showToast(mActivity, "身份证信息必须填写");
			}else if(!"1".equals(mCheckInBean.personalInfoProvided)){
				UIUtil.showToast(mActivity, "基本信息必须填写");
			}else{
				// The wait dialog stays open until a CheckinCompleteResponse arrives, where it is
				// dismissed.
				UIUtil.showWaitDialog(mActivity);
				ProcessModuleMgr.getInstance().checkinComplete(cropId);
			}
		}
	}
	
	public void onEventMainThread(CheckinCompleteResponse res) {
		// The dialog is dismissed for any non-null response, whether it succeeded or failed.
		if(res != null){
			UIUtil.dismissDlg();
			// "1000" is the success code. On success, a logged-in user's stored record is marked
			// check-in complete before this screen is replaced by EntryConfirmActivity.
			if("1000".equals(res.code)){
				if(UserManger.getInstance().isLogin()){
					UserBean userBean = UserManger.getInstance().getCurrentUser();
					userBean.setCheckinComplete("1");
					UserDbManger.getInstance().update(userBean);
				}
				Intent intent = new Intent(mActivity, EntryConfirmActivity.class);
				startActivity(intent);
				finish();
			}else{
				// The server message is preferred. The default text is used only when res.msg is
				// empty.
				String msg = "确认入职失败";
				if(!StringUtil.isEmpty(res.msg)){
					msg = res.msg;
				}
				UIUtil.showToast(mActivity, msg);
			}
		}
	}
	
	public void onEventMainThread(PersonalInfoEditRefreshResponse res) {
		if(res != null){
			if(mCheckInBean != null){
				// Only non-empty fields overwrite the bean, so an event carrying one section
				// leaves the others untouched. For example, career "1" with the other fields empty
				// turns on only the work icons after changeUI runs.
				if(!StringUtil.isEmpty(res.idcard)){
					mCheckInBean.idcardInfoProvided = res.idcard;
				}
				if(!StringUtil.isEmpty(res.career)){
					mCheckInBean.careerProvided = res.career;
				}
				if(!StringUtil.isEmpty(res.education)){
					mCheckInBean.educationProvided = res.education;
				}
				if(!StringUtil.isEmpty(res.personal)){
					mCheckInBean.personalInfoProvided = res.personal;
				}
				changeUI();
			}
		}
	}

}
