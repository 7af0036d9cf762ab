/*
 * Lets the user pick a year, month and day on three linked wheels and reports the choice as
 * strings. initView builds the three lists, wraps each in a DateWheelAdapter and wires up the
 * wheels. A change on the year or month wheel calls updateDays, which refills dayData and swaps in
 * a new day adapter, because each adapter keeps its own copy of its list. Every wheel change also
 * restyles the visible labels through setTextviewSize. On confirm, the current indexes are read
 * back into the lists, with the day index clamped, before the listener is called.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.wheel.OnWheelChangedListener;
import com.dorrofen.arya.widget.wheel.OnWheelScrollListener;
import com.dorrofen.arya.widget.wheel.WheelView;
import com.dorrofen.arya.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 年、月、日三个滚轮的日期选择框（TwoWheelDialog 的样式）。打开时停在今天；日的个数随年月变化。
 * 确定时回调不补零的年月日字符串（"2016"、"5"、"7"），与加班数据里的月、日写法一致。
 */
public class DateWheelDialog extends Dialog implements View.OnClickListener {
	/** 加班记录从 2016 年 1 月开始 */
	private static final int START_YEAR = 2016;

	private String mTitle;
	private Context mContext;
	/**
	 * This may be null, in which case confirm just closes the dialog.
	 */
	private DateWheelClickListener mlistener;

	private TextView titleView;
	private WheelView yearWheelView;
	private WheelView monthWheelView;
	private WheelView dayWheelView;
	private DateWheelAdapter yearAdapter;
	private DateWheelAdapter monthAdapter;
	private DateWheelAdapter dayAdapter;

	/**
	 * These lists are what indexes are looked up in. The adapters hold copies made when they were
	 * built.
	 */
	private ArrayList<Integer> yearData = new ArrayList<Integer>();
	private ArrayList<Integer> monthData = new ArrayList<Integer>();
	private ArrayList<Integer> dayData = new ArrayList<Integer>();

