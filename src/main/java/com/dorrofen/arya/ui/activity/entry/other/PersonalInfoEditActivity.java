/*
 * Shows the completion state of four profile sections (ID card, work history, education, basic
 * info) and opens each section's screen when its row is tapped. onCreate reads a type flag, binds
 * the rows and requests the completeness data from EntryModuleMgr. The UserIntegrityResponse event
 * stores the result in mIntegrity, and changeUI redraws the icons. PersonalInfoEditRefreshResponse
 * events patch single flags in that same mIntegrity and redraw, and with flag "02" the basic-info
 * row is hidden and the title changes.
 */
package com.dorrofen.arya.ui.activity.entry.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.entry.other.api.EntryModuleMgr;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.PersonalInfoEditRefreshResponse;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.UserIntegrityBean;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.UserIntegrityResponse;
import com.dorrofen.arya.ui.activity.entry.process.BaseInfoActivity;
import com.dorrofen.arya.ui.activity.entry.process.CardScanActivity;
import com.dorrofen.arya.ui.activity.entry.process.EducExperienceActivity;
import com.dorrofen.arya.ui.activity.entry.process.WorkExperienceActivity;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

//信息修改
public class PersonalInfoEditActivity extends BaseActivity implements View.OnClickListener {

    //"02" 时隐藏基本信息
    private String typeFlag = "01";

    private Activity mActivity;

    private TitleBar mTitleBar;
    //证件
    private View cardLay;
    private ImageView cardImgView;
    private ImageView cardComView;
    //工作经历
    private View workLay;
    private ImageView workImgView;
    private ImageView workComView;
    //基本信息
    private View baseLay;
    private ImageView baseImgView;
    private ImageView baseComView;
    //教育经历
    private View educLay;
    private ImageView educImgView;
    private ImageView educComView;

