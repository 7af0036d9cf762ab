/*
 * Shows one ExamResult passed in the launching Intent under "exam_result_intent", handing it to an
 * ExamResultFragment under the same bundle key. initIntent runs before initView, so the fragment
 * gets the parsed result. When no result is found, finish() is called, but initView still runs in
 * that same onCreate. The right title button ("重新查询") only closes this activity.
 */
package com.dorrofen.arya.ui.activity.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.activity.exam.api.bean.ExamResult;
import com.dorrofen.arya.ui.fragment.exam.ExamResultFragment;
import com.dorrofen.arya.widget.TitleBar;

public class ExamResultActivity extends BaseActivity {

    //==============================变量================================
    private TitleBar mTitleBar;
    private Activity mActivity;
    private Fragment mFragment;

    private ExamResult examResult;



    //==============================方法================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        mActivity=this;

        initIntent();
        initView();
    }

    private void initIntent(){
        Intent intent = getIntent();
        // The extra is read only when the key is present. Otherwise examResult stays null.
        if(intent!=null&&intent.hasExtra("exam_result_intent")){
            examResult = (ExamResult) intent.getSerializableExtra("exam_result_intent");
        }
        if(examResult==null){
            finish();
        }
    }

    private void initView(){
        mTitleBar = (TitleBar) findViewById(R.id.examresult_title);
        mTitleBar.setTitle("体检结果");
        mTitleBar.setLeftClickFinish(mActivity);
        mTitleBar.setRightTextButton("重新查询", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mFragment = new ExamResultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("exam_result_intent",examResult);
        mFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.examresult_content_fragment,mFragment);
        // A plain commit is used because this runs inside onCreate, before any instance state has
        // been saved.
        transaction.commit();
    }



}
