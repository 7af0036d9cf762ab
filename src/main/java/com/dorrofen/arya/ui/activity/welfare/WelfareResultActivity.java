/*
 * Shows the success page after a welfare payment, with a button that opens the dialer on the
 * default contact phone. Both the title back button and the back key go to WelfareListActivity
 * instead of returning to the order flow.
 */
package com.dorrofen.arya.ui.activity.welfare;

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
 * 功能：福利支付成功页面
 */
public class WelfareResultActivity extends BaseActivity {

    private Activity mActivity;
    private TitleBar mTitleBar;
    private TextView callView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_result);
        mActivity = this;

        initView();
    }

    private void initView(){
        mTitleBar = (TitleBar) findViewById(R.id.welfareresult_title);
        mTitleBar.setTitle("购买成功");
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFun();
            }
        });

        callView = (TextView) findViewById(R.id.welfareresult_call);
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = BumuCenterMgr.getContactPhoneDefault();
                // ACTION_DIAL only fills in the number in the dialer; the user still places the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onBackPressed() {
        backFun();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing WelfareListActivity in the
     * task, including this one and the order screens. The extra passes source type "1" to the
     * list.
     */
    private void backFun(){
        Intent intent = new Intent(mActivity,WelfareListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("source_type_intent","1");
        startActivity(intent);
    }
}
