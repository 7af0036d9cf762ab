/*
 * Lets the user pick a province, city and county for social insurance, then asks the server for
 * that county's base info and opens the info screen. The province tree is read from the local city
 * database on a worker thread. It is then indexed into two id maps on the main thread and used to
 * build the province dialog. Each dialog's dismiss listener stores the chosen id and name. A
 * province or city change rebuilds the lower dialogs with their first entries preselected. The
 * next button checks the three ids in order and sends only the county id, and the reply returns
 * through MyPaymentSocialBaseInfoListener.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.SoinTypeBaseInfoList;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.CitySelectDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择所在地
 */
public class PaymentSocialAddrActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private View provinceLay;
    private TextView provinceNameView;
    private View cityLay;
    private TextView cityNameView;
    private View countyLay;
    private TextView countyNameView;

    private TextView nextBut;

    private CitySelectDialog provinceDialog;
    private CitySelectDialog cityDialog;
    private CitySelectDialog countyDialog;

    /**
     * Top-level provinces: each province's child list holds its cities, and each city's child list
     * holds its counties.
     */
    private List<CityBean> provinceData;

    /**
     * Selected ids are kept as strings because each dialog's getSelectIndex value is compared with
     * and stored into these fields. Null or empty means that level is not chosen yet.
     */
    private String provinceId;
    private String provinceName;

    private String cityId;
    private String cityName;

    private String countyId;
    private String countyName;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there and can update views.
     */
    private Handler mHandler = new Handler();
    private MyPaymentSocialBaseInfoListener listener;

    /**
     * Maps the decimal string of a CityBean id to the bean. provinceMap finds a province's cities,
     * and cityMap finds the counties of any city across all provinces.
     */
    private HashMap<String, CityBean> provinceMap = new HashMap<String, CityBean>();
    private HashMap<String, CityBean> cityMap = new HashMap<String, CityBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_addr);

        initView();
        initData();

        // Only a toast is shown; loading still goes ahead, since the province data comes from the
        // local database.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            UIUtil.showToast(this, "网络不可用，请检查网络");
        }
        UmengManger.getInstance().onEvent("PAY_SOCIAL_EVENT", "pay_social_addr");
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.paymentsocialaddr_title);
        titleBar.setTitle("参保地");
        titleBar.setLeftClickFinish(this);

        nextBut = (TextView) findViewById(R.id.paymentsocialaddr_next_but);
        nextBut.setOnClickListener(this);

        provinceLay = findViewById(R.id.paymentsocialaddr_province_lay);
        provinceLay.setOnClickListener(this);
        provinceNameView = (TextView) findViewById(R.id.paymentsocialaddr_province_name);

        cityLay = findViewById(R.id.paymentsocialaddr_city_lay);
        cityLay.setOnClickListener(this);
        cityNameView = (TextView) findViewById(R.id.paymentsocialaddr_city_name);

        countyLay = findViewById(R.id.paymentsocialaddr_county_lay);
        countyLay.setOnClickListener(this);
        countyNameView = (TextView) findViewById(R.id.paymentsocialaddr_county_name);

    }


    private void initData() {
        // The wait dialog stays up until the posted runnable below dismisses it, after the
        // province dialog exists.
        UIUtil.showWaitDialog(this);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The database is queried only when the list is not already loaded.
                if (provinceData == null) {
                    provinceData = CityDbManger.getInstance().retriever("1");
                }
                // Map filling and dialog creation are posted back to the main thread, so the maps
                // and dialogs are written on the same thread as the click and dismiss handlers
                // that read them.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (provinceData != null) {
                            for (CityBean province : provinceData) {
                                // "" + id gives the id's decimal string, for example 11 becomes
                                // "11", matching the string ids the dialogs return.
                                provinceMap.put("" + province.getId(),province);
                                List<CityBean> cityData = province.getChildList();
                                if(cityData!=null) {
                                    for (CityBean city : cityData) {
                                        cityMap.put("" + city.getId(),city);
                                    }
                                }
                            }
                        }

                        // Runs even when the database returned null, passing that null list to the
                        // dialog.
                        initProvinceDialog(provinceData);
                        UIUtil.dismissDlg();
                    }
                });
            }
        })).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paymentsocialaddr_next_but:
                nextButFun();
                break;

            case R.id.paymentsocialaddr_province_lay:
                // Until loading finishes, provinceDialog is null and the tap does nothing.
                if (provinceDialog != null) {
                    provinceDialog.showDialog();
                }
                break;

            case R.id.paymentsocialaddr_city_lay:
                // cityDialog exists only after a province that has cities was chosen; otherwise
                // the user is asked to pick a province first.
                if (cityDialog != null) {
                    cityDialog.showDialog();
                } else {
                    UIUtil.showToast(this, "请先选择参保省份");
                }
                break;

            case R.id.paymentsocialaddr_county_lay:
                if (countyDialog != null) {
                    countyDialog.showDialog();
                } else {
                    UIUtil.showToast(this, "请先选择参保城市");
                }
                break;
        }
    }



    private void nextButFun() {
        // A fresh listener is created on every tap, before validation.
        listener = new MyPaymentSocialBaseInfoListener();

        // Checks run top-down, so the toast names the highest level still missing. Only countyId
        // is sent to the server.
        if(StringUtil.isEmpty(provinceId)){
            UIUtil.showToast(this, "请先选择参保省份");
        }else if(StringUtil.isEmpty(cityId)){
            UIUtil.showToast(this, "请先选择参保城市");
        }else if(StringUtil.isEmpty(countyId)){
            UIUtil.showToast(this, "请先选择参保区县");
        } else {
            // This wait dialog is closed in MyPaymentSocialBaseInfoListener when the reply
            // arrives.
            UIUtil.showWaitDialog(this);
            PaymentSocialModuleMgr.getInstance().getSocialBaseInfo(countyId,listener);
        }
    }

    private void initProvinceDialog(List<CityBean> list) {
        // Built with no preselected id, unlike the city and county dialogs, which receive the id
        // chosen for them.
        provinceDialog = new CitySelectDialog(this, list, "参保省份", "");
        provinceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Nothing happens when the dialog closes with no selection or with the current
                // province, so closing it again keeps the chosen city and county.
                if (!StringUtil.isEmpty(provinceDialog.getSelectIndex())
                        && !provinceDialog.getSelectIndex().equals(provinceId)) {
                    provinceId = provinceDialog.getSelectIndex();
                    provinceName = provinceDialog.getSelectName();
                    provinceNameView.setText(provinceName);

                    // Starts as an empty list so that a province id missing from provinceMap falls
                    // into the clearing branch. getChildList may still return null, hence the null
                    // check below.
                    List<CityBean> cityDatas = new ArrayList<CityBean>();
                    CityBean provinceBean = provinceMap.get(provinceId);
                    if(provinceBean!=null){
                        cityDatas = provinceBean.getChildList();
                    }

                    if (cityDatas != null && cityDatas.size() > 0) {
                        // A new province selects its first city and that city's first county. For
                        // example, cities [A, B] set cityId to A's id and countyId to A's first
                        // county's id.
                        cityId = "" + cityDatas.get(0).getId();
                        cityName = cityDatas.get(0).getName();
                        cityNameView.setText(cityName);

                        // The city dialog must be rebuilt because its list belonged to the
                        // previous province; the first city is preselected.
                        initCityDialog(cityDatas, cityId);

                        CityBean cityBean = cityDatas.get(0);
                        List<CityBean> countyDatas = cityBean.getChildList();
                        if (countyDatas != null && countyDatas.size() > 0) {
                            countyId = "" + cityBean.getChildList().get(0).getId();
                            countyName = cityBean.getChildList().get(0).getName();
                            countyNameView.setText(countyName);

                            initCountyDialog(countyDatas, countyId);

                        } else {
                            // cityId is already the new city; countyId and countyDialog are
                            // cleared.
                            countyId = null;
                            countyDialog = null;
                            countyNameView.setText("--");
                        }
                    } else {
                        // cityId, countyId and their dialogs are cleared here; the labels show
                        // "--".
                        cityId = null;
                        countyId = null;
                        cityDialog = null;
                        countyDialog = null;
                        cityNameView.setText("--");
                        countyNameView.setText("--");
                    }
                }
            }
        });
    }

    private void initCityDialog(List<CityBean> list, String selectId) {
        cityDialog = new CitySelectDialog(this, list, "参保城市", selectId);
        cityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Same guard as the province dialog: an empty or unchanged selection leaves the
                // county as it is.
                if (!StringUtil.isEmpty(cityDialog.getSelectIndex())
                        && !cityDialog.getSelectIndex().equals(cityId)) {
                    cityId = cityDialog.getSelectIndex();
                    cityName = cityDialog.getSelectName();
                    cityNameView.setText(cityName);

                    List<CityBean> countyDatas = new ArrayList<CityBean>();
                    // cityMap holds the cities of every province, so the lookup needs only the
                    // city id.
                    CityBean cityBean = cityMap.get(cityId);
                    if(cityBean!=null){
                        countyDatas = cityBean.getChildList();
                    }

                    if (countyDatas != null && countyDatas.size() > 0) {
                        // A new city resets the county to that city's first county and rebuilds
                        // the county dialog around it.
                        countyId = "" + countyDatas.get(0).getId();
                        countyName = countyDatas.get(0).getName();
                        countyNameView.setText(countyName);
                        initCountyDialog(countyDatas, countyId);
                    } else {
                        // countyId and countyDialog are cleared in this branch.
                        countyId = null;
                        countyDialog = null;
                        countyNameView.setText("--");
                    }
                }
            }
        });
    }

    private void initCountyDialog(List<CityBean> list, String selectId) {
        countyDialog = new CitySelectDialog(this, list, "参保区县", selectId);
        countyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // County is the last level, so a change only updates its id, name and label.
                if (!StringUtil.isEmpty(countyDialog.getSelectIndex())
                        && !countyDialog.getSelectIndex().equals(countyId)) {
                    countyId = countyDialog.getSelectIndex();
                    countyName = countyDialog.getSelectName();
                    countyNameView.setText(countyName);
                }
            }
        });
    }


    /**
     * Handles the base info reply. All its work is posted to mHandler so the dialog dismissal,
     * toast and activity start run on the main thread.
     */
    class MyPaymentSocialBaseInfoListener implements PaymentSocialModuleMgr.PaymentSocialBaseInfoListener {

        @Override
        public void onGetSocialBaseInfo(final HttpResponse<SoinTypeBaseInfoList> result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.dismissDlg();
                    // This message stays in effect when result is null.
                    String msg = "亲，请求失败";
                    if (result != null) {
                        // Success needs code "1000" and a non-empty result list. The list goes out
                        // as a Serializable extra together with countyId, and the early return
                        // skips the toast.
                        if("1000".equals(result.getCode())
                                && result.getResult()!=null
                                && result.getResult().size()>0){
                            Intent intent = new Intent(PaymentSocialAddrActivity.this,PaymentSocialInfoActivity.class);
                            intent.putExtra("social_insurance_base_info",(Serializable) result.getResult());
                            intent.putExtra("social_county_Id",countyId);
                            startActivity(intent);
                            return;
                        }else {
                            // Any other response shows the server's msg when it is non-empty,
                            // otherwise a fixed notice that this county does not offer the payment
                            // service.
                            msg = "亲，当前区县还没有开通社保代缴功能!";
                            if (!StringUtil.isEmpty(result.getMsg())) {
                                msg = result.getMsg();
                            }
                        }
                    }
                    UIUtil.showToast(PaymentSocialAddrActivity.this, msg);
                }
            });
        };
    }
}
