/*
 * Shows whether the user has a bought welfare order and offers a button that opens the dialer with
 * a contact number. onCreate registers for events and builds the views with both result panels
 * hidden, then requests the bought state behind a wait dialog. The WelfareOrderResponse handler
 * closes the dialog and reveals one panel, or toasts an error and leaves both panels hidden.
 */
package com.dorrofen.arya.ui.activity.welfare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.ui.activity.welfare.api.WelfareModuleMgr;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareOrderResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

public class WelfareOrderActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private TitleBar mTitleBar;
    private View callView;
    private View haveView;
    private View noView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welfare_order);

        mActivity = this;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initView() {

        mTitleBar = (TitleBar)findViewById(R.id.welfareorder_title);
        mTitleBar.setTitle("订单管理");
        mTitleBar.setLeftClickFinish(mActivity);

        // Both panels start hidden so neither shows before the response decides which one applies.
        haveView = findViewById(R.id.welfareorder_have_lay);
        haveView.setVisibility(View.GONE);
        callView = findViewById(R.id.welfareorder_call);
        callView.setOnClickListener(this);

        noView = findViewById(R.id.welfareorder_no_lay);
        noView.setVisibility(View.GONE);
    }

    private void initData() {
        UIUtil.showWaitDialog(mActivity);
        WelfareModuleMgr.getInstance().getWelfareOrderBought();
    }



    @Override
    public void onClick(View view) {
        // 打开拨号界面，拨打联系电话
        if (view.getId() == R.id.welfareorder_call) {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call
            // itself.
            String phone = BumuCenterMgr.getContactPhoneDefault();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }


    public void onEventMainThread(WelfareOrderResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            // Only code "1000" with a non-null result switches panels; is_bought "1" shows the
            // have panel, and any other value shows the no panel.
            if ("1000".equals(res.code) && res.result != null) {
                if("1".equals(res.result.is_bought)) { // 有订单
                    haveView.setVisibility(View.VISIBLE);
                    noView.setVisibility(View.GONE);
                } else {
                    haveView.setVisibility(View.GONE);
                    noView.setVisibility(View.VISIBLE);
                }
            } else {
                String msg = "请求失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }
}
