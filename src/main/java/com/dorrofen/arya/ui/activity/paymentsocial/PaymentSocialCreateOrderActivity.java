/*
 * Android screen that turns a district's social-insurance rules into a priced order: the user sets
 * a contribution base, optionally a housing-fund base, and picks a month range on a range bar,
 * then submits. Intent extras supply the district rules, the insured person and a county id, and
 * the screen closes at once if any is missing. Every change to either base field, its checkboxes
 * or the range bar runs countAllMoney. That method prices each rule through getCountSingle, either
 * monthly via countSingle or as a lump sum via countKuNian, and stores the grand total in payment.
 * On submit, bottomButFun validates the inputs, sends a CreateOrderRequest, and the listener shows
 * the outcome in a dialog on the main thread.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.OrderCreate;
import com.dorrofen.arya.response.SoinPersonList;
import com.dorrofen.arya.response.SoinTypeBaseInfoList;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.bean.CreateOrderRequest;
import com.dorrofen.arya.ui.activity.paymentsocial.bean.RangeBarBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.RangeBar;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.OrderResultDialog;
import com.dorrofen.arya.widget.dlg.bean.OrderResultBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 创建订单页面---办理社保
 */

public class PaymentSocialCreateOrderActivity extends BaseActivity implements RangeBar.OnRangeBarChangeListener, View.OnClickListener{

    /**
     * Kept so the anonymous listeners and the result Runnable can pass this screen as the Context
     * for toasts and dialogs.
     */
    private Activity activity;
    private View allView;
    private TitleBar titleBar;

    private TextView timeResultView;
    private TextView timeStartView;

    /**
     * Social-insurance base input; its text is read directly by countAllMoney and bottomButFun, so
     * it is the single source of the base.
     */
    private EditText baseNumView;
    /**
     * Checked while the base field holds the formatted minimum; checking it resets the field to
     * that minimum.
     */
    private CheckBox baseCheckBox;
    private View baseJijinCheckboxLay;
    private View baseJijinLay;
    /**
     * Whether the housing fund is included; countAllMoney and bottomButFun read its state to
     * decide if the fund is priced, validated and sent.
     */
    private CheckBox baseJijinIsCheckBox;
    private EditText baseJijinNumView;
    private CheckBox baseJijinCheckBox;

    private TextView agedView;
    private TextView agedAllView;
    private TextView medicalView;
    private TextView medicalAllView;
    private TextView unemploymentView;
    private TextView unemploymentAllView;
    private TextView injuryView;
    private TextView injuryAllView;
    private TextView birthView;
    private TextView birthAllView;

    private View seIllLay;
    private TextView seIllView;
    private TextView seIllAllView;

    private View injAddLay;
    private TextView injAddView;
    private TextView injAddAllView;

    private View disabilityLay;
    private TextView disabilityView;
    private TextView disabilityAllView;

    private TextView accumulationView;
    private TextView accumulationAllView;

    private View houseFundAddLay;
    private TextView houseFundAddView;
    private TextView houseFundAddAllView;

    private TextView moneyCanbaoView;
    private TextView moneyGuanliView;

    private TextView bottomButView;
    private TextView bottomAllMoneyView;

    /** 时间选择轴 */
    private RangeBar rangebar;

    /**
     * Created in initData and handed to PaymentSocialModuleMgr.createOrder for each submit.
     */
    private MyPaymentSocialOrderCreateListener listener;

    /**
     * 社保类型：养老、医疗、失业、工伤、生育、
     */
    private SoinTypeBaseInfoList.SoinRule pension;
    private SoinTypeBaseInfoList.SoinRule medical;
    private SoinTypeBaseInfoList.SoinRule unemployment;
    private SoinTypeBaseInfoList.SoinRule injury;
    private SoinTypeBaseInfoList.SoinRule pregnancy;

    /**
     * 大灾：
     */
    private SoinTypeBaseInfoList.SoinRule severeIllness;
    private SoinTypeBaseInfoList.SoinRule disability;
    private SoinTypeBaseInfoList.SoinRule injuryAddition;

    /**
     * 公积金
     */
    private SoinTypeBaseInfoList.SoinRule houseFund;
    private SoinTypeBaseInfoList.SoinRule houseFundAddition;

    /**
     * Required intent extra; an empty value finishes the screen in initIntentData.
     */
    private String social_county_Id;
    /**
     * 基础信息
     */
    private SoinTypeBaseInfoList.SoinTypeBaseInfo baseInfo;
    /**
     * 社保信息
     */
    private SoinPersonList.SocialInsurancePerson personInfo;

    /** 用于更新UI */
    private Handler mhandler = new Handler();

    /**
     * 月份个数
     */
    private int monthCount = 0;
    /**
     * 社保扣缴截止日期
     */
    private int lastDay = 0;
    /**
     * 最近的可选月份
     */
    private int firstMonth = 0;
    /**
     * 最小社保基数：baseInfo.minMinBase
     */
    private BigDecimal minBase = new BigDecimal("0");
    /**
     * 最大社保基数：baseInfo.minMaxBase
     */
    private BigDecimal maxBase = new BigDecimal("0");
    /**
     * 公积金最小基数：houseFund.minBase
     */
    private BigDecimal minJjBase = new BigDecimal("0");
    /**
     * 公积金最大基数：houseFund.maxBase
     */
    private BigDecimal maxJjBase = new BigDecimal("0");

