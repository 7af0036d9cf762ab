/*
 * Lets the user choose a city, an insurance type and two base amounts (social insurance and
 * housing fund), then asks PaymentSocialModuleMgr for a calculation and opens
 * PaymentSocialCalculateActivity with the result. Requests go out through the manager and their
 * replies come back as EventBus events handled by the two onEventMainThread methods. The state
 * builds in a chain: city, then the type popup filled from the base-info reply, then the chosen
 * type, then the two price popups built from that type's ranges, then the two amount strings.
 * Changing the city clears everything after it in the chain, and choosing a different type clears
 * everything after the type.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.CityCacheBean;
import com.dorrofen.arya.database.SoinBase;
import com.dorrofen.arya.database.mgr.CityCacheDbManger;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.database.mgr.SoinBaseDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.BaseInfoAnyResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.InsuranceTypeBean;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinBaseInfoBean;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinCalculateResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.popwin.SelectPricePopWin;
import com.dorrofen.arya.widget.popwin.SocialinfoPopWin;
import com.dorrofen.arya.widget.popwin.bean.PopPriceBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:  社保选择类型
 */
public class PaymentSocialSelectTypeActivity extends BaseActivity implements View.OnClickListener{
    private Activity mActivity;
    private View allView;
    private CityBean mCityBean;
    private TitleBar mTitleBar;
    private TextView addNameView;
    private TextView typeNameView;
    private TextView sbbaseNumView;
    private TextView gjjbaseNumView;
    private TextView countButView;
    private View typeLay;
    private View sbbaseLay;
    private View gjjbaseLay;
    private View addLay;
    /**
     * Null until a base-info reply has been handled, or again after the city changes; while null,
     * tapping the type row only shows a toast.
     */
    private SocialinfoPopWin socialinfoPopWin;
    /**
     * Currently chosen insurance type; its type_id is sent with the calculate request, and while
     * it is null the calculate button refuses to proceed.
     */
    private SoinBaseInfoBean mSoinTypeBaseInfo;
    /**
     * Both lists are cleared and refilled each time a different type is chosen, then handed to new
     * price popups.
     */
    private List<PopPriceBean> popPriceBaseList = new ArrayList<PopPriceBean>();
    private List<PopPriceBean> popPriceJiJinList = new ArrayList<PopPriceBean>();
    /**
     * The two price popups are null until a type is chosen; the base rows check for null to decide
     * between showing a popup and a toast.
     */
    private SelectPricePopWin popWinBase;
    private SelectPricePopWin popWinJiJin;

    /**
     * Request code matched in onActivityResult, so results from any other started activity are
     * ignored.
     */
    private int requestCodeSelectAdd = 1001;


