/*
 * Renders the home tab: a fixed header of shortcut entries above a pull-to-refresh list of
 * information items fetched for the cached district. The view is inflated once. First districtId
 * is read from the city cache, then the views are wired up, then a list request tagged with source
 * type "2" is sent unless the device is offline. The reply arrives asynchronously through the
 * EventBus registration made in onCreate, lands in onEventMainThread, and fills MyListAdapter.
 * That adapter turns its last row into a "more" entry. The item click handler and the adapter
 * share this last-row rule, so both must change together.
 */
package com.dorrofen.arya.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.enterprise.EnterpriseActivity;
import com.dorrofen.arya.ui.activity.infor.InformationActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.HowToOrderActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialIntroActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialSelectTypeActivity;
import com.dorrofen.arya.ui.activity.qa.QaNewActivity;
import com.dorrofen.arya.ui.activity.socialinsurance.SocialSecurityActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.web.WebSiteActivity;
import com.dorrofen.arya.ui.fragment.information.api.InformationModuleMgr;
import com.dorrofen.arya.ui.fragment.information.api.bean.InfoResponse;
import com.dorrofen.arya.ui.fragment.information.api.bean.InfoResult;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class HomePageNewFragment extends BaseFragment implements View.OnClickListener{
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
	
	
	
	private MyListAdapter adapter;
	private XListView mlistView;
	private String districtId;
	private View viewContent;
	private TitleBar titleBar;
	private TextView searchSocialView;
	private TextView enterpriseSocialView;
	private TextView paySocialView;
	private View headerView;
	private View infoLay;
	private View socialCountView;
	private View qaLayView;
	private View webLay;
	private int requestLocationCode = 1001;
	private Handler mhandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isRegistered check stops a second registration attempt; registering is what lets
		// onEventMainThread receive InfoResponse events.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate, so responses posted after destruction no
		// longer reach a fragment whose views are gone.
		EventBus.getDefault().unregister(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its data are built once per fragment instance; later onCreateView calls
		// return the same view, so the initialisation methods below do not run again.
		if (viewContent == null) {
			viewContent = inflater.inflate(R.layout.fragment_home_page_new, null);
			
			mImageLoader = ImageLoader.getInstance();
	        // Uses one placeholder drawable while loading, for an empty URI and on failure, with
	        // memory and disk caching and RGB_565 bitmaps (2 bytes per pixel instead of 4); the
	        // second imageScaleType call replaces the first, so IN_SAMPLE_INT is what applies.
	        mOptions = new DisplayImageOptions.Builder()
            .delayBeforeLoading(0).showImageOnLoading(R.drawable.none).showImageForEmptyUri(R.drawable.none)
            .showImageOnFail(R.drawable.none).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			
			
			// The order matters: initDefaultData sets districtId before initData sends the
			// request, and initView must run before initData because initData changes infoLay and
			// webLay.
			initDefaultData();
			initView();
			initData();
		}
		// A reused view can still be attached to the previous container, and Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup view = (ViewGroup) viewContent.getParent();
		if (view != null) {
			view.removeView(viewContent);
		}

		return viewContent;
	}

	private void initView() {
		titleBar = (TitleBar)viewContent.findViewById(R.id.homepagenew_title);
		titleBar.setTitle("社保中心");
		titleBar.hideLeftSide();
		
		// The header holds the six entries routed to onClick; webLay is the no-data placeholder
		// whose visibility is always switched opposite to infoLay.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_page_header, null);
		paySocialView = (TextView)headerView.findViewById(R.id.homepagenew_pay_social);
		paySocialView.setOnClickListener(this);
		searchSocialView = (TextView)headerView.findViewById(R.id.homepagenew_search_social);
		searchSocialView.setOnClickListener(this);
		enterpriseSocialView = (TextView)headerView.findViewById(R.id.homepagenew_enterprise_social);
		enterpriseSocialView.setOnClickListener(this);
		infoLay = headerView.findViewById(R.id.homepagenew_information_lay);
		infoLay.setOnClickListener(this);
		socialCountView = headerView.findViewById(R.id.homepagenew_social_count);
		socialCountView.setOnClickListener(this);
		qaLayView = headerView.findViewById(R.id.homepagenew_qa);
		qaLayView.setOnClickListener(this);
		webLay = headerView.findViewById(R.id.homepagenew_none_web_lay);
		
		adapter = new MyListAdapter();
		mlistView = (XListView) viewContent.findViewById(R.id.homepagenew_listview);
		// The header is added before setAdapter, which older Android ListView versions require.
		mlistView.addHeaderView(headerView);
		// Only pull-to-refresh is enabled, matching the empty onLoadMore; every refresh reloads
		// the same first batch.
		mlistView.setPullLoadEnable(false);
		mlistView.setPullRefreshEnable(true);
		mlistView.stopLoadMore();
		mlistView.setXListViewListener(new MyIXListViewListener());
        // Pauses image loading while the list scrolls or flings, then resumes it.
        mlistView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		mlistView.setAdapter(adapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first two rows are the list's refresh header and headerView
				if(position>=2){
					UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_information");
					// Position 2 maps to adapter index 0. With 10 items, position 11 gives index 9
					// = getCount()-1, which is the "more" row and opens InformationActivity;
					// position 5 gives index 3 and opens that item's detail_url in
					// WebSiteActivity.
					if(position-2 == adapter.getCount()-1){
						startActivity(new Intent(getActivity(), InformationActivity.class));
					}else{
						InfoResult info = (InfoResult)adapter.getItem(position-2);
						Intent intent = new Intent(getActivity(),WebSiteActivity.class);
						intent.putExtra("param_wap_url", info.detail_url);
						intent.putExtra("param_wap_is_share", "1");
						startActivity(intent);
					}
				}
			}
		});
		
	    
	}
	public void initDefaultData(){
		// If no city is cached, districtId stays null and is passed to the request as null.
		CityCacheBean cityCacheBean = CityCacheDbManger.getInstance().retriever();
		if(cityCacheBean!=null){
			districtId = cityCacheBean.getId()+"";
		}
	}
	
	private void initData() {
		// When offline, no request is made and no dialog is shown; the information section is
		// swapped for the placeholder, and only a later pull-to-refresh loads data.
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			UIUtil.showToast(getActivity(), "网络不可用，请检查网络");
			infoLay.setVisibility(View.GONE);
			webLay.setVisibility(View.VISIBLE);
		}else{
			// The wait dialog is closed in onEventMainThread when a response arrives.
			UIUtil.showWaitDialog(getActivity());
			loadinforList();
		}
		
	}


	private void loadinforList() {
		// The arguments are the same on every call. Because setDatas clears the list first, a
		// refresh replaces the rows instead of appending. The "2" tag is matched against
		// sourceType in onEventMainThread.
		InformationModuleMgr.getInstance().getInfoList(districtId, 0, 10, "2");
	}

	
	@Override
	public void onClick(View v) {
		// There are two separate if chains: the first covers enterprise, information, count and
		// Q&A, and the second covers pay and search. Each id matches at most one branch overall.
		int id = v.getId();
		if(id == R.id.homepagenew_enterprise_social){
			UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_enterprise_social");
			startActivity(new Intent(getActivity(), EnterpriseActivity.class));
		}else if(id == R.id.homepagenew_information_lay){
			UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_information");
			startActivity(new Intent(getActivity(), InformationActivity.class));
		}else if(id == R.id.homepagenew_social_count){
			UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_social_count");
			
			startActivity(new Intent(getActivity(), PaymentSocialSelectTypeActivity.class));
		}else if(id == R.id.homepagenew_qa){
			UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_qa");
			startActivity(new Intent(getActivity(), QaNewActivity.class));
		}
		if(id == R.id.homepagenew_pay_social){
			UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_pay_social_security");
			// A logged-out user goes to HowToOrderActivity with the source "homepage" rather than
			// to the login screen.
			if(UserManger.getInstance().isLogin()){
				startActivity(new Intent(getActivity(),PaymentSocialIntroActivity.class));
			}else{
				Intent intent = new Intent(getActivity(), HowToOrderActivity.class);
				intent.putExtra("intent_source_type", "homepage");
				startActivity(intent);
			}
			
		}else if(id == R.id.homepagenew_search_social){
			UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_social_security");
			// Searching requires login; otherwise the login screen opens instead.
			if(UserManger.getInstance().isLogin()){
				startActivity(new Intent(getActivity(),SocialSecurityActivity.class));
			}else{
				startActivity(new Intent(getActivity(), UserLoginActivity.class));
			}
		}
		
	}
	
	
	
	public void onEventMainThread(InfoResponse res) {
		// Dismissing before the sourceType check means any InfoResponse closes the wait dialog,
		// including ones meant for other screens.
		UIUtil.dismissDlg();
		// A response with a different sourceType returns here, which also skips the stopRefresh
		// and stopLoadMore calls below.
		if (res == null || !"2".equals(res.sourceType)) {
			return;
		}
		UIUtil.dismissDlg();
		// Only code "1000" with a non-empty result shows the section and replaces the rows. An
		// empty success or any other code leaves the previous rows and visibility as they were,
		// but the refresh indicator is still stopped.
		if ("1000".equals(res.code)) {
			if(res.result!=null && res.result.size()>0){
				infoLay.setVisibility(View.VISIBLE);
				webLay.setVisibility(View.GONE);
				adapter.setDatas(res.result);
			}
			
		}
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}
	
	class MyListAdapter extends BaseAdapter {

		/**
		 * The adapter keeps its own list; setDatas copies entries into it, so later structural
		 * changes to the response list do not affect the rows.
		 */
		private List<InfoResult> datas = new ArrayList<InfoResult>();

		/**
		 * A null or empty list clears the rows, and notifyDataSetChanged is called in every case.
		 */
		public void setDatas(List<InfoResult> list) {
			datas.clear();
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
			// position must lie in 0..getCount()-1; the click handler subtracts 2 header rows
			// before calling this.
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views looked up only when
			// convertView is null, otherwise the cached ViewHolder is reused.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.items_information_layout, null);
				holder = new ViewHolder();
				holder.dataLay = convertView.findViewById(R.id.information_item_data_lay);
				holder.imgView = (ImageView)convertView.findViewById(R.id.information_item_img);
				holder.titleView = (TextView) convertView.findViewById(R.id.information_item_title);
				holder.typeView = (TextView) convertView.findViewById(R.id.information_item_type);
				holder.timeView = (TextView) convertView.findViewById(R.id.information_item_time);
				
				holder.moreLay = convertView.findViewById(R.id.information_item_more_lay);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// the last row is shown as the "more" entry
			if (position == datas.size() - 1) {
				// Both layouts' visibility is set on every call because a recycled row may carry
				// the other state. The last InfoResult is never drawn as data: a one-item list
				// shows only the "more" row.
				holder.dataLay.setVisibility(View.GONE);
				holder.moreLay.setVisibility(View.VISIBLE);
			} else {
				holder.dataLay.setVisibility(View.VISIBLE);
				holder.moreLay.setVisibility(View.GONE);
				
				final InfoResult info = datas.get(position);
				
                // An empty thumbnail URI shows the same placeholder through showImageForEmptyUri
                // in mOptions.
                mImageLoader.displayImage(info.thumbnail_url, holder.imgView, mOptions);
				
				// Empty fields are set to "" explicitly so that a recycled row does not keep the
				// previous item's text.
				if (StringUtil.isEmpty(info.title)) {
					holder.titleView.setText("");
				} else {
					holder.titleView.setText(info.title);
				}
				if (StringUtil.isEmpty(info.tags)) {
					holder.typeView.setText("");
				} else {
					// Tags "1", "2" and "4" map to three fixed labels; any other non-empty tag,
					// such as "3", gets the fourth label.
					if ("1".equals(info.tags)) {
						holder.typeView.setText("政策");
					} else if ("2".equals(info.tags)) {
						holder.typeView.setText("新闻");
					} else if ("4".equals(info.tags)) {
						holder.typeView.setText("产品");
					} else {
						holder.typeView.setText("其他");
					}
				}
				if (StringUtil.isEmpty(info.create_time)) {
					holder.timeView.setText("");
				} else {
					holder.timeView.setText(TimeUtil.getYMD(info.create_time));
				}
			}

			return convertView;
		}

		/**
		 * Caches the row's child views once per inflated row so that getView skips findViewById on
		 * reuse.
		 */
		class ViewHolder {
			View dataLay;
			ImageView imgView;
			TextView titleView;
			TextView typeView;
			TextView timeView;

			View moreLay;
		}
	}
	class MyIXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// A refresh re-sends the same request without a network check or wait dialog;
			// onEventMainThread stops the refresh indicator.
			loadinforList();
		}
		@Override
		public void onLoadMore() {
		}
	}

	
}
