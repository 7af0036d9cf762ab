/*
 * Shows a screen with a title bar labelled "8月打卡".
 */
package com.dorrofen.arya.ui.activity.punch;

import android.os.Bundle;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.widget.TitleBar;

public class PunchActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch);
        initView();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.punsh_title);
        titleBar.setTitle("8月打卡");
        // The title bar's left button closes this activity.
        titleBar.setLeftClickFinish(this);
    }
}