    /**
     * Starts as an empty bean rather than null, so refresh events that arrive before the first
     * load still have an object to patch. It is replaced only by a non-null result from a
     * successful load.
     */
    private UserIntegrityBean mIntegrity = new UserIntegrityBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinfo_edit);

        // Registration lets the two onEventMainThread handlers below receive events, and the guard
        // avoids registering twice. It is paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = this;

        // initIntent must run before initView, which reads typeFlag to decide whether the
        // basic-info row is shown.
        initIntent();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        // With no intent or no extra, the default "01" is kept, and any value other than "02"
        // shows all four rows.
        if (intent != null && intent.hasExtra("personal_info_edit_type_intent")) {
            typeFlag = intent.getStringExtra("personal_info_edit_type_intent");
        }
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.personalinfoedit_title);
        mTitleBar.setTitle("个人信息");
        mTitleBar.setLeftClickFinish(mActivity);

        cardLay = findViewById(R.id.personalinfoedit_card_lay);
        cardLay.setOnClickListener(this);
        cardComView = (ImageView) findViewById(R.id.personalinfoedit_card_com);
        cardImgView = (ImageView) findViewById(R.id.personalinfoedit_card_img);

        workLay = findViewById(R.id.personalinfoedit_work_lay);
        workLay.setOnClickListener(this);
        workComView = (ImageView) findViewById(R.id.personalinfoedit_work_com);
        workImgView = (ImageView) findViewById(R.id.personalinfoedit_work_img);

        baseLay = findViewById(R.id.personalinfoedit_base_lay);
        baseLay.setOnClickListener(this);
        baseComView = (ImageView) findViewById(R.id.personalinfoedit_base_com);
        baseImgView = (ImageView) findViewById(R.id.personalinfoedit_base_img);

        educLay = findViewById(R.id.personalinfoedit_educ_lay);
        educLay.setOnClickListener(this);
        educComView = (ImageView) findViewById(R.id.personalinfoedit_educ_com);
        educImgView = (ImageView) findViewById(R.id.personalinfoedit_educ_img);

        // "02" only hides the basic-info row and renames the title. A hidden row cannot be tapped,
        // so BaseInfoActivity is not opened in this mode, while the other three rows stay active.
        if ("02".equals(typeFlag)) {
            baseLay.setVisibility(View.GONE);
            mTitleBar.setTitle("证件凭证");
        }
    }

    private void initData() {
        // The wait dialog is dismissed by the UserIntegrityResponse handler.
        UIUtil.showWaitDialog(mActivity);
        EntryModuleMgr.getInstance().getUserIntegrity();
    }

    @Override
    public void onClick(View v) {
        // The section screens are started without a request code, and this screen has no
        // onActivityResult. Its icons change only through the two event handlers below.
        int id = v.getId();
        if (id == R.id.personalinfoedit_card_lay) {//证件
            startActivity(new Intent(mActivity, CardScanActivity.class));
        } else if (id == R.id.personalinfoedit_work_lay) {//工作经历
            startActivity(new Intent(mActivity, WorkExperienceActivity.class));
        } else if (id == R.id.personalinfoedit_educ_lay) {//教育经历
            startActivity(new Intent(mActivity, EducExperienceActivity.class));
        } else if (id == R.id.personalinfoedit_base_lay) {//基本信息
            startActivity(new Intent(mActivity, BaseInfoActivity.class));
        }
    }

    private void changeUI() {
        // A flag counts as provided only when it equals "1"; null or any other value shows the off
        // pair of icons. For example, careerProvided "0" gives complete_off and work_off.
        if (mIntegrity != null) {
            //证件
            if ("1".equals(mIntegrity.idcardInfoProvided)) {
                cardComView.setImageResource(R.drawable.complete_on);
                cardImgView.setImageResource(R.drawable.card_on);
            } else {
                cardComView.setImageResource(R.drawable.complete_off);
                cardImgView.setImageResource(R.drawable.card_off);
            }
            //工作经历
            if ("1".equals(mIntegrity.careerProvided)) {
                workComView.setImageResource(R.drawable.complete_on);
                workImgView.setImageResource(R.drawable.work_on);
            } else {
                workComView.setImageResource(R.drawable.complete_off);
                workImgView.setImageResource(R.drawable.work_off);
            }
            //教育经历
            if ("1".equals(mIntegrity.educationProvided)) {
                educComView.setImageResource(R.drawable.complete_on);
                educImgView.setImageResource(R.drawable.education_on);
            } else {
                educComView.setImageResource(R.drawable.complete_off);
                educImgView.setImageResource(R.drawable.education_off);
            }
            //基本信息
            if ("1".equals(mIntegrity.personalInfoProvided)) {
                baseComView.setImageResource(R.drawable.complete_on);
                baseImgView.setImageResource(R.drawable.other_on);
            } else {
                baseComView.setImageResource(R.drawable.complete_off);
                baseImgView.setImageResource(R.drawable.other_off);
            }
        }
    }


    //信息完整度
    public void onEventMainThread(UserIntegrityResponse res) {
        // A null event is ignored. Otherwise the dialog is dismissed, and on "1000" with a null
        // result the previous mIntegrity and icons are kept. Any other code shows the response
        // message, or a generic failure text.
        if (res != null) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code)) {
                if (res.result != null) {
                    mIntegrity = res.result;
                    changeUI();
                }
            } else {
                String msg = "请求失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    //数据更新
    public void onEventMainThread(PersonalInfoEditRefreshResponse res) {
        // Only non-empty fields of the event overwrite the matching flag. An event carrying just
        // career "1" turns on the work icons and leaves the other three as loaded. The icons are
        // redrawn even when no field changed.
        if (res != null && mIntegrity != null) {
            if(!StringUtil.isEmpty(res.idcard)){
                mIntegrity.idcardInfoProvided = res.idcard;
            }
            if(!StringUtil.isEmpty(res.career)){
                mIntegrity.careerProvided = res.career;
            }
            if(!StringUtil.isEmpty(res.education)){
                mIntegrity.educationProvided = res.education;
            }
            if(!StringUtil.isEmpty(res.personal)){
                mIntegrity.personalInfoProvided = res.personal;
            }
            changeUI();
        }
    }


}
