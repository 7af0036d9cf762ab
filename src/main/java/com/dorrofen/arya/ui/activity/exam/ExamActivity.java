/*
 * Looks up the logged-in user's exam result and shows either the result or a query form inside one
 * fragment container. onCreate registers with EventBus, shows a wait dialog and asks ExamModuleMgr
 * for the result. The reply arrives on the main thread as an ExamResultResponse in
 * onEventMainThread. Code "1000" with a non-null result shows ExamResultFragment and the title
 * bar's right button. Any other reply shows ExamQueryFragment with that button hidden, and
 * pressing the button later switches back to the query form. Each fragment is created once, kept
 * in a field, and swapped in by setFragment.
 */
package com.dorrofen.arya.ui.activity.exam;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.exam.api.ExamModuleMgr;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamResult;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamResultResponse;
import com.dorrofen.arya.ui.fragment.exam.ExamQueryFragment;
import com.dorrofen.arya.ui.fragment.exam.ExamResultFragment;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 体检查询
 */
public class ExamActivity extends BaseActivity {

    //==============================变量================================
    private TitleBar mTitleBar;
    private Activity mActivity;
    private Fragment mFragment;
    private ExamQueryFragment queryFragment;
    private ExamResultFragment resultFragment;

    private ExamResult examResult;

    //==============================方法================================

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        // Registration must come before initData, so the response posted by the request has a
        // subscriber to reach.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        mActivity = this;

        initView();
        initData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering replies to, and holding on to, a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView(){
        mTitleBar = (TitleBar) findViewById(R.id.exam_title);
        mTitleBar.setTitle("体检查询");
        mTitleBar.setLeftClickFinish(mActivity);
        mTitleBar.setRightTextButton("重新查询", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initQueryFragment();
            }
        });
        // The button stays hidden until a result is actually on screen.
        mTitleBar.hideRightTextButton();
    }
    private void initData(){
        UIUtil.showWaitDialog(mActivity);
        ExamModuleMgr.getInstance().examResultQuery();
    }

    public void onEventMainThread(ExamResultResponse res){
        if(res!=null){
            UIUtil.dismissDlg();
            // Only code "1000" with a result counts as success. A parsed reply whose result is
            // null, or any other code, falls through to the query fragment.
            if("1000".equals(res.code)&&res.result!=null){
                examResult = res.result;
                initResultFragment();
            }else{
                initQueryFragment();
            }
        }
    }

    private void initResultFragment() {
        // The argument bundle is built only on first creation, so a reused fragment keeps the
        // examResult it was first given.
        if (resultFragment == null) {
            resultFragment = new ExamResultFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("exam_result_intent",examResult);
            resultFragment.setArguments(bundle);
        }
        setFragment(resultFragment);
        mTitleBar.showRightTextButton();
    }
    private void initQueryFragment(){
        if (queryFragment == null) {
            queryFragment = new ExamQueryFragment();
        }
        setFragment(queryFragment);
        mTitleBar.hideRightTextButton();
    }

    private void setFragment(Fragment fragment) {
        mFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.exam_content_frame, mFragment);
        // This allows the swap even after the activity's state has been saved, for example when
        // the reply arrives late. The cost is that the transaction may be lost if state is
        // restored.
        transaction.commitAllowingStateLoss();
    }
}
