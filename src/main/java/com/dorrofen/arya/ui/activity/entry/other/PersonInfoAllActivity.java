/*
 * Shows an employee's profile and, unless the launch intent's type flag is "02", lets the user
 * edit the residence area, detailed address, marital status and emergency contact and then save
 * them. onCreate reads the flag, binds the views and asks ProcessModuleMgr for the data, and the
 * ExtraInfoResponse event then fills the views through changeUI. Each editable row opens a child
 * screen for a result, and onActivityResult copies what comes back into the views or into the
 * three area-code fields. confirmFun validates those values in a fixed order and submits them, and
 * the ExtraInfoEditResponse event closes the screen on success.
 */
package com.dorrofen.arya.ui.activity.entry.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.city.CitySelectPCCActivity;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ExtraInfoBean;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ExtraInfoEditResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ExtraInfoResponse;
import com.dorrofen.arya.ui.activity.property.PropertyEditActivity;
import com.dorrofen.arya.ui.activity.property.bean.PropertyBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

//员工信息
public class PersonInfoAllActivity extends BaseActivity implements View.OnClickListener {

    //"02" 为只读模式
    private String typeFlag = "01";

    private Activity mActivity;
    //标题
    private TitleBar mTitleBar;
    //姓名
    private TextView nameView;
    //性别
    private TextView sexView;
    //民族
    private TextView nativeView;
    //出生日期
    private TextView birthView;
    //证件照片
    private ImageView cardPhotoView;
    //地址信息
    private TextView addView;
    //证件号
    private TextView cardIdView;
    //标题
    private TextView baseInfoView;
    //住址 布局
    private View pccLay;
    //住址
    private TextView pccView;
    //箭头
    private View pccRightView;
    //详细地址布局
    private View detailLay;
    //详细地址
    private TextView detailView;
    //箭头
    private View detailRightView;
    //婚姻状况单选按钮
    private RadioButton marryNoView;
    private RadioButton marryYesView;
    private RadioButton marryYesNoView;
    //紧急联系人 布局
    private View contactLay;
    //紧急联系人
    private TextView contactView;
    //箭头
    private View contactRightView;
    //紧急联系人手机号布局
    private View contactPhoneLay;
    //紧急联系人手机号
    private TextView contactPhoneView;
    //箭头
    private View contactRightPhoneView;
    //确定按钮
    private TextView confirmView;

    //省市县编码
    private String proCode, cityCode, couCode;
    //各编辑界面请求码
    private int cityRequestCode = 1001, defaultAddRequestCode = 1002, contactRequestCode = 1003, contactPhonoRequestCode = 1004;

