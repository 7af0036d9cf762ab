/*
 * Shows a company's profile so an employee can confirm joining it, then submits that confirmation.
 * Input comes from the intent as either a serialized EmployeInfoBean or a check-in code. With only
 * a code, changeUi first shows a matching cached JSON copy from preferences, then requests fresh
 * company info. That response arrives through EventBus in onEventMainThread, replaces mInfoBean
 * and re-runs changeUi. Confirming sends a check-in request for the company's corpId; on success
 * the handler updates the logged-in user, posts EmployeConfirmEvent and opens
 * PersonalInfoActivity.
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.UserDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeCorpInfoResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeInfoBean;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeeCheckInResponse;
import com.dorrofen.arya.ui.activity.entry.process.bean.EmployeConfirmEvent;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.circle.CircleImageView;
import com.dorrofen.arya.widget.entry.EntryProcessView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * <p/>
 * 入职企业页面
 */
public class EnterpriseActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar mTitleBar;
    private EntryProcessView processView;

    private Activity mActivity;
    /**
     * Check-in code used to fetch company info when no bean was passed in; at least one of the two
     * must be present or the screen finishes.
     */
    private String mCheckInCode;
    private EmployeInfoBean mInfoBean;

    private ImageView bgImgView;
    private TextView nameView;
    private View descLay;
    private TextView descView;
    private View addLay;
    private TextView detailView;
    private CircleImageView circleImageView;
    private TextView confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enterprise_entry);
        // Registration must come before initView, because changeUi may send the info request whose
        // response is only delivered to registered subscribers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        initIntent();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops response events from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("employe_info_intent")) {
                mInfoBean = (EmployeInfoBean) intent.getSerializableExtra("employe_info_intent");
            }
            if (intent.hasExtra("employe_checkincode_intent")) {
                mCheckInCode = intent.getStringExtra("employe_checkincode_intent");
            }
        }
        // finish() does not end onCreate, so initView still runs; with both inputs empty, changeUi
        // takes neither branch and sends no request.
        if (mInfoBean == null && StringUtil.isEmpty(mCheckInCode)) {
            finish();
        }
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.enterpriseentry_title);
        mTitleBar.setLeftClickFinish(mActivity);
        mTitleBar.setTitle("企业确认");

        processView = (EntryProcessView) findViewById(R.id.enterpriseentry_entry_process);
        // Marks index 0, the first step of the entry process indicator.
        processView.setCurrentItem(0);
        bgImgView = (ImageView) findViewById(R.id.enterpriseentry_info_bg);
        nameView = (TextView) findViewById(R.id.enterpriseentry_info_name);
        descLay = findViewById(R.id.enterpriseentry_info_desc_lay);
        descView = (TextView) findViewById(R.id.enterpriseentry_info_desc);
        addLay = findViewById(R.id.enterpriseentry_info_add);
        detailView = (TextView) findViewById(R.id.enterpriseentry_add_detail);
        circleImageView = (CircleImageView) findViewById(R.id.enterpriseentry_info_logo);
        confirmView = (TextView) findViewById(R.id.enterpriseentry_confirm_btn);
        confirmView.setOnClickListener(this);
        // 企业信息到达（changeUi 按 permission 打开）之前不能确认
        confirmView.setEnabled(false);
        changeUi();
    }

    /**
     * Chooses its source in order: an existing bean is rendered directly; otherwise the check-in
     * code drives a cache lookup plus a network fetch. The cached path calls this method again,
     * which then takes the first branch.
     */
    private void changeUi() {
        if (mInfoBean != null) {
            // An empty image list leaves the URL as the empty string, which is what the loader
            // receives for the background.
            String imgUrl = "";
            if (mInfoBean.img != null && mInfoBean.img.size() > 0) {
                imgUrl = mInfoBean.img.get(0);
            }
            ImageLoader.getInstance().displayImage(imgUrl, bgImgView);
            if (!StringUtil.isEmpty(mInfoBean.corpName)) {
                nameView.setText(mInfoBean.corpName);
            } else {
                nameView.setText("--");
            }
            if (!StringUtil.isEmpty(mInfoBean.corpProfile)) {
                descView.setText(mInfoBean.corpProfile);
                descLay.setVisibility(View.VISIBLE);
            } else {
                descView.setText("--");
                descLay.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(mInfoBean.address)) {
                detailView.setText(mInfoBean.address);
                addLay.setVisibility(View.VISIBLE);
            } else {
                detailView.setText("");
                addLay.setVisibility(View.GONE);
            }
            // The logo is fetched with a listener instead of displayImage, so only a successful
            // non-null bitmap replaces the logo view; failures and cancels leave it as it was.
            ImageLoader.getInstance().loadImage(mInfoBean.logo, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        circleImageView.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            //底部点击按钮
            if ("1".equals(mInfoBean.permission)) {
                // Only the string "1" enables confirming; any other value, including null, shows
                // the grey background and keeps the button disabled.
                confirmView.setBackgroundResource(R.drawable.common_rect_yellow_lb_lt_rb_rt);
                confirmView.setEnabled(true);
            } else {
                confirmView.setBackgroundResource(R.drawable.common_rect_grey_lb_lt_rb_rt);
                confirmView.setEnabled(false);
            }
        } else if (!StringUtil.isEmpty(mCheckInCode)) {
            // The cached JSON of this code gives an instant display. Parse failures are ignored,
            // because the network call below replaces the data anyway.
            String res = SimplePreference.getPreference(mActivity).getString("employe_info_bean", "");
            // The cache is used only when its checkinCode equals this screen's code; for example,
            // a cached copy for one code is ignored when the screen is opened with another.
            if (!StringUtil.isEmpty(res)) {
                try {
                    Gson gson = new Gson();
                    EmployeCorpInfoResponse infoResponse = gson.fromJson(res, EmployeCorpInfoResponse.class);
                    if (infoResponse != null && infoResponse.result != null && mCheckInCode.equals(infoResponse.result.checkinCode)) {
                        mInfoBean = infoResponse.result;
                        // mInfoBean is now set, so this recursive call renders it and returns;
                        // execution then continues below to fetch fresh data.
                        changeUi();
                    }
                } catch (Exception e) {
                }
            }
            // The dialog is dismissed only when a response tagged "01" reaches the matching event
            // handler.
            UIUtil.showWaitDialog(mActivity);
            // "01" tags the request so the response handler can pick out replies meant for this
            // screen.
            ProcessModuleMgr.getInstance().employeeCorpInfo(mCheckInCode, "01");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enterpriseentry_confirm_btn:
                confirmFun();
                break;
        }
    }

    private void confirmFun() {
        UIUtil.showWaitDialog(mActivity);
        // mInfoBean is non-null here because the button is enabled only inside the changeUi branch
        // that renders a bean.
        ProcessModuleMgr.getInstance().employeeCheckIn(mInfoBean.corpId, "01");
    }

    public void onEventMainThread(EmployeCorpInfoResponse res) {
        // Responses with any other sourceType are ignored, and their wait dialog is left for
        // another subscriber to close.
        if (res != null && "01".equals(res.sourceType)) {
            UIUtil.dismissDlg();
            // "1000" with a non-null result counts as success; otherwise the server message is
            // shown, or the default text if the message is empty.
            if ("1000".equals(res.code) && res.result != null) {
                mInfoBean = res.result;
                changeUi();
            } else {
                String msg = "加载失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    public void onEventMainThread(EmployeeCheckInResponse res) {
        // The check-in response carries its tag in type rather than sourceType.
        if (res != null && "01".equals(res.type)) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code) && res.result != null) {
                //更新本地数据
                if (UserManger.getInstance().isLogin()) {
                    // The local record marks the offer accepted and check-in not yet complete, and
                    // stores this company's check-in code.
                    UserBean userBean = UserManger.getInstance().getCurrentUser();
                    userBean.setAcceptOffer("1");//已确认入职要求
                    userBean.setCheckinComplete("0");//未完成入职
                    userBean.setCorpCheckinCode(mInfoBean.checkinCode);//入职配置口令
                    UserDbManger.getInstance().update(userBean);
                }
                //提交成功，发出入职确认的广播,需要更新数据
                EmployeConfirmEvent event = new EmployeConfirmEvent();
                // Posted before navigating, so other subscribers can refresh their data.
                EventBus.getDefault().post(event);
                //提交成功，跳入个人信息页
                Intent intent = new Intent(mActivity, PersonalInfoActivity.class);
                intent.putExtra("employee_check_corpid_intent", mInfoBean.corpId);
                intent.putExtra("employee_check_in_complete_intent", res.result);
                // This activity is not finished, so going back from the personal info page returns
                // here.
                startActivity(intent);
                //清除缓存的入职配置
                SimplePreference.getPreference(BumuArayApplication.getAppContext()).saveString("sp_entry_confirm_cancel", "");
            } else {
                String msg = "加载失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }
}
