/*
 * Shows the months 1 to 12 in a dialog, marks the month equal to the selection passed in, and
 * stores the tapped month before closing. The constructor fills listBean with the twelve numbers,
 * initView hands them to ListAdapter and sizes the list, and getSelectIndex exposes the result.
 * That result is a month number, not a list position.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MonthSelectDialog
 * @Description: 选择月份控件
 * 
 */
public class MonthSelectDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView title;
	private Button cancle;
	private ListView listView;
	private ListAdapter adapter;
	private List<Integer> listBean = new ArrayList<Integer>();
	private Context mcontext;
	private String mtitle;
	/**
	 * Holds a month number from 1 to 12. It starts at 1, but the constructor always overwrites it
	 * with the caller's value, so the 1 is never what callers see.
	 */
	private int selectIndex = 1;

	public MonthSelectDialog(Context context, String title, int selectindex) {
		super(context, R.style.commonDialog);
		for (int i = 1; i < 13; i++) {
			listBean.add(i);
		}
		mcontext = context;
		mtitle = title;
		selectIndex = selectindex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.month_select_dialog);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.monthdialog_title);
		title.setText(mtitle);
		cancle = (Button) findViewById(R.id.monthdialog_cancle);
		cancle.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.monthdialog_list);
		adapter = new ListAdapter();
		adapter.setData(listBean);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// 按前几项的高度计算列表高度
		int totalHeight = 0;
		// The measuring loop stops after index 4, so for the twelve months the height is five row
		// heights plus eleven divider heights.
		int leng = adapter.getCount();
		for (int i = 0; i < leng; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
			if (i > 3) {
				break;
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (leng - 1);
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.monthdialog_cancle) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 记录所选月份并关闭
		Integer bean = listBean.get(position);
		// Positions are zero-based and the list starts at month 1, so tapping position 4 stores
		// month 5.
		selectIndex = bean;
		dismiss();
	}

	class ListAdapter extends BaseAdapter {
		private List<Integer> data = new ArrayList<Integer>();

		public void setData(List<Integer> list) {
			data.clear();
			if (list != null && list.size() > 0) {
				data.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(mcontext,R.layout.month_select_dialog_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemText = (TextView) convertView
						.findViewById(R.id.monthdialog_adapter_item_text);
				viewHolder.itemImg = (ImageView) convertView
						.findViewById(R.id.monthdialog_adapter_item_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Integer bean = data.get(position);
			viewHolder.itemText.setText(bean + "");
			// The Integer is unboxed here, so this compares month values, not object identity.
			if (selectIndex == bean) {
				viewHolder.itemImg
						.setImageResource(R.drawable.cbox_set_selected);
			} else {
				viewHolder.itemImg
						.setImageResource(R.drawable.cbox_set_unselected);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView itemImg;
			TextView itemText;
		}
	}

	public void showDialog() {
		// Before the first show the adapter does not exist yet; afterwards the notify redraws the
		// check marks for the current month. Exceptions from show() are swallowed.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		try {
			show();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the month, 1 to 12, either as passed to the constructor or as last tapped.
	 */
	public int getSelectIndex() {
		return selectIndex;
	}

}
