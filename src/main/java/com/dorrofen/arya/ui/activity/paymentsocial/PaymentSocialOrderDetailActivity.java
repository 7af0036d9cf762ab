/*
 * Shows one social insurance and housing fund order, fetched by its id, and lets the user pay,
 * cancel, delete or buy it again. onCreate reads the order id, binds the views and sends a detail
 * request through PaymentSocialModuleMgr tagged with source type "2". Replies come back as
 * EventBus events to the onEventMainThread overloads, which act only on that tag and treat code
 * "1000" as success. A successful detail reply is kept in mDetail, and setResponseData renders it
 * and picks the visible buttons. The cancel, delete, buy-again and payment-result paths all end in
 * a reload, a finish or a jump to another screen.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.pay.PayTypeActivity;
import com.dorrofen.arya.ui.activity.pay.bean.PayResultEventBean;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.BaseInfoByIDResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.CancelOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.DeleteOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.DetailOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.DetailOrderResult;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderPaymentDetail;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.popwin.OrderPropertyPopWin;

/**
 * @Description: 五险一金详情
 */
public class PaymentSocialOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Always this activity; it serves as the Context and as the EventBus subscriber, and inner
     * listeners read it without needing an outer-class reference.
     */
    private Activity activity;
    /**
     * Order to show, read from the "order_id" extra; it is passed to every detail, cancel and
     * delete request.
     */
    private String orderId;
    /**
     * Origin tag from the "source_type" extra; back() checks it to choose between going home and
     * returning a result.
     */
    private String sourceType;

    private View allView;
    private TitleBar titleBar;
    /**
     * Status popup, built lazily on the first tap of the progress row with the status_msg of the
     * detail loaded at that moment, then reused.
     */
    private OrderPropertyPopWin propertyPopWin;
    private TextView ordernumView;

    private TextView moneyView;
    private TextView statusView;
    private TextView progressView;
    private TextView cancelButView;

    private TextView payButView;
    private TextView deleteButView;
    private TextView againButView;
    private TextView nameView;

    private TextView idcardnoView;
    private TextView hukouView;
    private TextView hukoutypeView;
    private TextView districtView;

    private TextView typeView;
    private TextView starttimeView;
    private TextView sbbaseView;
    private TextView jjbaseView;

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
    private TextView sevillView;
    private TextView sevillAllView;

    private TextView injaddView;
    private TextView injaddAllView;
    private TextView disabilityView;
    private TextView disabilityAllView;

    private TextView accumulationView;
    private TextView accumulationAllView;
    private TextView housefundaddView;
    private TextView housefundaddAllView;

    private TextView otherpayView;
    private TextView otherpayAllView;
    private TextView canbaomoneyView;
    private TextView feesView;

    private TextView paymentView;
    private TextView actualView;

    /**
     * Last successfully loaded order. Only the DetailOrderResponse handler assigns it. The click
     * handlers and the buy-again reply read it to fill intents and popups.
     */
    private DetailOrderResult mDetail;

    private Handler mhandler = new Handler();

    /**
     * Set once a cancel succeeds, so that leaving by back reports RESULT_OK to the starting
     * activity even though the order was not deleted here.
     */
    private boolean isCancel2Delete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subscriber is registered before initData sends its request, so the detail reply
        // cannot arrive before this screen listens for it. The isRegistered guard keeps a second
        // registration from happening. finish() inside initIntentData only marks the activity for
        // closing, so initView and initData still run afterwards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_order_detail);
        activity = this;

        if (!EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().register(activity);
        }
        initIntentData();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen receives no more replies.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // back() runs before super, so the setResult call is already in place when the default
        // handling finishes the activity. The title bar's left button also goes through this
        // method.
        back();
        super.onBackPressed();
    }

    /**
     * Decides where back leads. Example: with sourceType "PaymentSocialCreateOrder2Activity",
     * MainActivity is started with CLEAR_TOP, which removes the activities stacked above an
     * existing MainActivity. Otherwise, only after a cancel, RESULT_OK is set.
     */
    private void back() {
        if ("PaymentSocialCreateOrder2Activity".equals(sourceType)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (isCancel2Delete) {
            setResult(RESULT_OK, null);
        }
    }

    /**
     * @Title: initIntentData
     * @Description: 获取前一个页面传来的数据
     */
    private void initIntentData() {
        // Each extra is read only when present, so a missing "order_id" leaves orderId null, and
        // the emptiness check below then closes the screen.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("order_id")) {
            orderId = intent.getStringExtra("order_id");
        }
        if (intent != null && intent.hasExtra("source_type")) {
            sourceType = intent.getStringExtra("source_type");
        }
        if (StringUtil.isEmpty(orderId)) {
            finish();
        }
    }

    /**
     * @Title: initView
     * @Description: View
     */
    private void initView() {
        // allView is the anchor for the centred status popup, and the four order buttons share
        // this activity as their listener, with onClick telling them apart by id.
        allView = findViewById(R.id.paymentsocialorderdetail_allView);
        titleBar = (TitleBar) findViewById(R.id.paymentsocialorderdetail_title);
        titleBar.setTitle("订单详情");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentSocialOrderDetailActivity.this.onBackPressed();
            }
        });
        titleBar.setRightButton(R.drawable.btn_phone, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = BumuCenterMgr.getContactPhoneDefault();
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
        ordernumView = (TextView) findViewById(R.id.paymentsocialorderdetail_ordernum);
        moneyView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_money);
        statusView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_status);
        progressView = (TextView) findViewById(R.id.paymentsocialorderdetail_progress);
        // Hidden until a detail arrives, because setResponseData decides its visibility from the
        // status.
        progressView.setVisibility(View.GONE);
        progressView.setOnClickListener(this);
        cancelButView = (TextView) findViewById(R.id.items_order_but_cancel);
        cancelButView.setOnClickListener(this);
        payButView = (TextView) findViewById(R.id.items_order_but_pay);
        payButView.setOnClickListener(this);
        deleteButView = (TextView) findViewById(R.id.items_order_but_delete);
        deleteButView.setOnClickListener(this);
        againButView = (TextView) findViewById(R.id.items_order_but_again);
        againButView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_name);

        idcardnoView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_idcardno);
        hukouView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_hukou);
        hukoutypeView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_hukoutype);
        districtView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_district);

        typeView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_type);
        starttimeView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_time);
        sbbaseView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_sbbase);
        jjbaseView = (TextView) findViewById(R.id.paymentsocialorderdetail_order_jjbase);

        agedView = (TextView) findViewById(R.id.paymentsocialorderdetail_aged);
        agedAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_aged_all);
        medicalView = (TextView) findViewById(R.id.paymentsocialorderdetail_medical);
        medicalAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_medical_all);

        unemploymentView = (TextView) findViewById(R.id.paymentsocialorderdetail_unemployment);
        unemploymentAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_unemployment_all);
        injuryView = (TextView) findViewById(R.id.paymentsocialorderdetail_injury);
        injuryAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_injury_all);

        birthView = (TextView) findViewById(R.id.paymentsocialorderdetail_birth);
        birthAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_birth_all);
        sevillView = (TextView) findViewById(R.id.paymentsocialorderdetail_sevill);
        sevillAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_sevill_all);

        injaddView = (TextView) findViewById(R.id.paymentsocialorderdetail_injadd);
        injaddAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_injadd_all);
        disabilityView = (TextView) findViewById(R.id.paymentsocialorderdetail_disability);
        disabilityAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_disability_all);

        accumulationView = (TextView) findViewById(R.id.paymentsocialorderdetail_accumulation);
        accumulationAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_accumulation_all);
        housefundaddView = (TextView) findViewById(R.id.paymentsocialorderdetail_housefundadd);
        housefundaddAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_housefundadd_all);

        otherpayView = (TextView) findViewById(R.id.paymentsocialorderdetail_otherpay);
        otherpayAllView = (TextView) findViewById(R.id.paymentsocialorderdetail_otherpay_all);
        canbaomoneyView = (TextView) findViewById(R.id.paymentsocialorderdetail_canbaomoney);
        feesView = (TextView) findViewById(R.id.paymentsocialorderdetail_fees);

        paymentView = (TextView) findViewById(R.id.paymentsocialorderdetail_payment);
        actualView = (TextView) findViewById(R.id.paymentsocialorderdetail_actual);
    }

    /**
     * @Title: initData
     * @Description: 获取订单详情数据
     */
    private void initData() {
        // Without a network a toast is shown and no request goes out, so the views keep their
        // layout defaults. The wait dialog shown here is dismissed by the DetailOrderResponse
        // handler.
        if (!NetWorkUtil.isNetworkConnected(activity)) {
            UIUtil.showToast(activity, "网络不可用，请检查网络");
        } else {
            UIUtil.showWaitDialog(activity);
            // The "2" tag comes back in the reply's sourceType, and each handler here ignores
            // replies carrying any other tag.
            PaymentSocialModuleMgr.getInstance().detailOrder(orderId, "2");
        }
    }


    /**
     * @Title: deleteOrderHttp
     * @Description: 订单-删除
     */
    private void deleteOrderHttp(String orderId) {
        // An empty id sends nothing and shows no wait dialog.
        if (!StringUtil.isEmpty(orderId)) {
            UIUtil.showWaitDialog(activity);
            PaymentSocialModuleMgr.getInstance().deleteOrder(orderId, "2");
        }
    }

    public void onEventMainThread(DeleteOrderResponse res) {
        if (res != null) {
            // Only replies tagged "2" are handled, so a delete started from another screen does
            // not close this one.
            if ("2".equals(res.sourceType)) {
                UIUtil.dismissDlg();
                String msg= "删除失败";
                // Example: code "1000" sets RESULT_OK, finishes and toasts "删除成功". Any other code
                // toasts the server's msg, or "删除失败" when msg is empty.
                if("1000".equals(res.code)){
                    setResult(RESULT_OK, null);
                    finish();
                    msg= "删除成功";
                }else if(!StringUtil.isEmpty(res.msg)){
                    msg= res.msg;
                }
                UIUtil.showToast(activity, msg);
            }
        }
    }

    /**
     * @Title: cancelOrderHttp
     * @Description: 订单-取消
     */
    private void cancelOrderHttp(String orderId) {
        if (!StringUtil.isEmpty(orderId)) {
            UIUtil.showWaitDialog(activity);
            PaymentSocialModuleMgr.getInstance().cancelOrder(orderId, "2");
        }
    }

    /**
     * Reply to cancelOrderHttp. On success the buttons are switched at once (cancel and pay hidden,
     * 8 is View.GONE; delete shown, 0 is View.VISIBLE), then the order is reloaded, which brings the
     * new status text and buttons.
     */
    public void onEventMainThread(CancelOrderResponse res) {
        if (res != null) {
            if ("2".equals(res.sourceType)) {
                UIUtil.dismissDlg();
                String msg= "取消失败";
                if("1000".equals(res.code)){
                    // Recorded so that back() later returns RESULT_OK even though the user stays
                    // on this screen.
                    isCancel2Delete = true;
                    cancelButView.setVisibility(8);
                    payButView.setVisibility(8);
                    deleteButView.setVisibility(0);
                    msg= "取消成功";
                    PaymentSocialModuleMgr.getInstance().detailOrder(orderId, "2");// 重新加载，状态与按钮随之更新
                }else if(!StringUtil.isEmpty(res.msg)){
                    msg= res.msg;
                }
                UIUtil.showToast(activity, msg);
            }
        }
    }

    /**
     * @Title: againOrderBaseInfo
     * @Description: 订单-再次购买
     */
    private void againOrderBaseInfo(String soinTypeId) {
        // Requests the base info of the order's insurance type. The reply handler below continues
        // the buy-again flow.
        if (!StringUtil.isEmpty(soinTypeId)) {
            UIUtil.showWaitDialog(activity);
            PaymentSocialModuleMgr.getInstance().getBaseInfoByID(soinTypeId, "2");
        }
    }

    public void onEventMainThread(BaseInfoByIDResponse res) {
        if (res != null) {
            if ("2".equals(res.sourceType)) {
                UIUtil.dismissDlg();
                // On success the new order form is pre-filled from the currently loaded mDetail:
                // the insured person with the last paid month and year, and a CityBean carrying
                // only the city name. The fetched base info travels along under
                // "intent_data_soin_info".
                if ("1000".equals(res.code)) {
                    //1，跳转到社保参保人数据
                    PersonListResponse.PersonListResult person = new PersonListResponse().new PersonListResult();
                    person.insured_person_id = mDetail.insured_person_id;
                    person.last_payed_month = mDetail.last_payed_month;
                    person.last_payed_year = mDetail.last_payed_year;

                    //2，跳转到社保的社保地
                    CityBean cityBean = new CityBean();
                    cityBean.setSname(mDetail.city);

                    //3，跳转到下一页
                    Intent intent = new Intent(activity, PaymentSocialCreateOrder2Activity.class);
                    intent.putExtra("intent_data_soin_user", person);
                    intent.putExtra("intent_data_soin_info", res.result);
                    intent.putExtra("intent_data_soin_add", cityBean);
                    startActivity(intent);
                } else {
                    // Failure keeps the user here. The toast shows the server's msg, or "服务异常"
                    // when it is empty.
                    String msg= "服务异常";
                    if(!StringUtil.isEmpty(res.msg)){
                        msg= res.msg;
                    }
                    UIUtil.showToast(activity, msg);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for the progress row and all four order buttons, matched by view id.
        switch (v.getId()) {
            case R.id.paymentsocialorderdetail_progress:
                //订单状态栏-进度栏
                if (StringUtil.string2int(mDetail.status_code) != 1) {
                    if (propertyPopWin == null) {
                        propertyPopWin = new OrderPropertyPopWin(activity, mDetail.status_msg);
                    }
                    propertyPopWin.showAtLocation(allView, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.items_order_but_pay:
                //订单项--支付
                if (mDetail != null && !StringUtil.isEmpty(mDetail.payment) && !StringUtil.isEmpty(mDetail.order_no)) {
                    Intent intent = new Intent(activity, PayTypeActivity.class);
                    intent.putExtra("money_total_intent", mDetail.payment);
                    intent.putExtra("order_num_intent", mDetail.order_no);
                    intent.putExtra("source_type_intent", "orderdetail_sourcetype");
                    startActivity(intent);
                }
                break;
            case R.id.items_order_but_cancel:
                //订单项--取消
                ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "亲，确定取消订单么", "取消", "确定", R.color.common_color_theme, R.color.common_text_color_06, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrderHttp(orderId);
                    }
                });
                dialog.show();
                break;
            case R.id.items_order_but_delete:
                //订单项--删除
                ConfirmDialog dialog1 = new ConfirmDialog(activity, "提示", "亲，确定删除订单么", "取消", "确定", R.color.common_color_theme, R.color.common_text_color_06, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrderHttp(orderId);
                    }
                });
                dialog1.show();
                break;
            case R.id.items_order_but_again:
                //订单项--再次购买
                againOrderBaseInfo(mDetail.soin_type_id);
                break;
            default:
                break;
        }
    }

    /**
     * @Title: setResponseData
     * @Description: 订单详情数据加载
     */
    private void setResponseData() {
        // Renders mDetail. It runs after each successful detail reply, including the reloads that
        // follow a cancel or a payment, so every view and button is set again each time. Empty
        // strings show as "--", and money fields get the "元" suffix.
        if (mDetail != null) {
            OrderPaymentDetail pay = mDetail.payment_detail;

            if (StringUtil.isEmpty(mDetail.order_no)) {
                ordernumView.setText("订单编号：--");
            } else {
                ordernumView.setText("订单编号：" + mDetail.order_no);
            }
            if (StringUtil.isEmpty(mDetail.payment)) {
                moneyView.setText("--");
            } else {
                moneyView.setText(mDetail.payment + "元");
            }
            String statu = StringUtil.orderStatusStr(mDetail.status_code);
            // The status text is coloured across its whole length, from 0 to statu.length(), using
            // the colour StringUtil maps to this status code.
            SpannableStringBuilder builder = StringUtil.getSpannableStringBuilder(activity, statu, StringUtil.orderStatusColor(mDetail.status_code), 0, statu.length());
            statusView.setText(builder);

            if (StringUtil.string2int(mDetail.status_code) == 1) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            // All buttons are hidden first, so buttons left visible by an earlier state, such as
            // pay before a cancel, do not stay shown after a reload.
            cancelButView.setVisibility(View.GONE);
            payButView.setVisibility(View.GONE);
            deleteButView.setVisibility(View.GONE);
            againButView.setVisibility(View.GONE);
            // Example: status "1" with allow_cancel "0" shows only pay. Status "3" with
            // allow_delete "1" and allow_buy_again "0" shows only delete.
            if ("1".equals(mDetail.status_code)) {
                if("1".equals(mDetail.allow_cancel)){
                    cancelButView.setVisibility(View.VISIBLE);
                }
                payButView.setVisibility(View.VISIBLE);
            } else {
                if("1".equals(mDetail.allow_delete)){
                    deleteButView.setVisibility(View.VISIBLE);
                }
                if("1".equals(mDetail.allow_buy_again)){
                    againButView.setVisibility(View.VISIBLE);
                }
            }
            if (StringUtil.isEmpty(mDetail.name)) {
                nameView.setText("--");
            } else {
                nameView.setText(mDetail.name);
            }
            if (StringUtil.isEmpty(mDetail.idcard_no)) {
                idcardnoView.setText("--");
            } else {
                idcardnoView.setText(mDetail.idcard_no);
            }
            if (StringUtil.isEmpty(mDetail.hukou)) {
                hukouView.setText("--");
            } else {
                hukouView.setText(mDetail.hukou);
            }
            if (StringUtil.isEmpty(mDetail.hukou_type_name)) {
                hukoutypeView.setText("--");
            } else {
                hukoutypeView.setText(mDetail.hukou_type_name);
            }
            if (StringUtil.isEmpty(mDetail.district)) {
                districtView.setText("--");
            } else {
                districtView.setText(mDetail.district);
            }
            if (StringUtil.isEmpty(mDetail.type)) {
                typeView.setText("--");
            } else {
                typeView.setText(mDetail.type);
            }
            if (StringUtil.isEmpty(mDetail.month_duration)) {
                starttimeView.setText("--");
            } else {
                starttimeView.setText(mDetail.month_duration);
            }
            if (StringUtil.isEmpty(mDetail.soin_base)) {
                sbbaseView.setText("--");
            } else {
                sbbaseView.setText(mDetail.soin_base + "元");
            }
            if (StringUtil.isEmpty(mDetail.house_fund_base)) {
                jjbaseView.setText("--");
            } else {
                jjbaseView.setText(mDetail.house_fund_base + "元");
            }
            if (StringUtil.isEmpty(mDetail.fees)) {
                feesView.setText("--");
            } else {
                feesView.setText(mDetail.fees + "元");
            }
            if (StringUtil.isEmpty(mDetail.payment)) {
                paymentView.setText("--");
            } else {
                paymentView.setText(mDetail.payment + "元");
            }
            if (StringUtil.isEmpty(mDetail.actual_payment)) {
                actualView.setText("--");
            } else {
                actualView.setText(mDetail.actual_payment + "元");
            }
            // The breakdown is shown in pairs per item, the amount and its total, as given by the
            // server without a unit. Only the overall total gets "元".
            if (pay != null) {
                if (!StringUtil.isEmpty(pay.pension)) {
                    agedView.setText(pay.pension);
                } else {
                    agedView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.pension_total)) {
                    agedAllView.setText(pay.pension_total);
                } else {
                    agedAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.medical)) {
                    medicalView.setText(pay.medical);
                } else {
                    medicalView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.medical_total)) {
                    medicalAllView.setText(pay.medical_total);
                } else {
                    medicalAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.unemployment)) {
                    unemploymentView.setText(pay.unemployment);
                } else {
                    unemploymentView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.unemployment_total)) {
                    unemploymentAllView.setText(pay.unemployment_total);
                } else {
                    unemploymentAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.injury)) {
                    injuryView.setText(pay.injury);
                } else {
                    injuryView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.injury_total)) {
                    injuryAllView.setText(pay.injury_total);
                } else {
                    injuryAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.pregnancy)) {
                    birthView.setText(pay.pregnancy);
                } else {
                    birthView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.pregnancy_total)) {
                    birthAllView.setText(pay.pregnancy_total);
                } else {
                    birthAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.severe_illness)) {
                    sevillView.setText(pay.severe_illness);
                } else {
                    sevillView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.severe_illness_total)) {
                    sevillAllView.setText(pay.severe_illness_total);
                } else {
                    sevillAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.injury_addition)) {
                    injaddView.setText(pay.injury_addition);
                } else {
                    injaddView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.injury_addition_total)) {
                    injaddAllView.setText(pay.injury_addition_total);
                } else {
                    injaddAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.disability)) {
                    disabilityView.setText(pay.disability);
                } else {
                    disabilityView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.disability_total)) {
                    disabilityAllView.setText(pay.disability_total);
                } else {
                    disabilityAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.house_fund)) {
                    accumulationView.setText(pay.house_fund);
                } else {
                    accumulationView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.house_fund_total)) {
                    accumulationAllView.setText(pay.house_fund_total);
                } else {
                    accumulationAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.house_fund_addition)) {
                    housefundaddView.setText(pay.house_fund_addition);
                } else {
                    housefundaddView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.house_fund_addition_total)) {
                    housefundaddAllView.setText(pay.house_fund_addition_total);
                } else {
                    housefundaddAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.other_pay)) {
                    otherpayView.setText(pay.other_pay);
                } else {
                    otherpayView.setText("--");
                }
                if (!StringUtil.isEmpty(pay.other_pay_total)) {
                    otherpayAllView.setText(pay.other_pay_total);
                } else {
                    otherpayAllView.setText("--");
                }

                if (!StringUtil.isEmpty(pay.total)) {
                    canbaomoneyView.setText(pay.total + "元");
                } else {
                    canbaomoneyView.setText("--");
                }
            } else {
                agedView.setText("--");
                agedAllView.setText("--");

                medicalView.setText("--");
                medicalAllView.setText("--");

                unemploymentView.setText("--");
                unemploymentAllView.setText("--");

                injuryView.setText("--");
                injuryAllView.setText("--");

                birthView.setText("--");
                birthAllView.setText("--");

                sevillView.setText("--");
                sevillAllView.setText("--");

                injaddView.setText("--");
                injaddAllView.setText("--");

                disabilityView.setText("--");
                disabilityAllView.setText("--");

                accumulationView.setText("--");
                accumulationAllView.setText("--");

                housefundaddView.setText("--");
                housefundaddAllView.setText("--");

                otherpayView.setText("--");
                otherpayAllView.setText("--");

                canbaomoneyView.setText("--");
            }
        }
    }

    public void onEventMainThread(DetailOrderResponse res) {
        if (res != null) {
            // Only replies tagged "2" are handled. This also covers the reload sent after a
            // cancel, which shows no wait dialog of its own.
            if ("2".equals(res.sourceType)) {
                UIUtil.dismissDlg();
                String msg = "亲，订单详情获取失败！";
                // On failure mDetail and the views keep their previous content, and only the toast
                // appears, showing the server's msg or the default text.
                if("1000".equals(res.code)){
                    mDetail = res.result;
                    setResponseData();
                }else {
                    if(!StringUtil.isEmpty(res.msg)){
                        msg= res.msg;
                    }
                    UIUtil.showToast(activity, msg);
                }
            }
        }
    }

    public void onEventMainThread(PayResultEventBean bean) {
        // A payment-result event tagged "1" reloads the order through initData, which checks the
        // network and shows the wait dialog again.
        if(bean!=null && "1".equals(bean.sourceType)){
            //刷新本页面
            initData();
        }
    }
}
