/*
 * Shows an onboarding home screen: a header with an auto-scrolling ad banner, shortcut buttons, a
 * card of the user's company and profile details, and a short course list below it. Loading starts
 * when the view is first built, from initData, a pull-to-refresh, a login event or a city change.
 * It goes through module managers whose replies come back as EventBus events, handled by the
 * onEventMainThread overloads, which pick the event by its parameter type. The fragment registers
 * with the bus in onCreate and unregisters in onDestroy. One inflated view is kept and reused for
 * the fragment's whole life.
 */
package com.dorrofen.arya.ui.fragment.entry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.push.BumuPushManger;
import com.dorrofen.arya.ui.activity.entry.other.EnterpriseNoticeActivity;
import com.dorrofen.arya.ui.activity.entry.other.PersonInfoAllActivity;
import com.dorrofen.arya.ui.activity.entry.other.PersonalInfoEditActivity;
import com.dorrofen.arya.ui.activity.salary.SalaryActivity;
import com.dorrofen.arya.ui.activity.train.TrainActivity;
import com.dorrofen.arya.ui.activity.train.TrainDetailActivity;
import com.dorrofen.arya.ui.activity.train.api.TrainModuleMgr;
import com.dorrofen.arya.ui.activity.train.api.bean.CourseBean;
import com.dorrofen.arya.ui.activity.train.api.bean.CourseResponse;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.web.WebSiteActivity;
import com.dorrofen.arya.ui.fragment.entry.api.OneKeyEntryModuleMgr;
import com.dorrofen.arya.ui.fragment.entry.api.bean.AdListResponse;
import com.dorrofen.arya.ui.fragment.entry.api.bean.UserInfoEntryBean;
import com.dorrofen.arya.ui.fragment.entry.api.bean.UserInfoEntryResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.AutoScrollViewPager;
import com.dorrofen.arya.widget.CirclePageIndicator;
import com.dorrofen.arya.widget.PageIndicator;
import com.dorrofen.arya.widget.circle.CircleImageView;
import com.dorrofen.arya.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 一站式入职页面
 */
