/*
 * Last screen of the entry flow, telling the user the company is reviewing their entry. The title
 * bar's back action and the confirm button both run confirmFun, which opens MainActivity with
 * NEW_TASK and CLEAR_TOP and the source extra "entry_flag".
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.entry.EntryProcessView;

/**
 *
 * 入职确认申请页面
 */
public class EntryConfirmActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private TitleBar mTitleBar;
    private EntryProcessView mProcessView;
    private TextView confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_confirm);
        mActivity = this;
        initView();
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.entryconfirm_title);
        mTitleBar.setTitle("企业审核");
        // Back is replaced by confirmFun, so it goes to the main screen instead of returning to
        // earlier flow steps.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmFun();
            }
        });
        mProcessView = (EntryProcessView) findViewById(R.id.entryconfirm_entry_process);
        mProcessView.setContentViewBg(R.color.common_bg_10);
        // Index 2 marks the review step in the process indicator.
        mProcessView.setCurrentItem(2);
        confirmView = (TextView) findViewById(R.id.entryconfirm_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entryconfirm_confirm:
                confirmFun();
                break;
        }
    }

    private void confirmFun() {
        //确认应聘申请,跳入首页
        Intent intent = new Intent(mActivity, MainActivity.class);
        // With CLEAR_TOP, if MainActivity already exists in the task, the screens above it, this
        // flow included, are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("source_type_intent", "entry_flag");
        startActivity(intent);
    }
}
