/*
 * Shows one social insurance payment record in full, fetched by the id passed in the "soin_id"
 * extra. onCreate registers with the event bus, reads the extra, binds every field view, then asks
 * SocialInsuranceModuleMgr for the detail. The answer arrives in onEventMainThread, which swaps
 * the loading layout for the data layout and hands the result to uiInitFun. uiInitFun fills the
 * header fields and then two parallel columns of amounts per insurance category, one for the
 * person and one for the company, writing "--" wherever a string is empty.
 */
package com.dorrofen.arya.ui.activity.socialinsurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.socialinsurance.api.SocialInsuranceModuleMgr;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceDetailPayment;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceDetailPerson;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceDetailResponse;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceDetailResult;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

/**
 * 社保详情界面
 *
 */
public class SocialSecurityDetailActivity extends BaseActivity {

    /**
     * Context used for the network check, the wait dialog and toasts.
     */
    private Activity mActivity;

    private TitleBar titleBar;

    private View initDataLay;
    private View havaDataLay;

    /**
     * Record id read once from the "soin_id" extra and sent with the detail request.
     */
    private String soinId;

    private TextView userNameView;
    private TextView moneyView;
    private TextView timeView;
    private TextView sbBaseView;
    private TextView jjBaseView;
    private TextView typeView;

    /**
     * 个人
     */
    private TextView userAgedView;
    private TextView userMedicalView;
    private TextView userUnemploymentView;
    private TextView userInjuryView;
    private TextView userBirthView;
    private TextView userDisabilityView;
    private TextView userSevillView;
    private TextView userInjaddView;
    private TextView userAccumulationView;
    private TextView userHousefundaddView;
    private TextView userOtherPayView;
    private TextView userTotalView;

    /**
     * 公司
     */
    private TextView comAgedView;
    private TextView comMedicalView;
    private TextView comUnemploymentView;
    private TextView comInjuryView;
    private TextView comBirthView;
    private TextView comDisabilityView;
    private TextView comSevillView;
    private TextView comInjaddView;
    private TextView comAccumulationView;
    private TextView comHousefundaddView;
    private TextView comOtherPayView;
    private TextView comTotalView;