    /**
     * Empty string means the amount has not been chosen yet; otherwise it holds the value produced
     * by getScaleFloatString with scale 2.
     */
    private String baseNum = "";
    private String jijinBaseNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_select_type);
        // The guard avoids a second registration. Registration happens before initData, so this
        // activity is already subscribed when the requests it starts are answered.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so responses arriving after the activity is gone are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Relies on mActivity having been assigned in onCreate, because the title bar's back action is
     * bound to it here.
     */
    private void initView()
    {
        allView = findViewById(R.id.socialselecttype_content_lay);
        mTitleBar = (TitleBar)findViewById(R.id.socialselecttype_title);
        mTitleBar.setTitle("计算器");
        mTitleBar.setLeftClickFinish(mActivity);
        addLay = findViewById(R.id.socialselecttype_add_lay);
        addLay.setOnClickListener(this);
        addNameView = (TextView)findViewById(R.id.socialselecttype_add_name);
        typeLay = findViewById(R.id.socialselecttype_type_lay);
        typeLay.setOnClickListener(this);
        typeNameView = (TextView)findViewById(R.id.socialselecttype_type_name);
        sbbaseLay = findViewById(R.id.socialselecttype_sbbase_lay);
        sbbaseLay.setOnClickListener(this);
        sbbaseNumView = (TextView)findViewById(R.id.socialselecttype_sbbase_num);
        gjjbaseLay = findViewById(R.id.socialselecttype_gjjbase_lay);
        gjjbaseLay.setOnClickListener(this);
        gjjbaseNumView = (TextView)findViewById(R.id.socialselecttype_gjjbase_num);
        countButView =(TextView)findViewById(R.id.socialselecttype_count_but);
        countButView.setOnClickListener(this);
    }

    private void initData()
    {
        // Only id, name and short name are copied from the cached city; those are the only fields
        // this screen reads.
        CityCacheBean cacheBean = CityCacheDbManger.getInstance().getFirstCacheCity();
        if(cacheBean != null)
        {
            // 本地有缓存的地址信息 直接使用
            mCityBean = new CityBean();
            mCityBean.setId(cacheBean.getId());
            mCityBean.setName(cacheBean.getName());
            mCityBean.setSname(cacheBean.getSname());
        }
        else
        {
            // 本地没有添加地址, 默认显示苏州
            mCityBean = CityDbManger.getInstance().getCityById(320500L);
        }
        PaymentSocialModuleMgr.getInstance().getSoinBaseList(0);
        // Starts the base-info request for the resolved city; the type popup is built only when
        // its reply arrives.
        getSoinTypeBaseInfoList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.socialselecttype_add_lay:
            {
                Intent intent = new Intent(mActivity, PaymentSocialAddr2Activity.class);
                intent.putExtra("api_flag_intent", 0);
                startActivityForResult(intent,requestCodeSelectAdd);
            }
            break;

            case R.id.socialselecttype_type_lay:
            {
                // The popup is still null here if no base-info reply has arrived yet, or if the
                // city was just changed.
                if (socialinfoPopWin == null)
                {
                    UIUtil.showToast(mActivity, "当前城市尚未开通社保代缴");
                }
                else
                {
                    socialinfoPopWin.showAtLocation(allView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
            break;

            case R.id.socialselecttype_sbbase_lay:
            {
                // popWinBase and popWinJiJin are created together when a type is picked, so a null
                // here means no type has been chosen yet.
                if (popWinBase == null)
                {
                    UIUtil.showToast(mActivity, "请选择参保类型");
                }
                else
                {
                    popWinBase.showAtLocation(allView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                }
            }
            break;

            case R.id.socialselecttype_gjjbase_lay:
            {
                if (popWinJiJin == null)
                {
                    UIUtil.showToast(mActivity, "请选择参保类型");
                }
                else
                {
                    popWinJiJin.showAtLocation(allView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
            break;

            case R.id.socialselecttype_count_but:
                countButFun();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first missing input. The wait dialog shown before the
     * request is dismissed by the SoinCalculateResponse handler.
     */
    private void countButFun()
    {
        if (mSoinTypeBaseInfo == null)
        {
            UIUtil.showToast(mActivity, "请选择参保类型");
            return;
        }
        if (StringUtil.isEmpty(baseNum))
        {
            UIUtil.showToast(mActivity, "请选择社保基数");
            return;
        }
        if (StringUtil.isEmpty(jijinBaseNum))
        {
            UIUtil.showToast(mActivity, "请选择公积金基数");
            return;
        }
        UIUtil.showWaitDialog(mActivity);
        PaymentSocialModuleMgr.getInstance().getSoinCalculate(mSoinTypeBaseInfo.type_id,baseNum,jijinBaseNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the city-picker request is processed.
        if (resultCode != Activity.RESULT_OK || requestCode != requestCodeSelectAdd)
        {
            return;
        }
        if (data != null && data.hasExtra("intent_put_extra_add"))
        {
            CityBean tempCity = (CityBean)data.getSerializableExtra("intent_put_extra_add");
            // Accepts the returned city only if it differs by id from the current one, or if there
            // is no current city. Selecting the same city again keeps the chosen type and amounts.
            if (tempCity != null && (mCityBean == null || tempCity.getId().compareTo(mCityBean.getId()) != 0))
            {
                // Every piece of state that depends on the city is cleared before the new
                // base-info request, so stale types or amounts from the old city cannot be
                // submitted.
                mCityBean = tempCity;
                setAddInfo();
                socialinfoPopWin = null;
                mSoinTypeBaseInfo = null;
                typeNameView.setText("请选择参保类型");
                popWinBase = null;
                baseNum = "";
                sbbaseNumView.setText("");
                popWinJiJin = null;
                jijinBaseNum = "";
                gjjbaseNumView.setText("");
                getSoinTypeBaseInfoList();
            }
        }
    }

    private void setAddInfo()
    {
        // Assumes mCityBean is non-null; callers reach this only after a city has been set.
        addNameView.setText(mCityBean.getSname());
    }

    private void getSoinTypeBaseInfoList()
    {
        // With no city, no wait dialog is shown and no request is sent. The "2" passed here is the
        // source type that the BaseInfoAnyResponse handler filters on.
        if (mCityBean != null)
        {
            UIUtil.showWaitDialog(mActivity);
            PaymentSocialModuleMgr.getInstance().getSocialBaseInfo(0, mCityBean.getId() + "", "2");
        }
    }

    /**
     * 社保类型基础信息返回
      */
    public void onEventMainThread(BaseInfoAnyResponse res) {
        // Responses whose source type is not "2" are dropped before the dialog is dismissed, so
        // replies meant for other screens leave this screen's wait dialog alone.
        if (res == null)
        {
            return;
        }
        if (!"2".equals(res.sourceType))
        {
            return;
        }
        UIUtil.dismissDlg();
        // An empty code is treated as a network failure, and the popups are left as they were.
        if (StringUtil.isEmpty(res.code))
        {
            UIUtil.showToast(mActivity, "网络异常");
            return;
        }
        if ("1000".equals(res.code))
        {
            initPopWin(res.result);
            setAddInfo();
        }
        else
        {
            // 判断是否是苏州，如果本地未开通，直接使用苏州的数据
            if (320500l != mCityBean.getId())
            {
                mCityBean = CityDbManger.getInstance().getCityById(320500l);
                if (mCityBean != null)
                {
                    getSoinTypeBaseInfoList();
                }
            }
            else
            {
                // Builds an empty type popup, so tapping the type row opens an empty list instead
                // of showing the toast.
                initPopWin(null);
                setAddInfo();
                UIUtil.showToast(mActivity, "当前城市尚未开通社保代缴");
            }
        }
    }

    /**
     * 计算结果
     */
    public void onEventMainThread(SoinCalculateResponse res) {
        // A null response is ignored and leaves the wait dialog on screen. A success code with a
        // null result dismisses the dialog but opens nothing.
        if (res != null)
        {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code))
            {
                if (res.result != null)
                {
                    Intent intent = new Intent(mActivity, PaymentSocialCalculateActivity.class);
                    intent.putExtra("soin_calculate_intent", res.result);
                    startActivity(intent);
                }
            }
            else
            {
                // Uses the server message when it is present, and otherwise a fixed failure text.
                String msg = "计算失败";
                if (!StringUtil.isEmpty(res.msg))
                {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    /**
     * Creates the popup once and afterwards only swaps its data; a city change sets the field to
     * null, which forces a fresh popup here.
     */
    private void initPopWin(List<SoinBaseInfoBean> mData)
    {
        if (socialinfoPopWin == null)
        {
            socialinfoPopWin = new SocialinfoPopWin(mActivity, mData,
                    new MySocialOnItemClickListener());
        }
        else
        {
            socialinfoPopWin.setData(mData);
        }
    }

    /**
     * 社保类型选中
     *
     */
    class MySocialOnItemClickListener implements SocialinfoPopWin.SocialOnItemClickListener{
        @Override
        public void onItemClick(SoinBaseInfoBean info) {
            if (info != null)
            {
                // Picking the type that is already selected, compared by type_id, does nothing, so
                // the chosen amounts survive.
                if (mSoinTypeBaseInfo == null || !info.type_id.equals(mSoinTypeBaseInfo.type_id))
                {
                    mSoinTypeBaseInfo = info;
                    initSoinBasePriceData();
                }
            }
        }
    }

    /**
     * Each list is built as the labelled minimum, then database amounts lying strictly between
     * minimum and maximum, then the labelled maximum. For example, with min 3000, max 20000 and
     * stored amounts 2000, 3000, 5000 and 25000, the list is 3000 (min), 5000, 20000 (max); 3000
     * is not repeated because the bounds are exclusive.
     */
    private void initSoinBasePriceData()
    {
        popPriceBaseList.clear();
        popPriceJiJinList.clear();
        if (mSoinTypeBaseInfo != null)
        {
            typeNameView.setText(mSoinTypeBaseInfo.type_name);

            // The old popups and amounts are discarded before rebuilding, so a previous type's
            // bases cannot carry over.
            popWinBase = null;
            baseNum = "";
            sbbaseNumView.setText("");
            popWinJiJin = null;
            jijinBaseNum = "";
            gjjbaseNumView.setText("");
            BigDecimal minBase = StringUtil.string2BigDecimal(mSoinTypeBaseInfo.min_min_base);
            BigDecimal maxBase = StringUtil.string2BigDecimal(mSoinTypeBaseInfo.min_max_base);
            // The housing fund range defaults to 0 to 0 when house_fund is null. No stored amount
            // can lie strictly inside that range, so the fund list then holds only the two 0
            // entries.
            BigDecimal minJjBase = new BigDecimal("0");
            BigDecimal maxJjBase =  new BigDecimal("0");
            InsuranceTypeBean houseFund = mSoinTypeBaseInfo.house_fund;
            if (houseFund != null)
            {
                minJjBase = StringUtil.string2BigDecimal(houseFund.min_base);
                maxJjBase = StringUtil.string2BigDecimal(houseFund.max_base);
            }


            PopPriceBean minBasePriceBean = new PopPriceBean();
            minBasePriceBean.price = StringUtil.getScaleFloatString(2, minBase);
            minBasePriceBean.typePrice = "最低基数";
            popPriceBaseList.add(minBasePriceBean);

            PopPriceBean minJiJinPriceBean = new PopPriceBean();
            minJiJinPriceBean.price = StringUtil.getScaleFloatString(2, minJjBase);
            minJiJinPriceBean.typePrice = "最低基数";
            popPriceJiJinList.add(minJiJinPriceBean);

            // 从本地数据库获取金额列表
            List<SoinBase> soinBaseList = SoinBaseDbManger.getInstance().retrieverByPrice();
            if (soinBaseList != null)
            {
                for (SoinBase soinBase:soinBaseList)
                {
                    try
                    {
                        // A row whose price fails to parse throws and is skipped by the empty
                        // catch; the remaining rows are still processed.
                        BigDecimal soinBasePrice = new BigDecimal(soinBase.getPrice());
                        if (minBase.compareTo(soinBasePrice) < 0 && maxBase.compareTo(soinBasePrice) > 0)
                        {
                            PopPriceBean priceBeanBase = new PopPriceBean();
                            priceBeanBase.price = StringUtil.getScaleFloatString(2, soinBasePrice);
                            popPriceBaseList.add(priceBeanBase);
                        }

                        if (minJjBase.compareTo(soinBasePrice) < 0 && maxJjBase.compareTo(soinBasePrice) > 0)
                        {
                            PopPriceBean priceBeanJj = new PopPriceBean();
                            priceBeanJj.price = StringUtil.getScaleFloatString(2, soinBasePrice);
                            popPriceJiJinList.add(priceBeanJj);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            PopPriceBean maxBasePriceBean = new PopPriceBean();
            maxBasePriceBean.price = StringUtil.getScaleFloatString(2, maxBase);
            maxBasePriceBean.typePrice = "最高基数";
            popPriceBaseList.add(maxBasePriceBean);

            PopPriceBean maxJiJinPriceBean = new PopPriceBean();
            maxJiJinPriceBean.price = StringUtil.getScaleFloatString(2, maxJjBase);
            maxJiJinPriceBean.typePrice = "最高基数";
            popPriceJiJinList.add(maxJiJinPriceBean);

            // The prompt and out-of-range messages are handed to the popup, which presumably uses
            // them for manually entered amounts.
            popWinBase = new SelectPricePopWin(mActivity, popPriceBaseList,
                    "请输入社保基数", "社保基数不在范围内", new MyBaseSelectPricePopWinListener());
            popWinJiJin = new SelectPricePopWin(mActivity, popPriceJiJinList,
                    "请输入公积金基数", "公积金基数不在范围内", new MyJiJinSelectPricePopWinListener());
        }
    }


    /**
     * Picking a list entry and confirming a typed amount both go through setNum, so the social
     * base is stored the same way either way.
     */
    class MyBaseSelectPricePopWinListener implements SelectPricePopWin.SelectPricePopWinListener
    {
        @Override
        public void onItemClickListener(String base) {
            setNum(base);
        }

        @Override
        public void onConfirmListener(String base) {
            setNum(base);
        }

        private void setNum(String base)
        {
            // Empty input is ignored. Input that BigDecimal cannot parse is swallowed by the
            // catch, so the previous amount stays.
            if (!StringUtil.isEmpty(base))
            {
                try
                {
                    BigDecimal tempBigDecimal = new BigDecimal(base);
                    baseNum = StringUtil.getScaleFloatString(2, tempBigDecimal);
                    sbbaseNumView.setText("￥" + baseNum);
                    // When the type's base_accordant is "1", both bases must match, so the housing
                    // fund amount is overwritten with the same value.
                    if (mSoinTypeBaseInfo != null && "1".equals(mSoinTypeBaseInfo.base_accordant))
                    {
                        jijinBaseNum = baseNum;
                        gjjbaseNumView.setText("￥" + jijinBaseNum);
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Mirror of the social-base listener: it sets the housing fund amount and, when base_accordant
     * is "1", copies it to the social base.
     */
    class MyJiJinSelectPricePopWinListener implements SelectPricePopWin.SelectPricePopWinListener
    {
        @Override
        public void onItemClickListener(String base) {
            setNum(base);
        }

        @Override
        public void onConfirmListener(String base) {
            setNum(base);
        }

        private void setNum(String base)
        {
            if (!StringUtil.isEmpty(base))
            {
                try
                {
                    BigDecimal tempBigDecimal = new BigDecimal(base);
                    jijinBaseNum = StringUtil.getScaleFloatString(2, tempBigDecimal);
                    gjjbaseNumView.setText("￥" + jijinBaseNum);
                    if (mSoinTypeBaseInfo != null && "1".equals(mSoinTypeBaseInfo.base_accordant))
                    {
                        baseNum = jijinBaseNum;
                        sbbaseNumView.setText("￥" + baseNum);
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    }
}
