/*
 * Builds and submits a social-insurance order for one insured person in one city, with an optional
 * house-fund part. `initIntent` reads the base info, the person and the city from the intent
 * extras, and `initView` then fills the base-price popups, the ten fee rows and the twelve-month
 * `RangeBar`. Whenever a base, the house-fund checkbox or the month range changes, `countAllMoney`
 * validates the shared fields `baseNum`, `jijinBaseNum`, `startYear`, `startMonth` and
 * `monthCount`. It then asks `PaymentSocialModuleMgr` for a calculation, and the reply arrives
 * through EventBus in `onEventMainThread(OrderCalculateResponse)`, which redraws the totals and
 * stores `payment`. The confirm button re-runs the same checks and calls `createOrder`; its reply
 * opens `PayTypeActivity` on success or shows `OrderResultDialog` on failure.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.SoinBase;
import com.dorrofen.arya.database.mgr.SoinBaseDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.ui.activity.pay.PayTypeActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.InsuranceTypeBean;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderCalculateResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderCreateResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinBaseInfoBean;
import com.dorrofen.arya.ui.activity.paymentsocial.bean.CreateOrderRequest;
import com.dorrofen.arya.ui.activity.paymentsocial.bean.RangeBarBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.RangeBar;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.OrderResultDialog;
import com.dorrofen.arya.widget.dlg.bean.OrderResultBean;
import com.dorrofen.arya.widget.popwin.QuestionHelpPopWin;
import com.dorrofen.arya.widget.popwin.SelectPricePopWin;
import com.dorrofen.arya.widget.popwin.bean.PopPriceBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 社保创建订单
 */