    /**
     * 开始年
     */
    private int startYear = 0;
    /**
     * 开始月
     */
    private int startMonth = 0;

    /**
     * One entry per selectable month, filled once by initTimeMonthLay; range-bar thumb indices
     * index straight into this list.
     */
    private List<RangeBarBean> rangeList = new ArrayList<RangeBarBean>();

    /**
     * Set by onIndexChangeListener from the chosen range and compared as strings in countKuNian,
     * so both stay empty until the range bar first reports a selection.
     */
    private String startDate = "";
    private String endDate = "";

    /**
     * Grand total text from the last countAllMoney run; bottomButFun sends it as is, so it only
     * reflects inputs current at that run.
     */
    private String payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initIntentData fills the rule fields and bounds that initView reads for
        // hints and row visibility, and initView creates the views that initData wires up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_create_order);
        activity = this;
        initIntentData();
        // initIntentData calls finish() when an extra is missing; returning here stops initView
        // from dereferencing a null baseInfo.
        if (isFinishing()) {
            return;
        }
        initView();
        initData();
        UmengManger.getInstance().onEvent("PAY_SOCIAL_EVENT", "pay_social_create_order");
    }

    private void initIntentData(){
        Intent intent = getIntent();
        if(intent != null){
            if(intent.hasExtra("soin_district_base_info")){
                // The rule fields below are copied out of baseInfo once; any of them may be null,
                // and later code hides the matching row or prints "--" for it.
                baseInfo = (SoinTypeBaseInfoList.SoinTypeBaseInfo) intent.getSerializableExtra("soin_district_base_info");

                medical = baseInfo.getMedical();
                unemployment = baseInfo.getUnemployment();
                injury = baseInfo.getInjury();
                pregnancy = baseInfo.getPregnancy();

                pension = baseInfo.getPension();

                severeIllness = baseInfo.getSevereIllness();
                disability = baseInfo.getDisability();
                injuryAddition = baseInfo.getInjuryAddition();

                houseFund = baseInfo.getHouseFund();
                houseFundAddition = baseInfo.getHouseFundAddition();
            }
            if(intent.hasExtra("soin_user")){
                personInfo = (SoinPersonList.SocialInsurancePerson) intent.getSerializableExtra("soin_user");
            }
            if(intent.hasExtra("social_county_Id")){
                social_county_Id = intent.getStringExtra("social_county_Id");
            }
        }
        // Any missing extra ends the screen, and the return skips the bound parsing, which would
        // otherwise dereference a null baseInfo.
        if(baseInfo == null || personInfo == null || StringUtil.isEmpty(social_county_Id)){
            finish();
            return;
        }

        // Social base bounds come from the district's getMinMinBase and getMinMaxBase values and
        // are used for the hint, the default text and submit validation.
        minBase = StringUtil.string2BigDecimal(baseInfo.getMinMinBase());
        maxBase = StringUtil.string2BigDecimal(baseInfo.getMinMaxBase());
        // Without a housing-fund rule the fund bounds stay at zero, so the fund field defaults to
        // zero.
        if(houseFund != null){
            minJjBase = StringUtil.string2BigDecimal(houseFund.getMinBase());
            maxJjBase = StringUtil.string2BigDecimal(houseFund.getMaxBase());
        }
        // A missing deadline becomes 0; since today's day of month is at least 1, initTimeMonthLay
        // then always starts from next month.
        lastDay = baseInfo.getLastDay() != null ? baseInfo.getLastDay() : 0;
    }

    private void initView(){
        allView = findViewById(R.id.paymentsocialcreateorder_all_lay);
        titleBar = (TitleBar) findViewById(R.id.paymentsocialcreateorder_title);
        titleBar.setTitle("订单");
        titleBar.setLeftClickFinish(activity);

        timeResultView = (TextView) findViewById(R.id.paymentsocialcreateorder_time_result);
        timeStartView = (TextView) findViewById(R.id.paymentsocialcreateorder_time_start);

        baseNumView = (EditText) findViewById(R.id.paymentsocialcreateorder_base_num);
        // The hint shows the allowed range, and the field starts at the minimum formatted to two
        // places, the same string the text watcher compares against.
        baseNumView.setHint(StringUtil.getScaleFloatString(2, minBase) + "-" + StringUtil.getScaleFloatString(2, maxBase));
        baseNumView.setText(StringUtil.getScaleFloatString(2, minBase));

        baseCheckBox = (CheckBox) findViewById(R.id.paymentsocialcreateorder_base_check);

        baseJijinCheckboxLay = findViewById(R.id.paymentsocialcreateorder_base_jijin_checkbox_lay);
        baseJijinLay = findViewById(R.id.paymentsocialcreateorder_base_jijin_lay);
        baseJijinIsCheckBox = (CheckBox) findViewById(R.id.paymentsocialcreateorder_base_jijin_is_check);

        // When the district makes the fund compulsory, it is forced on and the opt-in row is
        // hidden, so the user cannot switch it off.
        if(baseInfo.getHouseFundMust() != null && baseInfo.getHouseFundMust()){
            baseJijinIsCheckBox.setChecked(true);
            baseJijinCheckboxLay.setVisibility(View.GONE);
            baseJijinLay.setVisibility(View.VISIBLE);
        }else{
            baseJijinIsCheckBox.setChecked(false);
            baseJijinCheckboxLay.setVisibility(View.VISIBLE);
            baseJijinLay.setVisibility(View.GONE);
        }

        baseJijinNumView = (EditText) findViewById(R.id.paymentsocialcreateorder_base_jijin_num);
        baseJijinNumView.setHint(StringUtil.getScaleFloatString(2, minJjBase) + "-" + StringUtil.getScaleFloatString(2, maxJjBase));
        baseJijinNumView.setText(StringUtil.getScaleFloatString(2, minJjBase));

        baseJijinCheckBox = (CheckBox) findViewById(R.id.paymentsocialcreateorder_base_jijin_check);

        agedView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_aged);
        agedAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_aged_all);
        medicalView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_medical);
        medicalAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_medical_all);
        unemploymentView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_unemployment);
        unemploymentAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_unemployment_all);
        injuryView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_injury);
        injuryAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_injury_all);
        birthView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_birth);
        birthAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_birth_all);

        seIllLay = findViewById(R.id.paymentsocialcreateorder_severeIllness_lay);
        seIllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_severeIllness);
        seIllAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_severeIllness_all);

        // Optional rows are hidden when the district has no such rule; countAllMoney still writes
        // "--" into their views.
        if(severeIllness == null){
            seIllLay.setVisibility(View.GONE);
        }else{
            seIllLay.setVisibility(View.VISIBLE);
        }

        injAddLay = findViewById(R.id.paymentsocialcreateorder_injuryaddition_lay);
        injAddView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_injuryaddition);
        injAddAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_injuryaddition_all);

        if(injuryAddition == null){
            injAddLay.setVisibility(View.GONE);
        }else{
            injAddLay.setVisibility(View.VISIBLE);
        }

        disabilityLay = findViewById(R.id.paymentsocialcreateorder_disability_lay);
        disabilityView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_disability);
        disabilityAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_disability_all);

        if(disability == null){
            disabilityLay.setVisibility(View.GONE);
        }else{
            disabilityLay.setVisibility(View.VISIBLE);
        }

        accumulationView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_accumulation);
        accumulationAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_accumulation_all);

        houseFundAddLay = findViewById(R.id.paymentsocialcreateorder_houseFundAdd_lay);
        houseFundAddView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_houseFundAdd);
        houseFundAddAllView = (TextView) findViewById(R.id.paymentsocialcreateorder_detail_houseFundAdd_all);

        if(houseFundAddition == null){
            houseFundAddLay.setVisibility(View.GONE);
        }else{
            houseFundAddLay.setVisibility(View.VISIBLE);
        }

        moneyCanbaoView = (TextView) findViewById(R.id.paymentsocialcreateorder_money_canbao);
        moneyGuanliView = (TextView) findViewById(R.id.paymentsocialcreateorder_money_guanli);
        bottomButView = (TextView) findViewById(R.id.paymentsocialcreateorder_bottom_but);
        bottomButView.setOnClickListener(this);
        bottomAllMoneyView = (TextView) findViewById(R.id.paymentsocialcreateorder_bottom_all_money);

        rangebar = (RangeBar) findViewById(R.id.paymentsocialcreateorder_rangebar);
        // onIndexChangeListener indexes rangeList, so the list must be filled before the range-bar
        // listener is attached.
        initTimeMonthLay();//此处代码务必放到onIndexChangeListener之前
        rangebar.setOnRangeBarChangeListener(this);
        // A leastMonth of 0 or null leaves the bar's own minimum untouched.
        if(baseInfo.getLeastMonth() != null && baseInfo.getLeastMonth() != 0){//设置起始的最小月份
            rangebar.setMinIndice(baseInfo.getLeastMonth());
        }
        // Initial selection is indices 0 through 2, the first three months in rangeList.
        rangebar.setThumbIndices(0, 2);
        rangebar.setLeftMove(false);
        // firstMonth here has already been reset by initTimeMonthLay to the first entry's month,
        // so it is always within 1 to 12.
        timeStartView.setText("根据政策，您当前可以从" + firstMonth + "月开始办理社保");
    }

    private void initData(){
        listener = new MyPaymentSocialOrderCreateListener();
        // Checking "use minimum" rewrites the base with the minimum; when baseAccordant is 1 the
        // fund base is reset to its minimum too. Unchecking does nothing, because the text watcher
        // unchecks the box whenever the user types a different amount.
        baseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    baseNumView.setText(StringUtil.getScaleFloatString(2, minBase));
                    if(baseInfo.getBaseAccordant() != null && baseInfo.getBaseAccordant() == 1){
                        baseJijinNumView.setText(StringUtil.getScaleFloatString(2, minJjBase));
                    }
                    countAllMoney();
                }
            }
        });
        // Runs before the text watchers are added, so this first reset only sets the text and
        // prices the order once.
        baseCheckBox.setChecked(true);

        baseJijinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    baseJijinNumView.setText(StringUtil.getScaleFloatString(2, minJjBase));
                    if(baseInfo.getBaseAccordant() != null && baseInfo.getBaseAccordant() == 1){
                        baseNumView.setText(StringUtil.getScaleFloatString(2, minBase));
                    }
                    countAllMoney();
                }
            }
        });
        // Same as above for the fund base; with both boxes checked the screen opens with both
        // bases at their minimums.
        baseJijinCheckBox.setChecked(true);

        baseNumView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comparison is on text, so an equal amount typed with different decimals
                // counts as different and unchecks the box. Re-checking only fires the listener on
                // a real state change, which keeps the checkbox and watcher from looping.
                if(!StringUtil.getScaleFloatString(2, minBase).equals(s.toString())){
                    baseCheckBox.setChecked(false);
                }else{
                    baseCheckBox.setChecked(true);
                }
                // With baseAccordant 1 the two bases are mirrored; copying only when the texts
                // differ stops the two watchers from endlessly rewriting each other.
                if(baseInfo.getBaseAccordant() != null && baseInfo.getBaseAccordant() == 1){
                    String baseJijinNumStr = baseJijinNumView.getText().toString();
                    if(!baseJijinNumStr.equals(s.toString()))
                        baseJijinNumView.setText(s.toString());
                }
                countAllMoney();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the social-base watcher for the housing-fund field, with the same text-based
        // minimum check and the same guarded copy back into the social base.
        baseJijinNumView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!StringUtil.getScaleFloatString(2, minJjBase).equals(s.toString())){
                    baseJijinCheckBox.setChecked(false);
                }else{
                    baseJijinCheckBox.setChecked(true);
                }
                if(baseInfo.getBaseAccordant() != null && baseInfo.getBaseAccordant() == 1){
                    String baseNumStr = baseNumView.getText().toString();
                    if(!baseNumStr.equals(s.toString()))
                        baseNumView.setText(s.toString());
                }
                countAllMoney();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Showing or hiding the fund row changes whether the fund is priced, so the totals are
        // recomputed in both branches and the layout is asked to redraw.
        baseJijinIsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    baseJijinLay.setVisibility(View.VISIBLE);
                    countAllMoney();
                    allView.postInvalidate();
                }else{
                    baseJijinLay.setVisibility(View.GONE);
                    countAllMoney();
                    allView.postInvalidate();
                }
            }
        });
    }

    @Override
    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        // Both thumbs are inclusive: indices 0 and 2 give 3 months.
        monthCount = rightThumbIndex - leftThumbIndex + 1;
        RangeBarBean leftBean = rangeList.get(leftThumbIndex);
        RangeBarBean rightBean = rangeList.get(rightThumbIndex);

        // Only the start month is sent in the order; the end is implied by startYear, startMonth
        // and count.
        startYear = leftBean.year;
        startMonth = leftBean.month;

        String leftYearStr = leftBean.year + "年";
        String leftMonthStr = leftBean.month + "月";
        String rightYearStr = rightBean.year + "年";
        String rightMonthStr = rightBean.month + "月";
        String countStr = "，共" + monthCount + "个月";

        timeResultView.setText(leftYearStr + leftMonthStr + "-" + rightYearStr + rightMonthStr + countStr);
        //设置新起始日期和结束日期
        Calendar calenSta = Calendar.getInstance();
        calenSta.set(Calendar.YEAR, leftBean.year);
        // Calendar months are 0-based, hence the minus one; day and time stay as today's, so
        // startDate and endDate differ only by year and month.
        calenSta.set(Calendar.MONTH, leftBean.month - 1);
        startDate = TimeUtil.getYMD02(calenSta.getTimeInMillis());

        Calendar calenEnd = Calendar.getInstance();
        calenEnd.set(Calendar.YEAR, rightBean.year);
        calenEnd.set(Calendar.MONTH, rightBean.month -1);
        endDate = TimeUtil.getYMD02(calenEnd.getTimeInMillis());

        //重新设置总金额
        countAllMoney();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.paymentsocialcreateorder_bottom_but){//点击底部按钮
            bottomButFun();
        }
    }

    /**
     * Checks run in a fixed order: the social base first, the fund base only when the fund is on,
     * then the month count; each failure shows a toast and nothing is sent.
     */
    private void bottomButFun(){
        String sbBaseVal = baseNumView.getText().toString();
        BigDecimal sbBase = StringUtil.string2BigDecimal(sbBaseVal);

        String jjBaseVal = baseJijinNumView.getText().toString();
        BigDecimal jjBase = StringUtil.string2BigDecimal(jjBaseVal);

        if(StringUtil.isEmpty(sbBaseVal)){
            UIUtil.showToast(activity, "请填写社保基数");
        }else if(sbBase.compareTo(minBase) == -1 || sbBase.compareTo(maxBase) == 1){
            UIUtil.showToast(activity, "社保基数不在范围内");
        } else {
            // The fund base is ignored entirely while the fund is switched off, even if its text
            // is empty or out of range.
            if (baseJijinIsCheckBox.isChecked()) {
                if(StringUtil.isEmpty(jjBaseVal)){
                    UIUtil.showToast(activity, "请填写公积金基数");
                    return;
                }else if(jjBase.compareTo(minJjBase) == -1 || jjBase.compareTo(maxJjBase) == 1){
                    UIUtil.showToast(activity, "公积金基数不在范围内");
                    return;
                }
            }
            // monthCount is 0 until the range bar has reported a selection, and a range longer
            // than 12 months is rejected.
            if (monthCount == 0 || monthCount > 12) {
                UIUtil.showToast(activity, "月份时间不在范围内");
            }else{
                UIUtil.showWaitDialog(activity);
                CreateOrderRequest req = new CreateOrderRequest();
                req.personId = personInfo.getInsuredPersionId();
                req.districtId = social_county_Id;
                req.typeId = baseInfo.getTypeId();

                req.startYear = startYear;
                req.startMonth = startMonth;
                req.count = monthCount;

                // Bases are sent as the raw field text, not as the parsed BigDecimal.
                req.sbBase = sbBaseVal;
                if(baseJijinIsCheckBox.isChecked()){
                    // Left unset when the fund is off, so the request carries no fund base.
                    req.houseFundBase = jjBaseVal;
                }
                // The amount sent is the total computed by the last countAllMoney call.
                req.payment = payment;
                //下单、支付
                UIUtil.showWaitDialog(activity);
                // The reply arrives in MyPaymentSocialOrderCreateListener, which dismisses the
                // wait dialog.
                PaymentSocialModuleMgr.getInstance().createOrder(req, listener);
            }
        }
    }
    /**
     * 年月时间范围选择器初始化
     */
    private void initTimeMonthLay(){
        // Builds 12 consecutive months starting at the first month that can still be handled,
        // based on today's date, the district deadline lastDay and its forwardMonth offset.
        int year = Calendar.getInstance().get(Calendar.YEAR);//获取当前年
        //current month is [0~11], need plus "1" for true month
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;//获取当前月, 因为month等于0代表1月...
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);//获取当前天

        // If today is still on or before the monthly deadline, the current month can be handled;
        // otherwise the earliest is next month.
        if(lastDay >= day){
            firstMonth = month;
        }else{
            firstMonth = month + 1;
        }

        //获取今天时间和截止上报时间之后，增加月份
        int forwardMonth = 0;
        if(baseInfo.getForwardMonth() != null)
            forwardMonth = baseInfo.getForwardMonth();
        // forwardMonth pushes the first month further ahead, which can carry it past 12.
        if(forwardMonth != 0) {
            firstMonth += forwardMonth;
        }

        // A first month above 12 belongs to next year: 13 gives next year's months 1 to 12, and 14
        // gives next year's 2 to 12 plus month 1 of the year after. This handles one wrap only, so
        // the list holds 12 entries while firstMonth stays at or below 24.
        if(firstMonth > 12){
            for(int i = firstMonth - 12;i <= 12;i++){
                RangeBarBean bean = new RangeBarBean();
                bean.year = year + 1;
                bean.month = i;
                rangeList.add(bean);
            }
            for(int i = 1;i < firstMonth - 12;i++){
                RangeBarBean bean = new RangeBarBean();
                bean.year = year + 2;
                bean.month = i;
                rangeList.add(bean);
            }
        }else{
            // Normal case: for firstMonth 5 this adds months 5 to 12 of this year, then 1 to 4 of
            // next year, 12 entries in all.
            for(int i = firstMonth;i <= 12;i++){
                RangeBarBean bean = new RangeBarBean();
                bean.year = year;
                bean.month = i;
                rangeList.add(bean);
            }
            for(int i = 1;i < firstMonth;i++){
                RangeBarBean bean = new RangeBarBean();
                bean.year = year + 1;
                bean.month = i;
                rangeList.add(bean);
            }
        }

        rangebar.setBarText(rangeList);
        // Resets firstMonth to a real calendar month, 13 becoming 1, for the start hint shown in
        // initView.
        firstMonth = rangeList.get(0).month;
    }
    /**
     * 社保计算--非扣年月时
     * @param soinKind
     * @param base (传入社保基础值)
     * @param isSelfBase true:非社保计算--isBigDisaster==true
     * @return
     */
    private BigDecimal countSingle(SoinTypeBaseInfoList.SoinRule soinKind, BigDecimal base, boolean isSelfBase){
        // This local minBase shadows the field and is the rule's own minimum, not the district
        // social base minimum.
        BigDecimal minBase = StringUtil.string2BigDecimal(soinKind.getMinBase());
        BigDecimal percent = StringUtil.string2BigDecimal(soinKind.getPercentage());
        BigDecimal extra = StringUtil.string2BigDecimal(soinKind.getExtra());
        BigDecimal divBig = new BigDecimal("100");

        // For true, the entered base is ignored and the rule is always charged on its own minimum.
        if(isSelfBase){
            base = minBase;
        }
        BigDecimal result = new BigDecimal("0");
        // The charge uses the larger of base and minimum. With percentage 8, base 3000 and minimum
        // 2500 gives 240; base 2000 gives 2500 × 8 / 100 = 200. Dividing by 100 always terminates,
        // so the exact BigDecimal divide is safe. The fixed extra is then added on top.
        if(base.compareTo(minBase) == 1){
            result = base.multiply(percent).divide(divBig);
        }else{
            result = minBase.multiply(percent).divide(divBig);
        }
        return result.add(extra);
    }

    /**
     * 社保计算--扣年月时
     * @param soinKind
     * @param year 上次扣缴年
     * @param month 上次扣缴月
     * @return
     */
    private BigDecimal countKuNian(SoinTypeBaseInfoList.SoinRule soinKind, int year, int month){
        //上次扣缴日期
        String lateMonth = "";
        // A zero year or month means no previous payment, leaving lateMonth empty, which the count
        // logic treats as never paid.
        if(year != 0 && month != 0){
            Calendar calenLast = Calendar.getInstance();
            calenLast.set(Calendar.YEAR, year);
            calenLast.set(Calendar.MONTH, month -1);
            lateMonth = TimeUtil.getYMD02(calenLast.getTimeInMillis());
        }

        BigDecimal result = new BigDecimal("0");
        BigDecimal minBase = StringUtil.string2BigDecimal(soinKind.getMinBase());
        BigDecimal percent = StringUtil.string2BigDecimal(soinKind.getPercentage());
        BigDecimal divBig = new BigDecimal("100");
        // Calculates how many yearly charges fall in the chosen range, each charged on the rule's
        // minimum base; a missing payMonth falls back to month 1.
        int payMonth = soinKind.getPayMonth() != null ? soinKind.getPayMonth() : 1;
        //单次金额需要先四舍五入
        result = StringUtil.getBigDecimal2Scale(2, minBase.multiply(percent).divide(divBig));
        BigDecimal yearBase = result;
        //缴纳次数
        int count = 0;
        //下次扣缴日期参数初始化
        Calendar calenTemp = Calendar.getInstance();
        // Three reference dates are built: this year's pay month, next year's and last year's. All
        // comparisons below are string comparisons of getYMD02 output, so they rely on that format
        // sorting in date order.
        calenTemp.set(Calendar.MONTH, payMonth -1);
        String tempNowDate = TimeUtil.getYMD02(calenTemp.getTimeInMillis());
        calenTemp.add(Calendar.YEAR, 1);
        String tempFutureDate = TimeUtil.getYMD02(calenTemp.getTimeInMillis());
        calenTemp.add(Calendar.YEAR, -2);
        String tempOldDate = TimeUtil.getYMD02(calenTemp.getTimeInMillis());

        // Start after this year's pay month: one charge if the range reaches next year's pay
        // month, plus one more if there is no previous payment or it predates this year's pay
        // month. E.g. no previous payment and a range that reaches next year's pay month gives
        // count 2.
        if(startDate.compareTo(tempNowDate) > 0){//开始时间大于当年
            if(endDate.compareTo(tempFutureDate) >= 0){//结束时间大于或等于下一年月份
                count = 1;
            }
            if(StringUtil.isEmpty(lateMonth)){//无上次扣缴时间
                count += 1;
            }else if(tempNowDate.compareTo(lateMonth) > 0){//当年月份大于上次扣缴时间
                count += 1;
            }
        }else if(startDate.compareTo(tempNowDate) == 0){//开始时间等于当年
            if(endDate.compareTo(tempFutureDate) >= 0){//结束时间大于或等于下一年月份
                count = 1;
            }
            count += 1;
        }else{//开始时间小于当年
            if(endDate.compareTo(tempNowDate) >= 0){//结束时间大于或等于当年月份
                count = 1;
            }
            if(StringUtil.isEmpty(lateMonth)){//无上次扣缴时间
                count += 1;
            }else if(tempOldDate.compareTo(lateMonth) > 0){//当年前一年大于上次扣缴时间
                count += 1;
            }
        }

        // count can be 0, giving a zero charge for this rule.
        return yearBase.multiply(new BigDecimal(count));
    }

    /**
     * 单个类型社保计算
     * @param soinKind
     * @param base
     * @param isSelfBase true：非社保计算--isBigDisaster=true
     * @return
     */
    private BigDecimal getCountSingle(SoinTypeBaseInfoList.SoinRule soinKind, BigDecimal base, boolean isSelfBase){
        // A null rule costs zero; otherwise payMonth 0 means a monthly rate, and any other value a
        // yearly charge counted against the person's last paid year and month.
        BigDecimal result = new BigDecimal("0");
        if(soinKind != null) {
            int payMonth = soinKind.getPayMonth();
            if (payMonth == 0) {
                result = countSingle(soinKind, base, isSelfBase);
            } else {
                result = countKuNian(soinKind, personInfo.getLastPayedYear(), personInfo.getLastPayedMonth());
            }
        }
        // Every rule's amount is rounded to two places here, before countAllMoney multiplies it by
        // the month count.
        return StringUtil.getBigDecimal2Scale(2, result);
    }
    /**
     * true：每月扣缴，false：年缴
     * @param soinKind
     * @return
     */
    private boolean getIsPayMonth(SoinTypeBaseInfoList.SoinRule soinKind){
        // Uses the same payMonth-is-zero test as getCountSingle; a null rule counts as monthly,
        // which is harmless because its amount is zero.
        boolean isPayMonth = true;
        if(soinKind != null){
            int payMonth = soinKind.getPayMonth();
            if(payMonth != 0){//扣年月
                isPayMonth = false;
            }
        }
        return isPayMonth;
    }


    /**
     * Reprices the whole order from the current field texts, month count and rules, and must run
     * after any of them changes. Each rule row follows one pattern: a monthly rule shows its
     * monthly rate and that rate times the month count and adds to payMonthCount; a yearly rule
     * shows "--" and its lump sum and adds to payYearCount; a missing rule shows "--" twice.
     */
    private void countAllMoney(){
        String sbBaseVal = baseNumView.getText().toString();
        BigDecimal sbBase = StringUtil.string2BigDecimal(sbBaseVal);
        String jjBaseVal = baseJijinNumView.getText().toString();
        BigDecimal jjBase = StringUtil.string2BigDecimal(jjBaseVal);
        BigDecimal fee = StringUtil.string2BigDecimal(baseInfo.getFees());

        BigDecimal payMonthCount = new BigDecimal("0");
        BigDecimal payYearCount = new BigDecimal("0");
        // monthCount is 0 before the range bar reports, so every monthly total reads zero until
        // then.
        BigDecimal mcBig = new BigDecimal(monthCount);

        boolean isAgeMonth = true;
        BigDecimal countAge = new BigDecimal("0");
        if(pension != null) {
            isAgeMonth = getIsPayMonth(pension);
            countAge = getCountSingle(pension, sbBase, false);
            if(isAgeMonth){//扣缴月
                agedView.setText(StringUtil.getScaleFloatString(2, countAge));
                agedAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countAge)));
                payMonthCount = payMonthCount.add(countAge);
            }else {//扣缴年
                agedView.setText("--");
                agedAllView.setText(StringUtil.getScaleFloatString(2, countAge));
                payYearCount = payYearCount.add(countAge);
            }
        }else{
            agedView.setText("--");
            agedAllView.setText("--");
        }

        boolean isMedicalMonth = true;
        BigDecimal countMedical = new BigDecimal("0");
        if(medical != null) {
            isMedicalMonth = getIsPayMonth(medical);
            countMedical = getCountSingle(medical, sbBase, false);
            if(isMedicalMonth){//扣缴月
                medicalView.setText(StringUtil.getScaleFloatString(2, countMedical));
                medicalAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countMedical)));
                payMonthCount = payMonthCount.add(countMedical);
            }else{//扣缴年
                medicalView.setText("--");
                medicalAllView.setText(StringUtil.getScaleFloatString(2, countMedical));
                payYearCount = payYearCount.add(countMedical);
            }
        }else{
            medicalView.setText("--");
            medicalAllView.setText("--");
        }

        boolean isUnemployMonth = true;
        BigDecimal countUnemploy = new BigDecimal("0");
        if(unemployment != null) {
            isUnemployMonth = getIsPayMonth(unemployment);
            countUnemploy = getCountSingle(unemployment, sbBase, false);
            if(isUnemployMonth){//扣缴月
                unemploymentView.setText(StringUtil.getScaleFloatString(2, countUnemploy));
                unemploymentAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countUnemploy)));
                payMonthCount = payMonthCount.add(countUnemploy);
            }else {//扣缴年
                unemploymentView.setText("--");
                unemploymentAllView.setText(StringUtil.getScaleFloatString(2, countUnemploy));
                payYearCount = payYearCount.add(countUnemploy);
            }
        }else{
            unemploymentView.setText("--");
            unemploymentAllView.setText("--");
        }

        boolean isInjuryMonth = true;
        BigDecimal countInjury = new BigDecimal("0");
        if(injury != null) {
            isInjuryMonth = getIsPayMonth(injury);
            countInjury = getCountSingle(injury, sbBase, false);
            if(isInjuryMonth){//扣缴月
                injuryView.setText(StringUtil.getScaleFloatString(2, countInjury));
                injuryAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countInjury)));
                payMonthCount = payMonthCount.add(countInjury);
            }else {//扣缴年
                injuryView.setText("--");
                injuryAllView.setText(StringUtil.getScaleFloatString(2, countInjury));
                payYearCount = payYearCount.add(countInjury);
            }
        }else{
            injuryView.setText("--");
            injuryAllView.setText("--");
        }

        boolean isPregnancyMonth = true;
        BigDecimal countPregnancy = new BigDecimal("0");
        if(pregnancy != null) {
            isPregnancyMonth = getIsPayMonth(pregnancy);
            countPregnancy = getCountSingle(pregnancy, sbBase, false);
            if(isPregnancyMonth){//扣缴月
                birthView.setText(StringUtil.getScaleFloatString(2, countPregnancy));
                birthAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countPregnancy)));
                payMonthCount = payMonthCount.add(countPregnancy);
            }else {//扣缴年
                birthView.setText("--");
                birthAllView.setText(StringUtil.getScaleFloatString(2, countPregnancy));
                payYearCount = payYearCount.add(countPregnancy);
            }
        }else{
            birthView.setText("--");
            birthAllView.setText("--");
        }


        boolean isSevereIllnessMonth = true;
        BigDecimal countSevereIllness = new BigDecimal("0");
        if(severeIllness != null) {
            isSevereIllnessMonth = getIsPayMonth(severeIllness);
            // The last three insurance rules pass true, so they are priced on each rule's own
            // minimum whatever base the user entered.
            countSevereIllness = getCountSingle(severeIllness, sbBase, true);
            if(isSevereIllnessMonth){//扣缴月
                seIllView.setText(StringUtil.getScaleFloatString(2, countSevereIllness));
                seIllAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countSevereIllness)));
                payMonthCount = payMonthCount.add(countSevereIllness);
            }else {//扣缴年
                seIllView.setText("--");
                seIllAllView.setText(StringUtil.getScaleFloatString(2, countSevereIllness));
                payYearCount = payYearCount.add(countSevereIllness);
            }
        }else{
            seIllView.setText("--");
            seIllAllView.setText("--");
        }

        boolean isInjAddMonth = true;
        BigDecimal countInjAdd = new BigDecimal("0");
        if(injuryAddition != null) {
            isInjAddMonth = getIsPayMonth(injuryAddition);
            countInjAdd = getCountSingle(injuryAddition, sbBase, true);
            if(isInjAddMonth){//扣缴月
                injAddView.setText(StringUtil.getScaleFloatString(2, countInjAdd));
                injAddAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countInjAdd)));
                payMonthCount = payMonthCount.add(countInjAdd);
            }else {//扣缴年
                injAddView.setText("--");
                injAddAllView.setText(StringUtil.getScaleFloatString(2, countInjAdd));
                payYearCount = payYearCount.add(countInjAdd);
            }
        }else{
            injAddView.setText("--");
            injAddAllView.setText("--");
        }

        boolean isDisabilityMonth = true;
        BigDecimal countDisability = new BigDecimal("0");
        if(disability != null) {
            isDisabilityMonth = getIsPayMonth(disability);
            countDisability = getCountSingle(disability, sbBase, true);
            if(isDisabilityMonth){//扣缴月
                disabilityView.setText(StringUtil.getScaleFloatString(2, countDisability));
                disabilityAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countDisability)));
                payMonthCount = payMonthCount.add(countDisability);
            }else {//扣缴年
                disabilityView.setText("--");
                disabilityAllView.setText(StringUtil.getScaleFloatString(2, countDisability));
                payYearCount = payYearCount.add(countDisability);
            }
        }else{
            disabilityView.setText("--");
            disabilityAllView.setText("--");
        }

        // Priced even while the fund is off, but only shown and added when its checkbox is on; a
        // missing fund rule prices at zero.
        boolean isHouseFundMonth = getIsPayMonth(houseFund);
        BigDecimal countHouseFund = getCountSingle(houseFund, jjBase, false);
        if(baseJijinIsCheckBox.isChecked()) {
            if(isHouseFundMonth){//扣缴月
                accumulationView.setText(StringUtil.getScaleFloatString(2, countHouseFund));
                accumulationAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countHouseFund)));
                payMonthCount = payMonthCount.add(countHouseFund);
            }else {//扣缴年
                accumulationView.setText("--");
                accumulationAllView.setText(StringUtil.getScaleFloatString(2, countHouseFund));
                payYearCount = payYearCount.add(countHouseFund);
            }

            if(houseFundAddition != null) {
                boolean isHouseFundAddMonth = true;
                BigDecimal countHouseFundAdd = new BigDecimal("0");
                isHouseFundAddMonth = getIsPayMonth(houseFundAddition);
                // Also priced on the rule's own minimum, not on the entered fund base.
                countHouseFundAdd = getCountSingle(houseFundAddition, jjBase, true);
                if (isHouseFundAddMonth) {//扣缴月
                    houseFundAddView.setText(StringUtil.getScaleFloatString(2, countHouseFundAdd));
                    houseFundAddAllView.setText(StringUtil.getScaleFloatString(2, mcBig.multiply(countHouseFundAdd)));
                    payMonthCount = payMonthCount.add(countHouseFundAdd);
                } else {//扣缴年
                    houseFundAddView.setText("--");
                    houseFundAddAllView.setText(StringUtil.getScaleFloatString(2, countHouseFundAdd));
                    payYearCount = payYearCount.add(countHouseFundAdd);
                }
            }else {
                houseFundAddView.setText("--");
                houseFundAddAllView.setText("--");
            }
        }else {
            accumulationView.setText("--");
            accumulationAllView.setText("--");
            houseFundAddView.setText("--");
            houseFundAddAllView.setText("--");
        }

        // Insurance total is month count × monthly rates + lump sums, and the service fee is month
        // count × fee. With 3 months, monthly rates of 500, lump sums of 120 and a fee of 30: 1500
        // + 120 = 1620, fee 90, payment 1710.
        BigDecimal canbaoMoney = mcBig.multiply(payMonthCount).add(payYearCount);
        moneyCanbaoView.setText(StringUtil.getScaleFloatString(2, canbaoMoney) + "元");
        BigDecimal guanliMoney = mcBig.multiply(fee);
        moneyGuanliView.setText(StringUtil.getScaleFloatString(2, guanliMoney) + "元");

        // Stored so bottomButFun sends exactly the amount displayed.
        payment = StringUtil.getScaleFloatString(2, canbaoMoney.add(guanliMoney));
        bottomAllMoneyView.setText("实付款：" + payment + "元");
    }

    /**
     * Receives createOrder's reply; the reply is posted to mhandler, which was created with the
     * activity on the main thread, before any dialog or view is touched.
     */
    class MyPaymentSocialOrderCreateListener implements PaymentSocialModuleMgr.PaymentSocialOrderCreateListener{
        @Override
        public void onGetSocialOrderCreate(final HttpResponse<OrderCreate> result) {
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    // Closes the wait dialog opened by bottomButFun before the result is shown.
                    UIUtil.dismissDlg();
                    OrderResultBean bean = new OrderResultBean();
                    // The failure text is the default; a null result or any code other than "1000"
                    // gives payCode -1.
                    bean.titleMsg = "亲，创建订单失败！请稍后尝试！";
                    if(result != null){
                        // "1000" is the only code treated as success; any other code shows the
                        // server's message when it is non-empty.
                        if("1000".equals(result.getCode())){
                            bean.payCode = 1;
                            bean.titleMsg = "亲，成功创建订单";
                        }else{
                            if(!StringUtil.isEmpty(result.getMsg()))
                                bean.titleMsg = result.getMsg();
                            bean.payCode = -1;
                        }
                    }
                    else{
                        bean.payCode = -1;
                    }
                    // Shown for both success and failure, with payCode telling the dialog which
                    // case it is.
                    OrderResultDialog dialog = new OrderResultDialog(activity, bean);
                    dialog.setCanceled(false);
                    dialog.show();
                }
            });
        }
    }
}
