/*
 * Shows the service introduction and a pay button that decides where the purchase flow starts.
 * Pressing the button shows a wait dialog and requests the insured-person list. The reply arrives
 * as a PersonListResponse event, and only replies tagged sourceType "2" are handled. On code
 * "1000", the person list opens if at least one person exists, and the create-person screen opens
 * if none does; both are told SOURCE_TYPE as their origin. Any other code shows the server
 * message, or a network-error default.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 社保模块-服务介绍页面
 * 
 */
public class PaymentSocialIntroActivity extends BaseActivity {
    
    private TitleBar titleBar;

    private TextView payBut;
    
    private Activity mActivity;
    
    /**
     * Passed as "intent_data_source_type" so the next screens know they were opened from this
     * page.
     */
    public static final String SOURCE_TYPE = "payment_social_intro_activity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_introduce);
        mActivity = this;
        
        // Register this activity to eventbus
        if (EventBus.getDefault().isRegistered(this)==false) {
            // Registration is what lets onEventMainThread receive the person-list reply.
            EventBus.getDefault().register(this);
        }
        
        initView();
        
     // Statistics
    	UmengManger.getInstance().onEvent("PAY_SOCIAL_EVENT", "pay_social_intro");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister this activity from eventbus
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.paymentsocialintro_title);
        titleBar.setTitle("买社保");
        titleBar.setLeftClickFinish(mActivity);
        
        payBut = (TextView) findViewById(R.id.paymentsocialintro_pay_but);
        payBut.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // 获取参保人列表
                UIUtil.showWaitDialog(mActivity);
                // The last argument, "2", matches the sourceType that onEventMainThread accepts.
                PaymentSocialModuleMgr.getInstance().getPaymentSocialUserList(0, 15, "2");
                
            }});
    }
    
    /**
     * 提交获取列表结果
     * 
     * @param resp
     */
    public void onEventMainThread(PersonListResponse resp) {
        if (resp != null) {
            // 参保人列表结果返回
            if ("2".equals(resp.sourceType)) {
                UIUtil.dismissDlg();
                // This default is shown when the code is not "1000" and the server message is
                // empty.
                String msg = "网络异常";
                if("1000".equals(resp.code)) {
                    // A null or empty result counts as having no insured persons, which leads to
                    // the create screen.
                    if(resp.result!=null&&resp.result.size()>0)
                    {
                        // 跳转到参保人列表界面
                        Intent intent = new Intent(mActivity,
                                PaymentSocialUserActivity.class);
                        intent.putExtra("intent_data_source_type", SOURCE_TYPE);
                        startActivity(intent);
                    }
                    else
                    {
                        // 跳转到新增参保人界面
                        Intent intent = new Intent(mActivity,
                                PaymentSocialUserCreateActivity.class);
                        intent.putExtra("intent_data_source_type", SOURCE_TYPE);
                        startActivity(intent);
                        
                    }
                } else {
                    if (!StringUtil.isEmpty(resp.msg)) {
                        msg = resp.msg;
                    }
                    UIUtil.showToast(mActivity, msg);
                }
            } 
        }
    }
}
