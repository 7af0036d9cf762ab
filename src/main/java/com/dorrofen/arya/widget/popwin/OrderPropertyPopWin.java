/*
 * Shows a full-screen transparent popup whose centre panel lists order status records in the order
 * received. The constructor copies the non-null records into mDatas, which the inner adapter reads
 * directly. It also chooses once between the list and an empty view, so later changes to the
 * caller's list are not seen. The close button, or a release outside the panel's bounds, dismisses
 * it.
 */
package com.dorrofen.arya.widget.popwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.OrderStatusMsg;
import com.dorrofen.arya.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情的"订单进度"：居中弹出订单状态记录（时间 + 说明），按服务端给的顺序排列，
 * 第一条（最新一条）高亮。点"关闭"或面板外关闭。
 */
public class OrderPropertyPopWin extends PopupWindow {

    private View mView;
    private Activity mActivity;
    /**
     * Own copy with null entries dropped, so the adapter never sees a null record.
     */
    private List<OrderStatusMsg> mDatas = new ArrayList<OrderStatusMsg>();

    public OrderPropertyPopWin(Activity activity, List<OrderStatusMsg> datas) {
        super(activity);
        mActivity = activity;
        if (datas != null) {
            for (OrderStatusMsg msg : datas) {
                if (msg != null) {
                    mDatas.add(msg);
                }
            }
        }
        mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popwin_order_property, null);

        ListView listView = (ListView) mView.findViewById(R.id.popwinorderproperty_listview);
        listView.setAdapter(new MyAdapter());
        View emptyView = mView.findViewById(R.id.popwinorderproperty_empty);
        // Decided once here; with no usable records only the empty view shows.
        emptyView.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(mDatas.isEmpty() ? View.GONE : View.VISIBLE);

        mView.findViewById(R.id.popwinorderproperty_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setProperty();
    }

    private void setProperty() {
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-screen window so touches beside the panel still reach mView's touch listener, which
        // does the outside check itself.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 在面板以外抬起即关闭
                View container = mView.findViewById(R.id.popwinorderproperty_container);
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Compares the release point against the container's left, right, top and bottom;
                // a point exactly on an edge counts as inside. The x and y are in mView
                // coordinates, while the bounds are relative to the container's parent.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < container.getLeft() || x > container.getRight()
                        || y < container.getTop() || y > container.getBottom())) {
                    dismiss();
                }
                return true;
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(mActivity, R.layout.item_popwin_order_property, null);
                holder = new ViewHolder();
                holder.dotView = view.findViewById(R.id.itemorderproperty_dot);
                holder.lineView = view.findViewById(R.id.itemorderproperty_line);
                holder.msgView = (TextView) view.findViewById(R.id.itemorderproperty_msg);
                holder.timeView = (TextView) view.findViewById(R.id.itemorderproperty_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            OrderStatusMsg info = mDatas.get(position);
            holder.msgView.setText(StringUtil.isEmpty(info.msg) ? "--" : info.msg);
            holder.timeView.setText(StringUtil.isEmpty(info.create_time) ? "" : info.create_time);
            // Only row 0 is highlighted, with dot and message colours different from the other
            // rows; recycled rows get both colours reset on every call.
            boolean first = position == 0;
            holder.dotView.setBackgroundColor(first ? 0xFF2EA05A : 0xFFBBBBBB);
            holder.msgView.setTextColor(first ? 0xFF2EA05A : 0xFF666666);
            // 最后一条下面不再画连线
            holder.lineView.setVisibility(position == mDatas.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            return view;
        }

        class ViewHolder {
            View dotView;
            View lineView;
            TextView msgView;
            TextView timeView;
        }
    }
}
