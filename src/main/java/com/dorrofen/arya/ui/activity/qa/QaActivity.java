/*
 * Shows a paged, pull-to-refresh list of questions and opens a detail screen for the tapped one.
 * onCreate builds the views first, then initData asks QaModuleMgr for page 0 behind a wait dialog
 * if the network is up. Refresh resets pageIndex to 0 and get-more increments it before requesting
 * the next page. Every response reaches MyQuestionListListener, which hops onto the Handler's
 * thread before feeding MyAdapter. The shared pageIndex decides whether a response replaces the
 * list (page 0) or is appended to it.
 */
package com.dorrofen.arya.ui.activity.qa;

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
import com.dorrofen.arya.response.QuestionList;
import com.dorrofen.arya.ui.activity.qa.api.QaModuleMgr;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class QaActivity extends BaseActivity {

	private PullListView listView;
	private MyAdapter adapter;
	private TitleBar titleBar;
	private MyQuestionListListener listener;
	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to that
	 * thread's looper; responses are posted through it before any view is touched.
	 */
	private Handler mhandler = new Handler();

	/**
	 * Zero-based page number, read again in the callback to choose between replacing and
	 * appending, so it must still match the page of the request that answered.
	 */
	private int pageIndex = 0;
	private int pageSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_layout);
		initView();
		initData();
	}
	
	private void initView() {
		titleBar = (TitleBar)findViewById(R.id.qa_title);
		titleBar.setTitle("常见问题");
		titleBar.setLeftClickFinish(this);

		adapter = new MyAdapter();
		listView = (PullListView)findViewById(R.id.qa_listview);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Going back to page 0 makes the callback clear the adapter before adding the new
				// rows.
				pageIndex = 0;
				QaModuleMgr.getInstance().getQaList(pageIndex, pageSize, listener);
			}
		});
		listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				pageIndex++;
				QaModuleMgr.getInstance().getQaList(pageIndex, pageSize, listener);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted down by one before indexing the adapter, so list
				// position 1 yields the adapter's first question.
				QuestionList.Question question = (QuestionList.Question) adapter.getItem(position-1);
				Intent intent = new Intent(QaActivity.this,QaDetailActivity.class);
				intent.putExtra("question_detail",question);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// The listener is assigned before the network check, so later refresh and get-more
		// requests get a non-null listener even when this first load is skipped.
		listener = new MyQuestionListListener();
		if (!NetWorkUtil.isNetworkConnected(this)) {
			UIUtil.showToast(this,"网络不可用，请检查网络");
		} else {
			UIUtil.showWaitDialog(this);
			QaModuleMgr.getInstance().getQaList(pageIndex, pageSize, listener);
		}
	}

	class MyQuestionListListener implements QaModuleMgr.QuestionListListener {

		@Override
		public void onGetQuestion(final HttpResponse<QuestionList> result) {
			mhandler.post(new Runnable() {
				@Override
				public void run() {
					UIUtil.dismissDlg();
					// A page counts only if the response is non-null, its code is the string
					// "1000" and it holds at least one row; anything else toasts and disables
					// get-more.
					if (result != null && "1000".equals(result.getCode())
							&& result.getResult() != null && result.getResult().size() > 0) {// 如果有数据则刷新，否则提示
						adapter.setDatas(result.getResult(), pageIndex == 0);
						// With pageSize 15, a page of 15 rows keeps get-more enabled, while a page
						// of 7 rows marks the end.
						if (result.getResult().size() < pageSize) {// 如果返回的结果小于请求的，则已经到最后一页了
							listView.setNoMore();
						} else {
							listView.setHasMore();
						}
					} else {
						UIUtil.showToast(QaActivity.this,"没有更多数据");
						listView.setNoMore();
					}
					// Both completion calls run on every path, so whichever gesture is pending,
					// refresh or get-more, is released.
					listView.refreshComplete();
					listView.getMoreComplete();
				}
			});
		}
	}

	class MyAdapter extends BaseAdapter {

		private List<QuestionList.Question> datas;

		MyAdapter() {
			datas = new ArrayList<QuestionList.Question>();
		}

		/**
		 * Clears only when isRefresh is true, then appends; a null or empty list still triggers a
		 * redraw.
		 */
		public void setDatas(List<QuestionList.Question> data, boolean isRefresh) {
			if (isRefresh) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated and its three TextViews cached in a ViewHolder tag only when no
			// recycled view is given; recycled rows reuse the tag and skip the lookups.
			if (convertView == null) {
				convertView = View.inflate(QaActivity.this, R.layout.items_qa_layout, null);
				holder = new ViewHolder();

				holder.titleView = (TextView)convertView.findViewById(R.id.item_qa_title);
				holder.timeView = (TextView)convertView.findViewById(R.id.item_qa_time);
				holder.typeView = (TextView)convertView.findViewById(R.id.item_qa_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			QuestionList.Question question = datas.get(position);
			// Empty titles and type names show "--"; the update time is always formatted by
			// TimeUtil.getYMD.
			if(!StringUtil.isEmpty(question.getTitle())){
				holder.titleView.setText(question.getTitle());
			}else{
				holder.titleView.setText("--");
			}
			holder.timeView.setText(TimeUtil.getYMD(question.getUpdateTime()));
			if(!StringUtil.isEmpty(question.getTypeName())){
				holder.typeView.setText(question.getTypeName());
			}else{
				holder.typeView.setText("--");
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView timeView;
			TextView typeView;
		}
	}

}
