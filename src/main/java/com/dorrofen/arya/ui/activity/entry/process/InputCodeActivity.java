/*
 * Collects a numeric company code, requests that company's information, and opens
 * EnterpriseActivity with the result. The confirm button validates the input before calling
 * ProcessModuleMgr.employeeCorpInfo with source type "02". The reply arrives as an
 * EmployeCorpInfoResponse event on the main thread, and only replies tagged "02" are handled.
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeCorpInfoResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.entry.EntryProcessView;

/**
 * 输入企业代码页
 */
public class InputCodeActivity extends BaseActivity implements View.OnClickListener{
    //View
    private TitleBar mTitleBar;
    private EntryProcessView mProcess;
    private EditText         codeView;
    private View             butView;
    //value
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code_entry);
        // Registered in onCreate and unregistered in onDestroy, so the reply event reaches the
        // screen only while it exists.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        initView();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView(){
        //TitleBar
        mTitleBar = (TitleBar)findViewById(R.id.inputcodeentry_title);
        mTitleBar.setTitle("企业入职");
        mTitleBar.setLeftClickFinish(mActivity);
        //ProcessView
        mProcess = (EntryProcessView)findViewById(R.id.inputcodeentry_entry_process);
        // Marks the first step of the entry process view as current.
        mProcess.setCurrentItem(0);
        //企业代码填写
        codeView = (EditText)findViewById(R.id.inputcodeentry_code);
        //确定按钮
        butView = findViewById(R.id.inputcodeentry_confirm_btn);
        butView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.inputcodeentry_confirm_btn){//点击确定
            confirmFun();
        }
    }
    /**
     * The trimmed text must be non-empty and pass StringUtil.isNum; either failure shows a toast
     * and sends nothing. Valid input shows a wait dialog that the response handler dismisses.
     */
    private void confirmFun(){
        String code = codeView.getText().toString().trim();
        if(StringUtil.isEmpty(code)){
            UIUtil.showToast(mActivity,"请输入企业代码");
        }else if(!StringUtil.isNum(code)){
            UIUtil.showToast(mActivity,"企业代码为数字");
        }else{
            UIUtil.showWaitDialog(mActivity);
            ProcessModuleMgr.getInstance().employeeCorpInfo(code,"02");
        }
    }

    public void onEventMainThread(EmployeCorpInfoResponse res) {
        // The "02" check ignores replies to requests made with other source types. Success needs
        // code "1000" and a non-null result, which is passed on as the "employe_info_intent" extra
        // before this screen finishes; otherwise the server message or a default text is shown.
        if(res!=null&& "02".equals(res.sourceType)){
            UIUtil.dismissDlg();
            if("1000".equals(res.code)&&res.result!=null){
                Intent intent = new Intent(mActivity,EnterpriseActivity.class);
                intent.putExtra("employe_info_intent",res.result);
                startActivity(intent);
                finish();
            }else{
                String msg = "加载失败";
                if(!StringUtil.isEmpty(res.msg)){
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity,msg);
            }
        }
    }
}
