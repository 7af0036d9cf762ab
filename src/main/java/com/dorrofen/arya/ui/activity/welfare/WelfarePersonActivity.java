/*
 * Collects the company, department, receiver name and phone for a welfare order, then writes them
 * into the CreateOrderBean from the intent and opens WelfarePayActivity with it. On start it sends
 * two requests under one wait dialog: the user's saved profile, which prefills the fields, and the
 * company list, which feeds the picker popup. Each reply event increments requestCount, and the
 * dialog closes when the second one arrives. The m* fields keep the prefilled values so that
 * leaving the screen can detect edits and ask for confirmation first.
 */
package com.dorrofen.arya.ui.activity.welfare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.welfare.api.WelfareModuleMgr;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareCorporationResponse;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfarePersonalInfoResponse;
import com.dorrofen.arya.ui.activity.welfare.bean.CreateOrderBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.popwin.WelfareComPopWin;
import com.dorrofen.arya.widget.popwin.bean.WelfareComPopBean;

import java.util.ArrayList;
import java.util.List;

public class WelfarePersonActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private View allView;
    private TitleBar mTitleBar;
    private View comLay;
    private TextView comTxtView;
    private EditText depEditView;
    private EditText nameTxtView;
    private EditText phoneTxtView;
    private TextView confirmView;

    private WelfareComPopWin popWin;
    /**
     * Filled in place by changePopData and handed to the popup when it is first created.
     */
    private List<WelfareComPopBean> comPopData = new ArrayList<WelfareComPopBean>();
    /**
     * Id of the chosen company, set from the profile or the popup; confirmFun checks this, not the
     * displayed name.
     */
    private String comCode;
    private CreateOrderBean createOrderIntent;
    /**
     * Counts replies to the two startup requests; the wait dialog closes when it reaches 2.
     */
    private int requestCount;

    /**
     * Baselines for edit detection; they stay "" when the profile lacks a value, so any text typed
     * into that field counts as an edit.
     */
    private String mComName = "";
    private String mDepartment = "";
    private String mUserName = "";
    private String mPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_person);
        mActivity = this;

        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        initIntent();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The back key goes through the same unsaved-changes check as the title bar's back button.
     */
    @Override
    public void onBackPressed() {
        backClick();
    }

    private void initIntent(){
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("create_order_intent")){
            createOrderIntent = (CreateOrderBean) intent.getSerializableExtra("create_order_intent");
        }
        if(createOrderIntent == null){
            finish();
        }
    }

    private void initView(){
        allView = findViewById(R.id.ewelfareperson_all_lay);
        mTitleBar = (TitleBar) findViewById(R.id.welfareperson_title);
        mTitleBar.setTitle("填写个人信息");
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });

        comLay = findViewById(R.id.welfareperson_com_lay);
        comLay.setOnClickListener(this);
        comTxtView = (TextView) findViewById(R.id.welfareperson_com_txt);

        depEditView = (EditText) findViewById(R.id.welfareperson_dep_edit);
        nameTxtView = (EditText) findViewById(R.id.welfareperson_name_edit);
        phoneTxtView = (EditText) findViewById(R.id.welfareperson_phone_edit);
        confirmView = (TextView) findViewById(R.id.welfareperson_confirm);
        confirmView.setOnClickListener(this);
    }

    private void initData(){
        UIUtil.showWaitDialog(mActivity);
        WelfareModuleMgr.getInstance().getWelfarePersonalInfo();
        // The "2" tag comes back as the response's sourceType, and the handler below ignores list
        // replies carrying any other tag.
        WelfareModuleMgr.getInstance().getWelfareCorporationList("2");
    }

    /**
     * Compares each field's current text with its baseline. Any difference opens a confirm dialog
     * whose confirm button finishes the screen; with no difference the screen finishes at once.
     */
    private void backClick(){
        boolean isEdit = false;
        String comName = comTxtView.getText().toString();
        String department = depEditView.getText().toString();
        String userName = nameTxtView.getText().toString();
        String phone = phoneTxtView.getText().toString();
        if(!comName.equals(mComName)){
            isEdit = true;
        }
        if(!department.equals(mDepartment)){
            isEdit = true;
        }
        if(!userName.equals(mUserName)){
            isEdit = true;
        }
        if(!phone.equals(mPhone)){
            isEdit = true;
        }
        if(isEdit){
            ConfirmDialog dialog = new ConfirmDialog(mActivity, "提示", "尚未保存，确定离开吗？", "点错了", "确定",
                    R.color.common_text_color_11, R.color.common_text_color_06, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welfareperson_com_lay:
                // The popup is built once on the first tap and reused on later taps.
                if(popWin == null){
                    popWin = new WelfareComPopWin(mActivity, comPopData, new WelfareComPopWin.SelectWelfareComListener() {
                        @Override
                        public void onConfirmListener(String needName, String code) {
                            // A selection is applied only when both the name and the code are
                            // non-empty; otherwise the previous choice stays.
                            if (!StringUtil.isEmpty(needName) && !StringUtil.isEmpty(code)) {
                                comCode = code;
                                comTxtView.setText(needName);
                                comTxtView.setTextColor(getResources().getColor(R.color.common_text_color_11));
                            }
                        }
                    });
                }
                popWin.showAtLocation(allView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.welfareperson_confirm:
                confirmFun();
                break;
        }
    }

    private void confirmFun(){
        String comName = comTxtView.getText().toString();
        String department = depEditView.getText().toString();
        String userName = nameTxtView.getText().toString();
        String phone = phoneTxtView.getText().toString();
        // Checks run in a fixed order and stop at the first failure, so only one toast appears per
        // tap.
        if(StringUtil.isEmpty(comCode)){
            UIUtil.showToast(mActivity,"请选择公司");
        } else if(StringUtil.isEmpty(department)){
            UIUtil.showToast(mActivity,"请填写部门");
        } else if(StringUtil.isEmpty(userName)){
            UIUtil.showToast(mActivity,"请填写姓名");
        } else if(StringUtil.isEmpty(phone)){
            UIUtil.showToast(mActivity,"请填写手机号");
        } else if(!StringUtil.isMobileNumber(phone)){
            UIUtil.showToast(mActivity,"手机号格式不正确");
        } else if(createOrderIntent != null){
            createOrderIntent.corp_id = comCode;
            createOrderIntent.corpName = comName;
            createOrderIntent.department_name = department;
            createOrderIntent.receiver_name = userName;
            createOrderIntent.receiver_phone = phone;

            Intent intent = new Intent(mActivity,WelfarePayActivity.class);
            intent.putExtra("create_order_intent",createOrderIntent);
            startActivity(intent);
        }
    }

    /**
     * Copies each profile value into both its view and its baseline, so prefilled text does not
     * count as an edit. Empty values are skipped, and the company is set only when both id and
     * name are present.
     */
    private void changeUi(WelfarePersonalInfoResponse.WelfarePersonalInfoResult result){
        if(result != null){
            if(!StringUtil.isEmpty(result.corp_id) && !StringUtil.isEmpty(result.corp_name)){
                comCode = result.corp_id;
                mComName = result.corp_name;
                comTxtView.setText(result.corp_name);
                comTxtView.setTextColor(getResources().getColor(R.color.common_text_color_11));
            }

            if(!StringUtil.isEmpty(result.department_name)){
                mDepartment = result.department_name;
                depEditView.setText(result.department_name);
            }

            if(!StringUtil.isEmpty(result.receiver_name)){
                mUserName = result.receiver_name;
                nameTxtView.setText(result.receiver_name);
            }


            if(!StringUtil.isEmpty(result.receiver_phone)){
                mPhone = result.receiver_phone;
                phoneTxtView.setText(result.receiver_phone);
            }
        }
    }

    /**
     * Rebuilds the picker entries from the company list, mapping id to key and name to needName; a
     * null list leaves the old entries in place.
     */
    private void changePopData(List<WelfareCorporationResponse.WelfareCorporation> result){
        if(result != null){
            comPopData.clear();
            for (WelfareCorporationResponse.WelfareCorporation corporation : result){
                WelfareComPopBean popBean = new WelfareComPopBean();
                popBean.key = corporation.id;
                popBean.needName = corporation.name;
                comPopData.add(popBean);
            }
        }
    }

    public void onEventMainThread(WelfarePersonalInfoResponse res){
        if(res != null){
            // Failed replies are counted too, so the dialog still closes when a request fails.
            requestCount ++;
            if(requestCount == 2){
                UIUtil.dismissDlg();
            }
            if("1000".equals(res.code) && res.result != null){
                changeUi(res.result);
            } else {
                String msg = "请求失败";
                if(!StringUtil.isEmpty(res.msg)){
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity,msg);
            }
        }
    }

    public void onEventMainThread(WelfareCorporationResponse res){
        // Company list replies with another source type come from other requests; they are neither
        // counted nor shown.
        if(res != null && "2".equals(res.sourceType)){
            requestCount ++;
            if(requestCount == 2){
                UIUtil.dismissDlg();
            }
            if("1000".equals(res.code) && res.result != null){
                changePopData(res.result);
            } else {
                String msg = "请求失败";
                if(!StringUtil.isEmpty(res.msg)){
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity,msg);
            }
        }
    }
}
