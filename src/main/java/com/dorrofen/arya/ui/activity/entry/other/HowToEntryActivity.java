/*
 * Explains one-key entry and shows login and register buttons only when opened with
 * intent_source_type set to "one_entry". Each button starts the matching user activity and
 * finishes this one, so going back does not return to this screen.
 */
package com.dorrofen.arya.ui.activity.entry.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.user.UserRegisterActivity;
import com.dorrofen.arya.widget.TitleBar;

/**
  * 如何一键入职
  */
public class HowToEntryActivity extends BaseActivity implements View.OnClickListener{
    private Activity mActivity;
    private TitleBar titleBar;
    private View butLay;
    private TextView butLoginView,butRegisterView;
    /**
     * The empty default keeps the buttons hidden when the extra is absent.
     */
    private String sourceType = "";
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_how_to_entry_layout);
        mActivity = this;
        initIntent();
        initView();
    }

    /**
      * 初始化intent信息
     */
    private void initIntent() {
        Intent intent = getIntent();
        // An extra holding null sets sourceType to null, which "one_entry".equals treats as not
        // matching.
        if(intent!=null && intent.hasExtra("intent_source_type")) {
            sourceType = intent.getStringExtra("intent_source_type");
            
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.howtoentry_title);
        titleBar.setTitle("如何一键入职");
        titleBar.setLeftClickFinish(mActivity);
        
        butLay = findViewById(R.id.howtoentry_but_lay);
        if("one_entry".equals(sourceType)) {
            butLay.setVisibility(View.VISIBLE);
        } else {
            butLay.setVisibility(View.GONE);
        }
        butLoginView = (TextView) findViewById(R.id.howtoentry_but_login);
        butLoginView.setOnClickListener(this);
        butRegisterView = (TextView) findViewById(R.id.howtoentry_but_register);
        butRegisterView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are acted on; any other view id does nothing.
        int id = v.getId();
        if(id == R.id.howtoentry_but_login) {
            startActivity(new Intent(mActivity, UserLoginActivity.class));
            finish();
        } else if(id == R.id.howtoentry_but_register) {
            startActivity(new Intent(mActivity, UserRegisterActivity.class));
            finish();
        }
    }
}
