/*
 * Displays a social insurance and housing fund cost breakdown that the caller has already computed
 * and passes in as a serialized SoinCalculateBean under "soin_calculate_intent". onCreate runs
 * initIntent, initView and initUi in that order. initIntent loads the bean, initView finds the
 * views, and initUi writes the totals and adds one inflated calculate_item row per rule into each
 * of the two detail layouts. Nothing is fetched or calculated here, and every figure shown is the
 * bean's own text.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinCalculateResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.TitleBar;

public class PaymentSocialCalculateActivity extends BaseActivity {

    private Activity mActivity;

    private TitleBar mTitleBar;
    private TextView totalMoneyView;
    private TextView perTotalMoneyView;
    private TextView comTotalMoneyView;

    private TextView sbTotalMoneyView;
    private LinearLayout sbItemLay;

    private TextView gjjTotalMoneyView;
    private LinearLayout gjjItemLay;

    /**
     * Set only from the intent extra, and while it is null initUi renders nothing.
     */
    private SoinCalculateResponse.SoinCalculateBean mCalculateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_calculate);
        mActivity = this;
        initIntent();
        initView();
        initUi();
    }


    private void initIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("soin_calculate_intent")) {
                mCalculateBean = (SoinCalculateResponse.SoinCalculateBean) intent.getSerializableExtra("soin_calculate_intent");
            }
        }
        // finish() does not end onCreate, so initView and initUi still run after it. Only initUi's
        // null check keeps them from reading a missing bean.
        if (null == mCalculateBean) {
            finish();
        }
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.socialcalculate_title);
        mTitleBar.setTitle("计算器");
        mTitleBar.setLeftClickFinish(mActivity);
        totalMoneyView = (TextView) findViewById(R.id.socialcalculate_total_money);//总缴纳费用
        perTotalMoneyView = (TextView) findViewById(R.id.socialcalculate_per_total_money);//个人总费用
        comTotalMoneyView = (TextView) findViewById(R.id.socialcalculate_com_total_money);//公司总费用

        sbTotalMoneyView = (TextView) findViewById(R.id.socialcalculate_sb_total_noney);//社保总费用
        sbItemLay = (LinearLayout) findViewById(R.id.socialcalculate_sb_item_lay);//社保明细

        gjjTotalMoneyView = (TextView) findViewById(R.id.socialcalculate_gjj_total_Money);//公积金总费用
        gjjItemLay = (LinearLayout) findViewById(R.id.socialcalculate_gjj_item_lay);//公积金明细
    }

    /**
     * Each text field falls back to "/" when StringUtil.isEmpty reports it empty, so a missing
     * amount reads as a slash instead of a blank.
     */
    private void initUi() {
        if (null != mCalculateBean) {
            if (StringUtil.isEmpty(mCalculateBean.total_payment)) {
                totalMoneyView.setText("/");
            } else {
                // Only the grand total gets the 元 (yuan) suffix. The personal, company and section
                // totals are shown exactly as received, for example "1200" rather than "1200元".
                totalMoneyView.setText(mCalculateBean.total_payment + "元");
            }

            if (StringUtil.isEmpty(mCalculateBean.person_payment)) {
                perTotalMoneyView.setText("/");
            } else {
                perTotalMoneyView.setText(mCalculateBean.person_payment);
            }

            if (StringUtil.isEmpty(mCalculateBean.corp_payment)) {
                comTotalMoneyView.setText("/");
            } else {
                comTotalMoneyView.setText(mCalculateBean.corp_payment);
            }

            if (StringUtil.isEmpty(mCalculateBean.soin_payment)) {
                sbTotalMoneyView.setText("/");
            } else {
                sbTotalMoneyView.setText(mCalculateBean.soin_payment);
            }

            // A null rule list leaves the social insurance detail layout without rows, and so does
            // an empty list.
            if (null != mCalculateBean.soin_rule_calculate_results) {
                for (SoinCalculateResponse.SoinRule soinRule : mCalculateBean.soin_rule_calculate_results) {
                    // Inflating with a null parent drops the root layout params declared in
                    // calculate_item, so the row takes the LinearLayout's defaults when addView
                    // attaches it.
                    View itemView = LayoutInflater.from(mActivity).inflate(R.layout.calculate_item, null);
                    TextView sbNameView = (TextView) itemView.findViewById(R.id.socialcalculateitem_sb_name);
                    TextView sbBaseNumView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_base_num);
                    TextView sbPerMoneyView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_per_money);
                    TextView sbPerRatioView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_per_ratio);
                    TextView sbComMoneyView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_com_money);
                    TextView sbComRatioView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_com_ratio);

                    if (StringUtil.isEmpty(soinRule.name)) {
                        sbNameView.setText("/");
                    } else {
                        sbNameView.setText(soinRule.name);
                    }

                    if (StringUtil.isEmpty(soinRule.base)) {
                        sbBaseNumView.setText("/");
                    } else {
                        sbBaseNumView.setText(soinRule.base);
                    }

                    if (StringUtil.isEmpty(soinRule.person_payment)) {
                        sbPerMoneyView.setText("/");
                    } else {
                        sbPerMoneyView.setText(soinRule.person_payment);
                    }

                    if (StringUtil.isEmpty(soinRule.person_percentage)) {
                        sbPerRatioView.setText("/");
                    } else {
                        // The ratio is wrapped as "(" + value + "/%)", so a person_percentage of
                        // "8" displays as "(8/%)", and the company ratio below uses the same
                        // format.
                        sbPerRatioView.setText("(" + soinRule.person_percentage +"/%)");
                    }

                    if (StringUtil.isEmpty(soinRule.corp_payment)) {
                        sbComMoneyView.setText("/");
                    } else {
                        sbComMoneyView.setText(soinRule.corp_payment);
                    }

                    if (StringUtil.isEmpty(soinRule.corp_percentage)) {
                        sbComRatioView.setText("/");
                    } else {
                        sbComRatioView.setText("("+soinRule.corp_percentage+"/%)");
                    }
                    // Rows are appended in the order of soin_rule_calculate_results, so the
                    // on-screen order follows that list.
                    sbItemLay.addView(itemView);
                }
            }

            // The housing fund total uses the same slash fallback and has no unit suffix.
            if(StringUtil.isEmpty(mCalculateBean.house_fund_payment)){
                gjjTotalMoneyView.setText("/");
            }else{
                gjjTotalMoneyView.setText(mCalculateBean.house_fund_payment);
            }

            // This repeats the social insurance loop step by step, with the same calculate_item
            // layout and SoinRule fields, but it reads house_fund_calculate_results and adds rows
            // to gjjItemLay. Any change to how a row is built must be made in both loops to keep
            // the two sections consistent.
            if(null != mCalculateBean.house_fund_calculate_results){
                for (SoinCalculateResponse.SoinRule soinRule : mCalculateBean.house_fund_calculate_results) {
                    View itemView = LayoutInflater.from(mActivity).inflate(R.layout.calculate_item, null);
                    TextView sbNameView = (TextView) itemView.findViewById(R.id.socialcalculateitem_sb_name);
                    TextView sbBaseNumView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_base_num);
                    TextView sbPerMoneyView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_per_money);
                    TextView sbPerRatioView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_per_ratio);
                    TextView sbComMoneyView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_com_money);
                    TextView sbComRatioView = (TextView) itemView.findViewById(R.id.socialcalculate_sb_com_ratio);

                    if (StringUtil.isEmpty(soinRule.name)) {
                        sbNameView.setText("/");
                    } else {
                        sbNameView.setText(soinRule.name);
                    }

                    if (StringUtil.isEmpty(soinRule.base)) {
                        sbBaseNumView.setText("/");
                    } else {
                        sbBaseNumView.setText(soinRule.base);
                    }

                    if (StringUtil.isEmpty(soinRule.person_payment)) {
                        sbPerMoneyView.setText("/");
                    } else {
                        sbPerMoneyView.setText(soinRule.person_payment);
                    }

                    if (StringUtil.isEmpty(soinRule.person_percentage)) {
                        sbPerRatioView.setText("/");
                    } else {
                        // The percentage again takes the "(value/%)" form, and an empty value
                        // shows just "/" without parentheses.
                        sbPerRatioView.setText("(" + soinRule.person_percentage + "/%)");
                    }

                    if (StringUtil.isEmpty(soinRule.corp_payment)) {
                        sbComMoneyView.setText("/");
                    } else {
                        sbComMoneyView.setText(soinRule.corp_payment);
                    }

                    if (StringUtil.isEmpty(soinRule.corp_percentage)) {
                        sbComRatioView.setText("/");
                    } else {
                        sbComRatioView.setText("("+soinRule.corp_percentage+"/%)");
                    }
                    gjjItemLay.addView(itemView);
                }
            }

        }

    }
}
