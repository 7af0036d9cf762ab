/*
 * Shows one month as a grid of day cells. getDatas builds the cell list: blank leading cells
 * first, then one CalendarBean per day. MyGridAdapter copies that list and picks which sub-layout
 * each cell shows from the bean's flags. Tapping a cell moves the focus flag to it and writes its
 * label into the month text view. The title button opens a month picker, and dismissing it
 * rebuilds the grid for the chosen month. selectYear and selectMonth are shared by the title text
 * and getDatas.
 */
package com.dorrofen.arya.ui.activity.schedul;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.MonthSelectDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SchedulActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private TitleBar titleBar;
	private GridView gridView;
	private MyGridAdapter adapter;
	private TextView monthView;
	
	/**
	 * Overwritten in initView with the current year and month before any use. The month is 1-based
	 * here, since getDatas compares it with Calendar.MONTH plus one.
	 */
	private int selectYear = 2015;
	private int selectMonth = 9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedul);
		initView();
		initData();
	}
	
	private void initView(){
		
		// These must be set before the adapter setup below, because getDatas reads them.
		selectYear = TimeUtil.getCurrentYear();
		selectMonth = TimeUtil.getCurrentMonth();
		//TitleBar
		titleBar = (TitleBar)findViewById(R.id.schedul_title);
		titleBar.setLeftClickFinish(this);
		titleBar.setCompoundDrawable(R.drawable.schedul_title_bg);
		titleBar.setTitleTextButton(selectYear+" - "+selectMonth, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog opens with the current selectMonth as its initial choice.
				final MonthSelectDialog dialog = new MonthSelectDialog(SchedulActivity.this,"选择月份",selectMonth);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						// Only the month changes; selectYear keeps its value from initView. The
						// list is rebuilt from scratch, so a focus set by an earlier tap is
						// replaced by the today-only focus from getDatas.
						selectMonth = dialog.getSelectIndex();
						adapter.setDatas(getDatas(selectYear,selectMonth));
						titleBar.setTitle(selectYear + "-" + selectMonth);
					}
				});
				dialog.show();
			}
		});
		//GridVIew
		gridView = (GridView)findViewById(R.id.schedul_gridview);
		gridView.setOnItemClickListener(this);
		adapter = new MyGridAdapter();
		// setDatas notifies the adapter itself, so filling it before setAdapter is fine.
		adapter.setDatas(getDatas(selectYear,selectMonth));
		gridView.setAdapter(adapter);
		//GridVIew上面的月份
		monthView = (TextView)findViewById(R.id.schedul_month_text);
	}
	
	private void initData(){
	}

	
	 
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// This is the adapter's live list, so the flag changes below mutate exactly what getView
		// renders. After the loop only the tapped position has isFocus true, and
		// notifyDataSetChanged redraws the grid.
		List<CalendarBean> list = adapter.getDatas();
		for(int i=0 ; i<list.size(); i++){
			CalendarBean bean = list.get(i);
			if(arg2 == i){
				bean.isFocus = true;
				changeView(bean);
			}else{
				bean.isFocus = false;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	//点击对应日期  改变GridView上面的月份文字
	private void changeView(CalendarBean bean){
		
		monthView.setText(bean.textName);
	}
	
	//创建日历
	private List<CalendarBean> getDatas(int year, int month){
		
		//一个月的空日期 
		List<CalendarBean> datas = new ArrayList<CalendarBean>();
		int weekDay = TimeUtil.getWeekDay(year, month);
		// Adds weekDay minus one blank beans, which shifts day 1 into its column. For example,
		// weekDay 3 gives two blanks, so day 1 is the third cell. Blank beans keep a null textName
		// and all flags false.
		for(int i=0 ;i<weekDay-1; i++){
			CalendarBean bean = new CalendarBean();
			datas.add(bean);
		}
		
		int dayMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);//获取当前月份中的第几日
		int cuMonth = Calendar.getInstance().get(Calendar.MONTH);//获取当前第几月 从0开始
		//一个月实际日期
		for(int i=1; i <= TimeUtil.getMonthAllDay(year, month); i++){
			CalendarBean bean = new CalendarBean();
			bean.isDay = false;
			bean.textName = i+"";
			// Even days are marked as working days and odd days as not. For example, day 4 gets
			// isWork true and day 5 gets false.
			if(i % 2 == 0){
				bean.isWork = true;
			}else{
				bean.isWork = false;
			}
			// Calendar.MONTH counts from 0, so cuMonth+1 is compared with month; focus is set only
			// when today's day number and month both match.
			if(dayMonth == i && cuMonth+1 == month){
				bean.isFocus = true;
			}else{
				bean.isFocus = false;
			}
			
			datas.add(bean);
		}
		
		return datas;
		
	}
	
	class MyGridAdapter extends BaseAdapter{
		private List<CalendarBean> datas = new ArrayList<CalendarBean>();

		/**
		 * Copies the given items into the adapter's own list instead of keeping the reference.
		 * Passing null leaves the grid empty.
		 */
		public void setDatas(List<CalendarBean> list){
			datas.clear();
			if(list != null){
				datas.addAll(list);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Returns the internal list itself, not a copy; onItemClick relies on this to change flags
		 * in place.
		 */
		public List<CalendarBean> getDatas(){
			return datas;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			// Recycled views reuse the ViewHolder stored in their tag. Each branch below must
			// therefore set the visibility of every sub-view it relies on, or state from a
			// previously shown cell would carry over.
			ViewHolder holder = null;
			if(arg1 == null){
				arg1 = View.inflate(SchedulActivity.this, R.layout.schedul_grid_item_layout, null);
				holder = new ViewHolder();
				holder.off_lay = arg1.findViewById(R.id.schedul_focus_off_lay);
				holder.off_day = (TextView)arg1.findViewById(R.id.schedul_focus_off_day);
				holder.off_nl_day = (TextView)arg1.findViewById(R.id.schedul_focus_off_nl_day);
				holder.off_small = arg1.findViewById(R.id.schedul_focus_off_small);
				holder.off_holiday = (TextView)arg1.findViewById(R.id.schedul_focus_off_holiday);
				holder.on_lay = arg1.findViewById(R.id.schedul_focus_on_lay);
				holder.on_day = (TextView)arg1.findViewById(R.id.schedul_focus_on_day);
				arg1.setTag(holder);
			}else{
				holder = (ViewHolder)arg1.getTag();
			}
			CalendarBean bean = datas.get(arg0);
			// The off_nl_day view is hidden for every cell.
			holder.off_nl_day.setVisibility(View.INVISIBLE);
			//空日期
			if(StringUtil.isEmpty(bean.textName)){
				holder.off_lay.setVisibility(View.INVISIBLE);
				holder.off_day.setVisibility(View.INVISIBLE);
				holder.off_nl_day.setVisibility(View.INVISIBLE);
				holder.off_small.setVisibility(View.INVISIBLE);
				holder.off_holiday.setVisibility(View.INVISIBLE);
				holder.on_lay.setVisibility(View.GONE);
				holder.on_day.setVisibility(View.INVISIBLE);
			}else if(bean.isDay){
				//选中日期
				holder.off_lay.setVisibility(View.VISIBLE);
				holder.off_day.setVisibility(View.VISIBLE);
				holder.off_day.setText(bean.textName);
				holder.off_small.setVisibility(View.INVISIBLE);
				holder.off_holiday.setVisibility(View.INVISIBLE);
				holder.on_lay.setVisibility(View.GONE);
			}else{
				// A focused cell shows only on_lay with its day number. Other cells show off_lay
				// with one marker chosen by isWork: off_small for working days, off_holiday
				// otherwise.
				if(bean.isFocus){
					//点击当天
					holder.off_lay.setVisibility(View.GONE);
					holder.on_lay.setVisibility(View.VISIBLE);
					holder.on_day.setVisibility(View.VISIBLE);
					holder.on_day.setText(bean.textName);
					
				}else{
					//未点击 -- 有日期文字的日期
					holder.off_lay.setVisibility(View.VISIBLE);
					holder.off_day.setVisibility(View.VISIBLE);
					holder.off_day.setText(bean.textName);
					if(bean.isWork){
						holder.off_small.setVisibility(View.VISIBLE);
						holder.off_holiday.setVisibility(View.INVISIBLE);
					}else{
						holder.off_small.setVisibility(View.INVISIBLE);
						holder.off_holiday.setVisibility(View.VISIBLE);
					}
					holder.on_lay.setVisibility(View.GONE);
				}
			}
			
			return arg1;
		}
		
		class ViewHolder{
			View off_lay;
			TextView off_day;
			TextView off_nl_day;
			View off_small;
			TextView off_holiday;
			View on_lay;
			TextView on_day;
		}
	}
}
