/*
 * Shows the stored push messages in a list whose rows swipe open to reveal a delete menu. A wait
 * dialog is shown while the rows load from PushMsgDbManger. Tapping a row marks it read in the
 * database and on screen, then passes it to BumuPushManger to navigate. Pressing a row's menu
 * deletes the message from the database and from the list. The adapter's datas list is the only
 * copy in memory, and row binding, taps and deletes all reach a message by its position in it.
 */
package com.dorrofen.arya.ui.activity.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.PushMessageBean;
import com.dorrofen.arya.database.mgr.PushMsgDbManger;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.push.BumuPushManger;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.swipe.ListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 *
 */
public class MsgCenterActivity extends BaseActivity {

    private Activity mActivity;

    private TitleBar titleBar;

    private MySwipeAdapter adapter;

    private ListView listView;

    /**
     * Built when the field is set, before onCreate runs, so initView can pass it to the adapter's
     * constructor.
     */
    private MyOnMenuClickListener listener = new MyOnMenuClickListener();

    private int pageIndex = 0;

    private int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center_layout);
        mActivity = this;
        initView();
        initData();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.msgcenter_title);
        titleBar.setTitle("消息中心");
        titleBar.setLeftClickFinish(mActivity);
        titleBar.setRightButton(R.drawable.btn_phone, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // startActivity throws when no app can handle the intent, and the catch turns that
                // into a toast.
                try {
                    String phone = BumuCenterMgr.getContactPhoneDefault();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (Exception e) {
                    UIUtil.showToast(mActivity, "是否未安装拨打电话的应用");
                }

            }
        });

        adapter = new MySwipeAdapter(mActivity, listener);
        listView = (ListView) findViewById(R.id.msgcenter_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem returns datas.get(i), so the null check covers a null element only, not
                // a position outside the list.
                PushMessageBean bean = (PushMessageBean) adapter.getItem(i);
                if (bean != null) {
                    // Read state is the string "1", the same value fillValues checks to hide the
                    // unread marker. The bean is changed in place in datas, so notifying redraws
                    // the row before the jump.
                    bean.setIsRead("1");
                    PushMsgDbManger.getInstance().update(bean);
                    adapter.notifyDataSetChanged();
                    BumuPushManger.getInstance().doJumpByPushBean(mActivity, bean);
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so posted work runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    private void initData() {
        UIUtil.showWaitDialog(mActivity);
        // Posting lets onCreate return and the wait dialog appear first; the database read itself
        // still runs on the UI thread afterwards.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<PushMessageBean> list = PushMsgDbManger.getInstance().retriever();
                // true replaces any rows already shown instead of appending to them.
                adapter.setDatas(list, true);
                UIUtil.dismissDlg();
            }
        });
    }

    class MySwipeAdapter extends ListViewAdapter {

        private List<PushMessageBean> datas = new ArrayList<PushMessageBean>();

        public MySwipeAdapter(Context mContext, OnMenuClickListener listener) {
            super(mContext, R.layout.items_msg_center_layout, R.id.itemmsgcenter_menu, R.id.itemmsgcenter_swipe,
                    listener);
        }

        /**
         * With isRefresh the list is cleared first, so a refresh with null or empty input leaves
         * no rows. Without it, rows are appended. For example, refreshing with 3 messages gives 3
         * rows. notifyDataSetChanged runs in every case.
         */
        public void setDatas(List<PushMessageBean> list, boolean isRefresh) {
            if (isRefresh) {
                datas.clear();
            }
            if (list != null && list.size() > 0) {
                datas.addAll(list);
            }
            notifyDataSetChanged();
        }

        private void removeData(int position) {
            // A position at or past the end is ignored and leaves the list unchanged.
            if (datas != null && position < datas.size()) {
                datas.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public void fillValues(int position, View convertView) {
            ImageView typeIconView = (ImageView) convertView.findViewById(R.id.itemmsgcenter_type_icon);
            ImageView readIconView = (ImageView) convertView.findViewById(R.id.itemmsgcenter_read_icon);
            TextView titleView = (TextView) convertView.findViewById(R.id.itemmsgcenter_title);
            TextView timeView = (TextView) convertView.findViewById(R.id.itemmsgcenter_time);
            TextView contentView = (TextView) convertView.findViewById(R.id.itemmsgcenter_content);

            final PushMessageBean bean = datas.get(position);

            // Icon codes "1" to "6" each pick a type image. Any other value, including null, falls
            // back to the same image as "2".
            if ("1".equals(bean.getIcon())) {// 活动通知
                typeIconView.setImageResource(R.drawable.msg_center_activity);
            } else if ("2".equals(bean.getIcon())) {// 报名流程
                typeIconView.setImageResource(R.drawable.msg_center_order_how);
            } else if ("3".equals(bean.getIcon())) {// 报名
                typeIconView.setImageResource(R.drawable.msg_center_order);
            } else if ("4".equals(bean.getIcon())) {// 换单
                typeIconView.setImageResource(R.drawable.msg_center_change_order);
            } else if ("5".equals(bean.getIcon())) {// 缴费相关
                typeIconView.setImageResource(R.drawable.msg_center_payment);
            } else if ("6".equals(bean.getIcon())) {// 薪酬相关
                typeIconView.setImageResource(R.drawable.msg_center_salary);
            } else {
                typeIconView.setImageResource(R.drawable.msg_center_order_how);
            }

            // Visibility is set both ways because recycled rows keep the state of the message they
            // showed before.
            if ("1".equals(bean.getIsRead())) {
                readIconView.setVisibility(View.INVISIBLE);
            } else {
                readIconView.setVisibility(View.VISIBLE);
            }

            if (!StringUtil.isEmpty(bean.getTitle())) {
                titleView.setText(bean.getTitle());
            } else {
                titleView.setText("");
            }

            // Messages with these two msgId values show no time. All others show their time
            // formatted for the list.
            if ("zhz_bumu".equals(bean.getMsgId()) || "zhz_entry_bumu".equals(bean.getMsgId())) {
                timeView.setText("");
                timeView.setVisibility(View.INVISIBLE);
            } else {
                timeView.setText(TimeUtil.getListDateFormat(bean.getTime()));
                timeView.setVisibility(View.VISIBLE);
            }

            // Rows are recycled, so empty content clears the text the row showed before.
            if (!StringUtil.isEmpty(bean.getContent())) {
                contentView.setText(bean.getContent());
            } else {
                contentView.setText("");
            }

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
            // The position doubles as the id, so ids shift after a row is deleted.
            return position;
        }

    }

    class MyOnMenuClickListener implements ListViewAdapter.OnMenuClickListener {

        @Override
        public void onMenuClickListener(int position, View v) {
            // The bean must be fetched before removeData, because removal shifts every later
            // position down by one.
            PushMessageBean bean = (PushMessageBean) adapter.getItem(position);
            PushMsgDbManger.getInstance().delete(bean);

            adapter.removeData(position);
        }

    }

}
