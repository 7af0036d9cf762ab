/*
 * Shows the company notice list with pull-to-refresh and page-by-page loading. Requests go out
 * through EntryModuleMgr.corpNotice with pageIndex and pageSize. The reply comes back as a
 * CorpNoticeResponse event to onEventMainThread, which fills the adapter, sets whether more pages
 * can load and picks which of the two layouts is visible. pageIndex is shared by the listeners and
 * the event handler, so each reply is judged against whatever page index is current when it
 * arrives. Tapping a row opens EnterpriseNoticeDetailActivity with that notice passed as an extra.
 */
package com.dorrofen.arya.ui.activity.entry.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.entry.other.api.EntryModuleMgr;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.CorpNoticeBean;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.CorpNoticeResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
  * 企业公告
  */
public class EnterpriseNoticeActivity extends BaseActivity {
    //通过EvenBus传递事件
    private Activity mActivity;
    private TitleBar mTitleBar;
    private View noLay,haveLay;
    private PullListView mPullListView;
    private MyAdapter myAdapter;
    /**
     * Zero-based page number. Page 0 replaces the list; any higher page appends to it.
     */
    private int pageIndex = 0;
    /**
     * A reply shorter than this is taken as the last page.
     */
    private int pageSize = 15;  //分页数量
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_enterprise_notice_layout);
        //注册uiEventBus
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        // initView runs first so the list, adapter and layouts exist before any reply reaches
        // onEventMainThread.
        initView();
        initData();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销UiEventBus
        EventBus.getDefault().unregister(this);
    }

    /**
      * 加载布局
     */
    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.enterprisenotice_title);
        mTitleBar.setTitle("企业公告");
        mTitleBar.setLeftClickFinish(mActivity);

        noLay = findViewById(R.id.enterprisenotice_no_lay);
        haveLay = findViewById(R.id.enterprisenotice_have_lay);

        myAdapter = new MyAdapter();
        mPullListView = (PullListView) findViewById(R.id.enterprisenotice_listview);
        mPullListView.setAdapter(myAdapter);
        mPullListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 0, which makes the reply clear the adapter before
                // adding rows.
                pageIndex = 0;
                //刷新 （加载数据）
                EntryModuleMgr.getInstance().corpNotice(pageIndex, pageSize);
            }
        });
        mPullListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // The index is advanced before the response arrives; a failed page is rolled
                // back when its response arrives, so the next get-more requests it again.
                pageIndex++;
                //加载 （加载数据）
                EntryModuleMgr.getInstance().corpNotice(pageIndex, pageSize);
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the list position minus one; for example, position 1 opens
                // the first notice.
                CorpNoticeBean bean = (CorpNoticeBean) myAdapter.getItem(position-1);
                Intent intent = new Intent(mActivity, EnterpriseNoticeDetailActivity.class);
                intent.putExtra("enterprise_notice_detail_intent", bean);
                startActivity(intent);
            }
        });
    }
    
    /**
      * 加载数据
     */
    private void initData() {
        // Without a network no request is sent and no wait dialog is shown, so nothing is loaded
        // at this point.
        if(!NetWorkUtil.isNetworkConnected(mActivity)) {
            UIUtil.showToast(mActivity, "网络不可用，请检查网络");
        } else {
            //加载框
            UIUtil.showWaitDialog(mActivity);
            //加载数据
            EntryModuleMgr.getInstance().corpNotice(pageIndex, pageSize);
        }
    }
    
    /**
      * 企业公告列表返回
      * @param res
     */
    public void onEventMainThread(CorpNoticeResponse res) {
        // A null event is ignored. Otherwise both the refresh and the load-more indicators are
        // stopped, whichever one started the request.
        if(res != null) {
            //消失加载框
            UIUtil.dismissDlg();
            //刷新
            mPullListView.refreshComplete();
            //加载
            mPullListView.getMoreComplete();
            //显示文字信息
            String msg = "加载失败";
            // Code "1000" with rows appends or replaces them. Code "1000" without rows shows the
            // empty layout on page 0 and a toast on later pages. Any other code steps pageIndex
            // back and shows the server message or the default text.
            if("1000".equals(res.code)) {
                if(res.result!=null && res.result.size()>0) {
                    myAdapter.setDatas(res.result, pageIndex==0);
                    // With pageSize 15, a page of 15 rows keeps load-more enabled, while a page of
                    // 9 marks the end.
                    if(res.result.size() < pageSize) {
                        mPullListView.setNoMore();
                    } else {
                        mPullListView.setHasMore();
                    }
                    noLay.setVisibility(View.GONE);
                    haveLay.setVisibility(View.VISIBLE);
                    // Returns early so no toast follows a successful page.
                    return;
                }else {
                    // An empty first page swaps in the no-data layout and returns without a toast.
                    if(pageIndex==0) {
                        noLay.setVisibility(View.VISIBLE);
                        haveLay.setVisibility(View.GONE);
                        mPullListView.setNoMore();
                        return;
                    } else {
                        // A later empty page keeps the rows already shown and only reports that
                        // there is nothing more.
                        msg = "没有更多数据";
                        mPullListView.setNoMore();  //没有更多结果
                    }
                }
            } else {
                // The rollback applies only above 0, so the index cannot go negative and a failed
                // refresh stays at 0.
                if(pageIndex > 0) {
                    pageIndex--;
                }
                // The server's msg replaces the default text only when it is non-empty.
                if(!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
            }
            UIUtil.showToast(mActivity, msg);
        }
    }
    
    
    
    /**
     * Holds the notices in display order; getItemId is simply the position.
     */
    class MyAdapter extends BaseAdapter {
        private List<CorpNoticeBean> datas;
        public MyAdapter() {
            datas = new ArrayList<CorpNoticeBean>();
        }
        /**
          * 设置数据，刷新时先清空
          * @param list
         */
        public void setDatas(List<CorpNoticeBean> list, boolean isRefresh) {
            // When isRefresh is true the old rows are cleared first, so page 0 replaces the list.
            // Later pages are appended, and notifyDataSetChanged runs even when the list adds
            // nothing.
            if(isRefresh) {
                datas.clear();
            }
            if(list!=null && list.size()>0) {
                datas.addAll(list);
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
            ViewHolder viewHolder;
            // Row views are inflated only when none is offered for reuse. The ViewHolder kept in
            // the tag spares repeated findViewById calls.
            if(convertView == null) {
                convertView = View.inflate(mActivity, R.layout.items_enterprice_notice_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.itementerprice_title);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.itementerprice_time);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.itementerprice_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            CorpNoticeBean bean = datas.get(position);
            {
                // Each of the three fields shows "--" when empty and is set in both branches, so a
                // recycled row never keeps text from an earlier notice.
                if(StringUtil.isEmpty(bean.title)) {
                    viewHolder.titleView.setText("--");
                } else {
                    viewHolder.titleView.setText(bean.title);
                }
            }
            {
                if(StringUtil.isEmpty(bean.createTime)) {
                    viewHolder.timeView.setText("--");
                } else {
                    // The time shown is createTime as formatted by TimeUtil.getYMD.
                    viewHolder.timeView.setText(TimeUtil.getYMD(bean.createTime));
                }
            }
            {
                if(StringUtil.isEmpty(bean.content)) {
                    viewHolder.contentView.setText("--");
                } else {
                    viewHolder.contentView.setText(bean.content);
                }
            }
            return convertView;
        }
        class ViewHolder {
            TextView titleView,timeView,contentView;
        }
        
    }

}
