/*
 * Shows the signed-in user's social-insurance orders as a paged pull-to-refresh list, switching
 * between an empty layout and a list layout. Each row can cancel, pay for, delete or buy again an
 * order. Requests go through the PaymentSocialModuleMgr singleton, and their results come back as
 * EventBus events to the onEventMainThread handlers below. Most handlers act only on events whose
 * sourceType is "1". The field pageIndex is shared between the request side and the list handler,
 * which uses it to choose between replacing and appending rows. Buy-again is two chained requests:
 * the order detail is held in tempOrderDetail until the base-info response arrives.
 */
package com.dorrofen.arya.ui.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.pay.PayTypeActivity;
import com.dorrofen.arya.ui.activity.pay.bean.PayResultEventBean;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialCreateOrder2Activity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialOrderDetailActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.BaseInfoByIDResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.CancelOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.DeleteOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.DetailOrderResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.DetailOrderResult;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderListResponse.OrderListResult;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse.PersonListResult;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderFragment extends BaseFragment {

    private TitleBar titleBar;
    /**
     * Root view, inflated once and returned again on later onCreateView calls, so the list and its
     * loaded rows survive view re-creation.
     */
    private View viewContent;

    //无订单布局
    private View noLay;
    private TextView payButView;
    //有订单布局
    private View haveLay;
    //列表
    private MyListAdapter adapter;
    private PullListView pullListView;

    //分页
    private int pageIndex = 0;
    /**
     * Rows asked for per page; a page shorter than this also tells the list handler that there are
     * no more pages.
     */
    private int pageSize = 15;

    //订单详情临时变量
    private DetailOrderResult tempOrderDetail;

    /**
     * Matched in onActivityResult to pick out results from the order detail screen started on a
     * row click.
     */
    private int requesCode = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against registering the same instance a second time if onCreate runs again for
        // it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so events keep arriving between onDestroyView
        // and onDestroy while the cached views still exist.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and the first load happen only when no cached view exists; later calls reuse
        // the view without reloading.
        if (viewContent == null) {
            viewContent = inflater.inflate(
                    R.layout.activity_payment_social_order, null);
            initView();
            initData();
        }
        // A cached view can still be attached to the container it was added to before; detaching
        // it first avoids Android's error when a view that already has a parent is added to a new
        // one.
        ViewGroup vg = (ViewGroup) viewContent.getParent();
        if (vg != null) {
            vg.removeView(viewContent);
        }
        viewContent.postInvalidate();
        return viewContent;
    }


    private void initView() {
        //标题
        titleBar = (TitleBar) viewContent.findViewById(R.id.paymentsocialorder_title);
        titleBar.setTitle("订单");
        titleBar.setLeftClickFinish(getActivity());
        //无订单布局
        noLay = viewContent.findViewById(R.id.paymentsocialorder_no_lay);
        payButView = (TextView) viewContent.findViewById(R.id.paymentsocialorder_no_pay_but);
        //有订单
        haveLay = viewContent.findViewById(R.id.paymentsocialorder_have_lay);
        //adapter
        adapter = new MyListAdapter();
        pullListView = (PullListView) viewContent
                .findViewById(R.id.paymentsocialorder_have_listview);
        pullListView.setAdapter(adapter);
        // Pull-down resets to the first page, so the list handler replaces the rows instead of
        // appending them.
        pullListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize);
            }
        });
        pullListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // The index is moved forward before the request; if the response reports an error,
                // the list handler moves it back.
                pageIndex++;
                PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize);
            }
        });
        //绑定点击事件
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked position is reduced by one, so list position 1 opens adapter item 0.
                OrderListResult order = (OrderListResult) adapter.getItem(position - 1);
                Intent intent = new Intent(OrderFragment.this.getActivity(), PaymentSocialOrderDetailActivity.class);
                intent.putExtra("order_id", order.order_id);
                OrderFragment.this.startActivityForResult(intent, requesCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page one only when the detail screen finished with RESULT_OK; a cancelled or
        // other result leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requesCode) {
                pageIndex = 0;
                PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize);
            }
        }
    }

    private void initData() {
        //列表加载
        pageIndex = 0;
        // Without a connection only a toast is shown and no request is sent. The wait dialog
        // appears only on this first load, not on later refreshes.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            UIUtil.showToast(getActivity(), "网络不可用，请检查网络");
        } else {
            UIUtil.showWaitDialog(getActivity());
            PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize);
        }
    }

    //取消订单
    private void cancelOrderHttp(String orderID) {
        // An empty id sends nothing and shows no dialog. The "1" passed here matches the
        // sourceType that the handler below requires.
        if (!StringUtil.isEmpty(orderID)) {
            UIUtil.showWaitDialog(getActivity());
            PaymentSocialModuleMgr.getInstance().cancelOrder(orderID, "1");
        }
    }

    public void onEventMainThread(CancelOrderResponse res) {
        // Responses with another sourceType are ignored so that other screens' cancel results
        // don't affect this list. Code "1000" is success and reloads page one; otherwise the
        // server msg is shown, or the default text if msg is empty.
        if (res != null && "1".equals(res.sourceType)) {
            UIUtil.dismissDlg();
            String tips = "取消失败";
            if ("1000".equals(res.code)) {
                pageIndex = 0;
                PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize);
                tips = "取消成功";
            } else {
                if (!StringUtil.isEmpty(res.msg)) {
                    tips = res.msg;
                }
            }
            UIUtil.showToast(getActivity(), tips);
        }
    }


    //删除
    private void deleteOrderHttp(String orderID) {
        if (!StringUtil.isEmpty(orderID)) {
            UIUtil.showWaitDialog(getActivity());
            PaymentSocialModuleMgr.getInstance().deleteOrder(orderID, "1");
        }
    }

    public void onEventMainThread(DeleteOrderResponse res) {
        // Handled like a cancel response: it dismisses the dialog, reloads page one on "1000", and
        // otherwise toasts the server message or the default text.
        if (res != null && "1".equals(res.sourceType)) {
            UIUtil.dismissDlg();
            String tips = "删除失败";
            if ("1000".equals(res.code)) {
                pageIndex = 0;
                PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize);
                tips = "删除成功";
            } else {
                if (!StringUtil.isEmpty(res.msg)) {
                    tips = res.msg;
                }
            }
            UIUtil.showToast(getActivity(), tips);
        }
    }

    //再次购买-->订单详情
    private void againOrderDetailHttp(String orderID) {
        // Cleared first so that a detail from an earlier buy-again can't be combined with a new
        // base-info response.
        tempOrderDetail = null;
        if (!StringUtil.isEmpty(orderID)) {
            UIUtil.showWaitDialog(getActivity());
            PaymentSocialModuleMgr.getInstance().detailOrder(orderID, "1");
        }
    }

    public void onEventMainThread(DetailOrderResponse res) {
        // On success the wait dialog stays open and the chain continues to the base-info request;
        // only the failure branches dismiss it. A success without soin_type_id counts as a
        // failure.
        if (res != null && "1".equals(res.sourceType)) {
            if ("1000".equals(res.code)) {
                if (res.result != null && !StringUtil.isEmpty(res.result.soin_type_id)) {
                    tempOrderDetail = res.result;
                    againOrderBaseInfo(res.result.soin_type_id);
                } else {
                    UIUtil.dismissDlg();
                    UIUtil.showToast(getActivity(), "服务异常");
                }
            } else {
                UIUtil.dismissDlg();
                String tips = "服务异常";
                if (!StringUtil.isEmpty(res.msg)) {
                    tips = res.msg;
                }
                UIUtil.showToast(getActivity(), tips);
            }
        }
    }

    //再次购买-->默认信息
    private void againOrderBaseInfo(String infoID) {
        // The only caller has already checked that the id is non-empty, so this check matters only
        // for new callers.
        if (!StringUtil.isEmpty(infoID)) {
            PaymentSocialModuleMgr.getInstance().getBaseInfoByID(infoID, "1");
        }
    }

    /**
     * Second step of buy-again: it builds the create-order screen's inputs from tempOrderDetail,
     * which the detail handler must have set before this response arrives.
     */
    public void onEventMainThread(BaseInfoByIDResponse res) {
        if (res != null && "1".equals(res.sourceType)) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code)) {
                PersonListResponse pres = new PersonListResponse();
                // PersonListResult is a non-static inner class, so it needs an enclosing
                // PersonListResponse instance, which is why the throwaway pres is created here.
                PersonListResult selectedPerson = pres.new PersonListResult();
                selectedPerson.insured_person_id = tempOrderDetail.insured_person_id;
                selectedPerson.last_payed_month = tempOrderDetail.last_payed_month;
                selectedPerson.last_payed_year = tempOrderDetail.last_payed_year;
                CityBean cityBean = new CityBean();
                // The city bean carries only its name, taken from the earlier order detail.
                cityBean.setSname(tempOrderDetail.city);
                Intent intent = new Intent(OrderFragment.this.getActivity(), PaymentSocialCreateOrder2Activity.class);
                intent.putExtra("intent_data_soin_user", selectedPerson);
                intent.putExtra("intent_data_soin_info", res.result);
                intent.putExtra("intent_data_soin_add", cityBean);
                startActivity(intent);
            } else {
                String tips = "服务异常";
                if (!StringUtil.isEmpty(res.msg)) {
                    tips = res.msg;
                }
                UIUtil.showToast(getActivity(), tips);
            }
        }
    }

    public void onEventMainThread(UserBean userBean) {
        // Any UserBean event reloads page one if a user is logged in; when logged out the current
        // rows stay.
        if (UserManger.getInstance().isLogin()) {
            pageIndex = 0;
            PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize);
        }
    }

    //events
    public void onEventMainThread(PayResultEventBean eventBean) {
        // Only payment results tagged "1" trigger a reload of page one so that a paid order shows
        // its new status.
        if (eventBean != null && "1".equals(eventBean.sourceType)) {
            pageIndex = 0;
            PaymentSocialModuleMgr.getInstance().getOrderList(pageIndex, pageSize);
        }
    }

    /**
     * The handler does not check sourceType. Both the refresh and the load-more indicators are
     * closed because the response doesn't record which gesture started it.
     */
    public void onEventMainThread(OrderListResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            pullListView.refreshComplete();
            pullListView.getMoreComplete();
            String tips = "加载失败";
            if ("1000".equals(res.code)) {
                if (res.result != null && res.result.size() > 0) {
                    // Page one replaces the rows and any later page is appended. For example,
                    // pageIndex 2 adds its rows after the 30 already shown.
                    adapter.setDatas(res.result, pageIndex == 0);
                    // A page of 15 rows sets has-more, while a page of 7 marks the end, so
                    // load-more stops there.
                    if (res.result.size() < pageSize) {
                        pullListView.setNoMore();
                    } else {
                        pullListView.setHasMore();
                    }
                    noLay.setVisibility(View.GONE);
                    haveLay.setVisibility(View.VISIBLE);
                } else {
                    // An empty first page shows the empty layout. An empty later page keeps the
                    // rows shown and only reports that there is no more data, leaving pageIndex at
                    // the empty page.
                    if (pageIndex == 0) {
                        //No订单
                        noLay.setVisibility(View.VISIBLE);
                        haveLay.setVisibility(View.GONE);
                        pullListView.setNoMore();
                    } else {
                        tips = "没有更多数据";
                        pullListView.setNoMore();
                        UIUtil.showToast(getActivity(), tips);
                    }
                }
            } else {
                // Rolls back the load-more increment so that the next attempt asks for the same
                // page again. For example, a failure at page 3 resets the index to 2, and the next
                // load-more requests page 3 again.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                if (!StringUtil.isEmpty(res.msg)) {
                    tips = res.msg;
                }
                UIUtil.showToast(getActivity(), tips);
            }
        }
    }


    /**
     * Keeps the rows loaded so far across pages and binds each one with the action buttons that
     * its status and allow flags permit.
     */
    class MyListAdapter extends BaseAdapter {

        class ViewHolder {
            //参保人
            TextView userView;
            //缴纳费用
            TextView moneyView;
            //订单状态
            TextView statusView;
            //参保类型
            TextView typeView;
            //缴纳时间
            TextView timeView;
            //取消
            TextView cancelButView;
            //支付
            TextView payButView;
            //删除
            TextView deleteButView;
            //再次购买
            TextView againButView;
        }

        private List<OrderListResult> datas = new ArrayList<OrderListResult>();

        /**
         * When isRef is true an empty or null page still clears the list; with false a null page
         * leaves the rows as they are.
         */
        public void setDatas(List<OrderListResult> data, boolean isRef) {
            if (isRef) {
                datas.clear();
            }
            if (data != null && data.size() > 0) {
                datas.addAll(data);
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
            // The position is used as the id because orders carry no numeric id that the adapter
            // uses.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled: child lookups run only on first inflation, and the holder is
            // then stored in the view tag and reused.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.items_payment_social_order, null);
                holder = new ViewHolder();
                holder.userView = (TextView) convertView.findViewById(R.id.items_order_name);
                holder.moneyView = (TextView) convertView.findViewById(R.id.items_order_money);
                holder.statusView = (TextView) convertView.findViewById(R.id.items_order_status);
                holder.typeView = (TextView) convertView.findViewById(R.id.items_order_type);
                holder.timeView = (TextView) convertView.findViewById(R.id.items_order_time);
                holder.cancelButView = (TextView) convertView.findViewById(R.id.items_order_but_cancel);
                holder.payButView = (TextView) convertView.findViewById(R.id.items_order_but_pay);
                holder.deleteButView = (TextView) convertView.findViewById(R.id.items_order_but_delete);
                holder.againButView = (TextView) convertView.findViewById(R.id.items_order_but_again);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OrderListResult order = datas.get(position);
            //参保人
            if (StringUtil.isEmpty(order.name)) {
                holder.userView.setText("参保人：--");
            } else {
                holder.userView.setText("参保人：" + order.name);
            }
            //缴纳费用
            if (StringUtil.isEmpty(order.payment)) {
                holder.moneyView.setText("--");
            } else {
                holder.moneyView.setText("￥" + order.payment);
            }
            //状态
            holder.statusView.setText(StringUtil.orderStatusStr(order.status_code));
            // StringUtil maps the status code to a color resource id, which is then resolved to a
            // color through the fragment's resources.
            holder.statusView.setTextColor(OrderFragment.this.getResources().getColor(StringUtil.orderStatusColor(order.status_code)));
            //参保类型
            if (StringUtil.isEmpty(order.district_and_type)) {
                holder.typeView.setText("参保类型：--");
            } else {
                holder.typeView.setText("参保类型：" + order.district_and_type);
            }
            //缴纳时间
            if (StringUtil.isEmpty(order.month_duration)) {
                holder.timeView.setText("起止时间：--");
            } else {
                holder.timeView.setText("起止时间：" + order.month_duration);
            }
            //初始化所有按钮
            holder.cancelButView.setVisibility(View.GONE);
            holder.payButView.setVisibility(View.GONE);
            holder.deleteButView.setVisibility(View.GONE);
            holder.againButView.setVisibility(View.GONE);
            //按钮们
            if ("1".equals(order.status_code)) {
                //未支付
                if ("1".equals(order.allow_cancel)) {
                    holder.cancelButView.setVisibility(View.VISIBLE);
                    // Listeners are set again on each bind so that they capture this row's order
                    // and not the one the recycled view held before.
                    holder.cancelButView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog dialog = new ConfirmDialog(OrderFragment.this.getActivity()
                                    , "提示", "亲，确定取消订单么"
                                    , "取消", "确定"
                                    , R.color.common_color_theme
                                    , R.color.common_text_color_06
                                    , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs only after the user confirms in the dialog; the
                                    // cancel-side button just closes it.
                                    cancelOrderHttp(order.order_id);
                                }
                            });
                            dialog.show();
                        }
                    });
                }
                holder.payButView.setVisibility(View.VISIBLE);
                holder.payButView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the amount or the order number is empty, the click does nothing.
                        if (order != null
                                && !StringUtil.isEmpty(order.payment)
                                && !StringUtil.isEmpty(order.order_no)) {
                            Intent intent = new Intent(OrderFragment.this.getActivity(), PayTypeActivity.class);
                            intent.putExtra("money_total_intent", order.payment);
                            intent.putExtra("order_num_intent", order.order_no);
                            intent.putExtra("source_type_intent", "orderlist_sourcetype");
                            startActivity(intent);
                        }
                    }
                });
            } else {
                //其他
                if ("1".equals(order.allow_delete)) {
                    holder.deleteButView.setVisibility(View.VISIBLE);
                    holder.deleteButView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog dialog = new ConfirmDialog(OrderFragment.this.getActivity()
                                    , "提示", "亲，确定删除订单么"
                                    , "取消", "确定"
                                    , R.color.common_color_theme
                                    , R.color.common_text_color_06
                                    , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteOrderHttp(order.order_id);
                                }
                            });
                            dialog.show();
                        }
                    });
                }
                if ("1".equals(order.allow_buy_again)) {
                    holder.againButView.setVisibility(View.VISIBLE);
                    holder.againButView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the two-step buy-again chain with no confirmation dialog.
                            againOrderDetailHttp(order.order_id);
                        }
                    });
                }
            }
            return convertView;
        }
    }
}