	public DateWheelDialog(Context context, String title, DateWheelClickListener listener) {
		super(context, R.style.orderResultDialog);
		mContext = context;
		mTitle = title;
		mlistener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date_wheel);
		initView();
	}

	private void initView() {
		// 在下方面板以上的位置抬起即关闭；吃掉所有触摸，不向下传
		findViewById(R.id.datewheel_container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of the bottom panel, in the container's coordinates, marks where the
				// empty area above it ends.
				int height = findViewById(R.id.datewheel_childview).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes the touches that reach the container, including
				// ACTION_DOWN, so the ACTION_UP that follows is delivered here.
				return true;
			}
		});
		titleView = (TextView) findViewById(R.id.datewheel_title);
		titleView.setText(StringUtil.isEmpty(mTitle) ? "" : mTitle);
		findViewById(R.id.datewheel_confirm).setOnClickListener(this);
		findViewById(R.id.datewheel_cancel).setOnClickListener(this);

		Calendar today = Calendar.getInstance();
		int curYear = today.get(Calendar.YEAR);
		int curMonth = today.get(Calendar.MONTH) + 1;
		int curDay = today.get(Calendar.DAY_OF_MONTH);

		// 年：2016 到明年（不限制未来日期）
		yearData.clear();
		// Example: in 2025 this lists 2016 through 2026, which is 11 years. If the clock reads a
		// year before 2016, the list starts at that year instead, so the current year is always
		// present.
		for (int y = Math.min(START_YEAR, curYear); y <= curYear + 1; y++) {
			yearData.add(y);
		}
		monthData.clear();
		for (int m = 1; m <= 12; m++) {
			monthData.add(m);
		}
		// The day list is filled for the current month before the day adapter is built, so it has
		// the right length from the start.
		fillDays(curYear, curMonth);

		int yearIndex = yearData.indexOf(curYear);
		yearAdapter = new DateWheelAdapter(mContext, yearData, "年", yearIndex);
		yearWheelView = (WheelView) findViewById(R.id.datewheel_year_wheel);
		initWheel(yearWheelView, yearAdapter, yearIndex);

		// Months run from 1 to 12, so a month's index is the month minus one.
		monthAdapter = new DateWheelAdapter(mContext, monthData, "月", curMonth - 1);
		monthWheelView = (WheelView) findViewById(R.id.datewheel_month_wheel);
		initWheel(monthWheelView, monthAdapter, curMonth - 1);

		dayAdapter = new DateWheelAdapter(mContext, dayData, "日", curDay - 1);
		dayWheelView = (WheelView) findViewById(R.id.datewheel_day_wheel);
		initWheel(dayWheelView, dayAdapter, curDay - 1);

		// 年或月变了，日的个数跟着变
		OnWheelChangedListener dateChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Only year and month change the number of days. The day wheel gets just the restyling
		// listener added in initWheel.
		yearWheelView.addChangingListener(dateChanged);
		monthWheelView.addChangingListener(dateChanged);

		//window
		Window w = getWindow();
		// The window is full-screen, pinned to the top and has no decor padding. This makes the
		// container cover the whole screen, so the touch listener sees taps anywhere above the
		// panel.
		w.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		w.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.AnimBottom);
	}

	private void initWheel(WheelView wheelView, DateWheelAdapter adapter, int index) {
		wheelView.setVisibleItems(5);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(index);
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// adapterOf is looked up on each change instead of capturing the adapter, because
				// updateDays replaces the day adapter.
				setTextviewSize(adapterOf(wheel), wheel.getCurrentItem());
			}
		});
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The labels are restyled again once scrolling settles, when the current item is
				// final.
				setTextviewSize(adapterOf(wheel), wheel.getCurrentItem());
			}
		});
	}

	/**
	 * 日滚轮的 adapter 会随年月重建，所以每次按滚轮取当前的 adapter。
	 */
	private DateWheelAdapter adapterOf(WheelView wheel) {
		if (wheel == yearWheelView) {
			return yearAdapter;
		} else if (wheel == monthWheelView) {
			return monthAdapter;
		}
		// Any wheel other than the year or month wheel is treated as the day wheel.
		return dayAdapter;
	}

	private void fillDays(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, month and day 1 are set before
		// the month length is asked for. Example: year 2024, month 2 gives max 29, while 2023
		// gives 28.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayData.clear();
		for (int d = 1; d <= max; d++) {
			dayData.add(d);
		}
	}

	/**
	 * 按当前的年月重建日滚轮；原来的日超过新月份的天数时停在月末。
	 */
	private void updateDays() {
		int year = yearData.get(yearWheelView.getCurrentItem());
		int month = monthData.get(monthWheelView.getCurrentItem());
		int dayIndex = dayWheelView.getCurrentItem();
		fillDays(year, month);
		// Example: day 31 is index 30. Switching to February 2023 gives 28 entries, so the index
		// becomes 27, which is the 28th.
		if (dayIndex >= dayData.size()) {
			dayIndex = dayData.size() - 1;
		}
		// Keeps the index non-negative before it is used as the adapter's current item.
		if (dayIndex < 0) {
			dayIndex = 0;
		}
		// A fresh adapter is needed because the old one still holds its copy of the previous
		// dayData.
		dayAdapter = new DateWheelAdapter(mContext, dayData, "日", dayIndex);
		dayWheelView.setViewAdapter(dayAdapter);
		dayWheelView.setCurrentItem(dayIndex);
		// This uses the wheel's item after setCurrentItem rather than dayIndex, so the highlight
		// matches what the wheel shows.
		setTextviewSize(dayAdapter, dayWheelView.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.datewheel_confirm) {
			if (mlistener != null) {
				int yearIndex = yearWheelView.getCurrentItem();
				int monthIndex = monthWheelView.getCurrentItem();
				int dayIndex = dayWheelView.getCurrentItem();
				// If the year or month index is out of range, the callback is skipped but the
				// dialog still closes.
				if (yearIndex >= 0 && yearIndex < yearData.size()
						&& monthIndex >= 0 && monthIndex < monthData.size()) {
					if (dayIndex >= dayData.size()) {
						dayIndex = dayData.size() - 1;
					}
					if (dayIndex < 0) {
						dayIndex = 0;
					}
					mlistener.onClick(String.valueOf(yearData.get(yearIndex)),
							String.valueOf(monthData.get(monthIndex)),
							String.valueOf(dayData.get(dayIndex)));
				}
			}
			dismiss();
		} else if (id == R.id.datewheel_cancel) {
			dismiss();
		}
	}

	public interface DateWheelClickListener {
		public void onClick(String year, String month, String day);
	}

	/**
	 * 选中项 24sp，其余 14sp（与 OneWheelDialog / TwoWheelDialog 一致）。
	 */
	private void setTextviewSize(DateWheelAdapter adapter, int currentIndex) {
		// Items are matched by label text, not by their position among the item views. Example:
		// current index 4 on the month wheel gives "5月", and every item view showing "5月" becomes
		// 24sp.
		String current = String.valueOf(adapter.getItemText(currentIndex));
		ArrayList<View> arrayList = adapter.getTestViews();
		for (int i = 0; i < arrayList.size(); i++) {
			TextView textView = (TextView) arrayList.get(i);
			if (current.equals(textView.getText().toString())) {
				textView.setTextSize(24);
			} else {
				textView.setTextSize(14);
			}
		}
	}

	private class DateWheelAdapter extends AbstractWheelTextAdapter {
		private ArrayList<Integer> list;
		private String unit;

		protected DateWheelAdapter(Context context, ArrayList<Integer> _list, String _unit, int current) {
			super(context, R.layout.item_wheel_txt, 0, current, 24, 14);
			// The list is copied, so later refills of dayData do not change an adapter that is
			// already attached to a wheel.
			list = new ArrayList<Integer>(_list);
			unit = _unit;
			setItemTextResource(R.id.itemwheel_txt);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// An out-of-range index gives an empty label instead of throwing.
			if (index < 0 || index >= list.size()) {
				return "";
			}
			// Example: 2016 with unit "年" gives "2016年".
			return list.get(index) + unit;
		}
	}
}
