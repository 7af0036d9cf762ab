/*
 * Shows one year of pay slips as twelve monthly pages in a swipeable pager with month tabs above
 * it. onCreate registers on the EventBus, builds the views, then asks SalaryModuleMgr for the
 * first year in the list. The reply arrives as a SalaryNewResponse in onEventMainThread, which
 * either rebuilds the pages through changeUI or shows the no-data layout. Choosing a year in the
 * popup sends the same request, so every load ends in that one handler. Each month page holds its
 * own detail-list adapter, which initSalaryDetail refills whenever an employer is selected.
 */
package com.dorrofen.arya.ui.activity.salary;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.salary.api.SalaryModuleMgr;
import com.dorrofen.arya.ui.activity.salary.api.bean.SalaryNewResponse;
import com.dorrofen.arya.ui.activity.salary.api.bean.SalaryNewResponse.SalaryBean;
import com.dorrofen.arya.ui.activity.salary.api.bean.SalaryNewResponse.SalaryDetailBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TabPageIndicator;
import com.dorrofen.arya.widget.popwin.SalaryYearPopWin;
import com.dorrofen.arya.widget.popwin.SalaryYearPopWin.SelectSalaryYearListener;
import com.dorrofen.arya.widget.viewpage.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新工资条界面
 */
public class SalaryNewActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Kept so anonymous listeners and the inner adapters can use the activity as a Context.
	 */
	private Activity mActivity;
	/**
	 * Its length fixes the pager at twelve pages, and its entries are the tab labels.
	 */
	private final static String[] TITLE = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月","10月", "11月", "12月" };
	
	private View titleBackLay;
	private View titleYearLay;
	private TextView titleYear;
	
	private View haveDataLay;
	private ViewPager mViewPager;
	private ViewPageAdapter mViewPageAdapter;
	private TabPageIndicator mTabPageIndicator;
	
	private View noDataLay;
	private SalaryYearPopWin mPopWin;
	private View initDataLay;
	
	/**
	 * Replaced in initView by the years TimeUtil builds from "2015". Its first entry becomes
	 * firstYear, the year requested on start.
	 */
	private List<String> yearDatas = new ArrayList<String>();
	private String firstYear = "2015";
	
	private List<View> pageListViews = new ArrayList<View>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_salary_new);
		// Registration must come before initData sends the request, so the reply reaches
		// onEventMainThread.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mActivity = this;
		// initView must run first because it sets firstYear, which initData requests.
		initView();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
    		
	private void initView() {
		yearDatas = TimeUtil.getYearFStartTCurrent("2015");
		// If the list is null or empty, firstYear keeps its default of "2015".
		if(null != yearDatas && yearDatas.size() > 0) {
			firstYear = yearDatas.get(0);
		}
		titleBackLay = findViewById(R.id.salarynew_title_back_lay);
		titleBackLay.setOnClickListener(this);
		titleYearLay = findViewById(R.id.salarynew_title_year_lay);
		titleYearLay.setOnClickListener(this);
		titleYear = (TextView) findViewById(R.id.salarynew_title_year);
		titleYear.setText(firstYear + "年");
		
		haveDataLay = findViewById(R.id.salarynew_have_data_lay);
		mViewPager = (ViewPager) findViewById(R.id.salarynew_viewpage);
		mViewPageAdapter = new ViewPageAdapter();
		mViewPager.setAdapter(mViewPageAdapter);
		setViewPagerScrollSpeed();
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.salarynew_indicator);
		// The indicator takes its tab labels from ViewPageAdapter.getPageTitle.
		mTabPageIndicator.setViewPager(mViewPager);
		
        noDataLay = findViewById(R.id.salarynew_no_data_lay);
        
        initDataLay = findViewById(R.id.salarynew_init_data_lay);
	}
	
	private void initData() {
		// The dialog is dismissed in onEventMainThread, but only when a non-null response arrives.
		UIUtil.showWaitDialog(mActivity);
		SalaryModuleMgr.getInstance().getNewSalary(firstYear);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.salarynew_title_year_lay:
			// The popup is created only once and keeps the yearDatas list it was given then.
			if(null == mPopWin) {
				mPopWin = new SalaryYearPopWin(mActivity, yearDatas,new SelectSalaryYearListener() {
					@Override
					public void onSelectSalaryYear(String selectYear) {
						mPopWin.dismiss();
						// The title year is not changed here. It is updated only when the reply
						// comes back with code "1000".
						UIUtil.showWaitDialog(mActivity);
						SalaryModuleMgr.getInstance().getNewSalary(selectYear);
					}
				});

			}
			// A second tap on the year bar closes the open popup.
			if(mPopWin.isShowing()) {
				mPopWin.dismiss();
			}else {
				mPopWin.showAsDropDown(titleYearLay);
			}
			break;
		case R.id.salarynew_title_back_lay:
			finish();
			break;
		
		}
	}

	/**
	 * Groups the beans by their month string, then builds one card per month. Cards are looked up
	 * with the keys "1" to "12", so a month sent as "03" would not match and that page would show
	 * no salary.
	 */
	private void changeUI(List<SalaryBean> salaryDatas, String year) {
		Map<String,ArrayList<SalaryBean>> salaryMap = new HashMap<String, ArrayList<SalaryBean>>();
		for (SalaryBean salaryBean : salaryDatas) {
			if(!StringUtil.isEmpty(salaryBean.month)) {
				ArrayList<SalaryBean> keyList;
				if(salaryMap.containsKey(salaryBean.month)) {
					keyList = salaryMap.get(salaryBean.month);
					keyList.add(salaryBean);
					
				} else {
					keyList = new ArrayList<SalaryBean>();
					keyList.add(salaryBean);
					salaryMap.put(salaryBean.month, keyList);
				}
			}
		}
		List<View> salaryCardViews = new ArrayList<View>();
		
		// Each call inflates twelve new cards, and setDatas swaps them for the previous ones.
		for(int i = 1;i < 13; i++) {
			View view = View.inflate(mActivity, R.layout.view_salary_detail_item_layout, null);
			TextView oneCorp = (TextView) view.findViewById(R.id.salarydetailitem_one_corpname);
			View twoCorpLay = view.findViewById(R.id.salarydetailitem_two_corpname_lay);
			final TextView twoCorpFirst = (TextView) view.findViewById(R.id.salarydetailitem_two_corpname_first);
			final TextView twoCorpSecond = (TextView) view.findViewById(R.id.salarydetailitem_two_corpname_second);
			final TextView netsalary = (TextView) view.findViewById(R.id.salarydetailitem_netsalary);
			View detailLayView = view.findViewById(R.id.salarydetailitem_detail_lay);
			ListView detailListView = (ListView) view.findViewById(R.id.salarydetailitem_detail_list);
			TextView headerTextView = new TextView(mActivity);
			headerTextView.setText("工资明细");
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1,-2);
			headerTextView.setLayoutParams(layoutParams);
			headerTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.common_space), getResources().getDimensionPixelSize(R.dimen.common_space), getResources().getDimensionPixelSize(R.dimen.common_space), getResources().getDimensionPixelSize(R.dimen.common_space));
			headerTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			headerTextView.setTextColor(getResources().getColor(R.color.common_text_color_09));
			detailListView.addHeaderView(headerTextView);
			final MyAdapter detailAdapter = new MyAdapter();
			detailListView.setAdapter(detailAdapter);
			
			List<SalaryBean> keyList = salaryMap.get(i+"");
			if(null != keyList && keyList.size() > 0) {
				detailLayView.setVisibility(View.VISIBLE);
				// A single entry shows one plain employer name instead of the two toggle tabs.
				if(keyList.size() == 1) {
					final SalaryBean salaryBean = keyList.get(0);
					oneCorp.setVisibility(View.VISIBLE);
					oneCorp.setText(salaryBean.corpName);
					twoCorpLay.setVisibility(View.GONE);
					netsalary.setText(salaryBean.netSalary);
					initSalaryDetail(detailAdapter,salaryBean);
				} else {
					// For two or more entries, only the first two become tabs, and the first one's
					// figures are shown at first.
					final SalaryBean salaryFirst = keyList.get(0);
					final SalaryBean salarySecond = keyList.get(1);
					oneCorp.setVisibility(View.GONE);
					twoCorpLay.setVisibility(View.VISIBLE);
					twoCorpFirst.setText(salaryFirst.corpName);
					netsalary.setText(salaryFirst.netSalary);
					initSalaryDetail(detailAdapter,salaryFirst);
					// Each tab restyles both tabs, then reloads the net pay and detail rows from
					// its own bean.
					twoCorpFirst.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							twoCorpFirst.setBackgroundResource(R.drawable.common_rect_green_on_lb_lt);
							twoCorpFirst.setTextColor(getResources().getColor(R.color.common_color_white));
							twoCorpSecond.setBackgroundResource(R.drawable.common_rect_green_off_rb_rt);
							twoCorpSecond.setTextColor(getResources().getColor(R.color.common_text_color_09));
							netsalary.setText(salaryFirst.netSalary);
							initSalaryDetail(detailAdapter,salaryFirst);
							// Because getItemPosition returns POSITION_NONE, this rebuilds the
							// pages from the same card views.
							mViewPageAdapter.notifyDataSetChanged();
						}
					});
					twoCorpSecond.setText(salarySecond.corpName);
					twoCorpSecond.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							twoCorpFirst.setBackgroundResource(R.drawable.common_rect_green_off_lb_lt);
							twoCorpFirst.setTextColor(getResources().getColor(R.color.common_text_color_09));
							twoCorpSecond.setBackgroundResource(R.drawable.common_rect_green_on_rb_rt);
							twoCorpSecond.setTextColor(getResources().getColor(R.color.common_color_white));
							netsalary.setText(salarySecond.netSalary);
							initSalaryDetail(detailAdapter,salarySecond);
							mViewPageAdapter.notifyDataSetChanged();
						}
					});
				}
			} else {
				// A month with no entry shows the "no salary" text and hides the detail section.
				oneCorp.setText("");
				twoCorpLay.setVisibility(View.GONE);
				netsalary.setText("暂无薪资");
				detailLayView.setVisibility(View.GONE);
			}
			salaryCardViews.add(view);
		}
		mViewPageAdapter.setDatas(salaryCardViews);
		int index;
        // For the current year, the pager opens on the current month: a month value of 5 gives
        // index 4. Any other year opens on December, index 11.
        if((TimeUtil.getCurrentYear()+"").equals(year)) {
        	index = TimeUtil.getCurrentMonth()-1;
        } else {
        	index = 11;
        }
		mViewPager.setCurrentItem(index);
	}

	
	/**
	 * Builds the rows shown for one employer. Each summary field is inserted at index 0, so the
	 * final order is the reverse of the code: 应发工资, 基本工资, 应税工资, 个税. The bean's own detail rows
	 * follow them. Empty fields are skipped. A null bean leaves the adapter as it was, but the
	 * pager is still refreshed.
	 */
	private void initSalaryDetail(MyAdapter myAdapter,SalaryBean salaryBean) {
		if(null != salaryBean) {
			List<SalaryDetailBean> detailNew = new ArrayList<SalaryDetailBean>();
			if(!StringUtil.isEmpty(salaryBean.personalTax)) {
				// SalaryDetailBean is an inner class, so it needs an enclosing SalaryNewResponse
				// instance.
				SalaryDetailBean detailBean = new SalaryNewResponse().new SalaryDetailBean();
				detailBean.name = "个税";
				detailBean.value = salaryBean.personalTax;
				detailNew.add(0, detailBean);
			}
			if(!StringUtil.isEmpty(salaryBean.taxableSalary)) {
				SalaryDetailBean detailBean = new SalaryNewResponse().new SalaryDetailBean();
				detailBean.name = "应税工资";
				detailBean.value = salaryBean.taxableSalary;
				detailNew.add(0, detailBean);
			}
			if(!StringUtil.isEmpty(salaryBean.wage)) {
				SalaryDetailBean detailBean = new SalaryNewResponse().new SalaryDetailBean();
				detailBean.name = "基本工资";
				detailBean.value = salaryBean.wage;
				detailNew.add(0, detailBean);
			}
			if(!StringUtil.isEmpty(salaryBean.grossSalary)) {
				SalaryDetailBean detailBean = new SalaryNewResponse().new SalaryDetailBean();
				detailBean.name = "应发工资";
				detailBean.value = salaryBean.grossSalary;
				detailNew.add(0, detailBean);
			}
			
			if(null != salaryBean.detail && salaryBean.detail.size() > 0) {
				detailNew.addAll(salaryBean.detail);
			}
			myAdapter.setDatas(detailNew);
		}
		mViewPageAdapter.notifyDataSetChanged();
	}

	/**
	 * 利用反射更改ViewPager的滑动速率
	 */
	private void setViewPagerScrollSpeed() {
		// Reflection puts a FixedSpeedScroller into the ViewPager's private mScroller field. Any
		// exception is swallowed, and the pager keeps its default scroller.
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext());
			mScroller.set(mViewPager, scroller);
		} catch (Exception e) {
      	}
	}
	
	/**
	 * Serves the prebuilt month cards that changeUI passes in through setDatas.
	 */
	class ViewPageAdapter extends PagerAdapter {
			
		private List<View> datas = new ArrayList<View>();
			
			public void setDatas(List<View> list) {
				datas.clear();
				if(null != list) {
					datas.addAll(list);
				}
				notifyDataSetChanged();
			}
			
			@Override
			public int getCount() {	
				// The count is always twelve, even before any cards have been supplied.
				return TITLE.length;
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
			}
			
			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE：notifyDataSetChanged时重建所有页面
				return -2;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = null;
				// Before the first setDatas the list is empty, so null is returned and no page is
				// added.
				if(position < datas.size()) {
					view = datas.get(position);
					((ViewPager) container).addView(view);
				}
				return view;
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				// The modulo keeps the index within the twelve titles.
				return TITLE[position % TITLE.length];
			}
	}
	
	/**
	 * Shows the name and value rows of one month card's detail list. One instance belongs to each
	 * card.
	 */
	class MyAdapter extends BaseAdapter{

		private List<SalaryDetailBean> datas = new ArrayList<SalaryDetailBean>();
		
		public void setDatas(List<SalaryDetailBean> list) {
			datas.clear();
			if(null != list) {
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
			// Returns null instead of throwing for an index outside the list.
			return i < 0 || i >= datas.size() ? null : datas.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Recycled row views reuse their ViewHolder from the tag, so findViewById runs only
			// once per row view.
			if(view == null) {
				view = View.inflate(mActivity, R.layout.item_view_salary_detail_item_layout, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.itemviewsalarydetailitem_name);
				holder.valueView = (TextView) view.findViewById(R.id.itemviewsalarydetailitem_value);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			SalaryDetailBean detailBean = datas.get(i);
			// An empty name or value is shown as "-".
			if(StringUtil.isEmpty(detailBean.name)) {
				holder.nameView.setText("-");
			} else {
				holder.nameView.setText(detailBean.name);
			}
			
			if(StringUtil.isEmpty(detailBean.value)) {
				holder.valueView.setText("-");
			} else {
				holder.valueView.setText(detailBean.value);
			}
			return view;
		}

        class ViewHolder {
            TextView nameView;
            TextView valueView;
        }
	}
	
	/**
	 * 工资信息返回
	 * 
	 * @param res
	 */
	public void onEventMainThread(SalaryNewResponse res) {
		// A null response is ignored, so the wait dialog stays open.
		if(res != null) {

			// "1000" is the code the handler treats as success.
			if("1000".equals(res.code)) {
				
				titleYear.setText(res.selectYear + "年");
				// A successful reply with no results shows the no-data layout and does not call
				// changeUI.
				if(null != res.result && res.result.size() > 0) {
					changeUI(res.result, res.selectYear);
					
					initDataLay.setVisibility(View.GONE);
					noDataLay.setVisibility(View.GONE);
				}else {
					
					initDataLay.setVisibility(View.GONE);
					noDataLay.setVisibility(View.VISIBLE);
				}
				
			}else {
				// On failure the title and the pages keep the previously loaded year.
				UIUtil.showToast(mActivity, "亲，数据加载失败请重新加载");
			}
			UIUtil.dismissDlg();
		}
	}
}