    /**
     * Order matters here: initIntent must run before initView because initView branches on
     * typeFlag. initData comes last so that the views its response fills are already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_all);

        // Registering only when not already registered avoids registering the same activity twice.
        // Registration is what lets the two onEventMainThread handlers below receive the response
        // events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = this;

        initIntent();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so a destroyed activity is
        // not left registered for response events.
        EventBus.getDefault().unregister(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        // With no intent or no extra, typeFlag keeps its default "01", and any value other than
        // "02" gives the editable layout.
        if (intent != null && intent.hasExtra("person_info_all_type_intent")) {
            typeFlag = intent.getStringExtra("person_info_all_type_intent");
        }
    }

    public void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.personinfoall_title);
        mTitleBar.setTitle("员工信息");
        mTitleBar.setLeftClickFinish(mActivity);

        nameView = (TextView) findViewById(R.id.personinfoall_name);
        sexView = (TextView) findViewById(R.id.personinfoall_sex);
        nativeView = (TextView) findViewById(R.id.personinfoall_native);
        birthView = (TextView) findViewById(R.id.personinfoall_birth);
        cardPhotoView = (ImageView) findViewById(R.id.personinfoall_card_photo);
        addView = (TextView) findViewById(R.id.personinfoall_add);
        cardIdView = (TextView) findViewById(R.id.personinfoall_card_id);

        //基本信息
        baseInfoView = (TextView) findViewById(R.id.personinfoall_baseinfo);

        //住址
        pccLay = findViewById(R.id.personinfoall_pcc_lay);
        pccView = (TextView) findViewById(R.id.personinfoall_pcc);
        pccRightView = findViewById(R.id.personinfoall_pcc_right);
        //详细地址
        detailLay = findViewById(R.id.personinfoall_detail_lay);
        detailView = (TextView) findViewById(R.id.personinfoall_detail);
        detailRightView = findViewById(R.id.personinfoall_detail_right);

        //婚姻信息
        marryNoView = (RadioButton) findViewById(R.id.personinfoall_marry_no);
        marryYesView = (RadioButton) findViewById(R.id.personinfoall_marry_yes);
        marryYesNoView = (RadioButton) findViewById(R.id.personinfoall_marry_yes_no);
        //紧急联系人
        contactLay = findViewById(R.id.personinfoall_urgent_contact_lay);
        contactView = (TextView) findViewById(R.id.personinfoall_urgent_contact);
        contactRightView = findViewById(R.id.personinfoall_urgent_contact_right);
        contactPhoneLay = findViewById(R.id.personinfoall_urgent_contact_phono_lay);
        contactPhoneView = (TextView) findViewById(R.id.personinfoall_urgent_contact_phono);
        contactRightPhoneView = findViewById(R.id.personinfoall_urgent_contact_phono_right);
        //confirm
        confirmView = (TextView) findViewById(R.id.personinfoall_confirm);
        confirmView.setOnClickListener(this);


        // In read-only mode the marital buttons are disabled and hidden, the arrows and the save
        // button are hidden, and the four rows get no click listener, so no edit screen can be
        // opened. changeUI later makes the checked marital button visible again, still disabled.
        if ("02".equals(typeFlag)) {
            baseInfoView.setText("基本信息");
            marryNoView.setEnabled(false);
            marryNoView.setVisibility(View.GONE);
            marryYesView.setEnabled(false);
            marryYesView.setVisibility(View.GONE);
            marryYesNoView.setEnabled(false);
            marryYesNoView.setVisibility(View.GONE);
            pccRightView.setVisibility(View.GONE);
            detailRightView.setVisibility(View.GONE);
            contactRightView.setVisibility(View.GONE);
            contactRightPhoneView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
        } else {
            // Only in editable mode do the four rows get click listeners. confirmView is
            // registered in both modes, but in read-only mode it is hidden.
            baseInfoView.setText("基本信息（可修改）");
            pccLay.setOnClickListener(this);
            detailLay.setOnClickListener(this);
            contactLay.setOnClickListener(this);
            contactPhoneLay.setOnClickListener(this);
        }
    }

    private void initData() {
        // The wait dialog opened here stays up until the ExtraInfoResponse handler dismisses it.
        UIUtil.showWaitDialog(mActivity);
        ProcessModuleMgr.getInstance().getExtraInfo();
    }


    @Override
    public void onClick(View view) {
        // Each row opens its child screen with its own request code, so onActivityResult can tell
        // the results apart.
        int id = view.getId();
        if (id == R.id.personinfoall_pcc_lay) {//住址
            Intent intent = new Intent(mActivity, CitySelectPCCActivity.class);
            startActivityForResult(intent, cityRequestCode);
        } else if (id == R.id.personinfoall_detail_lay) {//详细地址
            // The current text is passed as the starting content, with 80 as the edit screen's
            // maxLong. The contact name row passes 10 and the phone row passes 11.
            startForResult("详细地址", detailView.getText().toString(), 80, defaultAddRequestCode, null, null);
        } else if (id == R.id.personinfoall_urgent_contact_lay) {//紧急联系人
            startForResult("联系人", contactView.getText().toString(), 10, contactRequestCode, null, null);
        } else if (id == R.id.personinfoall_urgent_contact_phono_lay) {//紧急联系人手机号
            // Only the phone row passes a type ("PHONE") and a checkFlag ("1"). The other rows
            // pass null for both.
            startForResult("联系人手机号", contactPhoneView.getText().toString(), 11, contactPhonoRequestCode, "PHONE", "1");
        } else if (id == R.id.personinfoall_confirm) {//保存
            confirmFun();
        }
    }

    //进入下一级编辑界面
    private void startForResult(String title, String content, int maxLong, int requestCode, String type, String checkFlag) {
        // Packs the arguments into a PropertyBean sent under "property_bean_intent". A null title
        // or content becomes an empty string, while type and checkFlag are passed through as
        // given, null included. The same extra key carries the edited bean back to
        // onActivityResult.
        PropertyBean bean = new PropertyBean();
        bean.title = title == null ? "" : title;
        bean.maxLong = maxLong;
        bean.content = content == null ? "" : content;
        bean.type = type;
        bean.checkFlag = checkFlag;

        Intent intent = new Intent(mActivity, PropertyEditActivity.class);
        intent.putExtra("property_bean_intent", bean);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled child screen, change nothing.
        if (resultCode == RESULT_OK) {
            if (cityRequestCode == request) {//地区选择
                if (data != null) {
                    // Each code is taken only if its extra is present, so a missing extra keeps
                    // the previous value from changeUI or an earlier pick. The shown text comes
                    // from the name extra alone and is set independently of the codes. For
                    // example, a result that carries all three codes but no name updates the codes
                    // while the area text stays as it was.
                    if (data.hasExtra("select_item_pro_code_intent")) {
                        proCode = data.getStringExtra("select_item_pro_code_intent");
                    }
                    if (data.hasExtra("select_item_city_code_intent")) {
                        cityCode = data.getStringExtra("select_item_city_code_intent");
                    }
                    if (data.hasExtra("select_item_cou_code_intent")) {
                        couCode = data.getStringExtra("select_item_cou_code_intent");
                    }
                    if (data.hasExtra("select_item_city_name_intent")) {
                        String cityName = data.getStringExtra("select_item_city_name_intent");

                        pccView.setText(cityName);
                    }
                }
            } else if (defaultAddRequestCode == request) {//详细地址
                PropertyBean bean = null;
                if (data != null && data.hasExtra("property_bean_intent")) {
                    bean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
                }
                // A null bean, or content that StringUtil.isEmpty reports as empty, leaves the
                // current text in place, so the edit screen cannot blank the field. The contact
                // and phone branches below follow the same rule.
                if (bean != null && !StringUtil.isEmpty(bean.content)) {
                    detailView.setText(bean.content);
                }
            } else if (contactRequestCode == request) {//联系人
                PropertyBean bean = null;
                if (data != null && data.hasExtra("property_bean_intent")) {
                    bean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
                }
                if (bean != null && !StringUtil.isEmpty(bean.content)) {
                    contactView.setText(bean.content);
                }
            } else if (contactPhonoRequestCode == request) {//联系人手机号
                PropertyBean bean = null;
                if (data != null && data.hasExtra("property_bean_intent")) {
                    bean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
                }
                if (bean != null && !StringUtil.isEmpty(bean.content)) {
                    contactPhoneView.setText(bean.content);
                }
            }
        }
    }


    //保存
    private void confirmFun() {
        // Reads the current texts, trimmed, together with the three area codes kept in fields by
        // changeUI or onActivityResult.
        String detailAdd = detailView.getText().toString().trim();
        String contact = contactView.getText().toString().trim();
        String contactPhone = contactPhoneView.getText().toString().trim();
        // Maps the checked radio button to a marital code, using the same "1", "2" and "3" values
        // that changeUI reads. With no button checked the code stays empty and validation stops at
        // the marital check. If more than one were checked, the first in this order would win.
        String marryCode = "";
        if (marryNoView.isChecked()) {
            marryCode = "1";
        } else if (marryYesView.isChecked()) {
            marryCode = "2";
        } else if (marryYesNoView.isChecked()) {
            marryCode = "3";
        }
        // The checks run in order, and only the first failure is shown as a toast; the three area
        // codes share one message. For example, with the area picked but the detail empty, the
        // user sees only the detailed-address prompt, even if the contact is empty too.
        if (StringUtil.isEmpty(proCode)) {
            UIUtil.showToast(mActivity, "请选择居住地");
        } else if (StringUtil.isEmpty(cityCode)) {
            UIUtil.showToast(mActivity, "请选择居住地");
        } else if (StringUtil.isEmpty(couCode)) {
            UIUtil.showToast(mActivity, "请选择居住地");
        } else if (StringUtil.isEmpty(detailAdd)) {
            UIUtil.showToast(mActivity, "请填写详细地址");
        } else if (StringUtil.isEmpty(marryCode)) {
            UIUtil.showToast(mActivity, "请选择婚姻状况");
        } else if (StringUtil.isEmpty(contact)) {
            UIUtil.showToast(mActivity, "请填写紧急联系人");
        } else if (StringUtil.isEmpty(contactPhone)) {
            UIUtil.showToast(mActivity, "请填写紧急联系人手机号");
        } else if (!StringUtil.isMobileNumber(contactPhone)) {
            UIUtil.showToast(mActivity, "紧急联系人手机号格式不正确");
        } else {
            // The wait dialog opened here is dismissed by the ExtraInfoEditResponse handler.
            UIUtil.showWaitDialog(mActivity);
            ProcessModuleMgr.getInstance().extraInfoEdit(proCode, cityCode, couCode, detailAdd, marryCode, contact, contactPhone);
        }
    }

    //刷新界面
    private void changeUI(ExtraInfoBean bean) {
        // A null bean changes nothing. Otherwise the area codes are copied first, so a save made
        // without picking a new area still sends the loaded codes and passes the code checks in
        // confirmFun.
        if (bean != null) {
            proCode = bean.provinceCode;
            cityCode = bean.cityCode;
            couCode = bean.countyCode;
            //姓名
            if (StringUtil.isEmpty(bean.name)) {
                nameView.setText("");
            } else {
                nameView.setText(bean.name);
            }
            //性别
            if ("1".equals(bean.sex)) {
                sexView.setText("男");
            } else if ("2".equals(bean.sex)) {
                sexView.setText("女");
            } else {
                // Any sex value other than "1" or "2", null included, clears the text.
                sexView.setText("");
            }
            //民族
            if (StringUtil.isEmpty(bean.nation)) {
                nativeView.setText("");
            } else {
                nativeView.setText(bean.nation);
            }
            //出生日期
            if (StringUtil.isEmpty(bean.birthday)) {
                birthView.setText("");
            } else {
                birthView.setText(bean.birthday);
            }
            //身份证照片
            if (!StringUtil.isEmpty(bean.idcardFaceUrl)) {
                // The placeholder set when loading starts is stretched with FIT_XY, and a loaded
                // bitmap replaces it with CENTER_CROP. A failed or cancelled load leaves the
                // placeholder in place, and with no URL the image view is not touched at all.
                ImageLoader.getInstance().loadImage(bean.idcardFaceUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        cardPhotoView.setImageResource(R.drawable.img_loading);
                        cardPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            cardPhotoView.setImageBitmap(bitmap);
                            cardPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            //地址
            if (StringUtil.isEmpty(bean.idcardAddress)) {
                addView.setText("");
            } else {
                addView.setText(bean.idcardAddress);
            }
            //证件号
            if (StringUtil.isEmpty(bean.idcardNo)) {
                cardIdView.setText("");
            } else {
                cardIdView.setText(bean.idcardNo);
            }
            //住址
            if (StringUtil.isEmpty(bean.province) || StringUtil.isEmpty(bean.city) || StringUtil.isEmpty(bean.county)) {
                // The area line is shown only when all three names are non-empty, joined by single
                // spaces: names "A", "B" and "C" give "A B C". If any one name is missing the
                // whole line is blanked, while the codes set above are kept regardless.
                pccView.setText("");
            } else {
                pccView.setText(bean.province + " " + bean.city + " " + bean.county);
            }
            //详细地址
            if (StringUtil.isEmpty(bean.address)) {
                detailView.setText("");
            } else {
                detailView.setText(bean.address);
            }
            //婚姻状况
            if ("1".equals(bean.marriage)) {
                // Each branch checks one button and unchecks the other two. Setting VISIBLE on the
                // checked button undoes the read-only hiding for that button alone, and in
                // editable mode it has no visible effect. An unknown value unchecks all three,
                // which makes confirmFun stop at the marital check.
                marryNoView.setChecked(true);
                marryNoView.setVisibility(View.VISIBLE);
                marryYesView.setChecked(false);
                marryYesNoView.setChecked(false);
            } else if ("2".equals(bean.marriage)) {
                marryNoView.setChecked(false);

                marryYesView.setChecked(true);
                marryYesView.setVisibility(View.VISIBLE);
                marryYesNoView.setChecked(false);
            } else if ("3".equals(bean.marriage)) {
                marryNoView.setChecked(false);
                marryYesView.setChecked(false);
                marryYesNoView.setChecked(true);
                marryYesNoView.setVisibility(View.VISIBLE);
            } else {
                marryNoView.setChecked(false);
                marryYesView.setChecked(false);
                marryYesNoView.setChecked(false);
            }
            //紧急联系人
            if (StringUtil.isEmpty(bean.urgentContact)) {
                contactView.setText("");
            } else {
                contactView.setText(bean.urgentContact);
            }
            //紧急联系人手机号
            if (StringUtil.isEmpty(bean.urgentContactPhone)) {
                contactPhoneView.setText("");
            } else {
                contactPhoneView.setText(bean.urgentContactPhone);
            }
        }
    }

    //获取员工信息
    public void onEventMainThread(ExtraInfoResponse res) {
        // A null event is ignored. Otherwise the dialog from initData is dismissed. A code of
        // "1000" fills the views through changeUI, and any other code shows the response message,
        // or a generic failure text when that message is empty.
        if (res != null) {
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

    //员工信息编辑
    public void onEventMainThread(ExtraInfoEditResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            // On "1000" a success toast is shown and the screen finishes. On any other code the
            // screen stays open with its edits and shows the response message, or a generic
            // save-failure text.
            if ("1000".equals(res.code)) {
                UIUtil.showToast(mActivity, "保存成功");
                finish();
            } else {
                String msg = "保存失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }
}
