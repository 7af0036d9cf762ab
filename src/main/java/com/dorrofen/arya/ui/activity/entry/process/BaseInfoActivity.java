/*
 * Screen for viewing and editing a user's base profile: residence region, detailed address,
 * marriage status, and an emergency contact with a phone number. On create it registers on the
 * EventBus and, behind a wait dialog, asks ProcessModuleMgr for the stored info. That info arrives
 * as an ExtraInfoResponse, and changeUI copies it into the views and the three region codes. Each
 * text row opens an editor activity for result and writes the returned value back into its view;
 * the region row opens a picker that returns codes plus a display name. Confirm checks every field
 * in a fixed order and submits through ProcessModuleMgr; an ExtraInfoEditResponse with code "1000"
 * then posts a refresh event and closes the screen.
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.city.CitySelectPCCActivity;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.PersonalInfoEditRefreshResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ExtraInfoBean;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ExtraInfoEditResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ExtraInfoResponse;
import com.dorrofen.arya.ui.activity.property.PropertyEditActivity;
import com.dorrofen.arya.ui.activity.property.bean.PropertyBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

public class BaseInfoActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private TitleBar mTitleBar;
    
    //居住地
    private View pccLay;
    private TextView pccView;
    
    private View defaultLay;
    private TextView defaultView;
    //婚姻状态
    private RadioButton marryNoView, marryYesView, marryYesNoView;
    //紧急联系人
    private View contactLay;
    private TextView contactView;
    //紧急联系人手机
    private View contactPhonoLay;
    private TextView contactPhonoView;
    
    private TextView confirmView;

    /**
     * The three region codes come from the loaded info or the picker result; confirmFun refuses to
     * submit unless all three are non-empty. pccView holds only the display text, kept separately
     * from these codes.
     */
    private String proCode, cityCode, couCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info_entry);
        // The guard skips a second register of the same subscriber; both onEventMainThread
        // handlers depend on this registration to receive the load and save results.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        // The views must be bound before initData, because changeUI writes to them when the load
        // result arrives.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from delivering load or save results to this screen
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.baseinfo_title);
        mTitleBar.setLeftClickFinish(mActivity);
        mTitleBar.setTitle("基本信息");
        
        
        pccLay = findViewById(R.id.baseinfo_pcc_lay);
        pccLay.setOnClickListener(this);
        pccView = (TextView) findViewById(R.id.baseinfo_pcc);
        
        defaultLay = findViewById(R.id.baseinfo_default_lay);
        defaultLay.setOnClickListener(this);
        defaultView = (TextView) findViewById(R.id.baseinfo_default);
        
        marryNoView = (RadioButton) findViewById(R.id.baseinfo_marry_no);
        marryYesView = (RadioButton) findViewById(R.id.baseinfo_marry_yes);
        marryYesNoView = (RadioButton) findViewById(R.id.baseinfo_marry_yes_no);
        
        contactLay = findViewById(R.id.baseinfo_urgent_contact_lay);
        contactLay.setOnClickListener(this);
        contactView = (TextView) findViewById(R.id.baseinfo_urgent_Contact);
        contactPhonoLay = findViewById(R.id.baseinfo_urgent_contact_phono_lay);
        contactPhonoLay.setOnClickListener(this);
        contactPhonoView = (TextView) findViewById(R.id.baseinfo_urgent_contact_phono);
        
        confirmView = (TextView) findViewById(R.id.baseinfo_confirm);
        confirmView.setOnClickListener(this);
    }

    private void initData() {
        // This dialog is dismissed only by the ExtraInfoResponse handler, and only when that
        // response is non-null.
        UIUtil.showWaitDialog(mActivity);
        ProcessModuleMgr.getInstance().getExtraInfo();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each text row passes its current view text so the editor opens prefilled. The maxLong
        // values are 80 for the address, 10 for the contact, and 11 for the phone, and only the
        // phone editor gets type "PHONE".
        if (id == R.id.baseinfo_pcc_lay) {
            Intent selectIntent = new Intent(mActivity, CitySelectPCCActivity.class);
            startActivityForResult(selectIntent, cityRequestCode);
        } else if (id == R.id.baseinfo_default_lay) {
            //详细地址
            startForResult("详细地址", defaultView.getText().toString(), 80, defaultAddRequestCode, null);
        } else if (id == R.id.baseinfo_urgent_contact_lay) {
            //紧急联系人
            startForResult("联系人", contactView.getText().toString(), 10, contactRequestCode, null);
        } else if (id == R.id.baseinfo_urgent_contact_phono_lay) {
            //紧急联系人手机
            startForResult("联系人手机号", contactPhonoView.getText().toString(), 11, contactPhonoRequestCode, "PHONE");
        } else if (id == R.id.baseinfo_confirm) {
            confirmFun();
        }
    }
    
    //校验并提交基本信息
    private void confirmFun() {
    	// Values are read from the views, so they are whatever changeUI or onActivityResult last
    	// placed there, trimmed.
    	String detailAdd = defaultView.getText().toString().trim();
    	String contact = contactView.getText().toString().trim();
    	String contactPhone = contactPhonoView.getText().toString().trim();
    	// Maps the checked radio button to its code: marryNoView gives "1", marryYesView "2",
    	// marryYesNoView "3". If none is checked the code stays empty, which fails the check
    	// below.
    	String marryCode = "";
    	if(marryNoView.isChecked()){
    		marryCode = "1";
    	}else if(marryYesView.isChecked()){
    		marryCode = "2";
    	}else if(marryYesNoView.isChecked()){
    		marryCode = "3";
    	}
        //居住地
        if (StringUtil.isEmpty(proCode)) {
            // Checks run in this order and stop at the first failure, so each tap shows at most
            // one toast. A missing province, city or county code all give the same residence
            // prompt.
            UIUtil.showToast(mActivity, "请选择居住地");
        }else if (StringUtil.isEmpty(cityCode)) {
            UIUtil.showToast(mActivity, "请选择居住地");
        }else if (StringUtil.isEmpty(couCode)) {
            UIUtil.showToast(mActivity, "请选择居住地");
        }else if (StringUtil.isEmpty(detailAdd)) {
            UIUtil.showToast(mActivity, "请填写详细地址");
        }else if (StringUtil.isEmpty(marryCode)) {
        	//婚姻状态
            UIUtil.showToast(mActivity, "请选择婚姻状况");
        }else if (StringUtil.isEmpty(contact)) {
        	///紧急联系人
            UIUtil.showToast(mActivity, "请填写紧急联系人");
        }else if (StringUtil.isEmpty(contactPhone)) {
        	//紧急联系人手机号
            UIUtil.showToast(mActivity, "请填写紧急联系人手机号");
        }else if (!StringUtil.isMobileNumber(contactPhone)) {
        	//紧急联系人手机号
            UIUtil.showToast(mActivity, "紧急联系人手机号格式不正确");
        } else {
            // The ExtraInfoEditResponse handler dismisses this dialog whenever a response is
            // delivered, null or not.
            UIUtil.showWaitDialog(mActivity);
            // Argument order is province, city and county codes, address, marriage code, contact,
            // then contact phone.
            ProcessModuleMgr.getInstance().extraInfoEdit(proCode, cityCode, couCode, detailAdd, marryCode, contact, contactPhone);
        }
    }
    
    /**
     * Packs the row title, current text, maxLong and optional type into a PropertyBean and sends
     * it under "property_bean_intent", the same key onActivityResult reads back. A null title or
     * content becomes "", while type may stay null.
     */
    private void startForResult(String title, String content, int maxLong, int requestCode, String type) {
    	PropertyBean bean = new PropertyBean();
    	bean.title = null == title ? "" : title;
    	bean.maxLong = maxLong;
    	bean.content = null == content ? "" : content;
    	bean.type = type;
        Intent propertyIntent = new Intent(mActivity, PropertyEditActivity.class);
        propertyIntent.putExtra("property_bean_intent", bean);
        startActivityForResult(propertyIntent, requestCode);
    }

    /**
     * These four request codes tell the launched activities apart in onActivityResult, so they
     * must stay distinct. As instance field initializers they are already set before onCreate
     * runs.
     */
    private int cityRequestCode = 1001;
    private int defaultAddRequestCode = 1002;
    private int contactRequestCode = 1003;
    private int contactPhonoRequestCode = 1004;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so every view and code keeps its previous
        // value.
        if(resultCode == RESULT_OK) {
            if (cityRequestCode == requestCode) {
                // Each of the four picker extras is applied only if present. A result carrying
                // only the city code, for example, updates cityCode and leaves proCode, couCode
                // and the shown name unchanged.
                if(null != data) {
                	//省份
                    if (data.hasExtra("select_item_pro_code_intent")) {
                        proCode = data.getStringExtra("select_item_pro_code_intent");
                    }
                    //城市
                    if (data.hasExtra("select_item_city_code_intent")) {
                        cityCode = data.getStringExtra("select_item_city_code_intent");
                    }
                    //县份
                    if (data.hasExtra("select_item_cou_code_intent")) {
                        couCode = data.getStringExtra("select_item_cou_code_intent");
                    }
                    if (data.hasExtra("select_item_city_name_intent")) {
                        String cityName = data.getStringExtra("select_item_city_name_intent");
                        pccView.setText(cityName);
                    }
                }
            } else if (defaultAddRequestCode == requestCode) {
            	// The edited text is written back only when non-empty, so clearing a field in the
            	// editor leaves the old text in place. The contact and phone branches below follow
            	// the same rule.
            	PropertyBean bean = null;
            	if(null != data && data.hasExtra("property_bean_intent"))
            		bean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
            	if(null != bean && !StringUtil.isEmpty(bean.content))
            		defaultView.setText(bean.content);
            } else if (contactRequestCode == requestCode) {
            	PropertyBean bean = null;
            	if(null != data && data.hasExtra("property_bean_intent"))
            		bean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
            	if(null != bean && !StringUtil.isEmpty(bean.content))
            		contactView.setText(bean.content);
            } else if (contactPhonoRequestCode == requestCode) {
            	PropertyBean bean = null;
            	if(null != data && data.hasExtra("property_bean_intent"))
            		bean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
            	if(null != bean && !StringUtil.isEmpty(bean.content))
            		contactPhonoView.setText(bean.content);
            }
        }
    }


    /**
     * The three codes are copied as given, even when null. The region text is shown only when all
     * three names are non-empty; with province and city set but county empty, for example, the row
     * is blank.
     */
    private void changeUI(ExtraInfoBean bean) {
        if (null != bean) {
        	//省份
        	proCode = bean.provinceCode;
        	//城市
        	cityCode = bean.cityCode;
        	//区县
        	couCode = bean.countyCode;
        	
        	if(StringUtil.isEmpty(bean.province)
        			|| StringUtil.isEmpty(bean.city)
        			|| StringUtil.isEmpty(bean.county)){
        		pccView.setText("");
        	}else{
        		pccView.setText(bean.province + " " + bean.city + " " + bean.county);
        	}
        	
        	if(StringUtil.isEmpty(bean.address)){
        		defaultView.setText("");
        	}else{
        		defaultView.setText(bean.address);
        	}
        	
        	//婚姻
        	if ("1".equals(bean.marriage)) {
        		// Exactly one button is checked for codes "1", "2" or "3". Any other value,
        		// including null, unchecks all three, so confirm will then ask for a choice.
        		marryNoView.setChecked(true);
        		marryYesView.setChecked(false);
        		marryYesNoView.setChecked(false);
            }else if ("2".equals(bean.marriage)) {
            	marryNoView.setChecked(false);
        		marryYesView.setChecked(true);
        		marryYesNoView.setChecked(false);
            }else if ("3".equals(bean.marriage)) {
            	marryNoView.setChecked(false);
        		marryYesView.setChecked(false);
        		marryYesNoView.setChecked(true);
            }else{
            	marryNoView.setChecked(false);
        		marryYesView.setChecked(false);
        		marryYesNoView.setChecked(false);
            }
        	
        	//紧急联系人
        	if(StringUtil.isEmpty(bean.urgentContact)){
        		contactView.setText("");
        	}else{
        		contactView.setText(bean.urgentContact);
        	}
        	//紧急联系人电话
        	if(StringUtil.isEmpty(bean.urgentContactPhone)){
        		contactPhonoView.setText("");
        	}else{
        		contactPhonoView.setText(bean.urgentContactPhone);
        	}
        	
        }
    }


    /**
     * Handles the initial load: code "1000" counts as success and fills the form. Any other code
     * shows the server msg, or a default failure text when msg is empty. A null event is ignored,
     * which leaves the wait dialog up.
     */
    public void onEventMainThread(ExtraInfoResponse res) {
        if(null != res) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code)) {
                changeUI(res.result);
            } else {
                String msg = "请求失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    public void onEventMainThread(ExtraInfoEditResponse res) {
        // Unlike the load handler, this dismisses before the null check.
        UIUtil.dismissDlg();
        if(null != res) {
            if ("1000".equals(res.code)) {
                UIUtil.showToast(mActivity, "保存成功");
                // Posts a PersonalInfoEditRefreshResponse with only personal set to "1" to
                // announce the save, and does so before finish closes the screen.
                PersonalInfoEditRefreshResponse eventBean = new PersonalInfoEditRefreshResponse();
                eventBean.personal = "1";
                EventBus.getDefault().post(eventBean);
                finish();
            } else {
                // On failure the screen stays open with its entries intact, so the user can
                // correct them and confirm again.
                String msg = "保存失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }
}
