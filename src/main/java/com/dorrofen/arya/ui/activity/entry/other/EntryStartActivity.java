/*
 * Hosts the one-key entry screen. It sets up the title bar with a back action and places a new
 * OneKeyEntryNoFragment into entrystart_content_frame.
 */
package com.dorrofen.arya.ui.activity.entry.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.fragment.entry.OneKeyEntryNoFragment;
import com.dorrofen.arya.widget.TitleBar;

/**
  * 一键入职
  */
public class EntryStartActivity extends BaseActivity {
    private Activity mActivity;
    private TitleBar mTitleBar;
    private Fragment mFragment;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_entry_start);
        mActivity = this;
        initView();
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.entrystart_title);
        mTitleBar.setTitle("一键入职");
        mTitleBar.setLeftClickFinish(mActivity);
        
        // A new fragment is created on every onCreate. replace removes whatever fragment the frame
        // already holds, so a recreated activity ends with one fragment there, not two.
        mFragment = new OneKeyEntryNoFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.entrystart_content_frame, mFragment);
        transaction.commit();
    }

}