public class OneKeyEntryYesFragment extends BaseFragment implements View.OnClickListener {
	private Activity mActivity;
	private XListView mlistView;
	private MyListAdapter myAdapter;
	/**
	 * Root view built once and returned again on later onCreateView calls, so header state and
	 * loaded data survive view recreation.
	 */
	private View viewContent;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions, mOptionsHeader;
	/**
	 * City whose id keys the ad and entry-info requests; initIntent never leaves it null, and
	 * setCityBean ignores a null argument.
	 */
	private CityBean mCityBean;
	/**
	 * Last good entry-info result; the handbook and bus buttons read their URLs from it, and null
	 * means nothing has loaded yet.
	 */
	private UserInfoEntryBean mUserInfoEntryBean;
	private View headerView;
	private View viewPageLay;
	private AutoScrollViewPager viewPager;
	private PageIndicator mIndicator;
	private View handBookView;
	private View busRouteView;
	private View salaryView;
	private View announcementsView;
	private CircleImageView userHeadView;
	private TextView infoCompanyView;
	private TextView infoProgressView;
	private TextView infoEntryView;
	private View infoEditView;
	private View infoPreviewView;
	/**
	 * Holds the course section; it is hidden when offline and shown again once a successful course
	 * reply arrives.
	 */
	private View studyLayView;
	/**
	 * Placeholder shown instead of the course section when there is no network at start.
	 */
	private View noneWebLayView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard stops a second registration if onCreate runs again for the same instance.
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
		mActivity = getActivity();
		// Inflation, image options and the first data load happen only once per fragment instance.
		if (viewContent == null) {
			viewContent = inflater.inflate(R.layout.fragment_one_key_entry_yes, null);
			mImageLoader = ImageLoader.getInstance();
			// Course logos show the "none" drawable while loading, for an empty URL and on
			// failure. The later imageScaleType call replaces the earlier one in the builder.
			mOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0).showImageOnLoading(R.drawable.none).showImageForEmptyUri(R.drawable.none).showImageOnFail(R.drawable.none).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			// Avatar options use the default user icon for the same three placeholder cases.
			mOptionsHeader = new DisplayImageOptions.Builder().delayBeforeLoading(0).showImageOnLoading(R.drawable.user_default_icon_off).showImageForEmptyUri(R.drawable.user_default_icon_off)
					.showImageOnFail(R.drawable.user_default_icon_off).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			initIntent();
			initView();
			initData();
		}
		// The cached view may still be attached to the container of a previous view; detaching it
		// lets the framework add it again without a parent conflict.
		ViewGroup parent = (ViewGroup) viewContent.getParent();
		if (parent != null) {
			parent.removeView(viewContent);
		}
		return viewContent;
	}

	/**
	 * Takes the city from the "city_intent" argument. With no argument, or a null value, it builds
	 * a default city with id 320500 and the names set below.
	 */
	private void initIntent() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("city_intent")) {
			mCityBean = (CityBean) bundle.getSerializable("city_intent");
		}
		if (mCityBean == null) {
			mCityBean = new CityBean();
			mCityBean.setId((long) 320500);
			mCityBean.setName("苏州市");
			mCityBean.setSname("苏州");
		}
	}

	private void initView() {

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_one_key_entry_yes_header, null);

		// viewPage
		viewPageLay = headerView.findViewById(R.id.onekeyentryyesheader_viewpage_lay);
		viewPager = (AutoScrollViewPager) headerView.findViewById(R.id.onekeyentryyesheader_view_pager);
		// Pages turn every 5000 ms and wrap from the last back to the first. The empty adapter
		// keeps the pager valid until banner data arrives.
		viewPager.startAutoScroll();
		viewPager.setInterval(5000);
		viewPager.setCycle(true);
		viewPager.setAdapter(new AutoViewPagerAdapter(new ArrayList<AdListResponse.Advertise>()));
		mIndicator = (CirclePageIndicator) headerView.findViewById(R.id.onekeyentryyesheader_indicator);
		mIndicator.setViewPager(viewPager);

		handBookView = headerView.findViewById(R.id.onekeyentryyesheader_hand_book);
		handBookView.setOnClickListener(this);
		busRouteView = headerView.findViewById(R.id.onekeyentryyesheader_bus_route);
		busRouteView.setOnClickListener(this);
		salaryView = headerView.findViewById(R.id.onekeyentryyesheader_salary);
		salaryView.setOnClickListener(this);
		announcementsView = headerView.findViewById(R.id.onekeyentryyesheader_announcements);
		announcementsView.setOnClickListener(this);

		userHeadView = (CircleImageView) headerView.findViewById(R.id.onekeyentryyesheader_user_head);
		infoCompanyView = (TextView) headerView.findViewById(R.id.onekeyentryyesheader_info_company);
		infoProgressView = (TextView) headerView.findViewById(R.id.onekeyentryyesheader_info_progress);
		infoEntryView = (TextView) headerView.findViewById(R.id.onekeyentryyesheader_info_entry);
		infoEditView = headerView.findViewById(R.id.onekeyentryyesheader_info_edit);
		infoEditView.setOnClickListener(this);
		infoPreviewView = headerView.findViewById(R.id.onekeyentryyesheader_info_preview);
		infoPreviewView.setOnClickListener(this);

		studyLayView = headerView.findViewById(R.id.onekeyentryyesheader_study_lay);
		studyLayView.setOnClickListener(this);
		noneWebLayView = headerView.findViewById(R.id.onekeyentryyesheader_none_web_lay);

		myAdapter = new MyListAdapter();
		mlistView = (XListView) viewContent.findViewById(R.id.onekeyentryyes_listview);
		// The header must be added before setAdapter so it is shown above the course rows.
		mlistView.addHeaderView(headerView);
		// Only pull-to-refresh is enabled; loading more is off, which is why onLoadMore does
		// nothing.
		mlistView.setPullLoadEnable(false);
		mlistView.setPullRefreshEnable(true);
		mlistView.stopLoadMore();
		mlistView.setXListViewListener(new MyIXListViewListener());
		// Image loading pauses while the list scrolls or flings, and resumes when it stops.
		mlistView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		mlistView.setAdapter(myAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The first two list positions are treated as header rows, so position i maps to
				// adapter index i - 2. With six courses, i = 7 gives index 5, the last row, which
				// opens the full course list instead of a detail page.
				if (i >= 2) {
					if (i - 2 == myAdapter.getCount() - 1) {
						startActivity(new Intent(getActivity(), TrainActivity.class));
					} else {
						CourseBean course = (CourseBean) myAdapter.getItem(i - 2);
						Intent intent = new Intent(mActivity, TrainDetailActivity.class);
						intent.putExtra("train_detail", course);
						startActivity(intent);
					}
				}
			}
		});

		// Fills the banner from a cached JSON response in preferences before any network reply.
		// Parse errors are swallowed, leaving the empty banner adapter in place.
		try {
			String adResponse = SimplePreference.getPreference(BumuArayApplication.getAppContext()).getString("sp_ad_banner_STR", "");
			if (!StringUtil.isEmpty(adResponse)) {
				Gson gson = new Gson();
				AdListResponse res = gson.fromJson(adResponse, AdListResponse.class);
				if (res != null && res.result != null && res.result.size() > 0) {
					viewPager.setAdapter(new AutoViewPagerAdapter(res.result));
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		// The "view more" study row opens without login. Every other header button first sends a
		// logged-out user to the login screen.
		int id = view.getId();
		if (id == R.id.onekeyentryyesheader_study_lay) {
			// 在学习页，查看更多
			startActivity(new Intent(getActivity(), TrainActivity.class));
		} else {
			if (!UserManger.getInstance().isLogin()) {
				startActivity(new Intent(getActivity(), UserLoginActivity.class));
			} else {
				if (id == R.id.onekeyentryyesheader_hand_book) {
					// 员工手册
					if (mUserInfoEntryBean == null || mUserInfoEntryBean.url == null || StringUtil.isEmpty(mUserInfoEntryBean.url.handbook)) {
						UIUtil.showToast(getActivity(), "企业未上传员工手册");
						return;
					}
					Intent intent = new Intent(getActivity(), WebSiteActivity.class);
					intent.putExtra("title", "员工手册");
					intent.putExtra("param_wap_url", mUserInfoEntryBean.url.handbook);
					startActivity(intent);
				} else if (id == R.id.onekeyentryyesheader_bus_route) {
					// 厂车路线
					if (mUserInfoEntryBean == null || mUserInfoEntryBean.url == null || StringUtil.isEmpty(mUserInfoEntryBean.url.bus)) {
						UIUtil.showToast(getActivity(), "企业未上传厂车路线");
						return;
					}
					Intent intent = new Intent(getActivity(), WebSiteActivity.class);
					intent.putExtra("title", "厂车路线");
					intent.putExtra("param_wap_url", mUserInfoEntryBean.url.bus);
					startActivity(intent);
				} else if (id == R.id.onekeyentryyesheader_salary) {
					// 工资查询
					startActivity(new Intent(getActivity(), SalaryActivity.class));
				} else if (id == R.id.onekeyentryyesheader_announcements) {
					// 公司公告
					startActivity(new Intent(getActivity(), EnterpriseNoticeActivity.class));
				} else if (id == R.id.onekeyentryyesheader_info_edit) {
					// 编辑个人信息
					startActivity(new Intent(getActivity(), PersonalInfoEditActivity.class));
				} else if (id == R.id.onekeyentryyesheader_info_preview) {
					// 预览个人信息
					Intent intent = new Intent(getActivity(), PersonInfoAllActivity.class);
					intent.putExtra("person_info_all_type_intent", "02");// 当前个人信息类型为预览
					startActivity(intent);
				}
			}
		}
	}

	private void initData() {
		// When offline, no request is sent and the course section is swapped for the no-network
		// placeholder. Otherwise entry info, ads and courses are requested at the same time, and
		// their replies arrive as events.
		if (!NetWorkUtil.isNetworkConnected(getActivity())) {
			UIUtil.showToast(getActivity(), "网络不可用，请检查网络");
			studyLayView.setVisibility(View.GONE);
			noneWebLayView.setVisibility(View.VISIBLE);
		} else {
			UIUtil.showWaitDialog(mActivity);
			loadInfoEntry(true);
			loadAd();
			loadCourse();
		}
	}

	/**
	 * isShowWait is false for background reloads (refresh, login), so only the first load blocks
	 * with a dialog. The onEventMainThread handler for UserInfoEntryResponse dismisses it.
	 */
	private void loadInfoEntry(boolean isShowWait) {
		if (isShowWait) {
			UIUtil.showWaitDialog(getActivity());
		}
		StringBuilder builder = new StringBuilder();
		// Looks the city up by its own id. If it is found, the key is its parent id, a colon, then
		// the city id; for a parent id P and city 320500 that gives "P:320500". If it is not
		// found, the key is just the id.
		CityBean parentCityBean = CityDbManger.getInstance().getCityById(mCityBean.getId());
		if (parentCityBean != null) {
			builder.append(parentCityBean.getPId() + ":" + mCityBean.getId());
		} else {
			builder.append(mCityBean.getId());
		}
		OneKeyEntryModuleMgr.getInstance().getUserInfoEntry(builder.toString());
	}

	/**
	 * Builds the same region key as loadInfoEntry, then requests the ad list for it.
	 */
	private void loadAd() {
		StringBuilder builder = new StringBuilder();
		CityBean parentCityBean = CityDbManger.getInstance().getCityById(mCityBean.getId());
		if (parentCityBean != null) {
			builder.append(parentCityBean.getPId() + ":" + mCityBean.getId());
		} else {
			builder.append(mCityBean.getId());
		}
		OneKeyEntryModuleMgr.getInstance().getAdsList(builder.toString());
	}

	private void loadCourse() {
		// The "2" source type marks this request, so the CourseResponse handler can ignore course
		// replies meant for other screens.
		TrainModuleMgr.getInstance().getCourseList(0, 5, "2");
	}

	/**
	 * A null corp or employee section leaves its views unchanged. An empty text field hides its
	 * view and clears its text. The avatar falls back to the default icon when idcardFace is empty
	 * or fails to load.
	 */
	private void changeUi() {
		if (mUserInfoEntryBean != null) {
			if (mUserInfoEntryBean.corp != null) {
				if (!StringUtil.isEmpty(mUserInfoEntryBean.corp.corpName)) {
					infoCompanyView.setText(mUserInfoEntryBean.corp.corpName);
					infoCompanyView.setVisibility(View.VISIBLE);
				} else {
					infoCompanyView.setText("");
					infoCompanyView.setVisibility(View.GONE);
				}
			}
			if (mUserInfoEntryBean.employee != null) {
				if (!StringUtil.isEmpty(mUserInfoEntryBean.employee.completion)) {
					infoProgressView.setText("资料完整度：" + mUserInfoEntryBean.employee.completion);
					infoProgressView.setVisibility(View.VISIBLE);
				} else {
					infoProgressView.setText("");
					infoProgressView.setVisibility(View.GONE);
				}
				if (!StringUtil.isEmpty(mUserInfoEntryBean.employee.checkinDays)) {
					infoEntryView.setText(mUserInfoEntryBean.employee.checkinDays);
					infoEntryView.setVisibility(View.VISIBLE);
				} else {
					infoEntryView.setText("");
					infoEntryView.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(mUserInfoEntryBean.employee.idcardFace, userHeadView, mOptionsHeader);
			}
		}
	}

	/**
	 * Only the ads are reloaded for the new city; entry info and courses keep their earlier
	 * results until the next refresh.
	 */
	public void setCityBean(CityBean cityBean) {
		if (cityBean != null) {
			this.mCityBean = cityBean;
		}
		// 再次加载广告
		loadAd();
	}

	public void onEventMainThread(UserInfoEntryResponse res) {
		// The wait dialog is dismissed before the checks, so a failed reply still clears it. Only
		// code "1000" with a non-null result replaces the stored entry info.
		UIUtil.dismissDlg();
		if (res == null || !"1000".equals(res.code) || res.result == null) {
			return;
		}
		mUserInfoEntryBean = res.result;
		// 刷新界面
		changeUi();
	};

	public void onEventMainThread(AdListResponse res) {
		// Failed or empty ad replies are ignored, so the current banner stays as it is.
		if (res == null || !"1000".equals(res.code) || res.result == null || res.result.size() <= 0) {
			return;
		}
		viewPager.setAdapter(new AutoViewPagerAdapter(res.result));
	};

	public void onEventMainThread(UserBean userBean) {
		// A UserBean event that leaves the user logged in reloads the user-specific data quietly;
		// ads are not reloaded.
		if (UserManger.getInstance().isLogin()) {
			// 再次加载
			loadInfoEntry(false);
			loadCourse();
		}
	}

	public void onEventMainThread(CourseResponse res) {
		// Replies with another source type are dropped without touching the list's refresh state.
		if (res == null || !"2".equals(res.sourceType)) {
			return;
		}
		if ("1000".equals(res.code) && res.result != null && res.result.size() > 0) {
			studyLayView.setVisibility(View.VISIBLE);
			noneWebLayView.setVisibility(View.GONE);
			myAdapter.setDatas(res.result);
		}
		// Refresh and load-more indicators stop whether or not the reply succeeded, so a failed
		// pull does not spin forever.
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	/**
	 * Builds one full-width ImageView per ad up front and pages through that fixed list. Tapping a
	 * page hands its ad to the push manager's jump handling.
	 */
	class AutoViewPagerAdapter extends PagerAdapter {

		private List<AdListResponse.Advertise> datas = new ArrayList<AdListResponse.Advertise>();
		private List<View> views = new ArrayList<View>();

		public AutoViewPagerAdapter(List<AdListResponse.Advertise> imgs) {
			datas.clear();
			if (imgs != null && imgs.size() > 0) {
				datas.addAll(imgs);
				// The banner container is only made visible here, for a non-empty list. An empty
				// list never hides a banner that is already shown.
				viewPageLay.setVisibility(View.VISIBLE);
			}
			initViews();
		}

		private void initViews() {
			views.clear();
			ViewGroup.LayoutParams params;
			for (final AdListResponse.Advertise ads : datas) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 设置高
				imageView.setLayoutParams(params);
				mImageLoader.displayImage(ads.pic_url, imageView);
				views.add(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 处理点击广告事件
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
			if (container instanceof ViewPager) {
				((ViewPager) container).removeView(views.get(position));
				((ViewPager) container).addView(views.get(position));
			}
			return views.get(position);
		}

		@Override
		public int getCount() {
			// The page count is the number of prebuilt views, which equals the number of ads
			// passed in.
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Backs the course list. Its last row is always drawn as a "view more" entry instead of course
	 * data.
	 */
	class MyListAdapter extends BaseAdapter {
		private List<CourseBean> datas = new ArrayList<CourseBean>();

		public void setDatas(List<CourseBean> list) {
			datas.clear();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// Copying stops after index 5, so at most six courses are kept. An empty or
					// null list clears the rows.
					if (i > 5) {
						break;
					} else {
						datas.add(list.get(i));
					}
				}
			}
			// The list is told to redraw every time, including when the data was cleared.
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
			ViewHolder holder;
			// Row views are recycled; the holder caches child lookups so they happen only when a
			// row is first inflated.
			if (view == null) {
				view = View.inflate(mActivity, R.layout.train_items_layout, null);
				holder = new ViewHolder();
				holder.dataLay = (View) view.findViewById(R.id.trainitems_data_lay);
				holder.logoImg = (ImageView) view.findViewById(R.id.trainitems_logo_img);
				holder.commentNum = (TextView) view.findViewById(R.id.trainitems_comment_num);
				holder.titleView = (TextView) view.findViewById(R.id.trainitems_title);
				holder.timeView = (TextView) view.findViewById(R.id.trainitems_time);
				holder.authorView = (TextView) view.findViewById(R.id.trainitems_author);
				holder.moreLay = (View) view.findViewById(R.id.trainitems_more_lay);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Both branches set both layouts' visibility because a recycled row may last have been
			// used as the other kind.
			if (i == datas.size() - 1) {
				// 最后一个
				holder.dataLay.setVisibility(View.GONE);
				holder.moreLay.setVisibility(View.VISIBLE);
			} else {
				holder.dataLay.setVisibility(View.VISIBLE);
				holder.moreLay.setVisibility(View.GONE);
				CourseBean course = datas.get(i);
				// logo
				mImageLoader.displayImage(course.logoUrl, holder.logoImg, mOptions);
				holder.titleView.setText(course.title);
				holder.timeView.setText("发布时间：" + course.createTime);
				// The publisher label is a fixed string, not a field of the course.
				holder.authorView.setText("发布人：云学堂");
			}
			return view;
		}

		class ViewHolder {
			View dataLay, moreLay;
			ImageView logoImg;
			TextView commentNum;
			TextView titleView, timeView, authorView;
		}
	}

	/**
	 * Pull-to-refresh reloads entry info, courses and ads without the wait dialog. The
	 * CourseResponse handler ends the refresh animation.
	 */
	class MyIXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			loadInfoEntry(false);
			loadCourse();
			loadAd();
		}

		@Override
		public void onLoadMore() {
		}
	}
}
