/*
 * Renders the "my" tab: a user header with avatar, nickname and formatted phone, plus entries to
 * account-related screens. The view is inflated once and reused. initView must run before
 * initData, because chageUi writes into the views initView finds. Registering with EventBus lets
 * onEventMainThread refresh the header whenever a UserBean is posted. Every entry routed through
 * onClick requires login; the settings button in the title bar does not.
 */
package com.dorrofen.arya.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.entry.other.PersonInfoAllActivity;
import com.dorrofen.arya.ui.activity.entry.other.PersonalInfoEditActivity;
import com.dorrofen.arya.ui.activity.exam.ExamActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.OrderActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialUserActivity;
import com.dorrofen.arya.ui.activity.setting.SettingActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.user.UserPropertyActivity;
import com.dorrofen.arya.ui.activity.welfare.WelfareOrderActivity;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.circle.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyFragmentNew extends BaseFragment implements View.OnClickListener{
	private View viewContent;
	private TitleBar titleBar;
	private View userPropertyLay;
	private CircleImageView userHeadView;
	private TextView userNickView;
	private TextView userPhoneView;
	private View userMgrLay;
	private View orderMgrLay;
	private View userEntryMgrLay;
	private View cardMgrLay;
	private View examMgrLay;
	private View welfareMgrLay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once per fragment instance; later calls reuse the same view and skip
		// initialisation.
		if (viewContent == null) {
			viewContent = inflater.inflate(R.layout.fragment_my_new, null);

			initView();
			initData();
		}
		// Detaches the reused view from its previous container, because Android refuses to add a
		// view that still has a parent.
		ViewGroup view = (ViewGroup) viewContent.getParent();
		if (view != null) {
			view.removeView(viewContent);
		}

		viewContent.postInvalidate();

		return viewContent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Avoids a second registration attempt; registration is what routes UserBean events to
		// onEventMainThread.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate, so user events stop reaching the fragment
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		titleBar = (TitleBar)viewContent.findViewById(R.id.myfragmentnew_title);
		titleBar.setTitle("我的");
		titleBar.hideLeftSide();
		// The settings button has its own listener, so it opens without the login check that
		// onClick applies.
		titleBar.setRightButton(R.drawable.my_setting_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengManger.getInstance().onEvent("HOME_PAGE_TAB_MY_EVENT", "home_page_tab_my_setting");
			    startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});

		
		userPropertyLay = viewContent.findViewById(R.id.myfragmentnew_user_property_lay);
		userPropertyLay.setOnClickListener(this);
		userHeadView = (CircleImageView)viewContent.findViewById(R.id.myfragmentnew_user_head);
		userNickView = (TextView)viewContent.findViewById(R.id.myfragmentnew_user_nick);
		userPhoneView = (TextView)viewContent.findViewById(R.id.myfragmentnew_user_phone);
		
		userMgrLay = viewContent.findViewById(R.id.myfragmentnew_user_mgr_lay);
		userMgrLay.setOnClickListener(this);
		orderMgrLay = viewContent.findViewById(R.id.myfragmentnew_order_mgr_lay);
		orderMgrLay.setOnClickListener(this);
		userEntryMgrLay = viewContent.findViewById(R.id.myfragmentnew_entry_user_mgr_lay);
		userEntryMgrLay.setOnClickListener(this);
		cardMgrLay = viewContent.findViewById(R.id.myfragmentnew_card_mgr_lay);
		cardMgrLay.setOnClickListener(this);
		examMgrLay = viewContent.findViewById(R.id.myfragmentnew_exam_mgr_lay);
		examMgrLay.setOnClickListener(this);
		welfareMgrLay = viewContent.findViewById(R.id.myfragmentnew_welfare_mgr_lay);
		welfareMgrLay.setOnClickListener(this);
	}

	private void initData() {
		UserBean user = null;
		// user stays null unless logged in, which makes chageUi show the logged-out header.
		if(UserManger.getInstance().isLogin()){
			user = UserManger.getInstance().getCurrentUser();
		}
		chageUi(user);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The login check comes before the id dispatch, so tapping any of the seven views wired to
		// this listener while logged out opens only the login screen.
		if(!UserManger.getInstance().isLogin()){
			startActivity(new Intent(getActivity(), UserLoginActivity.class));
			return;
		}
		
		if(id == R.id.myfragmentnew_user_property_lay){
			UmengManger.getInstance().onEvent("HOME_PAGE_TAB_MY_EVENT", "home_page_tab_my_userproperty");
		    startActivity(new Intent(getActivity(), UserPropertyActivity.class));
		}else if(id == R.id.myfragmentnew_user_mgr_lay){
			UmengManger.getInstance().onEvent("HOME_PAGE_TAB_MY_EVENT", "home_page_tab_my_usermgr");
		    startActivity(new Intent(getActivity(), PaymentSocialUserActivity.class));
		}else if(id == R.id.myfragmentnew_order_mgr_lay){
			UmengManger.getInstance().onEvent("HOME_PAGE_TAB_MY_EVENT", "home_page_tab_my_ordermgr");
			startActivity(new Intent(getActivity(), OrderActivity.class));
		}else if(id == R.id.myfragmentnew_entry_user_mgr_lay){
			UmengManger.getInstance().onEvent("HOME_PAGE_TAB_MY_EVENT", "home_page_tab_my_entryusermgr");
			startActivity(new Intent(getActivity(), PersonInfoAllActivity.class));
		}else if(id == R.id.myfragmentnew_card_mgr_lay){
			UmengManger.getInstance().onEvent("HOME_PAGE_TAB_MY_EVENT", "home_page_tab_my_cardmgr");
			Intent intent = new Intent(getActivity(), PersonalInfoEditActivity.class);
			// The card entry opens PersonalInfoEditActivity with edit type "02".
			intent.putExtra("personal_info_edit_type_intent", "02");
			startActivity(intent);
		}else if(id == R.id.myfragmentnew_exam_mgr_lay){
			UmengManger.getInstance().onEvent("HOME_PAGE_TAB_MY_EVENT", "home_page_tab_my_exammgr");
			startActivity(new Intent(getActivity(), ExamActivity.class));
		}else if(id == R.id.myfragmentnew_welfare_mgr_lay){
			UmengManger.getInstance().onEvent("HOME_PAGE_TAB_MY_EVENT", "home_page_tab_my_welfareorder");
			startActivity(new Intent(getActivity(), WelfareOrderActivity.class));
		}
	}

	private void chageUi(UserBean user) {
		// For a logged-in user, each field is shown only when non-empty, and the avatar falls back
		// to the "on" default icon. For a logged-out user, the "off" icon and two fixed texts are
		// shown instead.
		if(user!=null){
			if (!StringUtil.isEmpty(user.getNickName())) {
				userNickView.setText(user.getNickName());
				userNickView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row's space, so the header layout does not
				// shift.
				userNickView.setVisibility(View.INVISIBLE);
			}
			if (!StringUtil.isEmpty(user.getPhone())) {
				userPhoneView.setText(StringUtil.personIdFormat(user.getPhone()));
				userPhoneView.setVisibility(View.VISIBLE);
			} else {
				userPhoneView.setVisibility(View.INVISIBLE);
			}
			if (!StringUtil.isEmpty(user.getAvatarUrl())) {
				// Loads the avatar with ImageLoader's default display options, not with custom
				// ones.
				ImageLoader.getInstance().displayImage(user.getAvatarUrl(), userHeadView);
			} else {
				userHeadView.setImageResource(R.drawable.user_default_icon_on);
			}
		}else{
			userHeadView.setImageResource(R.drawable.user_default_icon_off);
			userNickView.setText("去登录");
			userNickView.setVisibility(View.VISIBLE);
			userPhoneView.setText("招才进宝");
			userPhoneView.setVisibility(View.VISIBLE);
		}
		
	}

	public void onEventMainThread(UserBean user) {
		// The current login state decides the result, not the event. After logout the header
		// resets even though a UserBean was posted. While logged in, the posted user is shown
		// rather than getCurrentUser(), and a posted null also shows the logged-out header.
		if (UserManger.getInstance().isLogin()) {
			chageUi(user);
		} else {
			chageUi(null);
		}
	}

}
