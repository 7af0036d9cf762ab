/*
 * Shows a paged list of social insurance payment records and opens a detail screen for the one
 * tapped. onCreate registers with the event bus, binds the views, then asks
 * SocialInsuranceModuleMgr for page 0. The answer arrives later in onEventMainThread, which fills
 * MyListAdapter and switches between the loading, empty and list layouts. pageIndex is shared
 * state: refresh resets it, get-more advances it, and the response handler reads it to choose
 * between replacing and appending rows.
 */
package com.dorrofen.arya.ui.activity.socialinsurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialIntroActivity;
import com.dorrofen.arya.ui.activity.socialinsurance.api.SocialInsuranceModuleMgr;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsurancePerson;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceResponse;
import com.dorrofen.arya.ui.activity.socialinsurance.api.bean.SocialInsuranceReult;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 社保界面
 *
 */
public class SocialSecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Context kept for the listeners, dialogs, toasts and the adapter's inflation.
     */
    private Activity mActivity;
    private Handler mHandler = new Handler();

    private TitleBar titleBar;

    private View initDataLay;
    private View noDataLay;
    private TextView noDataButView;
    private View havaDataLay;
    private PullListView pullListView;


    private MyListAdapter myListAdapter;

    /**
     * Zero-based index of the page last requested; 0 makes the next successful response replace
     * the list instead of appending to it.
     */
    private int pageIndex = 0;
    /**
     * Rows asked for per request, and also the threshold for paging: a returned page shorter than
     * this marks the list as having no more.
     */
    private int pageSize = 15;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_social_security);
        mActivity = this;

        // Checks first so the same instance is not registered twice; registration precedes
        // initData so the response event has a subscriber.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
        initData();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering responses to this destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.socialsecurity_title);
        titleBar.setTitle("社保");
        titleBar.setLeftClickFinish(this);

        initDataLay = findViewById(R.id.socialsecurity_init_data_lay);
        noDataLay = findViewById(R.id.socialsecurity_no_data_lay);
        noDataButView = (TextView) findViewById(R.id.socialsecurity_no_data_but);
        noDataButView.setOnClickListener(this);

        havaDataLay = findViewById(R.id.socialsecurity_have_lay);
        pullListView = (PullListView) findViewById(R.id.socialsecurity_have_lay_listview);

        myListAdapter = new MyListAdapter();
        pullListView.setAdapter(myListAdapter);

        pullListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting over at page 0 makes the handler clear the adapter before adding the
                // fresh rows.
                pageIndex = 0;
                SocialInsuranceModuleMgr.getInstance().getSocialInsurance(pageIndex, pageSize);
            }
        });

        pullListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // The page is advanced before the request is sent, so the response handler sees
                // the new index. A failed request steps it back, so the next "get more" asks for
                // the same page again.
                pageIndex++;
                SocialInsuranceModuleMgr.getInstance().getSocialInsurance(pageIndex, pageSize);
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is reduced by one to get the adapter index, so tapping list
                // position 3 reads item 2.
                SocialInsuranceReult result = (SocialInsuranceReult) myListAdapter.getItem(position - 1);
                Intent intent = new Intent(mActivity, SocialSecurityDetailActivity.class);
                // The detail screen reads its record id from the "soin_id" extra and finishes
                // itself when it is missing or empty.
                intent.putExtra("soin_id", result.soin_id);
                startActivity(intent);
            }
        });
    }



    private void initData() {
        // Without a network only a toast is shown and no request is sent, so the loading layout
        // stays visible.
        if (!NetWorkUtil.isNetworkConnected(mActivity)) {
            UIUtil.showToast(mActivity, "网络不可用，请检查网络");
        } else {
            // The wait dialog is dismissed in onEventMainThread when the response arrives.
            UIUtil.showWaitDialog(mActivity);
            SocialInsuranceModuleMgr.getInstance().getSocialInsurance(pageIndex, pageSize);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.socialsecurity_no_data_but:
            {
                // The empty-state button leads to the payment intro screen and closes this one.
                startActivity(new Intent(mActivity, PaymentSocialIntroActivity.class));
                finish();
            }
            break;
        }
    }


    /**
     * 列表数据
     */
    public void onEventMainThread(SocialInsuranceResponse res) {
        // Both pull indicators are ended on every response, whatever its outcome, so neither
        // spinner is left running.
        UIUtil.dismissDlg();
        pullListView.refreshComplete();
        pullListView.getMoreComplete();
        String msg = "加载失败";
        // Code "1000" means success; anything else shows the server message or "加载失败".
        if ("1000".equals(res.code)) {//成功
            if (res.result != null && res.result.size() > 0) {
                // pageIndex == 0 clears old rows first; a later page is appended to the rows
                // already shown.
                myListAdapter.setDatas(res.result, pageIndex == 0);//第一页应该刷新
                // With pageSize 15, a page of 15 rows keeps get-more enabled, while a page of 9
                // turns it off.
                if (res.result.size() < pageSize) {
                    pullListView.setNoMore();
                } else {
                    pullListView.setHasMore();
                }
                initDataLay.setVisibility(View.GONE);
                noDataLay.setVisibility(View.GONE);
                havaDataLay.setVisibility(View.VISIBLE);
                return;
            } else if (pageIndex == 0) {
                initDataLay.setVisibility(View.GONE);
                noDataLay.setVisibility(View.VISIBLE);
                havaDataLay.setVisibility(View.GONE);
                pullListView.setNoMore();
                return;
            } else {
                // An empty later page keeps the rows already shown and only reports that nothing
                // more came.
                msg = "没有更多数据";
                pullListView.setNoMore();
            }
        } else {
            if (!StringUtil.isEmpty(res.msg)) {
                msg = res.msg;
            }
            if (pageIndex > 0) {
                pageIndex--;
            }
        }
        // Reached for every failure and for an empty later page; successful non-empty pages and an
        // empty first page return earlier.
        UIUtil.showToast(mActivity, msg);
    }

    /**
     * Holds the rows of all pages loaded so far, in request order.
     */
    class MyListAdapter extends BaseAdapter {

        private List<SocialInsuranceReult> datas = new ArrayList<SocialInsuranceReult>();

        /**
         * isClear drops the current rows before adding; the list is notified even when results is
         * null or empty.
         */
        public void setDatas(List<SocialInsuranceReult> results, boolean isClear) {
            if (isClear) {
                datas.clear();
            }
            if (results != null && results.size() > 0) {
                datas.addAll(results);
            }
            notifyDataSetChanged();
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and its holder only when no recycled view is offered, then reuses the
            // holder stored in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.items_social_security, null);
                holder = new ViewHolder();
                holder.userView = (TextView) convertView.findViewById(R.id.social_security_item_user);
                holder.moneyView = (TextView) convertView.findViewById(R.id.social_security_item_money);
                holder.timeView = (TextView) convertView.findViewById(R.id.social_security_item_time);
                holder.typeView = (TextView) convertView.findViewById(R.id.social_security_item_type);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SocialInsuranceReult reult = datas.get(position);

            // Collects the person's city area, which is later joined with the insurance type for
            // the type line.
            StringBuffer buffer = new StringBuffer();
            SocialInsurancePerson person = reult.soin_person_info;
            if (person != null && !(StringUtil.isEmpty(person.city_area))) {
                buffer.append(person.city_area);
            }

            // A missing person or name shows "--" as the user.
            if (person != null && !(StringUtil.isEmpty(person.real_name))) {
                holder.userView.setText(person.real_name);
            } else {
                holder.userView.setText("--");
            }

            if (!StringUtil.isEmpty(reult.total)) {
                holder.moneyView.setText("缴费金额：￥" + reult.total);
            } else {
                holder.moneyView.setText("缴费金额：--");
            }

            if (!StringUtil.isEmpty(reult.year_month)) {
                holder.timeView.setText("缴费月份：" + reult.year_month);
            } else {
                holder.timeView.setText("缴费月份：--");
            }

            // With area "A" and type "B" the line reads "参保类型：A B"; with only one of them it shows
            // that one, and with neither it shows "--".
            if (!StringUtil.isEmpty(reult.insurance_type) && buffer.length() > 0) {
                buffer.append(" " + reult.insurance_type);
                holder.typeView.setText("参保类型：" + buffer.toString());
            } else if (!StringUtil.isEmpty(reult.insurance_type) && buffer.length() == 0) {
                holder.typeView.setText("参保类型：" + reult.insurance_type);
            } else if (StringUtil.isEmpty(reult.insurance_type) && buffer.length() > 0) {
                holder.typeView.setText("参保类型：" + buffer.toString());
            } else {
                holder.typeView.setText("参保类型：--");
            }

            return convertView;
        }

        class ViewHolder {
            TextView userView;
            TextView moneyView;
            TextView timeView;
            TextView typeView;
        }
    }




}
