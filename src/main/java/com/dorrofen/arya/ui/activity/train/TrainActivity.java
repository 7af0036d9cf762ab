/*
 * Shows a paged course list with pull-to-refresh and load-more, and opens a detail screen for the
 * tapped course. Requests go through TrainModuleMgr with source type "1", and replies arrive as
 * CourseResponse events on the main thread. The shared pageIndex field decides whether a reply
 * replaces the adapter's rows or is appended to them. Refresh resets it to 0 and load-more
 * increments it. Comparing each reply's size against pageSize decides whether more pages can be
 * requested.
 */
package com.dorrofen.arya.ui.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.train.api.TrainModuleMgr;
import com.dorrofen.arya.ui.activity.train.api.bean.CourseBean;
import com.dorrofen.arya.ui.activity.train.api.bean.CourseResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class TrainActivity extends BaseActivity {

	private TitleBar titleBar;
	private ImageLoader mImageLoader;
	private Activity mActivity;
	private PullListView listView;
	private MyListAdapter adapter;
	private Handler mHandler = new Handler();
	/**
	 * Zero-based page of the latest request; onEventMainThread reads it again to choose replace or
	 * append, so it should not change between a request and its reply.
	 */
	private int pageIndex = 0;
	/**
	 * Also the end-of-data threshold: a reply with fewer than 30 items marks the list as having no
	 * more.
	 */
	private int pageSize = 30;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_train);
		
		// Registered before initData runs, so the reply to the first request can be delivered to
		// this screen.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		
		mImageLoader = ImageLoader.getInstance();
		mActivity = this;
		initView();
		initData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops replies from reaching a destroyed activity and its views.
		EventBus.getDefault().unregister(this);
	}
	
    private void initView() {
		titleBar = (TitleBar)findViewById(R.id.train_title);
		titleBar.setTitle("学知识");
		titleBar.setLeftClickFinish(mActivity);
		
		adapter = new MyListAdapter();
        listView = (PullListView)findViewById(R.id.train_listview);
        // PauseOnScrollListener pauses image loading both while the list scrolls and while it
        // flings.
        listView.setMScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Back to page 0 so that the reply clears the adapter instead of appending to it.
				pageIndex = 0;
				TrainModuleMgr.getInstance().getCourseList(pageIndex, pageSize, "1");
			}
		});
        
        listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			
			@Override
			public void onGetMore() {
				// Advanced before the request, so the reply is appended. For example, after page 0
				// returned 30 items, page 1 is requested and its rows go after them.
				pageIndex ++;
				TrainModuleMgr.getInstance().getCourseList(pageIndex, pageSize, "1");
			}
		});
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list header occupies position 0
				int realPosition = position - 1;
				// The bounds check drops the header row and any position past the loaded data.
				if(realPosition >= 0 && realPosition < adapter.getCount()){
					CourseBean train = (CourseBean) adapter.getItem(realPosition);
					Intent intent = new Intent(mActivity, TrainDetailActivity.class);
					// Sent under the key "train_detail", the key TrainDetailActivity reads back
					// with getSerializableExtra.
					intent.putExtra("train_detail", train);
					startActivity(intent);
				}
			}
		});
	}
	
	private void initData(){
		pageIndex = 0;
		
		// With no network it returns before the wait dialog and the request, so the list stays
		// empty until the user pulls to refresh.
		if(!NetWorkUtil.isNetworkConnected(mActivity)){
			UIUtil.showToast(mActivity, "网络不可用，请检查网络");
			return;
		}
		UIUtil.showWaitDialog(mActivity);
		
		TrainModuleMgr.getInstance().getCourseList(pageIndex, pageSize, "1");
	}
	
    /**
     * Receives every posted CourseResponse. Replies whose sourceType is not "1" are ignored and do
     * not dismiss the wait dialog.
     */
    public void onEventMainThread(CourseResponse res) {
    	
    	if(res == null || !"1".equals(res.sourceType)){
    		return;
    	}
    	
    	UIUtil.dismissDlg();
		// Success needs code "1000" and a non-empty list; rows replace the old ones when pageIndex
		// is 0 and are appended otherwise.
		if ("1000".equals(res.code) && null != res.result &&  res.result.size() > 0){
			adapter.setDatas(res.result,  pageIndex == 0);
			// With pageSize 30, a reply of 12 items calls setNoMore. A reply of exactly 30 calls
			// setHasMore, so the next load-more may come back empty and show the toast.
			if (res.result.size() < pageSize) {
				listView.setNoMore();
			} else {
				listView.setHasMore();
			}
		}else{
			// Any other reply, such as an error code or an empty list, keeps the adapter's
			// existing rows, shows the toast and stops load-more.
			UIUtil.showToast(mActivity, "没有更多数据");
			listView.setNoMore();
		}
		// Both completions are called whichever gesture started the request, so whichever
		// indicator is running stops.
		listView.refreshComplete();
		listView.getMoreComplete();
    }
    
	/**
	 * Backs the list with a single ArrayList that refreshes clear and load-more pages extend.
	 */
	class MyListAdapter extends BaseAdapter{
		
		private List<CourseBean> datas;
		
		public MyListAdapter(){
			datas = new ArrayList<CourseBean>();
		}
		
		/**
		 * A null or empty list still reaches notifyDataSetChanged, so a refresh that cleared the
		 * rows also redraws.
		 */
		public void setDatas(List<CourseBean> list, boolean isRefresh){
			if (isRefresh) {
				datas.clear();
			}
			if(null != list && list.size() > 0){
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
		public View getView( int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView ==null ) {
				convertView = View.inflate(mActivity, R.layout.train_items_layout, null);
				holder = new ViewHolder();
				
				holder.logoImg = (ImageView)convertView.findViewById(R.id.trainitems_logo_img);
				holder.commentNum = (TextView)convertView.findViewById(R.id.trainitems_comment_num);
				holder.titleView = (TextView)convertView.findViewById(R.id.trainitems_title);
				holder.timeView = (TextView)convertView.findViewById(R.id.trainitems_time);
				holder.authorView = (TextView)convertView.findViewById(R.id.trainitems_author);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			CourseBean course = datas.get(position);
			// ImageLoader loads the logo asynchronously into this row's ImageView.
			mImageLoader.displayImage(course.logoUrl, holder.logoImg);
			holder.titleView.setText(course.title);
			holder.timeView.setText("发布时间："+ course.createTime);
			holder.authorView.setText("发布人：云学堂");
			
			return convertView;
		}

		class ViewHolder{
			ImageView logoImg;
			TextView commentNum;
			TextView titleView;
			TextView timeView;
			TextView authorView;
		}
	}
	
}
