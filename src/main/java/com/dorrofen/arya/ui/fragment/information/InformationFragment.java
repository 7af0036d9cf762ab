/*
 * Shows a paged, pull-to-refresh list of information items for the cached city, and opens an
 * item's detail page in a web screen when it is tapped. Requests go out through
 * InformationModuleMgr and come back later as InfoResponse events on EventBus, which
 * onEventMainThread handles. pageIndex is state shared by the request listeners and that handler:
 * a response read while pageIndex is 0 replaces the rows, and any other response appends to them.
 * MyListAdapter holds the rows and binds them using a view holder and the shared image loader.
 */
package com.dorrofen.arya.ui.fragment.information;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.database.CityCacheBean;
import com.dorrofen.arya.database.mgr.CityCacheDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.web.WebSiteActivity;
import com.dorrofen.arya.ui.fragment.information.api.InformationModuleMgr;
import com.dorrofen.arya.ui.fragment.information.api.bean.InfoResponse;
import com.dorrofen.arya.ui.fragment.information.api.bean.InfoResult;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.PullListView;
import com.dorrofen.arya.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class InformationFragment extends BaseFragment {
	private TitleBar titleBar;
	private PullListView listView;
	private MyListAdapter adapter;
	/** 地区ID */
	private String districtId;
	/**
	 * Zero-based page requested last. It is reset to 0 on refresh and on the initial load,
	 * incremented on load-more, and read again when the response arrives.
	 */
	private int pageIndex = 0;
	/**
	 * Items per page; also the threshold for deciding whether more pages exist.
	 */
	private int pageSize = 15;

	// 定义全局的加载图片的管理器
	private ImageLoader mImageLoader;
	// 加载图片的配置
	private DisplayImageOptions mOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guarded so that a repeated onCreate on the same instance does not register twice;
		// registration is what lets onEventMainThread receive responses.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once unregistered, responses that arrive after destroy no longer reach this fragment.
		EventBus.getDefault().unregister(this);
	}

	private View viewContent;
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and everything set up below are built once per fragment instance and reused
		// when the view is recreated, so the list contents and page position survive.
		if (viewContent == null) {
			viewContent = inflater.inflate(R.layout.fragment_information, null);
			// 设置图片显示的相关参数
			mImageLoader = ImageLoader.getInstance();
			mOptions = new DisplayImageOptions.Builder()
					.delayBeforeLoading(0)
					.showImageOnLoading(R.drawable.none)
					.showImageForEmptyUri(R.drawable.none)
					.showImageOnFail(R.drawable.none).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			// initDefaultData runs first so the first request carries the district, and initView
			// runs before initData so adapter and listView exist before any response is handled.
			initDefaultData();
			initView();
			initData();
		}
		// A view can have only one parent, so the reused view is detached from its previous
		// container before it is returned.
		ViewGroup parent = (ViewGroup) viewContent.getParent();
		if (parent != null) {
			parent.removeView(viewContent);
		}
		return viewContent;
	}

	private void initView() {
		titleBar = (TitleBar) viewContent.findViewById(R.id.information_title);
		titleBar.setTitle("资讯");
		titleBar.setLeftClickFinish(getActivity());

		adapter = new MyListAdapter();
		listView = (PullListView) viewContent
				.findViewById(R.id.information_listview);
		// Pauses image loading while the list is scrolled or flung.
		listView.setMScrollListener(new PauseOnScrollListener(mImageLoader,
				true, true));
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh goes back to page 0, so the response handler will replace the rows
				// instead of appending.
				pageIndex = 0;
				InformationModuleMgr.getInstance().getInfoList(districtId,
						pageIndex, pageSize, "1");
			}
		});
		listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				// Advanced before the request so that the response handler sees the page just
				// fetched.
				pageIndex++;
				InformationModuleMgr.getInstance().getInfoList(districtId,
						pageIndex, pageSize, "1");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter items: position 3 opens item 2, and
				// position 0 matches no item and is ignored.
				int index=position-1;
				if(index>=0&&index<adapter.getCount()){
					InfoResult info=(InfoResult)adapter.getItem(index);
					// Items without a detail URL open nothing.
					if (!StringUtil.isEmpty(info.detail_url)) {
						Intent intent = new Intent(getActivity(),
								WebSiteActivity.class);
						intent.putExtra("param_wap_url",
								info.detail_url);
						intent.putExtra("param_wap_is_share", "1");
						startActivity(intent);
					}
				}
			}
		});
	}
	public void initDefaultData() {
		// Uses the cached city's id as the district; if no city is cached, districtId stays null.
		CityCacheBean cityCacheBean=CityCacheDbManger.getInstance().retriever();
		if(cityCacheBean!=null){
			districtId=cityCacheBean.getId()+"";
		}
	}
	private void initData() {
		pageIndex = 0;
		// Without a network connection only a toast is shown and no request is sent, so the list
		// stays as it is.
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			UIUtil.showToast(getActivity(), "网络不可用，请检查网络");
		} else {
			// The wait dialog is dismissed when the response event arrives.
			UIUtil.showWaitDialog(getActivity());
			InformationModuleMgr.getInstance().getInfoList(districtId,
					pageIndex, pageSize, "1");
		}
	}

	/************* 处理返回事件 **************/
	public void onEventMainThread(InfoResponse res) {
		// Dismissed first, for every response, whether or not it belongs to this list.
		UIUtil.dismissDlg();
		if (res != null) {
			// 资讯
			if ("1".equals(res.sourceType)) {
				if ("1000".equals(res.code) && res.result != null
						&& res.result.size() > 0) {
					adapter.setDatas(res.result, pageIndex == 0);
					// A short page means the server has nothing more. With pageSize 15, a page of
					// 9 items turns load-more off, while a full page of 15 keeps it on.
					if (res.result.size() < pageSize) {
						listView.setNoMore();
					} else {
						listView.setHasMore();
					}
				} else {
					// An error code or a missing or empty result ends paging without touching the
					// rows already shown.
					listView.setNoMore();
				}
				// Both completion calls run, so whichever of refresh or load-more started the
				// request is closed.
				listView.refreshComplete();
				listView.getMoreComplete();
			}
		}
	}

	/**
	 * Backs the list with an in-memory list of InfoResult rows that grows page by page.
	 */
	class MyListAdapter extends BaseAdapter {
		private List<InfoResult> datas = new ArrayList<InfoResult>();

		/**
		 * Clears the rows when isRefresh is set, then appends. A null or empty list leaves the
		 * rows unchanged, except on a refresh, which leaves them empty.
		 */
		public void setDatas(List<InfoResult> list, boolean isRefresh) {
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
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated, and its subviews cached in a ViewHolder
			// tag, only when there is no view to reuse.
			if (view == null) {
				view = View.inflate(getActivity(),
						R.layout.items_information_layout, null);
				holder = new ViewHolder();
				holder.imgView = (ImageView) view
						.findViewById(R.id.information_item_img);
				holder.titleView = (TextView) view
						.findViewById(R.id.information_item_title);
				holder.typeView = (TextView) view
						.findViewById(R.id.information_item_type);
				holder.timeView = (TextView) view
						.findViewById(R.id.information_item_time);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			InfoResult info = datas.get(i);
			// Called on every bind, including for recycled rows, so the loader replaces any image
			// left over from an earlier item.
			mImageLoader
					.displayImage(info.thumbnail_url, holder.imgView, mOptions);
			// Each text view is set on every bind, to an empty string when the field is empty, so
			// no text from a recycled row remains.
			if (StringUtil.isEmpty(info.title)) {
				holder.titleView.setText("");
			} else {
				holder.titleView.setText(info.title);
			}
			// Tag codes 1, 2 and 4 map to fixed labels; any other non-empty code gets the
			// catch-all label.
			if (StringUtil.isEmpty(info.tags)) {
				holder.typeView.setText("");
			} else if ("1".equals(info.tags)) {
				holder.typeView.setText("政策");
			} else if ("2".equals(info.tags)) {
				holder.typeView.setText("新闻");
			} else if ("4".equals(info.tags)) {
				holder.typeView.setText("产品");
			} else {
				holder.typeView.setText("其他");
			}
			if (StringUtil.isEmpty(info.create_time)) {
				holder.timeView.setText("");
			} else {
				holder.timeView.setText(TimeUtil.getYMD(info.create_time));
			}

			return view;
		}

		class ViewHolder {
			ImageView imgView;
			TextView titleView;
			TextView typeView;
			TextView timeView;
		}
	}
}
