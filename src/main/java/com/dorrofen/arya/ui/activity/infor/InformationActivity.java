/*
 * Hosts a single InformationFragment. onCreate sets the layout, then initView commits a
 * transaction that replaces the contents of information_content_frame with a new fragment.
 */
package com.dorrofen.arya.ui.activity.infor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.fragment.information.InformationFragment;

public class InformationActivity extends BaseActivity {

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information);
        initView();
    }


    private void initView() {
        // A fresh fragment is created and committed on every onCreate, including when the activity
        // is re-created.
        mFragment = new InformationFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.information_content_frame, mFragment);
        transaction.commit();
    }

}