public class PaymentSocialCreateOrder2Activity extends BaseActivity implements
        View.OnClickListener, RangeBar.OnRangeBarBlurListener {

    /**
     * Same object as `this`, kept as the `Context` for toasts, popups, dialogs and the
     * `PayTypeActivity` intent.
     */
    private Activity mActivity;
    private TitleBar titleBar;// 标题栏
    private View allView;
    /**
     * `moneyDetailLay` is the expandable fee-detail panel. Tapping `topDetailLayView` only
     * collapses it; it never opens it.
     */
    private View moneyDetailLay, topDetailLayView;// 费用明细
    private TextView baseDetailView, adminDetailView, monthDetailView;// 个月社保金额，管理费金额，个数
    private ImageView detailMoneyView;// 明细
    private TextView allMoneyView;// 全部总计费用
    private TextView confirmView;// 确认按钮
    private View addLayView;// 城市
    private TextView addNameView;// 城市名称
    private TextView timeResultView;// 时间选择结果
    private TextView timeStartView;// 时间开始值
    private TextView baseExplainView;// 社保基数说明
    private TextView baseNumView;// 社保基数
    private ImageView baseImgView;// 切换社保基数
    private View jijinLay01View;// 公积金
    private RadioButton jijinBuyView;// 公积金是否购买
    private View jijinLay02View;// 公积金购买时显示的view
    private TextView jijinNameView, jijinExplainView;// 公积金名称，公积金说明
    private TextView jijinNumView;// 公积金基数,公积金金额
    private ImageView jijinImgView;// 切换公积金基数
    private LinearLayout typeLayView;// 类型
    private TextView helpView;// 帮助
    private TextView baseMonthView;// 明细个月社保金额
    private TextView adminMonthView;// 明细个月管理费金额
    private RangeBar rangebar;
    private QuestionHelpPopWin questionHelpPopWin;// 帮助弹窗
    /**
     * Filled once by `initSoinBasePriceData` in this order: a "最低基数" entry, then database prices
     * strictly inside the social range, then a "最高基数" entry. `popWinBase` shows this list.
     */
    private List<PopPriceBean> popPriceBaseList = new ArrayList<PopPriceBean>();// 社保基数价格集合
    /**
     * Built like `popPriceBaseList`, but filtered with the house-fund bounds `minJjBase` and
     * `maxJjBase`.
     */
    private List<PopPriceBean> popPriceJiJinList = new ArrayList<PopPriceBean>();// 公积金基数价格集合
    private SelectPricePopWin popWinBase;// 社保价格选择
    private SelectPricePopWin popWinJiJin;// 公积金选择价格
    /**
     * Turns the detail arrow from 0 to 180 degrees when the panel opens. `reverseFlipAnimation`
     * turns it from 180 to 360 when the panel closes; `fillAfter` keeps the arrow at the final
     * angle between taps.
     */
    private Animation flipAnimation;// 翻转动画
    private Animation reverseFlipAnimation;// 反向翻转动画
    /**
     * The social base bounds stay 0 until `initIntent` parses them. Validation treats both bounds
     * as inclusive.
     */
    private BigDecimal minBase = new BigDecimal("0");// 社保最小基数
    private BigDecimal maxBase = new BigDecimal("0");// 社保最大基数
    /**
     * The house-fund bounds stay 0 when the base info carries no `house_fund` object.
     */
    private BigDecimal minJjBase = new BigDecimal("0");// 公积金最小基数
    private BigDecimal maxJjBase = new BigDecimal("0");// 公积金最大基数
    /**
     * Both base strings are stored in the form `StringUtil.getScaleFloatString(2, ...)` produces.
     * These strings are what is validated, sent to the calculator and put into the order request.
     */
    private String baseNum = "";// 社保基数
    private String jijinBaseNum = "";// 公积金基数
    /**
     * Day of the month parsed from `last_day`. When today is later than this day, the first
     * selectable month moves to next month.
     */
    private int lastDay = 0;// 当月可以办理社保的最后一天
    /**
     * After `initTimeMonthLay` this is the month number (1 to 12) of `rangeList` entry 0, and it
     * is shown in the "开始办理" hint.
     */
    private int firstMonth = 0;// 当前月份第一条数据值
    /**
     * One entry per RangeBar tick, in calendar order. Thumb indices from the bar are used directly
     * as indices into this list.
     */
    private List<RangeBarBean> rangeList = new ArrayList<RangeBarBean>();// 时间选择项目集合
    private SoinBaseInfoBean mBaseInfo;// 社保基本信息
    private CityBean mCityBean;// 城市
    private InsuranceTypeBean houseFund;// 公积金信息
    private PersonListResponse.PersonListResult mPersonInfo;// 用户
    /**
     * `monthCount`, `startYear` and `startMonth` are written only by `onIndexBlurChangeListener`.
     * While `monthCount` is 0, both `countAllMoney` and `bottomButFun` stop at the month check.
     */
    private int monthCount = 0;// 月份个数
    private int startYear = 0;// 开始年份
    private int startMonth = 0;// 开始月份
    /**
     * Total formatted from the last successful calculation, or "--" when the server sent none. It
     * stays null until a calculation succeeds. The same string goes into the order request and to
     * `PayTypeActivity` as `money_total_intent`.
     */
    private String payment; //总支出
    // 费用类型
    private View pensionView;// 养老
    private TextView agedTextView, agedAllTextView;// 月金额，总金额
    private View injuryView;// 工伤
    private TextView injuryTextView, injuryAllTextView;// 月金额，总金额
    private View medicalView;// 医疗
    private TextView medicalTextView, medicalAllTextView;// 月金额，总金额
    private View pregnancyView;// 生育
    private TextView birthTextView, birthAllTextView;// 月金额，总金额
    private View unemploymentView;// 失业
    private TextView unemploymentTextView, unemploymentAllTextView;// 月金额，总金额
    private View severeIllnessView;// 大病医疗
    private TextView seIllTextView, seIllAllTextView;// 月金额，总金额
    private View injuryAdditionView;// 工伤补充
    private TextView injAddTextView, injAddAllTextView;// 月金额，总金额
    private View disabilityView;// 残保
    private TextView disabilityTextView, disabilityAllTextView;// 月金额，总金额
    private View accumulationLayView;// 公积金
    private TextView accumulationTextView, accumulationAllTextView;// 月金额，总金额
    private View houseFundAddLayView;// 公积金补充
    private TextView houseFundAddTextView, houseFundAddAllTextView;// 月金额，总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first so the layout can be set on a fully created activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_create_order_2);
        mActivity = this;
        // Registers for EventBus only when not already registered. Both `onEventMainThread`
        // handlers depend on this registration to receive calculate and create replies.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // `initIntent` must run before `initView`, because `initView` reads `mBaseInfo`,
        // `mCityBean`, `baseNum` and `jijinBaseNum` without null checks.
        initIntent();
        // 参数缺失时已调用finish，不再初始化界面
        if (isFinishing()) {
            return;
        }
        initView();
        // Analytics event recorded each time the order screen is created with complete extras.
        UmengManger.getInstance().onEvent("PAY_SOCIAL_EVENT",
                "pay_social_create_order");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even when `onCreate` returned early, because registration happens before the extras
        // are checked.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化意图,传递参数值
     */
    private void initIntent() {
        // Each extra is read only when present. A missing extra leaves its field null, which the
        // check below turns into `finish()`.
        Intent intent = getIntent();
        // 判断intent是否拥有意图
        if (intent != null) {
            if (intent.hasExtra("intent_data_soin_info")) {
                // The deserialized object is cast to the expected bean type. The house-fund info
                // is taken from it, and a null `house_fund` means there is no house-fund part.
                mBaseInfo = (SoinBaseInfoBean) intent
                        .getSerializableExtra("intent_data_soin_info");
                if (mBaseInfo != null) {
                    houseFund = mBaseInfo.house_fund;
                }
            }
            if (intent.hasExtra("intent_data_soin_user")) {
                mPersonInfo = (PersonListResponse.PersonListResult) intent
                        .getSerializableExtra("intent_data_soin_user");
            }
            if (intent.hasExtra("intent_data_soin_add")) {
                mCityBean = (CityBean) intent.getSerializableExtra("intent_data_soin_add");
            }
        }
        // All three of base info, person and city are required. Without any one of them the
        // activity finishes and no bounds or defaults are set.
        if (mBaseInfo != null && mPersonInfo != null && mCityBean != null) {
            // The social range comes from `min_min_base` and `min_max_base` of the base info.
            minBase = StringUtil.string2BigDecimal(mBaseInfo.min_min_base);
            maxBase = StringUtil.string2BigDecimal(mBaseInfo.min_max_base);
            if (houseFund != null) {
                minJjBase = StringUtil.string2BigDecimal(houseFund.min_base);
                maxJjBase = StringUtil.string2BigDecimal(houseFund.max_base);
            }
            lastDay = StringUtil.string2int(mBaseInfo.last_day);
            // Both bases start at their minimum. With no house-fund info, `minJjBase` is still 0,
            // so `jijinBaseNum` holds 0 formatted the same way.
            baseNum = StringUtil.getScaleFloatString(2, minBase);
            jijinBaseNum = StringUtil.getScaleFloatString(2, minJjBase);
        } else {
            finish();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Rotation pivots on the view's own centre and runs linearly for 250 ms.
        flipAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);

        allView = findViewById(R.id.paymentsocialcreateorder_all_lay);

        moneyDetailLay = findViewById(R.id.paymentsocialcreateorder_money_detail);
        baseDetailView = (TextView) findViewById(R.id.paymentsocialcreateorder_money_basemoney);
        adminDetailView = (TextView) findViewById(R.id.paymentsocialcreateorder_money_adminmoney);
        monthDetailView = (TextView) findViewById(R.id.paymentsocialcreateorder_money_monthnum);
        topDetailLayView = findViewById(R.id.paymentsocialcreateorder_money_top_lay);
        // Tapping the top strip of the open detail panel closes it; see the matching case in
        // `onClick`.
        topDetailLayView.setOnClickListener(this);

        titleBar = (TitleBar) findViewById(R.id.paymentsocialcreateorder_title);
        titleBar.setTitle("订单");
        // The left title button finishes this activity.
        titleBar.setLeftClickFinish(mActivity);

        allMoneyView = (TextView) findViewById(R.id.paymentsocialcreateorder_bottom_all_money);
        detailMoneyView = (ImageView) findViewById(R.id.paymentsocialcreateorder_bottom_detail_money);
        detailMoneyView.setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.paymentsocialcreateorder_bottom_but_confirm);
        confirmView.setOnClickListener(this);

        addLayView = findViewById(R.id.paymentsocialcreateorder_add_lay);
        addLayView.setOnClickListener(this);
        addNameView = (TextView) findViewById(R.id.paymentsocialcreateorder_add_name);
        // Shows the city's short name followed by the insurance type name, separated by a space.
        addNameView.setText(mCityBean.getSname() + " " + mBaseInfo.type_name);

        timeResultView = (TextView) findViewById(R.id.paymentsocialcreateorder_time_result);
        timeStartView = (TextView) findViewById(R.id.paymentsocialcreateorder_time_start);

        baseExplainView = (TextView) findViewById(R.id.paymentsocialcreateorder_base_explain);
        baseNumView = (TextView) findViewById(R.id.paymentsocialcreateorder_base_num);
        // Starts at the minimum base set in `initIntent`. The popups update this text later.
        baseNumView.setText("￥" + baseNum);
        baseImgView = (ImageView) findViewById(R.id.paymentsocialcreateorder_base_img);
        baseImgView.setOnClickListener(this);

        jijinLay01View = findViewById(R.id.paymentsocialcreateorder_jijin_lay_01);
        jijinBuyView = (RadioButton) findViewById(R.id.paymentsocialcreateorder_jijin_buy);
        jijinLay02View = findViewById(R.id.paymentsocialcreateorder_jijin_lay_02);
        jijinNameView = (TextView) findViewById(R.id.paymentsocialcreateorder_jijin_name);
        jijinExplainView = (TextView) findViewById(R.id.paymentsocialcreateorder_jijin_explain);
        jijinNumView = (TextView) findViewById(R.id.paymentsocialcreateorder_jijin_num);
        jijinNumView.setText("￥" + jijinBaseNum);
        jijinImgView = (ImageView) findViewById(R.id.paymentsocialcreateorder_jijin_img);
        jijinImgView.setOnClickListener(this);
        // house_fund_must为"1"时必须购买公积金，不显示是否购买的选项
        if ("1".equals(mBaseInfo.house_fund_must)) {
            jijinBuyView.setChecked(true);
            jijinLay01View.setVisibility(View.GONE);
            jijinLay02View.setVisibility(View.VISIBLE);
            jijinNameView.setVisibility(View.VISIBLE);
        } else {
            jijinBuyView.setChecked(houseFund != null);
            jijinLay01View.setVisibility(View.VISIBLE);
            jijinLay02View.setVisibility(View.VISIBLE);
            jijinNameView.setVisibility(View.GONE);
        }
        typeLayView = (LinearLayout) findViewById(R.id.paymentsocialcreateorder_type_lay);
        // `typeLayView` must be assigned before this call, because `initTypeLay` adds the ten fee
        // rows to it.
        initTypeLay();

        baseMonthView = (TextView) findViewById(R.id.paymentsocialcreateorder_base_month);
        adminMonthView = (TextView) findViewById(R.id.paymentsocialcreateorder_admin_month);

        helpView = (TextView) findViewById(R.id.paymentsocialcreateorder_help);
        helpView.setOnClickListener(this);

        // Fills both price lists before any popup exists. The popups are created lazily in
        // `onClick` and are handed these lists.
        initSoinBasePriceData();
        // 设置选择公积金是否购买监听事件
        jijinBuyView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    jijinLay02View.setVisibility(View.VISIBLE);
                    allView.postInvalidate();
                } else {
                    jijinLay02View.setVisibility(View.GONE);
                    allView.postInvalidate();
                }
                countAllMoney();
            }
        });

        rangebar = (RangeBar) findViewById(R.id.paymentsocialcreateorder_rangebar);
        // 初始化时间滚动条
        initTimeMonthLay();
        rangebar.setOnRangeBarBlurListener(this);
        // 设置左右刻度索引,刻度索引从0开始
        int leastMonth = StringUtil.string2int(mBaseInfo.least_month);
        if (leastMonth != 0) {
            rangebar.setMinIndice(leastMonth);
        }
        // The initial selection spans indices 0 to 2, which `onIndexBlurChangeListener` would
        // count as three months. The left thumb starts on the first available month.
        rangebar.setThumbIndices(0, 2);
        rangebar.setLeftMove(false);
        // `firstMonth` here is the wrapped month number that `initTimeMonthLay` set from
        // `rangeList` entry 0.
        timeStartView.setText("根据政策，您当前可以从" + firstMonth + "月开始办理社保");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The address is changed on the previous screen, so this screen simply closes and
            // nothing chosen here is kept.
            case R.id.paymentsocialcreateorder_add_lay:
                // 地址选择
                finish();// 返回原来的地址选择界面
                break;
            case R.id.paymentsocialcreateorder_base_img:
                // 获取基数
                if (popWinBase == null) {
                    popWinBase = new SelectPricePopWin(mActivity, popPriceBaseList, "请输入社保基数", "社保基数不在范围内",
                            new MyBaseSelectPricePopWinListener());
                }
                popWinBase.showAtLocation(allView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.paymentsocialcreateorder_jijin_img:
                // 公积金基数
                if (popWinJiJin == null) {
                    popWinJiJin = new SelectPricePopWin(mActivity, popPriceJiJinList, "请输入公积金基数", "公积金基数不在范围内",
                            new MyJiJinSelectPricePopWinListener());
                }
                popWinJiJin.showAtLocation(allView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.paymentsocialcreateorder_help:
                // 帮助
                if (questionHelpPopWin == null) {
                    // The help popup is built once from the type's `type_hit` text and shown
                    // centred over the whole layout.
                    questionHelpPopWin = new QuestionHelpPopWin(mActivity, mBaseInfo.type_hit);
                }
                questionHelpPopWin.showAtLocation(allView, Gravity.CENTER, 0, 0);
                break;

            case R.id.paymentsocialcreateorder_bottom_but_confirm:
                // 提交订单
                if (moneyDetailLay.getVisibility() == View.VISIBLE) {
                    moneyDetailLay.setVisibility(View.GONE);
                    detailMoneyView.clearAnimation();
                    detailMoneyView.startAnimation(reverseFlipAnimation);
                }
                bottomButFun();
                break;
            case R.id.paymentsocialcreateorder_bottom_detail_money:
                // 查看明细
                if (moneyDetailLay.getVisibility() == View.VISIBLE) {
                    moneyDetailLay.setVisibility(View.GONE);
                    detailMoneyView.clearAnimation();
                    detailMoneyView.startAnimation(reverseFlipAnimation);
                } else {
                    moneyDetailLay.setVisibility(View.VISIBLE);
                    detailMoneyView.clearAnimation();
                    detailMoneyView.startAnimation(flipAnimation);
                }
                break;
            case R.id.paymentsocialcreateorder_money_top_lay:
                // 总计下部分
                if (moneyDetailLay.getVisibility() == View.VISIBLE) {
                    moneyDetailLay.setVisibility(View.GONE);
                    detailMoneyView.clearAnimation();
                    detailMoneyView.startAnimation(reverseFlipAnimation);
                }
                break;
        }
    }

    /**
     * 底部按钮方法,进行判断点击事件后的动作
     */
    private void bottomButFun() {
        // Both strings are parsed before the empty check. Any check that fails shows a toast and
        // returns without sending a request.
        BigDecimal sbBase = StringUtil.string2BigDecimal(baseNum);
        BigDecimal jjBase = StringUtil.string2BigDecimal(jijinBaseNum);
        if (StringUtil.isEmpty(baseNum)) {
            UIUtil.showToast(mActivity, "请填写社保基数");
            return;
        }
        // `BigDecimal.compareTo` returns only -1, 0 or 1, so this rejects values below `minBase`
        // or above `maxBase`; both bounds themselves pass. Example: with a range of 3000 to 15000,
        // 3000.00 and 15000.00 pass, while 2999.99 is rejected.
        if (sbBase.compareTo(minBase) == -1 || sbBase.compareTo(maxBase) == 1) {
            UIUtil.showToast(mActivity, "社保基数不在范围内");
            return;
        }
        // The house-fund base is checked only when the box is ticked, using its own bounds
        // `minJjBase` and `maxJjBase`.
        if (jijinBuyView.isChecked()) {
            if (StringUtil.isEmpty(jijinBaseNum)) {
                UIUtil.showToast(mActivity, "请填写公积金基数");
                return;
            }
            if (jjBase.compareTo(minJjBase) == -1 || jjBase.compareTo(maxJjBase) == 1) {
                UIUtil.showToast(mActivity, "公积金基数不在范围内");
                return;
            }
        }
        // The range must cover 1 to 12 months. A `monthCount` of 0 means the RangeBar has not
        // reported a selection yet.
        if (monthCount == 0 || monthCount > 12) {
            UIUtil.showToast(mActivity, "月份时间不在范围内");
            return;
        }
        UIUtil.showWaitDialog(mActivity);
        // The request combines the person id, the insurance type id, the start taken from the left
        // thumb, the month count and the social base string.
        CreateOrderRequest req = new CreateOrderRequest();
        req.personId = mPersonInfo.insured_person_id;
        req.typeId = mBaseInfo.type_id;
        req.startYear = startYear;
        req.startMonth = startMonth;
        req.count = monthCount;
        req.sbBase = baseNum;
        // When the box is unticked, `houseFundBase` is left unset, so no house-fund base is sent.
        if (jijinBuyView.isChecked()) {
            req.houseFundBase = jijinBaseNum;
        }

        // `payment` comes from the last successful calculation and is still null if none has
        // succeeded.
        req.payment = payment;
        UIUtil.showWaitDialog(mActivity);
        // The reply arrives in `onEventMainThread(OrderCreateResponse)`, which dismisses the wait
        // dialog.
        PaymentSocialModuleMgr.getInstance().createOrder(req);
    }

    /**
     * 获取社保基数,公积金基数的价格值，将获取到的价格值赋值到这两个集合中去
     */
    private void initSoinBasePriceData() {
        // Each list starts with a "最低基数" entry for its own minimum.
        PopPriceBean minBasePriceBean = new PopPriceBean();
        minBasePriceBean.price = StringUtil.getScaleFloatString(2, minBase);
        minBasePriceBean.typePrice = "最低基数";
        popPriceBaseList.add(minBasePriceBean);
        PopPriceBean minJiJinPriceBean = new PopPriceBean();
        minJiJinPriceBean.price = StringUtil.getScaleFloatString(2, minJjBase);
        minJiJinPriceBean.typePrice = "最低基数";
        popPriceJiJinList.add(minJiJinPriceBean);
        // Prices come from the local database in the order `retrieverByPrice` returns them, and
        // one price list serves both bases.
        List<SoinBase> soinBaseList = SoinBaseDbManger.getInstance().retrieverByPrice();// 获取数据库社保基数值集合
        PopPriceBean priceBeanBase;
        PopPriceBean priceBeanJj;
        BigDecimal soinBasePrice;
        if (soinBaseList != null) {
            for (SoinBase soinBase : soinBaseList) {
                try {
                    // A price is added only when it lies strictly between the bounds, so a
                    // database value equal to a bound does not repeat the min or max entry.
                    // Example: with a range of 3000 to 15000 and stored prices 2500, 5000 and
                    // 15000, the list becomes 3000 (最低基数), 5000, 15000 (最高基数).
                    soinBasePrice = new BigDecimal(soinBase.getPrice());
                    if ((minBase.compareTo(soinBasePrice) < 0) && (maxBase.compareTo(soinBasePrice) > 0)) {
                        priceBeanBase = new PopPriceBean();
                        priceBeanBase.price = StringUtil.getScaleFloatString(2, soinBasePrice);
                        popPriceBaseList.add(priceBeanBase);
                    }
                    if ((minJjBase.compareTo(soinBasePrice) < 0) && (maxJjBase.compareTo(soinBasePrice) > 0)) {
                        priceBeanJj = new PopPriceBean();
                        priceBeanJj.price = StringUtil.getScaleFloatString(2, soinBasePrice);
                        popPriceJiJinList.add(priceBeanJj);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Each list ends with its own maximum, marked "最高基数".
        PopPriceBean maxBasePriceBean = new PopPriceBean();
        maxBasePriceBean.price = StringUtil.getScaleFloatString(2, maxBase);
        maxBasePriceBean.typePrice = "最高基数";
        popPriceBaseList.add(maxBasePriceBean);
        PopPriceBean maxJiJinPriceBean = new PopPriceBean();
        maxJiJinPriceBean.price = StringUtil.getScaleFloatString(2, maxJjBase);
        maxJiJinPriceBean.typePrice = "最高基数";
        popPriceJiJinList.add(maxJiJinPriceBean);
    }


    @Override
    public void onIndexBlurChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        // Both thumb indices are inclusive, so thumbs at 0 and 2 give 3 months.
        monthCount = rightThumbIndex - leftThumbIndex + 1;
        // The thumb indices must lie inside `rangeList`. The start year and month come from the
        // left entry; the right entry is used only for the summary text.
        RangeBarBean leftBean = rangeList.get(leftThumbIndex);
        RangeBarBean rightBean = rangeList.get(rightThumbIndex);
        startYear = leftBean.year;
        startMonth = leftBean.month;
        String timeStartYear = leftBean.year + "年";
        String timeStartMonth = leftBean.month + "月";
        String timeEndYear = rightBean.year + "年";
        String timeEndMonth = rightBean.month + "月";
        String monthNum = "，共" + monthCount + "个月";
        // The summary shows start year and month, end year and month, and the month count, such as
        // "…年4月-…年6月，共3个月".
        timeResultView.setText(timeStartYear + timeStartMonth + "-" + timeEndYear + timeEndMonth + monthNum);

        // Any range change triggers a new price calculation with the new start and count.
        countAllMoney();
    }

    /**
     * 计算全部金额
     */
    private void countAllMoney() {
        // `houseFundBase` is sent as an empty string unless the box is ticked and the house-fund
        // base passes its checks.
        String houseFundBase = "";
        BigDecimal sbBase = StringUtil.string2BigDecimal(baseNum);
        BigDecimal jjBase = StringUtil.string2BigDecimal(jijinBaseNum);
        // These are the same checks as in `bottomButFun`, so a change made through the popup, the
        // checkbox or the RangeBar can also raise these toasts and skip the calculation.
        if (StringUtil.isEmpty(baseNum)) {
            UIUtil.showToast(mActivity, "请填写社保基数");
            return;
        }
        if (sbBase.compareTo(minBase) == -1 || sbBase.compareTo(maxBase) == 1) {
            UIUtil.showToast(mActivity, "社保基数不在范围内");
            return;
        }
        if (jijinBuyView.isChecked()) {
            if (StringUtil.isEmpty(jijinBaseNum)) {
                UIUtil.showToast(mActivity, "请填写公积金基数");
                return;
            }
            if (jjBase.compareTo(minJjBase) == -1 || jjBase.compareTo(maxJjBase) == 1) {
                UIUtil.showToast(mActivity, "公积金基数不在范围内");
                return;
            }
            houseFundBase = jijinBaseNum;
        }
        if (monthCount == 0 || monthCount > 12) {
            UIUtil.showToast(mActivity, "月份时间不在范围内");
            return;
        }
        // The wait dialog stays up until `onEventMainThread(OrderCalculateResponse)` dismisses it.
        UIUtil.showWaitDialog(mActivity, "计算中");
        // Year, month and count are sent as decimal strings, and both bases as their stored
        // formatted strings.
        PaymentSocialModuleMgr.getInstance().getOrderCalculate(mPersonInfo.insured_person_id, mBaseInfo.type_id, startYear + "", startMonth + "",
                monthCount
                        + "", baseNum, houseFundBase);
    }

    /**
     * 初始化费用类型界面
     */
    private void initTypeLay() {
        // Clearing first means a repeated call replaces the rows instead of adding duplicates.
        typeLayView.removeAllViews();
        // Ten rows are inflated from the same item layout, and the order of the `addView` calls is
        // their order on screen. Each row keeps references to its monthly and total `TextView` in
        // fields that `changeTypeLay` fills.
        pensionView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        pensionView.setVisibility(View.GONE);
        ((TextView) pensionView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("养老");
        agedTextView = ((TextView) pensionView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        agedAllTextView = ((TextView) pensionView.findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(pensionView);

        injuryView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        injuryView.setVisibility(View.GONE);
        ((TextView) injuryView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("工伤");
        injuryTextView = ((TextView) injuryView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        injuryAllTextView = ((TextView) injuryView.findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(injuryView);

        medicalView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        medicalView.setVisibility(View.GONE);
        ((TextView) medicalView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("医疗");
        medicalTextView = ((TextView) medicalView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        medicalAllTextView = ((TextView) medicalView.findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(medicalView);

        pregnancyView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        pregnancyView.setVisibility(View.GONE);
        ((TextView) pregnancyView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("生育");
        birthTextView = ((TextView) pregnancyView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        birthAllTextView = ((TextView) pregnancyView.findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(pregnancyView);

        unemploymentView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        unemploymentView.setVisibility(View.GONE);
        ((TextView) unemploymentView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("失业");
        unemploymentTextView = ((TextView) unemploymentView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        unemploymentAllTextView = ((TextView) unemploymentView
                .findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(unemploymentView);

        severeIllnessView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        severeIllnessView.setVisibility(View.GONE);
        ((TextView) severeIllnessView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("大病医疗");
        seIllTextView = ((TextView) severeIllnessView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        seIllAllTextView = ((TextView) severeIllnessView.findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(severeIllnessView);

        injuryAdditionView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        injuryAdditionView.setVisibility(View.GONE);
        ((TextView) injuryAdditionView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("工伤补充");
        injAddTextView = ((TextView) injuryAdditionView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        injAddAllTextView = ((TextView) injuryAdditionView.findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(injuryAdditionView);

        disabilityView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        disabilityView.setVisibility(View.GONE);
        ((TextView) disabilityView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("残保");
        disabilityTextView = ((TextView) disabilityView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        disabilityAllTextView = ((TextView) disabilityView.findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(disabilityView);

        accumulationLayView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        accumulationLayView.setVisibility(View.GONE);
        ((TextView) accumulationLayView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("公积金");
        accumulationTextView = ((TextView) accumulationLayView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        accumulationAllTextView = ((TextView) accumulationLayView
                .findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(accumulationLayView);

        houseFundAddLayView = View.inflate(mActivity, R.layout.item_payment_social_create_order, null);
        houseFundAddLayView.setVisibility(View.GONE);
        ((TextView) houseFundAddLayView.findViewById(R.id.itempaymentsocialcreateorder_name)).setText("公积金补充");
        houseFundAddTextView = ((TextView) houseFundAddLayView.findViewById(R.id.itempaymentsocialcreateorder_detail));
        houseFundAddAllTextView = ((TextView) houseFundAddLayView
                .findViewById(R.id.itempaymentsocialcreateorder_detail_all));
        typeLayView.addView(houseFundAddLayView);
    }

    /**
     * 获取时间数据及范围
     */
    private void initTimeMonthLay() {
        // 当前完整时间
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // `Calendar.MONTH` is zero-based, so 1 is added to get months 1 to 12.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // On or before the last handling day, the current month is still available. Example:
        // `lastDay` 15 and today the 10th of March gives `firstMonth` 3; today the 20th gives 4.
        // When `last_day` parsed to 0, every day falls in the second case.
        if (lastDay >= day) {
            firstMonth = month;// 未过当月最后办理日，开始月份就是当前月份
        } else {
            firstMonth = month + 1;// 已过当月最后办理日，开始月份就是下个月份
        }
        // 当前可以办理社保第一条，加上预后的月份就是下一条开始时间
        int forwardMonth = StringUtil.string2int(mBaseInfo.forward_month);
        // `forward_month` moves the first selectable month further ahead by that many months.
        if (forwardMonth != 0) {
            firstMonth = firstMonth + forwardMonth;
        }
        // Past December, the month number wraps into next year. Example: `firstMonth` 15 gives
        // months 3 to 12 of next year, then months 1 and 2 of the year after. For `firstMonth` 1
        // to 24, the list always holds 12 consecutive months.
        if (firstMonth > 12) {
            for (int i = firstMonth - 12; i <= 12; i++) {
                RangeBarBean bean = new RangeBarBean();
                bean.year = year + 1;
                bean.month = i;
                rangeList.add(bean);
            }
            for (int i = 1; i < firstMonth - 12; i++) {
                RangeBarBean bean = new RangeBarBean();
                bean.year = year + 2;
                bean.month = i;
                rangeList.add(bean);
            }
        } else {
            // Without wrapping, the list runs from `firstMonth` to December of this year, then
            // January up to `firstMonth` minus 1 of next year. Example: 4 gives April to December
            // plus January to March, 12 entries.
            for (int i = firstMonth; i <= 12; i++) {
                RangeBarBean bean = new RangeBarBean();
                bean.year = year;
                bean.month = i;
                rangeList.add(bean);
            }
            for (int i = 1; i < firstMonth; i++) {
                RangeBarBean bean = new RangeBarBean();
                bean.year = year + 1;
                bean.month = i;
                rangeList.add(bean);
            }
        }
        // The RangeBar draws one tick per `rangeList` entry.
        rangebar.setBarText(rangeList);
        // Resets `firstMonth` to a real month number for the hint text. Example: 13 becomes 1.
        firstMonth = rangeList.get(0).month;
    }

    /**
     * 创建订单后返回结果界面
     */
    public void onEventMainThread(OrderCreateResponse res) {
        // A null reply is ignored and the wait dialog stays up. Otherwise the dialog is dismissed
        // before the result is handled.
        if (res != null) {
            UIUtil.dismissDlg();
            // Any code other than "1000", including an empty one, counts as failure. The server
            // message replaces the default title when it is present.
            if (StringUtil.isEmpty(res.code) || !"1000".equals(res.code)) {
                OrderResultBean bean = new OrderResultBean();
                bean.titleMsg = "亲，创建订单失败！请稍后尝试！";
                if (!StringUtil.isEmpty(res.msg)) {
                    bean.titleMsg = res.msg;
                }
                // The failure dialog gets `payCode` -1 and is set with `setCanceled(false)`.
                bean.payCode = -1;
                OrderResultDialog dialog = new OrderResultDialog(mActivity, bean);
                dialog.setCanceled(false);
                dialog.show();
            } else {
                // Success moves on only when an order number came back; otherwise nothing follows
                // the dismissed dialog. This activity is not finished after `PayTypeActivity`
                // starts.
                if (res.result != null && !StringUtil.isEmpty(res.result.order_no)) {
                    Intent intent = new Intent(mActivity, PayTypeActivity.class);
                    // The pay screen receives the last calculated total together with the order id
                    // and order number.
                    intent.putExtra("money_total_intent", payment);
                    intent.putExtra("order_id_intent", res.result.order_id);
                    intent.putExtra("order_num_intent", res.result.order_no);
                    intent.putExtra("source_type_intent",
                            "createorder_sourcetype");
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 订单金额计算结果改变
     */
    private void changeTypeLay(OrderCalculateResponse.OrderCalculateResult resuntResult) {
        if (resuntResult != null) {
            BigDecimal canbaoMoney = null;// 参保费用
            BigDecimal guanliMoney = null;// 管理费用
            BigDecimal paymentBig = null;
            // `string2BigDecimalNull` is checked against null, and a null result puts "--" in both
            // labels. The same amount feeds the bottom line and the detail panel.
            canbaoMoney = StringUtil.string2BigDecimalNull(resuntResult.soin_payment);
            if (canbaoMoney != null) {
                baseMonthView.setText("￥" + StringUtil.getScaleFloatString(2, canbaoMoney));
                baseDetailView.setText("￥" + StringUtil.getScaleFloatString(2, canbaoMoney));
            } else {
                baseMonthView.setText("--");
                baseDetailView.setText("--");
            }
            guanliMoney = StringUtil.string2BigDecimalNull(resuntResult.fees);
            if (guanliMoney != null) {
                adminMonthView.setText("￥" + StringUtil.getScaleFloatString(2, guanliMoney));
                adminDetailView.setText("￥" + StringUtil.getScaleFloatString(2, guanliMoney));
            } else {
                adminMonthView.setText("--");
                adminDetailView.setText("--");
            }

            // Updates the shared `payment` string that `bottomButFun` and the pay intent reuse. A
            // missing total becomes "--".
            paymentBig = StringUtil.string2BigDecimalNull(resuntResult.payment);
            if (paymentBig != null) {
                payment = StringUtil.getScaleFloatString(2, paymentBig);
            } else {
                payment = "--";
            }
            allMoneyView.setText("总计:" + "￥" + payment);
            // The month count shown is the current selection at the time the reply is handled.
            monthDetailView.setText(monthCount + "个月");
            OrderCalculateResponse.OrderCalculatePaymentDetail detail = resuntResult.payment_detail;
            String pensionDetail = "";
            String pension_totalDetail = "";
            String medicalDetail = "";
            String medical_totalDetail = "";
            String unemploymentDetail = "";
            String unemployment_totalDetail = "";
            String injuryDetail = "";
            String injury_totalDetail = "";
            String pregnancyDetail = "";
            String pregnancy_totalDetail = "";
            String disabilityDetail = "";
            String disability_totalDetail = "";
            String severe_illnessDetail = "";
            String severe_illness_totalDetail = "";
            String injury_additonDetail = "";
            String injury_additon_totalDetail = "";
            String house_fund_additionDetail = "";
            String house_fund_addition_totalDetail = "";
            String house_fundDetail = "";
            String house_fund_totalDetail = "";
            // 防止出现特殊情况数据如下 detail="", pension_total = "", medical_total = "", payment="";
            if (detail != null) {
                if (!StringUtil.isEmpty(detail.pension)) {
                    pensionDetail = detail.pension;
                }
                if (!StringUtil.isEmpty(detail.pension_total)) {
                    pension_totalDetail = detail.pension_total;
                }
                if (!StringUtil.isEmpty(detail.medical)) {
                    medicalDetail = detail.medical;
                }
                if (!StringUtil.isEmpty(detail.medical_total)) {
                    medical_totalDetail = detail.medical_total;
                }
                if (!StringUtil.isEmpty(detail.unemployment)) {
                    unemploymentDetail = detail.unemployment;
                }
                if (!StringUtil.isEmpty(detail.unemployment_total)) {
                    unemployment_totalDetail = detail.unemployment_total;
                }
                if (!StringUtil.isEmpty(detail.injury)) {
                    injuryDetail = detail.injury;
                }
                if (!StringUtil.isEmpty(detail.injury_total)) {
                    injury_totalDetail = detail.injury_total;
                }
                if (!StringUtil.isEmpty(detail.pregnancy)) {
                    pregnancyDetail = detail.pregnancy;
                }
                if (!StringUtil.isEmpty(detail.pregnancy_total)) {
                    pregnancy_totalDetail = detail.pregnancy_total;
                }
                if (!StringUtil.isEmpty(detail.disability)) {
                    disabilityDetail = detail.disability;
                }
                if (!StringUtil.isEmpty(detail.disability_total)) {
                    disability_totalDetail = detail.disability_total;
                }
                if (!StringUtil.isEmpty(detail.severe_illness)) {
                    severe_illnessDetail = detail.severe_illness;
                }
                if (!StringUtil.isEmpty(detail.severe_illness_total)) {
                    severe_illness_totalDetail = detail.severe_illness_total;
                }
                if (!StringUtil.isEmpty(detail.injury_additon)) {
                    injury_additonDetail = detail.injury_additon;
                }
                if (!StringUtil.isEmpty(detail.injury_additon_total)) {
                    injury_additon_totalDetail = detail.injury_additon_total;
                }
                if (!StringUtil.isEmpty(detail.house_fund_addition)) {
                    house_fund_additionDetail = detail.house_fund_addition;
                }
                if (!StringUtil.isEmpty(detail.house_fund_addition_total)) {
                    house_fund_addition_totalDetail = detail.house_fund_addition_total;
                }
                if (!StringUtil.isEmpty(detail.house_fund)) {
                    house_fundDetail = detail.house_fund;
                }
                if (!StringUtil.isEmpty(detail.house_fund_total)) {
                    house_fund_totalDetail = detail.house_fund_total;
                }
            }
            // A row is hidden only when both its monthly and total amounts are empty. Otherwise it
            // is shown with whichever values exist, and a missing one displays as blank.
            if (StringUtil.isEmpty(pensionDetail) && StringUtil.isEmpty(pension_totalDetail)) {
                pensionView.setVisibility(View.GONE);
            } else {
                pensionView.setVisibility(View.VISIBLE);
                agedTextView.setText(pensionDetail);
                agedAllTextView.setText(pension_totalDetail);
            }

            if (StringUtil.isEmpty(medicalDetail) && StringUtil.isEmpty(medical_totalDetail)) {
                medicalView.setVisibility(View.GONE);
            } else {
                medicalView.setVisibility(View.VISIBLE);
                medicalTextView.setText(medicalDetail);
                medicalAllTextView.setText(medical_totalDetail);
            }
            if (StringUtil.isEmpty(unemploymentDetail) && StringUtil.isEmpty(unemployment_totalDetail)) {
                unemploymentView.setVisibility(View.GONE);
            } else {
                unemploymentView.setVisibility(View.VISIBLE);
                unemploymentTextView.setText(unemploymentDetail);
                unemploymentAllTextView.setText(unemployment_totalDetail);
            }

            if (StringUtil.isEmpty(injuryDetail) && StringUtil.isEmpty(injury_totalDetail)) {
                injuryView.setVisibility(View.GONE);
            } else {
                injuryView.setVisibility(View.VISIBLE);
                injuryTextView.setText(injuryDetail);
                injuryAllTextView.setText(injury_totalDetail);
            }

            if (StringUtil.isEmpty(pregnancyDetail) && StringUtil.isEmpty(pregnancy_totalDetail)) {
                pregnancyView.setVisibility(View.GONE);
            } else {
                pregnancyView.setVisibility(View.VISIBLE);
                birthTextView.setText(pregnancyDetail);
                birthAllTextView.setText(pregnancy_totalDetail);
            }

            if (StringUtil.isEmpty(disabilityDetail) && StringUtil.isEmpty(disability_totalDetail)) {
                disabilityView.setVisibility(View.GONE);
            } else {
                disabilityView.setVisibility(View.VISIBLE);
                disabilityTextView.setText(disabilityDetail);
                disabilityAllTextView.setText(disability_totalDetail);
            }

            if (StringUtil.isEmpty(severe_illnessDetail) && StringUtil.isEmpty(severe_illness_totalDetail)) {
                severeIllnessView.setVisibility(View.GONE);
            } else {
                severeIllnessView.setVisibility(View.VISIBLE);
                seIllTextView.setText(severe_illnessDetail);
                seIllAllTextView.setText(severe_illness_totalDetail);
            }

            if (StringUtil.isEmpty(injury_additonDetail) && StringUtil.isEmpty(injury_additon_totalDetail)) {
                injuryAdditionView.setVisibility(View.GONE);
            } else {
                injuryAdditionView.setVisibility(View.VISIBLE);
                injAddTextView.setText(injury_additonDetail);
                injAddAllTextView.setText(injury_additon_totalDetail);
            }

            // The supplementary house-fund row follows the same show-or-hide rule, using the
            // `house_fund_addition` fields.
            if (StringUtil.isEmpty(house_fund_additionDetail) && StringUtil.isEmpty(house_fund_addition_totalDetail)) {
                houseFundAddLayView.setVisibility(View.GONE);
            } else {
                houseFundAddLayView.setVisibility(View.VISIBLE);
                houseFundAddTextView.setText(house_fund_additionDetail);
                houseFundAddAllTextView.setText(house_fund_addition_totalDetail);
            }

            // The house-fund row goes by what the server returned, not by the checkbox state.
            if (StringUtil.isEmpty(house_fundDetail) && StringUtil.isEmpty(house_fund_totalDetail)) {
                accumulationLayView.setVisibility(View.GONE);
            } else {
                accumulationLayView.setVisibility(View.VISIBLE);
                accumulationTextView.setText(house_fundDetail);
                accumulationAllTextView.setText(house_fund_totalDetail);
            }
        }
    }

    /**
     * 通过用户输入的社保时间信息的到计算结果金额
     */
    public void onEventMainThread(OrderCalculateResponse res) {
        // A null reply is ignored and the wait dialog stays up. Otherwise the dialog closes first.
        if (res != null) {
            UIUtil.dismissDlg();
            // On success the rows, totals and `payment` are rebuilt. On failure a toast appears,
            // with the server message when there is one, and the previous breakdown stays on
            // screen.
            if ("1000".equals(res.code) && res.result != null) {
                changeTypeLay(res.result);
            } else {
                String msg = "计算失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    /**
     * 选择公积金数据点击事件信息
     */
    class MyJiJinSelectPricePopWinListener implements
            SelectPricePopWin.SelectPricePopWinListener {
        /**
         * A tapped list item and a typed, confirmed value are handled the same way, through
         * `setNum`.
         */
        @Override
        public void onItemClickListener(String base) {
            setNum(base);
        }

        @Override
        public void onConfirmListener(String base) {
            setNum(base);
        }

        /**
         * Empty input is ignored. Text that `BigDecimal` cannot parse throws before any field
         * changes, and the catch leaves everything as it was. No range check happens here;
         * `countAllMoney` reports an out-of-range value. `compareTo` ignores scale, so typed
         * "3000" matches a bound of 3000.00 and gets the "最低基数" label.
         */
        private void setNum(String base) {
            boolean empty = StringUtil.isEmpty(base);
            try {
                if (!empty) {
                    BigDecimal tempBigDecimal = new BigDecimal(base);
                    jijinBaseNum = StringUtil.getScaleFloatString(2, tempBigDecimal);
                    jijinNumView.setText("￥" + jijinBaseNum);
                    if (tempBigDecimal.compareTo(minJjBase) == 0) {
                        jijinExplainView.setText("最低基数");
                        jijinExplainView.setVisibility(View.VISIBLE);
                    } else if (tempBigDecimal.compareTo(maxJjBase) == 0) {
                        jijinExplainView.setText("最高基数");
                        jijinExplainView.setVisibility(View.VISIBLE);
                    } else {
                        // For a value between the bounds, the label becomes a space and
                        // `INVISIBLE` rather than `GONE`, so it keeps its room in the layout.
                        jijinExplainView.setText(" ");
                        jijinExplainView.setVisibility(View.INVISIBLE);
                    }
                    // base_accordant为"1"时社保基数与公积金基数保持一致
                    if ("1".equals(mBaseInfo.base_accordant)) {
                        // The social base takes the same string, but its label is decided against
                        // the social bounds, which may differ from the house-fund bounds.
                        baseNum = jijinBaseNum;
                        baseNumView.setText("￥" + baseNum);
                        if (tempBigDecimal.compareTo(minBase) == 0) {
                            baseExplainView.setText("最低基数");
                            baseExplainView.setVisibility(View.VISIBLE);
                        } else if (tempBigDecimal.compareTo(maxBase) == 0) {
                            baseExplainView.setText("最高基数");
                            baseExplainView.setVisibility(View.VISIBLE);
                        } else {
                            baseExplainView.setText(" ");
                            baseExplainView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // One calculation covers both bases after any mirroring, so the request sees
                    // the final pair.
                    countAllMoney();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 选择社保数据点击事件信息
     */
    class MyBaseSelectPricePopWinListener implements SelectPricePopWin.SelectPricePopWinListener {
        /**
         * Mirror of the house-fund listener for the social base: a tapped item and a confirmed
         * value both go through `setNum`.
         */
        @Override
        public void onItemClickListener(String base) {
            setNum(base);
        }

        @Override
        public void onConfirmListener(String base) {
            setNum(base);
        }

        /**
         * Empty or unparsable input changes nothing. A valid value is stored in the same formatted
         * form, labelled when it equals `minBase` or `maxBase`, and then used for a recalculation.
         */
        private void setNum(String base) {
            boolean empty = StringUtil.isEmpty(base);
            try {
                if (!empty) {
                    BigDecimal tempBigDecimal = new BigDecimal(base);
                    baseNum = StringUtil.getScaleFloatString(2, tempBigDecimal);
                    baseNumView.setText("￥" + baseNum);
                    if (tempBigDecimal.compareTo(minBase) == 0) {
                        baseExplainView.setText("最低基数");
                        baseExplainView.setVisibility(View.VISIBLE);
                    } else if (tempBigDecimal.compareTo(maxBase) == 0) {
                        baseExplainView.setText("最高基数");
                        baseExplainView.setVisibility(View.VISIBLE);
                    } else {
                        baseExplainView.setText(" ");
                        baseExplainView.setVisibility(View.INVISIBLE);
                    }
                    // base_accordant为"1"时公积金基数与社保基数保持一致
                    if ("1".equals(mBaseInfo.base_accordant)) {
                        // When `base_accordant` is "1", the house-fund base follows the social
                        // base, with its label judged against the house-fund bounds. This happens
                        // even while the house-fund box is unticked.
                        jijinBaseNum = baseNum;
                        jijinNumView.setText("￥" + jijinBaseNum);
                        if (tempBigDecimal.compareTo(minJjBase) == 0) {
                            jijinExplainView.setText("最低基数");
                            jijinExplainView.setVisibility(View.VISIBLE);
                        } else if (tempBigDecimal.compareTo(maxJjBase) == 0) {
                            jijinExplainView.setText("最高基数");
                            jijinExplainView.setVisibility(View.VISIBLE);
                        } else {
                            jijinExplainView.setText(" ");
                            jijinExplainView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The recalculation runs after both fields are updated, so the request carries
                    // the mirrored house-fund base when the box is ticked.
                    countAllMoney();
                }
            } catch (Exception e) {
            }
        }
    }

}
