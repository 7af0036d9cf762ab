/*
 * Shows a fixed help screen about paying social insurance, with a row holding a login button and a
 * register button. onCreate calls initIntent before initView because initView decides the row's
 * visibility from the "intent_source_type" extra that initIntent reads. Tapping either button
 * opens the login or register screen and closes this one.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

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

public class HowToOrderActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The empty default means a missing extra takes the same path as any value other than
     * "homepage".
     */
    private String sourceType = "";

    private Activity mActivity;
    private TitleBar titleBar;
    private View butLay;
    private TextView butLoginView;
    private TextView butRegisterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_order_layout);
        mActivity = this;
        initIntent();
        initView();
    }

    private void initIntent(){
        Intent intent = getIntent();
        if(null!= intent && intent.hasExtra("intent_source_type")){
            sourceType = intent.getStringExtra("intent_source_type");
        }
    }
    private void initView(){
        titleBar = (TitleBar) findViewById(R.id.howtoorder_title);
        titleBar.setTitle("如何在招才进宝缴纳社保");
        titleBar.setLeftClickFinish(mActivity);
        butLay=findViewById(R.id.howtoorder_but_lay);
        // Only the exact value "homepage" shows the row; any other or absent source hides it,
        // while both buttons still get their click listeners.
        if("homepage".equals(sourceType)){
            butLay.setVisibility(View.VISIBLE);
        }else{
            butLay.setVisibility(View.GONE);
        }
        butLoginView= (TextView) findViewById(R.id.howtoorder_but_login);
        butLoginView.setOnClickListener(this);
        butRegisterView= (TextView) findViewById(R.id.howtoorder_but_register);
        butRegisterView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.howtoorder_but_login:
                startActivity(new Intent(mActivity, UserLoginActivity.class));
                // finish() removes this screen, so pressing Back from login or register does not
                // return here.
                finish();
                break;
            case R.id.howtoorder_but_register:
                startActivity(new Intent(mActivity, UserRegisterActivity.class));
                finish();
                break;
        }
    }
}
