/*
 * Collects a company contact's name, phone, company location, company name and a chosen need, then
 * submits them as an EnterpriseBean through EnterpriseModuleMgr. The location comes from
 * CitySelect2Activity through startActivityForResult and onActivityResult. The need comes from an
 * EnterpriseNeedPopWin filled with options read from EnterpriseDbManger. The activity registers
 * with the event bus in onCreate and unregisters in onDestroy, so a CorpRegisterResponse can reach
 * onEventMainThread, which opens EnterpriseResultActivity on success and shows a toast otherwise.
 */
package com.dorrofen.arya.ui.activity.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.EnterpriseNeedBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.database.mgr.EnterpriseDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.city.CitySelect2Activity;
import com.dorrofen.arya.ui.activity.city.constant.CityConstant;
import com.dorrofen.arya.ui.activity.enterprise.api.EnterpriseModuleMgr;
import com.dorrofen.arya.ui.activity.enterprise.api.bean.CorpRegisterResponse;
import com.dorrofen.arya.ui.activity.enterprise.bean.EnterpriseBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.popwin.EnterpriseNeedPopWin;
import com.dorrofen.arya.widget.popwin.bean.EnterpricePopBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业社保代办 - 企业信息填写页面
 */
public class EnterpriseActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;

    private EnterpriseNeedPopWin needPopWin;
    private View allView;

    private TitleBar titleBar;
    private EditText nameEditView;
    private EditText phoneEditView;
    private View addLayView;
    private EditText addEditView;
    private EditText companyNameEditView;
    private View needLayView;
    private EditText needEditView;
    private TextView nextBut;

    /**
     * Request code for the city picker; onActivityResult accepts a city only when the returned
     * code matches this one.
     */
    private int requestCode = 1001;
    /**
     * Last city picked; while it is null, saveFun leaves districtId empty and rejects the form.
     */
    private CityBean mCityBean;

    /**
     * Need options for the pop window, filled in initEnterpriseNeedData before the pop window can
     * be built.
     */
    private List<EnterpricePopBean> needBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_layout);
        // The guard keeps this subscriber from being registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // Runs before any click can open the pop window, so needBeanList is already filled when
        // the pop window receives it.
        initEnterpriseNeedData();

        allView = (View) findViewById(R.id.enterprise_property_all_lay);

        titleBar = (TitleBar) findViewById(R.id.enterprise_property_title);
        titleBar.setTitle("企业社保代办");
        titleBar.setLeftClickFinish(mActivity);

        nameEditView = (EditText) findViewById(R.id.enterprise_property_name);
        phoneEditView = (EditText) findViewById(R.id.enterprise_property_phone);
        addLayView = (View) findViewById(R.id.enterprise_property_company_add_lay);
        addLayView.setOnClickListener(this);
        addEditView = (EditText) findViewById(R.id.enterprise_property_add);
        companyNameEditView = (EditText) findViewById(R.id.enterprise_property_company_name);
        needLayView = (View) findViewById(R.id.enterprise_property_need_lay);
        needLayView.setOnClickListener(this);
        needEditView = (EditText) findViewById(R.id.enterprise_property_need);
        nextBut = (TextView) findViewById(R.id.enterprise_property_next_but);
        nextBut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enterprise_property_company_add_lay:
                Intent intent = new Intent(mActivity, CitySelect2Activity.class);
                startActivityForResult(intent, requestCode);
                break;
            case R.id.enterprise_property_need_lay:
                // The pop window is built on the first tap and reused after that, so every opening
                // works on the same option list.
                if (needPopWin == null) {
                    needPopWin = new EnterpriseNeedPopWin(mActivity, needBeanList, new MySelectEnterpriceNeedListener());
                }
                needPopWin.showAtLocation(allView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.enterprise_property_next_but:
                saveFun();
                break;
        }
    }

    private void initEnterpriseNeedData(){
        List<EnterpriseNeedBean> beans = EnterpriseDbManger.getInstance().retrieverByKey();
        // A null or empty result leaves the option list empty; every option starts unselected.
        if(beans != null && beans.size() > 0){
            EnterpricePopBean enterpricePopBean;
            for (EnterpriseNeedBean enterprise:beans) {
                enterpricePopBean = new EnterpricePopBean();
                enterpricePopBean.key = enterprise.getKey();
                enterpricePopBean.needName = enterprise.getText();
                enterpricePopBean.isSelect = false;

                needBeanList.add(enterpricePopBean);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The parameter shadows the field, which is why this.requestCode is used for the
            // stored value; a missing extra keeps the previously picked city.
            if (this.requestCode == requestCode && data != null && data.hasExtra(CityConstant.CITY_SELECT_INTENT)) {
                mCityBean = (CityBean) data.getSerializableExtra(CityConstant.CITY_SELECT_INTENT);
            }
            // Runs on any OK result and shows whichever city is currently held.
            setEnterpriseAddress();
        }
    }

    private void setEnterpriseAddress() {
        if (mCityBean != null) {
            addEditView.setText(mCityBean.getSname());
        }
    }

    /**
     * Code of the chosen need; it stays 0 when no option has been confirmed and is then sent as 0.
     */
    private int mNeedCodeStr = 0;

    private void saveFun() {
        String userName = nameEditView.getText().toString();
        String phone = phoneEditView.getText().toString();
        String enterpriseName = companyNameEditView.getText().toString();

        // When CityDbManger finds a parent through getPId, districtId joins the parent id and the
        // chosen id with a colon, so parent 12 and city 1203 give "12:1203". Without a parent it
        // is just "1203", and with no city it stays empty.
        String districtId = "";
        if (mCityBean != null) {
            CityBean parentCityBean = CityDbManger.getInstance().getCity(mCityBean.getPId());
            if(parentCityBean != null){
                districtId = parentCityBean.getId() + ":" + mCityBean.getId();
            }else{
                districtId = mCityBean.getId() + "";
            }
        }

        // Checks run in this order, and the first failure shows a toast and stops: contact name,
        // phone present, phone format, location, company name.
        if (StringUtil.isEmpty(userName)) {
            UIUtil.showToast(mActivity, "请输入企业联系人姓名");
        } else if (StringUtil.isEmpty(phone)) {
            UIUtil.showToast(mActivity, "请输入联系人手机号");
        } else if (!StringUtil.isMobileNumber(phone)) {
            UIUtil.showToast(mActivity, "请输入正确的手机号");
        } else if (StringUtil.isEmpty(districtId)) {
            UIUtil.showToast(mActivity, "请选择企业所在地");
        } else if (StringUtil.isEmpty(enterpriseName)) {
            UIUtil.showToast(mActivity, "请输入企业名称");
        } else {
            EnterpriseBean bean = new EnterpriseBean();
            bean.contactName = userName;
            bean.phone = phone;
            bean.districtId = districtId;
            bean.corpName = enterpriseName;
            bean.need = mNeedCodeStr;

            // The wait dialog is dismissed in onEventMainThread when a non-null response arrives.
            UIUtil.showWaitDialog(mActivity);
            EnterpriseModuleMgr.getInstance().getCorpRegister(bean);
        }
    }

    /**
     * Only code "1000" counts as success: the result page opens and this form finishes, so Back
     * does not return to it. Any other code shows a failure toast, and a null response is ignored.
     */
    public void onEventMainThread(CorpRegisterResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code)) {
                Intent intent = new Intent(mActivity, EnterpriseResultActivity.class);
                startActivity(intent);
                finish();
            } else {
                UIUtil.showToast(mActivity, "企业信息提交失败，请稍后再试！");
            }
        }
    }

    /**
     * Called when the pop window confirms; it stores the code for saveFun and shows the name in
     * the need field.
     */
    class MySelectEnterpriceNeedListener implements EnterpriseNeedPopWin.SelectEnterpriceNeedListener {

        @Override
        public void onConfirmListener(String needName,int needCode) {
            mNeedCodeStr = needCode;
            needEditView.setText(needName);
        }
    }
}
