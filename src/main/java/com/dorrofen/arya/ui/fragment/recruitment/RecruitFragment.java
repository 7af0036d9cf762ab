/*
 * Shows a paged, pull-to-refresh list of job postings and opens a detail screen for a tapped item.
 * The view is inflated once and kept when the fragment's view is recreated. Setup sends the first
 * request only when the network is connected. Refresh resets pageIndex to 0 and get-more
 * increments it, and both call RecruitModuleMgr with the shared listener. The listener posts each
 * result onto the Handler, where pageIndex decides whether the adapter replaces or appends rows
 * and the page length decides whether more can be loaded.
 */
package com.dorrofen.arya.ui.fragment.recruitment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.JobList;
import com.dorrofen.arya.ui.activity.recruitdetail.RecruitDetailActivity;
import com.dorrofen.arya.ui.fragment.recruitment.api.RecruitModuleMgr;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class RecruitFragment extends BaseFragment {

    /**
     * Zero-based page requested next; the result callback also reads it, replacing rows when it is
     * 0 and appending otherwise.
     */
    private int pageIndex = 0;
    /**
     * A response with fewer items than this is treated as the last page.
     */
    private int pageSize = 15;

    private TitleBar titleBar;
    private PullListView listView;
    private MyListAdapter adapter;
    private View viewContent;
    private MyQueryRecruitListener listener;
    /**
     * Created with the fragment, so posted work runs on the looper of the thread that constructed
     * the fragment.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflation and setup run only the first time, so loaded rows and paging state survive
        // when the fragment's view is recreated.
        if (viewContent == null) {
            viewContent = inflater.inflate(R.layout.fragment_recruit, null);
            initView();
            initData();
        }

        // A View can have only one parent, so it is detached from its previous container to avoid
        // an IllegalStateException when the framework adds it again.
        ViewGroup parent = (ViewGroup) viewContent.getParent();
        if (parent != null) {
            parent.removeView(viewContent);
        }
        return viewContent;
    }

    private void initView() {
        titleBar = (TitleBar) viewContent.findViewById(R.id.recruit_title);
        titleBar.setTitle("热门招聘");
        titleBar.hideLeftSide();

        adapter = new MyListAdapter();
        listView = (PullListView) viewContent.findViewById(R.id.recruit_listview);
        listView.setAdapter(adapter);
        // These callbacks read the listener field only when they fire, so initData just has to set
        // it before any gesture occurs.
        listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                RecruitModuleMgr.getInstance().getJobList(pageIndex, pageSize, listener);
            }
        });
        listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                pageIndex++;
                RecruitModuleMgr.getInstance().getJobList(pageIndex, pageSize, listener);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is offset by one before indexing the adapter, so list
                // position 1 maps to the adapter's first job.
                JobList.Job job = (JobList.Job)adapter.getItem(position - 1);

                Intent intent = new Intent(getActivity(), RecruitDetailActivity.class);
                intent.putExtra("job_id", job.getJobId());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        listener = new MyQueryRecruitListener();
        pageIndex = 0;

        // Without a connection there is no request and no wait dialog, and the list stays empty
        // until the user pulls to refresh.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            UIUtil.showToast(getActivity(), "网络不可用，请检查网络");
        }else {
            UIUtil.showWaitDialog(getActivity());
            RecruitModuleMgr.getInstance().getJobList(pageIndex, pageSize, listener);
        }
    }

    /**
     * Holds every loaded job, and rows are built from this list in order.
     */
    class MyListAdapter extends BaseAdapter {

        private List<JobList.Job> datas = new ArrayList<>();

        /**
         * A refresh clears old rows first; a null or empty list adds nothing but still notifies,
         * so a cleared list is redrawn empty.
         */
        public void setDatas(List<JobList.Job> list, boolean isRefresh) {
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
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView titleView;
            TextView timeView;
            TextView employerView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row carries its ViewHolder in the tag, which avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.recruit_item_layout, null);

                holder = new ViewHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.recruititem_title);
                holder.timeView = (TextView)convertView.findViewById(R.id.recruititem_time);
                holder.employerView = (TextView)convertView.findViewById(R.id.recruititem_employer);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            JobList.Job job = datas.get(position);

            // Empty titles are set to "" explicitly so a recycled row does not keep the previous
            // job's text.
            if (!StringUtil.isEmpty(job.getTitle())) {
                holder.titleView.setText(job.getTitle());
            }else {
                holder.titleView.setText("");
            }

            if (!StringUtil.isEmpty(job.getEmployer())) {
                holder.employerView.setText(job.getEmployer());
            }else {
                holder.employerView.setText("");
            }

            holder.timeView.setText("发布时间:" + TimeUtil.getYMD(job.getTimestamp()));
            return convertView;
        }
    }

    class MyQueryRecruitListener implements RecruitModuleMgr.QueryRecruitListener{

        @Override
        public void onGetRecruit(final HttpResponse<JobList> result) {

            // Moves handling onto the Handler's thread, so the adapter and list change there
            // whatever thread delivers the HTTP callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.dismissDlg();
                    // A null result, any code other than "1000", or an empty item list all end
                    // paging with the same toast.
                    if (result == null || !"1000".equals(result.getCode()) || result.getResult() == null || result.getResult().size() <= 0) {
                        UIUtil.showToast(getActivity(), "没有更多数据");
                        listView.setNoMore();
                    }else {
                        // pageIndex 0 means this answers the initial load or a refresh, so rows
                        // are replaced; later pages are appended.
                        adapter.setDatas(result.getResult(), pageIndex == 0);
                        // With pageSize 15, a page of 9 jobs disables get-more, while exactly 15
                        // keeps it enabled.
                        if (result.getResult().size() < pageSize) {
                            listView.setNoMore();
                        }else {
                            listView.setHasMore();
                        }
                    }
                    // Both completion calls run for every response because the callback cannot
                    // tell which gesture started the request.
                    listView.refreshComplete();
                    listView.getMoreComplete();
                }
            });
        }
    }
}