    /**
     * Overall total; set only when result.total is non-empty, and shown without the currency sign
     * that moneyView gets.
     */
    private TextView totalView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_social_security_detail);

        // Checks first so the same instance is not registered twice; registration precedes
        // initData so the response event has a subscriber.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mActivity = this;
        // initIntent must run before initData, because the detail request is built from soinId.
        initIntent();
        initView();
        initData();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the bus from delivering detail responses to this destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化intent参数
     */
    private void initIntent() {
        Intent intent = getIntent();
        // The id is taken only when the extra is present; otherwise soinId keeps its default.
        if (intent != null && intent.hasExtra("soin_id")) {
            soinId = intent.getStringExtra("soin_id");
        }
        // A missing or empty id finishes the screen, since no record can be requested without it.
        if (StringUtil.isEmpty(soinId)) {
            finish();
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.socialsecurity_title);
        titleBar.setTitle("社保详情");
        titleBar.setLeftClickFinish(this);

        // The loading layout stays up until a successful response carries a non-null result.
        initDataLay = findViewById(R.id.socialsecurity_init_data_lay);
        havaDataLay = findViewById(R.id.socialsecurity_have_data_lay);

        userNameView = (TextView) findViewById(R.id.socialsecurity_user_name);
        moneyView = (TextView) findViewById(R.id.socialsecurity_money);
        timeView = (TextView) findViewById(R.id.socialsecurity_time);
        sbBaseView = (TextView) findViewById(R.id.socialsecurity_sb_base);
        jjBaseView = (TextView) findViewById(R.id.socialsecurity_jj_base);
        typeView = (TextView) findViewById(R.id.socialsecurity_type);

        userAgedView = (TextView) findViewById(R.id.socialsecurity_page_user_aged);
        comAgedView = (TextView) findViewById(R.id.socialsecurity_page_com_aged);
        userMedicalView = (TextView) findViewById(R.id.socialsecurity_page_user_medical);
        comMedicalView = (TextView) findViewById(R.id.socialsecurity_page_com_medical);
        userUnemploymentView = (TextView) findViewById(R.id.socialsecurity_page_user_unemployment);
        comUnemploymentView = (TextView) findViewById(R.id.socialsecurity_page_com_unemployment);
        userInjuryView = (TextView) findViewById(R.id.socialsecurity_page_user_injury);
        comInjuryView = (TextView) findViewById(R.id.socialsecurity_page_com_injury);
        userBirthView = (TextView) findViewById(R.id.socialsecurity_page_user_birth);
        comBirthView = (TextView) findViewById(R.id.socialsecurity_page_com_birth);
        userSevillView = (TextView) findViewById(R.id.socialsecurity_page_user_sevill);
        comSevillView = (TextView) findViewById(R.id.socialsecurity_page_com_sevill);
        userInjaddView = (TextView) findViewById(R.id.socialsecurity_page_user_injadd);
        comInjaddView = (TextView) findViewById(R.id.socialsecurity_page_com_injadd);
        userDisabilityView = (TextView) findViewById(R.id.socialsecurity_page_user_disability);
        comDisabilityView = (TextView) findViewById(R.id.socialsecurity_page_com_disability);
        userAccumulationView = (TextView) findViewById(R.id.socialsecurity_page_user_accumulation);
        comAccumulationView = (TextView) findViewById(R.id.socialsecurity_page_com_accumulation);
        userHousefundaddView = (TextView) findViewById(R.id.socialsecurity_page_user_housefundadd);
        comHousefundaddView = (TextView) findViewById(R.id.socialsecurity_page_com_housefundadd);
        userOtherPayView = (TextView) findViewById(R.id.socialsecurity_page_user_otherPay);
        comOtherPayView = (TextView) findViewById(R.id.socialsecurity_page_com_otherPay);
        userTotalView = (TextView) findViewById(R.id.socialsecurity_page_user_total);
        comTotalView = (TextView) findViewById(R.id.socialsecurity_page_com_total);
        totalView = (TextView) findViewById(R.id.socialsecurity_page_total);
    }



    private void initData() {
        // Without a network only a toast is shown and no request is sent, so the loading layout
        // stays visible.
        if (!NetWorkUtil.isNetworkConnected(mActivity)) {
            UIUtil.showToast(mActivity, "网络不可用，请检查网络");
        } else {
            // The wait dialog is dismissed in onEventMainThread when the response arrives.
            UIUtil.showWaitDialog(mActivity);
            SocialInsuranceModuleMgr.getInstance().getSocialInsuranceDetail(soinId);
        }
    }


    /**
     * 详情数据
     */
    public void onEventMainThread(SocialInsuranceDetailResponse res) {
        // The dialog is dismissed first, on success and failure alike.
        UIUtil.dismissDlg();
        String msg = "加载失败";
        // Code "1000" with a null result falls through to the default "加载失败" toast, like a failure
        // without a message.
        if ("1000".equals(res.code)) {//成功
            if (res.result != null) {
                initDataLay.setVisibility(View.GONE);
                havaDataLay.setVisibility(View.VISIBLE);
                uiInitFun(res.result);
                return;
            }
        } else {
            // A non-empty server message replaces the default failure text.
            if (!StringUtil.isEmpty(res.msg)) {
                msg = res.msg;
            }
        }
        UIUtil.showToast(mActivity, msg);
    }


    /**
     * 填充数据
     * @param result
     */
    private void uiInitFun(SocialInsuranceDetailResult result) {
        // Both start as empty strings; cityArea is null-checked before assignment because its
        // length is read below.
        String realName = "";
        String cityArea = "";
        SocialInsuranceDetailPerson person = result.soin_person_info;
        if (person != null) {
            realName = person.real_name;
            if (person.city_area != null) {
                cityArea = person.city_area;
            }
        }

        if (!StringUtil.isEmpty(realName)) {
            userNameView.setText(realName);
        } else {
            userNameView.setText("--");
        }

        // moneyView gets the "￥" prefix; when total is empty only moneyView shows "--" and
        // totalView keeps its layout text.
        if (!StringUtil.isEmpty(result.total)) {
            moneyView.setText("￥" + result.total);
            totalView.setText(result.total);
        } else {
            moneyView.setText("--");
        }

        // Year and month are shown together only when both are present; either one alone shows
        // "--".
        if (!StringUtil.isEmpty(result.year) && !StringUtil.isEmpty(result.month)) {
            timeView.setText(result.year + "年" + result.month + "月");
        } else {
            timeView.setText("--");
        }

        // soin_base fills the social insurance base, and house_fund_base the housing fund base
        // below.
        if (!StringUtil.isEmpty(result.soin_base)) {
            sbBaseView.setText(result.soin_base);
        } else {
            sbBaseView.setText("--");
        }

        if (!StringUtil.isEmpty(result.house_fund_base)) {
            jjBaseView.setText(result.house_fund_base);
        } else {
            jjBaseView.setText("--");
        }

        // Same combining rule as the list row: area "A" and type "B" give "A B", one of them alone
        // is shown as is, and neither gives "--".
        if (!StringUtil.isEmpty(result.insurance_type) && cityArea.length() > 0) {
            typeView.setText(cityArea + " " + result.insurance_type);
        } else if (!StringUtil.isEmpty(result.insurance_type) && cityArea.length() == 0) {
            typeView.setText(result.insurance_type);
        } else if (StringUtil.isEmpty(result.insurance_type) && cityArea.length() > 0) {
            typeView.setText(cityArea);
        } else {
            typeView.setText("--");
        }

        // The personal column is filled only when its payment block exists; otherwise those views
        // keep their layout text.
        SocialInsuranceDetailPayment perPayment = result.payment_detail_personal;
        if (perPayment != null) {
            // The payment fields and views have different names: pension fills the aged view,
            // pregnancy the birth view, severe_illness the sevill view, house_fund the
            // accumulation view.
            if (StringUtil.isEmpty(perPayment.pension)) {
                userAgedView.setText("--");
            } else {
                userAgedView.setText(perPayment.pension);
            }

            if (StringUtil.isEmpty(perPayment.medical)) {
                userMedicalView.setText("--");
            } else {
                userMedicalView.setText(perPayment.medical);
            }

            if (StringUtil.isEmpty(perPayment.unemployment)) {
                userUnemploymentView.setText("--");
            } else {
                userUnemploymentView.setText(perPayment.unemployment);
            }

            if (StringUtil.isEmpty(perPayment.injury)) {
                userInjuryView.setText("--");
            } else {
                userInjuryView.setText(perPayment.injury);
            }

            // pregnancy is the source of the personal birth amount.
            if (StringUtil.isEmpty(perPayment.pregnancy)) {
                userBirthView.setText("--");
            } else {
                userBirthView.setText(perPayment.pregnancy);
            }

            if (StringUtil.isEmpty(perPayment.disability)) {
                userDisabilityView.setText("--");
            } else {
                userDisabilityView.setText(perPayment.disability);
            }

            // severe_illness feeds the sevill view, and injury_addition the injadd view below.
            if (StringUtil.isEmpty(perPayment.severe_illness)) {
                userSevillView.setText("--");
            } else {
                userSevillView.setText(perPayment.severe_illness);
            }

            if (StringUtil.isEmpty(perPayment.injury_addition)) {
                userInjaddView.setText("--");
            } else {
                userInjaddView.setText(perPayment.injury_addition);
            }

            // house_fund fills the accumulation view; house_fund_addition fills the housefundadd
            // view below.
            if (StringUtil.isEmpty(perPayment.house_fund)) {
                userAccumulationView.setText("--");
            } else {
                userAccumulationView.setText(perPayment.house_fund);
            }

            if (StringUtil.isEmpty(perPayment.house_fund_addition)) {
                userHousefundaddView.setText("--");
            } else {
                userHousefundaddView.setText(perPayment.house_fund_addition);
            }

            if (StringUtil.isEmpty(perPayment.other_pay)) {
                userOtherPayView.setText("--");
            } else {
                userOtherPayView.setText(perPayment.other_pay);
            }

            // The personal subtotal comes from the block's own total field and is not summed here.
            if (StringUtil.isEmpty(perPayment.total)) {
                userTotalView.setText("--");
            } else {
                userTotalView.setText(perPayment.total);
            }
        }



        // The company column mirrors the personal one, field for field, with the same mapping and
        // the same "--" rule, and is skipped entirely when its block is null.
        SocialInsuranceDetailPayment comPayment = result.payment_detail_company;
        if (comPayment != null) {
            if (StringUtil.isEmpty(comPayment.pension)) {
                comAgedView.setText("--");
            } else {
                comAgedView.setText(comPayment.pension);
            }

            if (StringUtil.isEmpty(comPayment.medical)) {
                comMedicalView.setText("--");
            } else {
                comMedicalView.setText(comPayment.medical);
            }

            if (StringUtil.isEmpty(comPayment.unemployment)) {
                comUnemploymentView.setText("--");
            } else {
                comUnemploymentView.setText(comPayment.unemployment);
            }

            if (StringUtil.isEmpty(comPayment.injury)) {
                comInjuryView.setText("--");
            } else {
                comInjuryView.setText(comPayment.injury);
            }

            // pregnancy is the source of the company birth amount.
            if (StringUtil.isEmpty(comPayment.pregnancy)) {
                comBirthView.setText("--");
            } else {
                comBirthView.setText(comPayment.pregnancy);
            }

            if (StringUtil.isEmpty(comPayment.disability)) {
                comDisabilityView.setText("--");
            } else {
                comDisabilityView.setText(comPayment.disability);
            }

            if (StringUtil.isEmpty(comPayment.severe_illness)) {
                comSevillView.setText("--");
            } else {
                comSevillView.setText(comPayment.severe_illness);
            }

            if (StringUtil.isEmpty(comPayment.injury_addition)) {
                comInjaddView.setText("--");
            } else {
                comInjaddView.setText(comPayment.injury_addition);
            }

            // house_fund fills the company accumulation view.
            if (StringUtil.isEmpty(comPayment.house_fund)) {
                comAccumulationView.setText("--");
            } else {
                comAccumulationView.setText(comPayment.house_fund);
            }

            if (StringUtil.isEmpty(comPayment.house_fund_addition)) {
                comHousefundaddView.setText("--");
            } else {
                comHousefundaddView.setText(comPayment.house_fund_addition);
            }

            if (StringUtil.isEmpty(comPayment.other_pay)) {
                comOtherPayView.setText("--");
            } else {
                comOtherPayView.setText(comPayment.other_pay);
            }

            // The company subtotal also comes from the block's own total field and is not summed
            // from the categories above.
            if (StringUtil.isEmpty(comPayment.total)) {
                comTotalView.setText("--");
            } else {
                comTotalView.setText(comPayment.total);
            }
        }
    }


}
