/*
 * Shows the user's paged list of social-insurance payment orders and opens an order's detail
 * screen when a row is tapped. onCreate reads the launch extra, wires the views, then starts the
 * first page request. Refresh, load-more and the first load all share pageIndex and hand their
 * results to one listener. That listener posts each result to mHandler, which picks between the
 * empty layout, appending rows to MyListAdapter and a toast. The back path depends on sourceType,
 * which is set only from the launch intent.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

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
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.OrderList;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PaymentSocialOrderActivity extends BaseActivity {
    /**
     * Held so the anonymous listeners and the inner adapter can use the activity as a Context.
     */
    private Activity activity;

    private String sourceType;// 来自创建订单页面的标识，返回订单页特殊处理

    private TitleBar titleBar;

    private View noLay;
    private TextView payButView;
    private View haveLay;
    private PullListView pullListView;

    private MyListAdapter adapter;

    private int pageIndex = 0;// 初始页码
    private int pageSize = 15;// 每页数量

    /**
     * Created in initData, which runs after initView, so it exists before any pull-to-refresh or
     * load-more callback can send it to a request.
     */
    private MyPaymentSocialOrderListener listener;

    /**
     * Made when the activity is constructed, so each result posted to it updates the views on that
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_social_order);
        activity = this;

        initIntentData();
        initView();
        initData();
    }

    /**
     * 初始化页面传递参数
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("source_type")) {
                sourceType = intent.getStringExtra("source_type");
            }
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.paymentsocialorder_title);
        titleBar.setTitle("订单");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        noLay = findViewById(R.id.paymentsocialorder_no_lay);
        payButView = (TextView) findViewById(R.id.paymentsocialorder_no_pay_but);
        haveLay = findViewById(R.id.paymentsocialorder_have_lay);
        adapter = new MyListAdapter();
        pullListView = (PullListView) findViewById(R.id.paymentsocialorder_have_listview);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets to the first page so the result handler replaces the list
                // rather than appending to it.
                pageIndex = 0;
                PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize, listener);
            }
        });
        pullListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // pageIndex is incremented before the request; the result handler rolls it back
                // when a load-more fails or returns no rows.
                pageIndex++;
                PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize, listener);
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有下拉头部，位置需减一
                OrderList.Order order = (OrderList.Order) adapter.getItem(position - 1);
                Intent intent = new Intent(activity, PaymentSocialOrderDetailActivity.class);
                intent.putExtra("order_id", order.getOrderId());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        listener = new MyPaymentSocialOrderListener();
        pageIndex = 0;
        // With no network only a toast is shown; no request is made, and both layouts keep the
        // visibility set by the layout file.
        if (!NetWorkUtil.isNetworkConnected(activity)) {
            UIUtil.showToast(activity, "网络不可用，请检查网络");
        } else {
            UIUtil.showWaitDialog(activity);
            PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize, listener);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs before back(), so the default back handling happens first in
        // both branches.
        super.onBackPressed();
        back();
    }

    private void back() {
        // A launch from the create-order page opens MainActivity with NEW_TASK and CLEAR_TOP,
        // which drops activities above an existing MainActivity in the task instead of returning
        // to the order form; any other launch just finishes.
        if ("PaymentSocialCreateOrderActivity".equals(sourceType)) {// 从创建订单页面过来的
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Receives each order-list result and applies it on mHandler; it reads pageIndex as it stands
     * when the posted Runnable runs.
     */
    class MyPaymentSocialOrderListener implements PaymentSocialModuleMgr.PaymentSocialOrderListener {
        @Override
        public void onGetRecruit(final HttpResponse<OrderList> result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The wait dialog and both pull indicators are closed first, so every branch
                    // below, including the early returns, leaves the list idle.
                    UIUtil.dismissDlg();
                    pullListView.refreshComplete();
                    pullListView.getMoreComplete();
                    String msg = "加载失败";
                    if (result != null) {
                        // Only code "1000" is handled as success; any other code shows the server
                        // message, or "加载失败" when that message is empty.
                        if ("1000".equals(result.getCode())) {
                            if (result.getResult() == null || result.getResult().size() <= 0) {
                                // An empty first page switches to the empty layout with no toast,
                                // while an empty later page shows "没有更多数据" and falls through to
                                // the page rollback.
                                if (pageIndex == 0) {// 没有数据
                                    noLay.setVisibility(View.VISIBLE);
                                    haveLay.setVisibility(View.GONE);
                                    pullListView.setNoMore();
                                    return;
                                } else {
                                    msg = "没有更多数据";
                                    pullListView.setNoMore();
                                }
                            } else {
                                // pageIndex 0 makes setDatas clear the old rows, while any later
                                // page appends.
                                adapter.setDatas(result.getResult(), pageIndex == 0);
                                // With pageSize 15, a page of 15 rows keeps load-more enabled and
                                // a page of 10 marks the end of the list.
                                if (result.getResult().size() < pageSize) {
                                    pullListView.setNoMore();
                                } else {
                                    pullListView.setHasMore();
                                }
                                noLay.setVisibility(View.GONE);
                                haveLay.setVisibility(View.VISIBLE);
                                return;
                            }
                        } else {
                            if (!StringUtil.isEmpty(result.getMsg())) {
                                msg = result.getMsg();
                            }
                        }
                    }
                    // Undoes the increment made by onGetMore, for example from 3 back to 2, so the
                    // next load-more asks for the same page again; page 0 is never decremented.
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    UIUtil.showToast(activity, msg);
                }
            });
        }
    }

    /**
     * 自定义适配器
     */
    class MyListAdapter extends BaseAdapter {
        /**
         * Holds every loaded page in request order, and positions in it are what getItem and
         * getView index.
         */
        private List<OrderList.Order> datas = new ArrayList<>();

        /**
         * isRefresh clears the old rows first; a null or empty list adds nothing but still calls
         * notifyDataSetChanged, so a refresh with no rows empties the list.
         */
        public void setDatas(List<OrderList.Order> list, boolean isRefresh) {
            if (isRefresh) {
                datas.clear();
            }
            if (list != null && list.size() > 0) {
                datas.addAll(list);
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView orderNumView;// 订单号
            TextView userView;// 参保人
            TextView addrView;// 参保地
            TextView typeView;// 参保类型
            TextView startMonthView;// 起始月份
            TextView createTimeView;// 创建时间
            TextView paymentView;// 应付款
            TextView moneyView;// 实付款
            TextView statusView;// 状态
            TextView cancelButView;// 取消订单按钮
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
            // The position doubles as the id, so ids are not stable when a refresh replaces the
            // rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle; its ViewHolder is
            // stored as the tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.items_payment_social_order, null);
                holder = new ViewHolder();
                holder.orderNumView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_ordernum);
                holder.userView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_user);
                holder.addrView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_addr);
                holder.typeView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_type);
                holder.startMonthView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_startmonth);
                holder.createTimeView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_createtime);
                holder.paymentView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_payment);
                holder.moneyView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_money);
                holder.statusView = (TextView) convertView.findViewById(R.id.paymentsocialorder_item_status);
                holder.cancelButView = (TextView) convertView.findViewById(R.id.paymentsocialorder_cancel_but);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OrderList.Order order = datas.get(position);

            // Empty text fields show "--" after their label so each row keeps the same set of
            // lines.
            if (StringUtil.isEmpty(order.getOrderId())) {
                holder.orderNumView.setText("订单号：--");
            } else {
                holder.orderNumView.setText("订单号：" + order.getOrderId());
            }
            if (StringUtil.isEmpty(order.getName())) {
                holder.userView.setText("参保人：--");
            } else {
                holder.userView.setText("参保人：" + order.getName());
            }
            if (StringUtil.isEmpty(order.getDistrict())) {
                holder.addrView.setText("参保地：--");
            } else {
                holder.addrView.setText("参保地：" + order.getDistrict());
            }
            if (StringUtil.isEmpty(order.getType())) {
                holder.typeView.setText("参保类型：--");
            } else {
                holder.typeView.setText("参保类型：" + order.getType());
            }
            int year = order.getYear();
            int month = order.getStartMonth();
            // The start month is built from the two integers with no check or padding, so a month
            // of 3 shows as "3月".
            holder.startMonthView.setText("起始月份：" + year + "年" + month + "月");
            holder.createTimeView.setText("创建时间：" + TimeUtil.getYMD06(order.getCreateTime()));
            // An empty payable or paid amount shows as "0.0元"; other values are shown as the
            // server sent them, with "元" appended.
            if (StringUtil.isEmpty(order.getPayment())) {
                holder.paymentView.setText("应付款：0.0元");
            } else {
                holder.paymentView.setText("应付款：" + order.getPayment() + "元");
            }
            if (StringUtil.isEmpty(order.getActualPayment())) {
                holder.moneyView.setText("实付款：0.0元");
            } else {
                holder.moneyView.setText("实付款：" + order.getActualPayment() + "元");
            }
            // When the status code is 4 the row shows the status message; otherwise it shows the
            // status text, and "--" stands in for either one when it is empty.
            if (order.getStatusCode() == 4) {
                if (StringUtil.isEmpty(order.getStatusMsg())) {
                    holder.statusView.setText("--");
                } else {
                    holder.statusView.setText(order.getStatusMsg());
                }
            } else {
                if (StringUtil.isEmpty(order.getStatus())) {
                    holder.statusView.setText("--");
                } else {
                    holder.statusView.setText(order.getStatus());
                }
            }
            holder.cancelButView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }
    }
}
