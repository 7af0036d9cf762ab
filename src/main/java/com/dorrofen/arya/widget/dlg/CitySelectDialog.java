/*
 * Shows a list of CityBean entries in a dialog, marks the one whose id matches the selection
 * passed in, and records the id and name of the tapped city before closing. The dialog keeps its
 * own copy of the cities in listBean, and ListAdapter keeps a second copy that it renders.
 * Positions in both copies line up, which onItemClick relies on when it reads listBean by the
 * tapped position. Selection state lives in the selectIndex and selectName strings, which the two
 * getters expose.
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
import com.dorrofen.arya.database.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CitySelectDialog
 * @Description: 城市选择框
 * 
 */
public class CitySelectDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView title;
	private Button cancle;
	private ListView listView;
	private ListAdapter adapter;
	private List<CityBean> listBean = new ArrayList<CityBean>();
	private Context mcontext;
	private String mtitle;
	/**
	 * selectIndex holds a city id as text and is compared with each bean's id turned into a
	 * string. selectName is filled either by a tap or when getView draws the row that matches
	 * selectIndex.
	 */
	private String selectIndex = "";
	private String selectName = "";

	public CitySelectDialog(Context context, List<CityBean> list,
			String title, String selectindex) {
		super(context, R.style.commonDialog);
		if (list != null) {
			listBean.addAll(list);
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
		// The loop adds the measured heights of at most five rows, stopping once index 4 has been
		// added. The divider term still counts a gap between every pair of items, so 8 cities give
		// five row heights plus seven divider heights. These getView calls can also set selectName
		// if the preselected city is among the first five.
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

	/**
	 * @Description: 设置列表数据
	 * @param list
	 */
	public void setlistBean(List<CityBean> list) {
		// adapter is only created in initView, so this must run after onCreate. The new list
		// replaces the old one in both copies, and setData triggers a redraw.
		listBean.clear();
		if (list != null) {
			listBean.addAll(list);
		}
		adapter.setData(listBean);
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
		// 记录所选城市并关闭
		CityBean bean = listBean.get(position);
		selectIndex = bean.getId() + "";
		selectName = bean.getName();
		dismiss();
	}

	class ListAdapter extends BaseAdapter {
		private List<CityBean> data = new ArrayList<CityBean>();

		public void setData(List<CityBean> list) {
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
				convertView = View.inflate(mcontext, R.layout.month_select_dialog_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemText = (TextView) convertView
						.findViewById(R.id.monthdialog_adapter_item_text);
				viewHolder.itemImg = (ImageView) convertView
						.findViewById(R.id.monthdialog_adapter_item_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CityBean bean = data.get(position);
			viewHolder.itemText.setText(bean.getName());
			// Drawing the matching row also stores its name, so getSelectName can return the
			// preselected city without any tap.
			if (selectIndex.equals(bean.getId() + "")) {
				viewHolder.itemImg
						.setImageResource(R.drawable.cbox_set_selected);
				selectName = bean.getName();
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
		// adapter is null before the first show. On later shows the notify redraws the rows so the
		// check marks follow the current selectIndex. Any exception from show() is caught and
		// dropped.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		try {
			show();
		} catch (Exception e) {
		}
	}

	public String getSelectIndex() {
		return selectIndex;
	}

	public String getSelectName() {
		return selectName;
	}

}
