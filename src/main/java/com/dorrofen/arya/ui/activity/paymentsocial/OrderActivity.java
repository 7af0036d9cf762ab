/*
 * Hosts a new OrderFragment in the order_content_frame container of its layout, and the fragment
 * does all the screen's work. The transaction runs in onCreate after setContentView, because the
 * container must exist before the fragment is placed in it.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.fragment.order.OrderFragment;

public class OrderActivity extends BaseActivity {

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_layout);

        initView();
    }

    private void initView() {
        mFragment = new OrderFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace, rather than add, swaps out whatever fragment the frame already holds, including
        // one the system restored when the activity was recreated.
        transaction.replace(R.id.order_content_frame, mFragment);
        transaction.commit();
    }

}
