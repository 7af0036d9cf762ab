/*
 * Shows a paged, pull-to-refresh list of training courses with logo images and opens a detail
 * screen for a tapped course. The view and ImageLoader are set up once. Refresh resets pageIndex
 * to 0 and get-more increments it, and both call TrainModuleMgr with the shared listener. Results
 * are posted onto the Handler: page 0 replaces rows, later pages append, and a page shorter than
 * pageSize stops further loading. Image loading pauses while the list scrolls or flings.
 */
package com.dorrofen.arya.ui.fragment.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.response.CourseList;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.ui.activity.traindetail.TrainDetailActivity;
import com.dorrofen.arya.ui.fragment.train.api.TrainModuleMgr;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class TrainFragment extends BaseFragment {

    private int pageIndex = 0;
    /**
     * A response with fewer than 30 courses is treated as the last page.
     */
    private int pageSize = 30;
    private PullListView listView;
    private TitleBar titleBar;
    private MyListAdapter adapter;
    private View viewContent;
    private MyQueryTrainListener listener;
    private Handler mHandler = new Handler();
    private ImageLoader mImageLoader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(viewContent == null) {
            viewContent = inflater.inflate(R.layout.fragment_train, null);
            // Obtained before initView because both the scroll listener and getView use it.
            mImageLoader = ImageLoader.getInstance();
            initView();
            initData();
        }

        ViewGroup parent = (ViewGroup) viewContent.getParent();
        if (parent != null) {
            parent.removeView(viewContent);
        }

        return viewContent;
    }

    private void initView() {

        titleBar = (TitleBar) viewContent.findViewById(R.id.train_title);
        titleBar.setTitle("培训");
        titleBar.hideLeftSide();

        adapter = new MyListAdapter();
        listView = (PullListView) viewContent.findViewById(R.id.train_listview);

        // With both flags true, PauseOnScrollListener pauses image loading while the list scrolls
        // or flings and resumes it when the list stops.
        listView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again from page 0 makes the callback clear existing rows before adding
                // the fresh ones.
                pageIndex = 0;
                TrainModuleMgr.getInstance().getCourseList(pageIndex, pageSize, listener);

            }
        });
        listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // Incremented before the request, so the callback sees a non-zero index and
                // appends the new page.
                pageIndex++;
                TrainModuleMgr.getInstance().getCourseList(pageIndex, pageSize, listener);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is offset by one before indexing, so list position 1 maps to the
                // first course.
                CourseList.Course course = (CourseList.Course)adapter.getItem(position - 1);

                Intent intent = new Intent(getActivity(), TrainDetailActivity.class);
                // The whole Course object goes into the intent, so putExtra only accepts it if
                // Course is Serializable or Parcelable.
                intent.putExtra("train_detail", course);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        listener = new MyQueryTrainListener();
        pageIndex = 0;

        // Without a connection there is no request or wait dialog, and a later pull-to-refresh can
        // still load the list.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            UIUtil.showToast(getActivity(), "网络不可用，请检查网络");
        }else {
            UIUtil.showWaitDialog(getActivity());
            TrainModuleMgr.getInstance().getCourseList(pageIndex, pageSize, listener);
        }
    }

    class MyListAdapter extends BaseAdapter {

        private List<CourseList.Course> datas = new ArrayList<>();
        public MyListAdapter() {
        }

        /**
         * A refresh clears first; a null or empty list adds nothing but still notifies the list.
         */
        public void setDatas(List<CourseList.Course> list, boolean isRefresh) {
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
            ImageView logoImg;
            TextView commentNum;
            TextView titleView;
            TextView timeView;
            TextView authorView;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows cache their child views in a ViewHolder stored as the tag, and recycled
            // rows read it back.
            if(convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.train_items_layout, null);
                holder = new ViewHolder();
                holder.logoImg = (ImageView)convertView.findViewById(R.id.trainitems_logo_img);
                holder.commentNum = (TextView)convertView.findViewById(R.id.trainitems_comment_num);
                holder.titleView = (TextView)convertView.findViewById(R.id.trainitems_title);
                holder.timeView = (TextView)convertView.findViewById(R.id.trainitems_time);
                holder.authorView = (TextView)convertView.findViewById(R.id.trainitems_author);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            CourseList.Course course = datas.get(position);

            // Runs on every bind, so each recycled row's image view is given the current course's
            // logo URL.
            mImageLoader.displayImage(course.getLogoUrl(), holder.logoImg);

            // Title and creation time are shown as returned, without empty checks, and the author
            // label is fixed text.
            holder.titleView.setText(course.getTitle());
            holder.timeView.setText("发布时间：" + course.getCreateTime());
            holder.authorView.setText("发布人：云学堂");
            return convertView;
        }
    }

    class MyQueryTrainListener implements TrainModuleMgr.QueryTrainListener{

        @Override
        public void onGetTrain(final HttpResponse<CourseList> result) {

            // Runs the handling on the Handler's thread, whatever thread delivers the HTTP result.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UIUtil.dismissDlg();
                    // A null result, a code other than "1000", or an empty list ends paging with a
                    // toast.
                    if (result == null || !"1000".equals(result.getCode()) || result.getResult() == null || result.getResult().size() <= 0) {
                        UIUtil.showToast(getActivity(), "没有更多数据");
                        listView.setNoMore();
                    }else {
                        adapter.setDatas(result.getResult(), pageIndex == 0);
                        // With pageSize 30, a page of 12 courses disables get-more, while exactly
                        // 30 keeps it on.
                        if (result.getResult().size() < pageSize) {
                            listView.setNoMore();
                        }else {
                            listView.setHasMore();
                        }
                    }
                    // Both completion calls run every time, ending whichever of refresh or
                    // get-more started the request.
                    listView.refreshComplete();
                    listView.getMoreComplete();
                }
            });
        }
    }

}
