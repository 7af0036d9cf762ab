/*
 * Lets the user pick an insured city from a list fetched through PaymentSocialModuleMgr, and hands
 * the choice back to the caller as an activity result. onCreate registers on the event bus before
 * initData shows a wait dialog and requests the list with the api flag read from the intent. The
 * reply arrives as a SoinCityListResponse in onEventMainThread, which closes the dialog and either
 * fills the adapter or shows a toast. Tapping a row packs the city's id and name into a CityBean
 * under intentPutExtra, sets RESULT_OK and finishes, and onDestroy unregisters from the bus.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinCityListResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PaymentSocialAddr2Activity extends BaseActivity {

    /**
     * Extra key under which the chosen CityBean is returned, so the caller must read the result
     * with this same key.
     */
    public static final String intentPutExtra = "intent_put_extra_add";
    private Activity mActivity;

    /**
     * Passed unchanged to getSoinCityList, and stays 0 when the caller supplies no
     * "api_flag_intent" extra.
     */
    private int apiFlag = 0;
    private TitleBar titleBar;

    private MyAdapter myAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_addr_2);
        mActivity = this;
        // Registration has to come before initData sends the request, or the response event could
        // be posted with no subscriber, and the check keeps the activity from being registered
        // twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initIntent();
        initView();
        initData();
        // The request has already been sent at this point even when offline, so this toast only
        // warns the user.
        if(!NetWorkUtil.isNetworkConnected(this)){
            UIUtil.showToast(this,"网络不可用，请检查网络");
        }
        UmengManger.getInstance().onEvent("PAY_SOCIAL_EVENT","pay_social_addr");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("api_flag_intent")) {
                apiFlag = intent.getIntExtra("api_flag_intent", 0);
            }
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.paymentsocialaddr_title);
        titleBar.setTitle("参保地");
        titleBar.setLeftClickFinish(this);
        myAdapter = new MyAdapter();
        listView = (ListView) findViewById(R.id.paymentsocialaddr_listview);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    SoinCityListResponse.SoinCityResult soinCityResult = (SoinCityListResponse.SoinCityResult)myAdapter.getItem(position);
                    if(null != soinCityResult){
                        CityBean cityBean = new CityBean();
                        // city_id must parse as a long, so "110100" becomes 110100L. A null or
                        // non-numeric id throws, the empty catch swallows it, and the tap does
                        // nothing while the screen stays open.
                        cityBean.setId(Long.parseLong(soinCityResult.city_id));
                        cityBean.setSname(soinCityResult.city_name);
                        Intent intent = new Intent();
                        intent.putExtra(intentPutExtra, cityBean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }catch (Exception e){

                }

            }
        });

    }

    private void initData() {
        UIUtil.showWaitDialog(mActivity);
        PaymentSocialModuleMgr.getInstance().getSoinCityList(apiFlag);
    }

    /**
     * A reply counts as a success only with code "1000" and a non-empty result. A "1000" reply
     * with an empty list shows the server msg, or "网络异常" when msg is empty. A null event is
     * ignored and leaves the wait dialog showing.
     */
    public void onEventMainThread(SoinCityListResponse res) {
        if (null != res) {
            UIUtil.dismissDlg();
            String showMsg = "网络异常";
            if("1000".equals(res.code) && null != res.result && res.result.size() > 0){
                myAdapter.setDatas(res.result);
            }else{
                if(!StringUtil.isEmpty(res.msg)){
                    showMsg = res.msg;
                }
                UIUtil.showToast(mActivity,showMsg);
            }
        }

    }

    class MyAdapter extends BaseAdapter{
        private List<SoinCityListResponse.SoinCityResult> datas = new ArrayList<SoinCityListResponse.SoinCityResult>();
        /**
         * Replaces the whole list rather than appending, and a null list simply empties it.
         * notifyDataSetChanged makes the ListView redraw from the new contents.
         */
        public void setDatas(List<SoinCityListResponse.SoinCityResult> newDatas){
            datas.clear();
            if(null != newDatas){
                datas.addAll(newDatas);
            }
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows have no stable identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when no recycled view is offered. A recycled row carries its
            // ViewHolder in its tag, which skips the findViewById lookups.
            if(null == convertView){
                convertView = View.inflate(PaymentSocialAddr2Activity.this.mActivity,R.layout.items_payment_social_add,null);
                viewHolder = new ViewHolder();
                viewHolder.nameView= (TextView) convertView.findViewById(R.id.paymentsocialadd_item_name);
                viewHolder.focusImgView= (ImageView) convertView.findViewById(R.id.paymentsocialadd_item_focus_img);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SoinCityListResponse.SoinCityResult soinCityResult = datas.get(position);
            // A null or empty city name shows "--" so the row never appears blank.
            if(StringUtil.isEmpty(soinCityResult.city_name)){
                viewHolder.nameView.setText("--");
            }else{
                viewHolder.nameView.setText(soinCityResult.city_name);
            }
            return convertView;
        }

        class ViewHolder{
            TextView nameView;
            ImageView focusImgView;
        }
    }
}
