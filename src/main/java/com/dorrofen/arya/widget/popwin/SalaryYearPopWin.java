/*
 * Shows a list of year strings in a popup and hands the tapped year to a SelectSalaryYearListener.
 * The constructor inflates the layout, fills the inner adapter with a copy of the given list,
 * wires the row click, and then applies window settings through setProperty. Each row shows its
 * stored string followed by 年. Dismissing the popup resets the host activity's window alpha to
 * fully opaque.
 */
package com.dorrofen.arya.widget.popwin;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.arya.R;

import java.util.ArrayList;
import java.util.List;

public class SalaryYearPopWin extends PopupWindow{

	private Activity mActivity;
	private View mView;
	private ListView listview;
	private MyAdapter myAdapter;
	private SelectSalaryYearListener mlistener;
	
	public SalaryYearPopWin(Activity activity, List<String> datas, SelectSalaryYearListener listener) {
		super(activity);
		mActivity = activity;
		mlistener = listener;
		
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popwin_salary_year, null);
		
		listview = (ListView)mView.findViewById(R.id.popwinsalaryyear_listview);
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
		myAdapter.setDatas(datas);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int i, long l) {
				
				// Any exception thrown here, such as one from a null listener, is swallowed, so
				// the click then does nothing. This handler does not dismiss the popup.
				try {
					String year = (String)myAdapter.getItem(i);
					mlistener.onSelectSalaryYear(year);
				} catch (Exception e) {
				}
			}
		});
		
		setProperty();
	}
	
	private void setProperty() {
		
		setContentView(mView);
		// The width comes from a dimension resource converted to pixels, and the height wraps the
		// list.
		setWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.title_salary_popwin_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, together with the background drawable set below,
		// lets a touch outside the popup or the back key dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 关闭时恢复背景亮度
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				// Runs on every dismissal, however it happens, so any alpha applied to the
				// activity window before showing is undone.
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
	}
	
	public interface SelectSalaryYearListener{
		public void onSelectSalaryYear(String year);
	}
	
	class MyAdapter extends BaseAdapter{

		private List<String> datas = new ArrayList<String>();
		
		/**
		 * Replaces the contents with a copy of the given list. A null list leaves the adapter
		 * empty, and the notify call makes the ListView redraw.
		 */
		public void setDatas(List<String> list){
			datas.clear();
			if (list != null) {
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
			// The row position doubles as its id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			
			ViewHolder holder;
			// Recycled rows reuse the TextView stored in the tag instead of inflating and looking
			// it up again.
			if (view == null) {
				view = View.inflate(mActivity, R.layout.item_popwin_salary_year, null);
				holder = new ViewHolder();
				holder.yearView = (TextView)view.findViewById(R.id.itempopwinsalaryyear_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			
			String year = datas.get(i);
			// The stored string is shown unchanged with 年 appended, while getItem still returns
			// the bare string to the click handler.
			holder.yearView.setText(year + "年");
			
			return view;
		}
		
		class ViewHolder{
			TextView yearView;
		}
		
	}
}
