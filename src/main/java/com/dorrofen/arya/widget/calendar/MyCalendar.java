/*
 * A LinearLayout widget that shows one month as a 42-cell grid: blank cells for the first
 * weekday's offset, one cell per day, then blank cells to fill the grid. setTheDay must run first,
 * because it inflates the layout, builds the cell list and adapter, and installs the click
 * handler; setOverMapData does nothing until then. A click on a day cell selects only that cell,
 * redraws the grid and reports the date as strings to the listener. setOverMapData rebuilds the
 * cells for a given month and attaches day markers, which getView draws as work, rest or holiday
 * icons.
 */
package com.dorrofen.arya.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.widget.grid.MyGridView;
import com.dorrofen.arya.widget.grid.bean.CalendarBean;
import com.dorrofen.arya.widget.grid.bean.OverTimeDayBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCalendar extends LinearLayout {

	/**
	 * The context of this MyCalendar, used when it inflates its layout. Cells are inflated with
	 * the context of their parent grid.
	 */
	private Context context;
	/**
	 * Created by init; stays null until setTheDay is called.
	 */
	private calendarGridViewAdapter gridViewAdapter;
	/**
	 * While this is null, clicks change nothing, not even the selection.
	 */
	private OnDaySelectListener callBack;

	public interface OnDaySelectListener {
		public void onDaySelectListener(String year, String month, String day);
	}

	/**
	 * Returns the first cell whose isSelect is set, or null when no cell is selected.
	 */
	public CalendarBean selectTime() {
		return gridViewAdapter.getSelectCalendar();
	}

	public MyCalendar(Context context) {
		super(context);
		this.context = context;
	}

	public MyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/** 设置 当前日期 */
	public void setTheDay(Date theDay) {
		this.init(theDay);
	}

	/** 设置 日期类型 */
	public void setOverMapData(Map<String, OverTimeDayBean> overMapData, String year, String month, String day) {
		int yearTemp = Integer.parseInt(year);
		int monthTemp = Integer.parseInt(month);
		int dayTemp = Integer.parseInt(day);
		Calendar cal = Calendar.getInstance();// 日历对象
		// Day 1 makes DAY_OF_WEEK below the weekday of the month's first day. Without it, today's
		// day number could overflow a shorter month (31 in a 30-day month) and, since Calendar is
		// lenient, land in the next month.
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.YEAR, yearTemp);// 设置年份
		// The month argument counts from 1, while Calendar.MONTH counts from 0.
		cal.set(Calendar.MONTH, monthTemp - 1);// 设置月份
		
		int tempSum = countNeedHowMuchEmpety(cal);
		int dayNumInMonth = getDayNumInMonth(cal);
		if (gridViewAdapter != null) {
			// The adapter empties and refills its existing list in place, so the grid keeps the
			// same list object.
			gridViewAdapter.setOverTimeData(overMapData, this.setGvListData(tempSum, dayNumInMonth, yearTemp, monthTemp,
					dayTemp));
		}
	}

	private void init(Date theDay) {
		Calendar cal = Calendar.getInstance();// 日历对象
		cal.setTime(theDay);
		cal.set(Calendar.DATE, 1);
		int tempSum = countNeedHowMuchEmpety(cal);
		int dayNumInMonth = getDayNumInMonth(cal);
		int year = TimeUtil.getYear(theDay);
		int month = TimeUtil.getMonth(theDay);
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.calendar_layout, this, true);
		MyGridView gv = (MyGridView) convertView.findViewById(R.id.gv_calendar);
		// Day 0 means no explicit day, so setGvListData selects today, or the last day of another
		// month.
		gridViewAdapter = new calendarGridViewAdapter(this.setGvListData(tempSum, dayNumInMonth, year, month, 0));
		gv.setAdapter(gridViewAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callBack != null) {
					CalendarBean bean = (CalendarBean) gridViewAdapter.getItem(position);
					// Blank padding cells have null fields, so clicks on them are ignored.
					if ((!StringUtil.isEmpty(bean.year)) && (!StringUtil.isEmpty(bean.month))
							&& (!StringUtil.isEmpty(bean.day))) {
						for (int i = 0; i < gridViewAdapter.getCount(); i++) {
							CalendarBean beanTemp = (CalendarBean) gridViewAdapter.getItem(i);
							if (i == position) {
								beanTemp.isSelect = true;
							} else {
								beanTemp.isSelect = false;
							}
						}
						gridViewAdapter.notifyDataSetChanged();
						callBack.onDaySelectListener(bean.year, bean.month, bean.day);
					}
				}
			}

		});

	}

	/**
	 * Example: a 31-day month whose first day is a Wednesday gets tempSum 3, so days 1..31 fill
	 * cells 3..33 and 8 blanks pad the list to 42. The largest case, 6 blanks and 31 days, gives
	 * 37 cells, so 42 is never exceeded.
	 */
	private List<CalendarBean> setGvListData(int tempSum, int dayNumInMonth, int year, int month, int day) {
		int currentYear = TimeUtil.getYear();
		int currentMonth = TimeUtil.getMonth();
		int currentDay = TimeUtil.getDay();

		List<CalendarBean> data = new ArrayList<CalendarBean>();
		for (int i = 0; i < tempSum; i++) {
			CalendarBean bean = new CalendarBean();
			data.add(bean);
		}

		for (int j = 1; j <= dayNumInMonth; j++) {
			CalendarBean bean = new CalendarBean();
			bean.year = "" + year;
			bean.month = "" + month;
			bean.day = String.valueOf(j);
			// An explicit day (non-zero) is selected. With day 0, today is selected, and a month
			// other than the current one selects its last day.
			if ((year == currentYear) && (currentMonth == month) && (j == currentDay)) {
				bean.isSelect = (day == 0) || (day == j);
				bean.isToDay = true;
			} else {
				if (day != 0) {
					if (day == j) {
						bean.isSelect = true;
					}
				} else {
					// With day 0, today's month selects only today, through the branch above.
					if ((year != currentYear) || (currentMonth != month)) {
						if (j == dayNumInMonth) {
							bean.isSelect = true;
						}
					}
				}
			}
			data.add(bean);
		}

		// 42 cells make six full weeks of seven columns.
		for (int q = data.size(); q < 42; q++) {
			CalendarBean bean = new CalendarBean();
			data.add(bean);
		}
		return data;
	}

	/** 一个月的总日数 */
	private int getDayNumInMonth(Calendar cal) {
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 设置表格首行需要几个空格 */
	private int countNeedHowMuchEmpety(Calendar cal) {
		// Sunday is 1 in Calendar, so a month starting on Sunday gets 0 blanks and the first
		// column is Sunday.
		int firstDayInWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return firstDayInWeek;
	}

	static class calendarGridViewAdapter extends BaseAdapter {

		List<CalendarBean> mGvList;
		/**
		 * Keyed by day-of-month string such as "5" and matched against a cell's day in getView.
		 * The month is not part of the key, so the markers apply to whichever month is shown.
		 */
		Map<String, OverTimeDayBean> mOverTimeData = new HashMap<String, OverTimeDayBean>();

		public calendarGridViewAdapter(List<CalendarBean> gvList) {
			this.mGvList = gvList;
		}

		/**
		 * The markers are copied into this adapter's own map, so later changes to the caller's map
		 * do not reach the grid.
		 */
		public void setOverTimeData(Map<String, OverTimeDayBean> overTimeData, List<CalendarBean> data) {
			mOverTimeData.clear();
			if (overTimeData != null) {
				mOverTimeData.putAll(overTimeData);
			}

			mGvList.clear();
			if (data != null) {
				mGvList.addAll(data);
			}
			notifyDataSetChanged();
		}

		public CalendarBean getSelectCalendar() {
			for (CalendarBean bean : mGvList) {
				if (bean.isSelect) {
					return bean;
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return mGvList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGvList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GrideViewHolder holder;
			// Reused cells keep their holder in the tag, so each view is inflated only once.
			if (convertView == null) {
				holder = new GrideViewHolder();
				convertView = View.inflate(parent.getContext(), R.layout.calendar_gridview_item, null);
				holder.dayTxtView = (TextView) convertView.findViewById(R.id.calendar_day_txt);
				holder.typeImgView = (ImageView) convertView.findViewById(R.id.calendar_type_img);
				convertView.setTag(holder);
			} else {
				holder = (GrideViewHolder) convertView.getTag();
			}
			CalendarBean calendarBean = mGvList.get(position);

			holder.dayTxtView.setText(calendarBean.day);
			// Padding cells hide both views but keep their space in the grid.
			if (StringUtil.isEmpty(calendarBean.day)) {
				holder.dayTxtView.setVisibility(View.INVISIBLE);
				holder.typeImgView.setVisibility(View.INVISIBLE);
			} else {
				holder.dayTxtView.setVisibility(View.VISIBLE);
				// A reused view keeps its old background, so it is reset to white first. The green
				// today circle is set last and overrides the gray selected circle.
				holder.dayTxtView.setBackgroundResource(R.color.common_color_white);
				if (calendarBean.isSelect) {
					holder.dayTxtView.setBackgroundResource(R.drawable.circle_gray);
				}

				if (calendarBean.isToDay) {
					holder.dayTxtView.setBackgroundResource(R.drawable.circle_green);
				}

				holder.dayTxtView.setText(calendarBean.day);

				OverTimeDayBean timeDayBean = mOverTimeData.get(calendarBean.day);
				if (timeDayBean != null) {
					if ("1".equals(timeDayBean.workType)) {
						holder.typeImgView.setImageResource(R.drawable.work_day_flag_icon);
						holder.typeImgView.setVisibility(View.VISIBLE);
					} else if ("2".equals(timeDayBean.workType)) {
						holder.typeImgView.setImageResource(R.drawable.rest_day_flag_icon);
						holder.typeImgView.setVisibility(View.VISIBLE);
					} else if ("3".equals(timeDayBean.workType)) {
						holder.typeImgView.setImageResource(R.drawable.holiday_day_flag_icon);
						holder.typeImgView.setVisibility(View.VISIBLE);
					} else {
						// Any other workType, including null, hides the icon.
						holder.typeImgView.setVisibility(View.GONE);
					}
				} else {
					// Hidden again here, because a recycled view may still show an earlier day's
					// icon.
					holder.typeImgView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	public void setOnDaySelectListener(OnDaySelectListener o) {
		callBack = o;
	}

	static class GrideViewHolder {
		TextView dayTxtView;
		ImageView typeImgView;
	}
}
