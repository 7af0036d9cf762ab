/*
 * Shows the order confirmation for a welfare item from the CreateOrderBean passed in the intent,
 * lets the user change the quantity within the bean's limit, and keeps the total price in step. On
 * submit it checks the bean's fields, writes the count and total into the bean and hands it to
 * WelfareModuleMgr. The reply comes back as a WelfareOrderCommitResponse event, which opens
 * PayActivity for a result. onActivityResult then opens WelfareResultActivity on success or shows
 * the failure message. initView must run before initData, because initData writes into the views
 * it looks up.
 */
package com.dorrofen.arya.ui.activity.welfare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.pay.PayActivity;
import com.dorrofen.arya.ui.activity.welfare.api.WelfareModuleMgr;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareOrderCommitResponse;
import com.dorrofen.arya.ui.activity.welfare.bean.CreateOrderBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;

public class WelfarePayActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private TitleBar mTitleBar;
    private TextView payPriceView;
    private TextView payButView;

    private TextView receiptNameView;
    private TextView receiptPhoneView;
    private TextView receiptAddView;
    private ImageView goodImgView;
    private TextView goodNameView;
    private TextView dealPriceView;
    private TextView markedPriceView;
    private ImageView subImgView;
    private TextView numView;
    private ImageView addImgView;


    /**
     * Order bean from the previous screen; the submit path overwrites its count and payment, and
     * the response handler later reads payment back from it.
     */
    private CreateOrderBean createOrderIntent;

    /**
     * Links the PayActivity launch in onEventMainThread to the check in onActivityResult; results
     * with any other request code are ignored.
     */
    private int REQUEST_CODE = 1001;

    /**
     * Unit price parsed from the bean's dealPrice string; changePayPrice multiplies it by payNum.
     */
    private BigDecimal dealPriceBig = new BigDecimal("0");
    /**
     * Upper bound on payNum checked by the plus button; 0 means no bound.
     */
    private int limit;
    private int payNum = 0;
    /**
     * Last total computed by changePayPrice, already formatted to two decimals; submit copies it
     * into the bean's payment.
     */
    private String payPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_pay);

        mActivity = this;

        // The guard keeps a second registration from happening if onCreate runs again on the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        initIntent();
        // Registration above has already happened, so onDestroy's unregister still has a matching
        // register even on this early return.
        if (createOrderIntent == null) {
            return;
        }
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
        if (intent != null && intent.hasExtra("create_order_intent")) {
            createOrderIntent = (CreateOrderBean) intent.getSerializableExtra("create_order_intent");
        }
        // Without the order bean there is nothing to show or submit, so the screen closes;
        // onCreate then skips initView and initData, which read the bean.
        if (createOrderIntent == null) {
            finish();
        }
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.welfarepay_title);
        mTitleBar.setTitle("确认订单");
        mTitleBar.setLeftClickFinish(mActivity);

        payPriceView = (TextView) findViewById(R.id.welfarepay_pay_price);
        payButView = (TextView) findViewById(R.id.welfarepay_pay_but);
        payButView.setOnClickListener(this);

        receiptNameView = (TextView) findViewById(R.id.welfarepay_receipt_name);
        receiptPhoneView = (TextView) findViewById(R.id.welfarepay_receipt_phone);
        receiptAddView = (TextView) findViewById(R.id.welfarepay_receipt_address);

        goodImgView = (ImageView) findViewById(R.id.welfarepay_good_img);
        goodNameView = (TextView) findViewById(R.id.welfarepay_good_name);
        dealPriceView = (TextView) findViewById(R.id.welfarepay_deal_price);
        markedPriceView = (TextView) findViewById(R.id.welfarepay_marked_price);
        // Shows the marked price struck through next to the deal price.
        markedPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        subImgView = (ImageView) findViewById(R.id.welfarepay_sub_img);
        subImgView.setOnClickListener(this);
        numView = (TextView) findViewById(R.id.welfaredetail_num);
        addImgView = (ImageView) findViewById(R.id.welfarepay_add_img);
        addImgView.setOnClickListener(this);
    }

    private void initData() {
        // Quantity starts from the bean's count, so the first total shown is count times the deal
        // price.
        limit = createOrderIntent.limit;
        payNum = createOrderIntent.count;
        dealPriceBig = StringUtil.string2BigDecimal(createOrderIntent.dealPrice);


        if (StringUtil.isEmpty(createOrderIntent.receiver_name)) {
            receiptNameView.setText("收货人：--");
        } else {
            receiptNameView.setText("收货人：" + createOrderIntent.receiver_name);
        }

        if (StringUtil.isEmpty(createOrderIntent.receiver_phone)) {
            receiptPhoneView.setText("--");
        } else {
            receiptPhoneView.setText(createOrderIntent.receiver_phone);
        }

        // Company and department names are joined directly, with no separator between them.
        receiptAddView.setText("收货地址："+createOrderIntent.corpName+createOrderIntent.department_name);

        ImageLoader.getInstance().displayImage(createOrderIntent.goodImg, goodImgView);

        if (StringUtil.isEmpty(createOrderIntent.goodName)) {
            goodNameView.setText("--");
        } else {
            goodNameView.setText(createOrderIntent.goodName);
        }

        if (StringUtil.isEmpty(createOrderIntent.dealPrice)) {
            dealPriceView.setText("--");
        } else {
            dealPriceView.setText(createOrderIntent.dealPrice);
        }

        if (StringUtil.isEmpty(createOrderIntent.markedPrice)) {
            markedPriceView.setText("￥--");
        } else {
            markedPriceView.setText("￥" + createOrderIntent.markedPrice);
        }

        numView.setText(payNum+"");

        changePayPrice();
    }

    /**
     * Recomputes the total as unit price times quantity and refreshes both the price and quantity
     * text, so each plus or minus click goes through here. For example, a dealPrice of 12.50 and a
     * quantity of 3 multiply to 37.50, shown as ￥37.50.
     */
    private void changePayPrice() {
        BigDecimal multiplicand = new BigDecimal(payNum);
        payPrice = StringUtil.getScaleFloatString(2,dealPriceBig.multiply(multiplicand));
        payPriceView.setText("￥"+payPrice);

        numView.setText(payNum+"");
    }
    @Override
    public void onClick(View v) {
        // The submit case checks the bean's fields in a fixed order; only the first missing one is
        // reported, and nothing is sent until all pass.
        switch (v.getId()) {
            case R.id.welfarepay_pay_but:
                if (StringUtil.isEmpty(createOrderIntent.goods_id)) {
                    UIUtil.showToast(mActivity, "请选择商品");
                } else if(StringUtil.isEmpty(createOrderIntent.corp_id)){
                    UIUtil.showToast(mActivity, "请选择公司");
                } else if(StringUtil.isEmpty(createOrderIntent.department_name)){
                    UIUtil.showToast(mActivity,"请填写部门");
                } else if(StringUtil.isEmpty(createOrderIntent.receiver_name)){
                    UIUtil.showToast(mActivity,"请填写收货人姓名");
                } else if(StringUtil.isEmpty(createOrderIntent.receiver_phone)){
                    UIUtil.showToast(mActivity,"请填写收货人手机号");
                } else if(payNum == 0){
                    UIUtil.showToast(mActivity,"请选择购买数量");
                } else {
                    // The count is stored before the price check, so the bean holds the new count
                    // even when that check stops the submit.
                    createOrderIntent.count = payNum;
                    if (StringUtil.isEmpty(payPrice)) {
                        UIUtil.showToast(mActivity, "商品价格不能为空");
                    } else {
                        createOrderIntent.payment = payPrice;
                        // Attributes are required only for goods flagged isHaveCategorie; a null
                        // or empty list then blocks the submit.
                        if ((createOrderIntent.isHaveCategorie) && (createOrderIntent.categories == null || createOrderIntent.categories.size() == 0)) {
                            UIUtil.showToast(mActivity, "请选择商品属性");
                        } else {
                            // The wait dialog stays up until onEventMainThread receives a non-null
                            // response and dismisses it.
                            UIUtil.showWaitDialog(mActivity,"订单提交中");
                            WelfareModuleMgr.getInstance().welfareOrderCommit(createOrderIntent);
                        }
                    }
                }
                break;

            case R.id.welfarepay_sub_img:
                // Minus never goes below 1; a starting count of 0 stays at 0, since only a count
                // of 1 or less is blocked.
                if (payNum > 1) {
                    payNum -= 1;
                }

                changePayPrice();
                break;

            case R.id.welfarepay_add_img:
                // Plus steps up first and backs out if that passes the limit. With a limit of 5
                // and a quantity of 5, it goes to 6 and then back to 5. With a limit of 0 there is
                // no cap.
                payNum += 1;
                if (limit != 0) {
                    if (payNum > limit) {
                        payNum -= 1;
                    }
                }

                changePayPrice();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the PayActivity launch is handled; a cancelled payment shows
        // nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null && data.hasExtra("pay_result_flag")) {
                String flag = data.getStringExtra("pay_result_flag");
                if ("1".equals(flag) || "2".equals(flag)) {//1、2 表示支付成功
                    startActivity(new Intent(mActivity,WelfareResultActivity.class));
                } else {
                    // A default failure text is used unless PayActivity returned a non-empty
                    // pay_result_msg.
                    String msg = "支付失败，请重新支付";
                    if (data.hasExtra("pay_result_msg")) {
                        String msgTemp = data.getStringExtra("pay_result_msg");
                        if (!StringUtil.isEmpty(msgTemp)) {
                            msg = msgTemp;
                        }
                    }
                    UIUtil.showToast(mActivity, msg);
                }
            }
        }
    }

    /**
     * Handles the order commit reply delivered through the registered EventBus. A null event is
     * ignored and leaves the wait dialog showing.
     */
    public void onEventMainThread(WelfareOrderCommitResponse res){
        if(res != null){
            UIUtil.dismissDlg();
            // Payment opens only when the code is "1000" and an order number is present; anything
            // else shows the server message, or a default one.
            if("1000".equals(res.code) && res.result != null && !StringUtil.isEmpty(res.result.order_no)){
                Intent intent = new Intent(mActivity, PayActivity.class);
                // The amount sent is the bean's payment, which was set from payPrice just before
                // the order was submitted.
                intent.putExtra("money_total_intent", createOrderIntent.payment);
                intent.putExtra("order_num_intent", res.result.order_no);
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                String msg = "订单提交失败";
                if(!StringUtil.isEmpty(res.msg)){
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity,msg);
            }
        }
    }
}
