/*
 * Shows the confirmation screen reached after a successful company registration and lets the user
 * call a contact number. The title bar's back button finishes the activity, and the call button
 * opens the phone dialer with the number from BumuCenterMgr.getContactPhoneDefault.
 */
package com.dorrofen.arya.ui.activity.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 企业社保代办结果页
 */
public class EnterpriseResultActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;

    private TitleBar titleBar;
    private TextView callBut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprice_result_layout);
        mActivity = this;
        initView();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.enterpriseresult_title);
        titleBar.setTitle("企业社保代办");
        titleBar.setLeftClickFinish(mActivity);

        callBut = (TextView) findViewById(R.id.enterpriseresult_call_but);
        callBut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.enterpriseresult_call_but) {
            // ACTION_DIAL only fills in the number; the user still places the call, so no call
            // permission is needed.
            String phone = BumuCenterMgr.getContactPhoneDefault();
            Intent intent = new Intent(Intent.ACTION_DIAL); // 打开拨号界面并填入号码
            // The tel: scheme makes the dialer treat the text as a phone number.
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);

        }
    }
}
