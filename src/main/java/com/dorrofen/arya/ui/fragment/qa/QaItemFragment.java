/*
 * Shows one category of Q&A entries as a pull-to-refresh list that loads pages of 15 through
 * QaModuleMgr and opens QaDetailActivity when a row is tapped. Requests are sent from initData,
 * the refresh listener and the get-more listener. Results come back asynchronously as
 * QaListResponse events on EventBus and land in onEventMainThread, which filters them by type.
 * pageIndex is the shared state: every request sets it first, and the response handler reads it to
 * decide whether the page replaces the list or is appended.
 */
package com.dorrofen.arya.ui.fragment.qa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.qa.QaDetailActivity;
import com.dorrofen.arya.ui.activity.qa.api.QaModuleMgr;
import com.dorrofen.arya.ui.activity.qa.api.bean.QaListResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

public class QaItemFragment extends Fragment {
    private View mView;
    private PullListView listView;
    private MyAdapter adapter;
    /**
     * Zero-based page number of the most recent request; zero means the next matching response
     * replaces the adapter contents instead of appending to them.
     */
    private int pageIndex = 0;
    private int pageSize = 15;
    /**
     * Category sent with each request and compared against each response's sourceType; read from
     * the "qa_title_type" argument, default 0.
     */
    private int mType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard stops a repeated onCreate on the same instance from registering twice.
        // Unregistration happens only in onDestroy, so events keep arriving while the view is torn
        // down and recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded only once per fragment instance, so later calls reuse it
        // and the list keeps its data across view recreation. getArguments() must be non-null
        // here.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_qa_item_layout, container, false);
            mType = getArguments().getInt("qa_title_type", 0);
            initView();
            initData();
        }
        // A reused view may still be attached to the previous container; it has to be detached
        // before it is returned, because a view can have only one parent and adding it again would
        // throw.
        ViewGroup p = (ViewGroup) mView.getParent();
        if (p != null) {
            p.removeView(mView);
        }
        return mView;
    }

    private void initView() {
        adapter = new MyAdapter();
        listView = (PullListView) mView.findViewById(R.id.qa_item_listview);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 before the request makes the response handler clear the adapter
                // instead of appending.
                pageIndex = 0;
                QaModuleMgr.getInstance().getQaList(pageIndex, pageSize, mType);
            }
        });
        listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // Incremented before the response arrives, so the handler sees a non-zero index
                // and appends; e.g. after two get-more pulls the request asks for page 2.
                pageIndex = pageIndex + 1;
                QaModuleMgr.getInstance().getQaList(pageIndex, pageSize, mType);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so shift to the adapter position
                position = position - 1;
                // This check also drops clicks on the header (position -1) and on any footer row
                // past the data.
                if (position < 0 || position >= adapter.getCount()) {
                    return;
                }
                QaListResponse.QaListResult question = (QaListResponse.QaListResult) adapter.getItem(position);
                String qa_url = BaseApi.QA_DETAIL_URL + question.qa_id;
                Intent intent = new Intent(getActivity(), QaDetailActivity.class);
                intent.putExtra("intent_qa_url", qa_url);
                intent.putExtra("intent_qa_share_url", question.share_url);
                intent.putExtra("intent_qa_title", question.title);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Without a connection only a toast is shown and no request is sent, so the list stays
        // empty until the user pulls to refresh.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            UIUtil.showToast(getActivity(), "网络不可用，请检查网络");
        } else {
            // Only a response whose sourceType matches mType dismisses this wait dialog.
            UIUtil.showWaitDialog(getActivity());
            QaModuleMgr.getInstance().getQaList(pageIndex, pageSize, mType);
        }
    }

    public void onEventMainThread(QaListResponse res) {
        if (res == null) {
            return;
        }
        // Every instance receives every QaListResponse, so responses for other categories are
        // dropped here, before the dialog is dismissed.
        if (mType != res.sourceType) {
            return;
        }
        UIUtil.dismissDlg();
        if ("1000".equals(res.code) && (res.result != null && res.result.size() > 0)) {
            adapter.setDatas(res.result, pageIndex == 0);
            // A short page marks the end: with pageSize 15, a page of 15 items keeps get-more
            // enabled, and a page of 9 disables it.
            if (res.result.size() < pageSize) {
                listView.setNoMore();
            } else {
                listView.setHasMore();
            }
        } else {
            // Failure codes and empty pages leave the adapter contents unchanged and only stop
            // further loading.
            listView.setNoMore();
        }
        // Both completion calls are made because the handler cannot tell whether a refresh or a
        // get-more sent the request.
        listView.refreshComplete();
        listView.getMoreComplete();
    }

    class MyAdapter extends BaseAdapter {
        private List<QaListResponse.QaListResult> datas = new ArrayList<>();

        /**
         * With isRefresh true the old rows are cleared first; a null or empty list then leaves the
         * adapter empty, but it still notifies.
         */
        public void setDatas(List<QaListResponse.QaListResult> list, boolean isRefresh) {
            if (isRefresh) {
                datas.clear();
            }
            if (list != null && list.size() > 0) {
                datas.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so they do not stay stable when the data changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated only when no convert view is passed in, and its
            // TextViews are cached in a ViewHolder tag so they are not looked up again.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.items_qa_layout, null);
                holder = new ViewHolder();

                holder.titleView = (TextView) view.findViewById(R.id.item_qa_title);
                holder.timeView = (TextView) view.findViewById(R.id.item_qa_time);
                holder.typeView = (TextView) view.findViewById(R.id.item_qa_type);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            QaListResponse.QaListResult question = datas.get(i);
            // Blank or whitespace-only titles and type names are shown as "--".
            if (StringUtil.isEmpty(question.title)) {
                holder.titleView.setText("--");
            } else {
                holder.titleView.setText(question.title);
            }
            holder.timeView.setText(TimeUtil.getYMD(question.update_time));

            if (StringUtil.isEmpty(question.type_name)) {
                holder.typeView.setText("--");
            } else {
                holder.typeView.setText(question.type_name);
            }
            return view;
        }

        class ViewHolder {
            TextView titleView;
            TextView timeView;
            TextView typeView;
        }
    }

}
