/*
 * Shows a rotating ad banner above two entry actions, one to scan a code and one to type it in.
 * Fragment arguments say whether ads are shown and for which city. When ads are on, the pager is
 * first filled from a JSON string cached in preferences. A request is then sent for a category id
 * built from the city, and its reply arrives through EventBus in onEventMainThread, which swaps in
 * a new adapter. setCityBean lets the host change the city and fetch again.
 */
package com.dorrofen.arya.ui.fragment.entry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.push.BumuPushManger;
import com.dorrofen.arya.ui.activity.entry.other.HowToEntryActivity;
import com.dorrofen.arya.ui.activity.entry.process.InputCodeActivity;
import com.dorrofen.arya.ui.fragment.entry.api.OneKeyEntryModuleMgr;
import com.dorrofen.arya.ui.fragment.entry.api.bean.AdListResponse;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.AutoScrollViewPager;
import com.dorrofen.arya.widget.CirclePageIndicator;
import com.dorrofen.arya.widget.PageIndicator;
import com.dorrofen.arya.widget.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**一键入住广告Fragment
 * 
 * @ClassName: OneKeyEntryNoFragment
 */
public class OneKeyEntryNoFragment extends BaseFragment implements
		View.OnClickListener {
	/** 内容view */
	private View mContentView;

	/** 异步加载图片类 */
	private ImageLoader mImageLoader;

	/** 是否展示广告 */
	private boolean isShowAd;
	/** 城市Bean类 */
	private CityBean mCityBean;
	/** 广告轮播 */
	private AutoScrollViewPager viewPager;
	/** viewpager指针 */
	private PageIndicator mIndicator;
	/** 轮播页view */
	private View viewPageLay;
	/** 扫描住客码 */
	private View scanCodeLay;
	/** 输入住客码 */
	private View inputCodeLay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard stops a second registration if the fragment is created again, and onDestroy
		// removes it, so ad replies reach this fragment only while it exists.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, and the fragment framework attaches the returned
		// view.
		mContentView = inflater
				.inflate(R.layout.fragment_one_key_entry_no, null);
		mImageLoader = ImageLoader.getInstance();
		// initIntent must run first, because initView and initData read the isShowAd and mCityBean
		// values it sets.
		initIntent();
		initView();
		initData();
		return mContentView;
	}

	private void initIntent() {
		Bundle extra = getArguments();
		if (null != extra) {
			// When the key is absent, isShowAd stays false, so no cached ads are shown and no
			// request is sent.
			if (extra.containsKey("is_show_ad_intent")) {
				isShowAd = extra.getBoolean("is_show_ad_intent",
						false);
			}

			if (extra.containsKey("city_intent")) {
				mCityBean = (CityBean) extra
						.getSerializable("city_intent");
			}
		}
		
		// A default city is used when the arguments carry none, so loadAd always has an id to
		// build its category from.
		if(null == mCityBean){
			mCityBean = new CityBean();
			mCityBean.setId(320500L);
			mCityBean.setName("苏州市");
			mCityBean.setSname("苏州");
		}
	}

	private void initView() {
		viewPageLay = mContentView
				.findViewById(R.id.onekeyentryno_viewpage_lay);

		viewPager = (AutoScrollViewPager) mContentView
				.findViewById(R.id.onekeyentryno_view_pager);

		// The pager turns every 5000 ms, which is five seconds, and setCycle(true) lets it wrap
		// around to the first page.
		viewPager.startAutoScroll();
		viewPager.setInterval(5000L);
		viewPager.setCycle(true);

		// An empty adapter is set first so the indicator has a pager to bind to, and an empty list
		// leaves viewPageLay as the layout defines it.
		viewPager
				.setAdapter(new AutoViewPagerAdapter(new ArrayList<AdListResponse.Advertise>()));

		mIndicator = (CirclePageIndicator) mContentView
				.findViewById(R.id.onekeyentryno_indicator);
		mIndicator.setViewPager(viewPager);

		scanCodeLay = mContentView.findViewById(R.id.onekeyentryno_scan_lay);
		scanCodeLay.setOnClickListener(this);

		inputCodeLay = mContentView.findViewById(R.id.onekeyentryno_entry_lay);
		inputCodeLay.setOnClickListener(this);
		if(isShowAd){
			try {
				// Cached banners are shown at once, before the network reply; any parse failure is
				// swallowed and leaves the empty adapter in place.
				String strAds = SimplePreference.getPreference(BumuArayApplication.getAppContext()).getString("sp_ad_banner_STR", "");
				if(!StringUtil.isEmpty(strAds)){
					Gson respGson = new Gson();
					AdListResponse ads = respGson.fromJson(strAds, AdListResponse.class);
					 if(null != ads && null!= ads.result || ads.result.size()>0){
						 viewPager.setAdapter(new AutoViewPagerAdapter(ads.result));
					 }
				}
			} catch (Exception e) {
				
			}
		}
	}

	private void initData() {
		if (isShowAd) {
			loadAd();
		}
	}

	/**
	 * 加载广告
	 */
	private void loadAd() {
		// The category id is "parentId:cityId" when the city is found in the local database. For
		// example, a parent id of 10 and a city id of 11 give "10:11", and a failed lookup gives
		// just "11".
		StringBuilder categoryID = new StringBuilder();

		// 先通过城市id查出父级
		CityBean cityb = CityDbManger.getInstance().getCityById(
				mCityBean.getId());

		if (cityb != null) {
			// 查到时拼接父级id
			categoryID.append(cityb.getPId() + ":" + mCityBean.getId());
		} else {
			categoryID.append(mCityBean.getId());
		}

		// The wait dialog is closed in onEventMainThread when a non-null reply arrives.
		UIUtil.showWaitDialog(getActivity());
		// 通过Categoryid请求广告的接口
		OneKeyEntryModuleMgr.getInstance().getAdsList(categoryID.toString());
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// 判现在登陆没有
		boolean isLogin = UserManger.getInstance().isLogin();
		// Logged-out users are sent to the same help screen from both layouts, tagged with the
		// source "one_entry", and neither action runs.
		if (!isLogin) {
			Intent intent = new Intent(getActivity(),
					HowToEntryActivity.class);
			intent.putExtra("intent_source_type",
					"one_entry");
			startActivity(intent);
		} else {
			// 扫描
			if (viewID == R.id.onekeyentryno_scan_lay) {
				// 友盟事件
				UmengManger.getInstance().onEvent("HOME_PAGE_TAB_ENTRY_EVENT",
						"home_page_tab_entry_scan");
				Intent intent = new Intent(getActivity(),
						CaptureActivity.class);
				startActivity(intent);

			}
			// 输入
			else if (viewID == R.id.onekeyentryno_entry_lay) {
				// 友盟事件
				UmengManger.getInstance().onEvent("HOME_PAGE_TAB_ENTRY_EVENT",
						"home_page_tab_entry_input");
				Intent intent = new Intent(getActivity(),
						InputCodeActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 设置城市Bean并重新加载广告
	 * 
	 * @param mCityBean
	 *            :城市Bean类：{@link CityBean}，为null时沿用当前城市
	 */
	public void setCityBean(CityBean mCityBean) {
		// A null argument keeps the current city but still triggers a reload.
		if (null != mCityBean) {
			this.mCityBean = mCityBean;
		}
		// Reloads ads only when isShowAd is true, since onEventMainThread ignores replies otherwise.
		if (isShowAd) {
			loadAd();
		}
	}

	/** 接受广告数据 */
	public void onEventMainThread(AdListResponse adRes) {
		// Code "1000" counts as success. A failed or empty reply leaves the current adapter, for
		// example the cached banners, on screen.
		if (null != adRes && isShowAd) {
			UIUtil.dismissDlg();
			if ("1000".equals(adRes.code) && null != adRes.result
					&& adRes.result.size() > 0) {
				viewPager.setAdapter(new AutoViewPagerAdapter(adRes.result));
			}
		}
	}

	/**
	 * Builds one ImageView per ad up front, and the views list is indexed by page position.
	 */
	class AutoViewPagerAdapter extends PagerAdapter {

		private List<AdListResponse.Advertise> datas = new ArrayList<AdListResponse.Advertise>();
		private List<View> views = new ArrayList<View>();

		public AutoViewPagerAdapter(
				List<AdListResponse.Advertise> imgs) {
			datas.clear();
			if (imgs != null && imgs.size() > 0) {
				datas.addAll(imgs);
				// Only a non-empty list makes the banner area visible, and nothing here hides it
				// again.
				viewPageLay.setVisibility(View.VISIBLE);
			}
			initViews();
		}

		private void initViews() {
			views.clear();

			// The ad is final so that each click listener keeps its own ad and passes it to
			// doJumpByAds.
			for (final AdListResponse.Advertise ads : datas) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setAdjustViewBounds(true);

				// FIT_XY stretches the image to the view, while the full width and wrapped height
				// let adjustViewBounds set the banner height.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				mImageLoader.displayImage(ads.pic_url, imageView);

				views.add(imageView);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BumuPushManger.getInstance().doJumpByAds(getActivity(), ads);
					}
				});
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof ViewPager) {
				((ViewPager) object).removeView(views.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Removing the view before adding it keeps the same page view from being attached to
			// the pager twice.
			if (container instanceof ViewPager) {
				((ViewPager) container).removeView(views.get(position));
				((ViewPager) container).addView(views.get(position));
			}
			return views.get(position);
		}

		@Override
		public int getCount() {
			// The page count equals the number of ads, so an empty list gives zero pages.
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The check is by identity, because instantiateItem returns the page view itself as
			// its key.
			return arg0 == arg1;
		}

	}
}
