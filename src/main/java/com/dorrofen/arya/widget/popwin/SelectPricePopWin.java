/*
 * A popup for picking a base amount, either by tapping a preset price row or by typing a number
 * and pressing confirm. The constructor derives an inclusive range from the first and last preset
 * prices, fills the adapter, and wires row clicks straight to onItemClickListener. The confirm
 * button goes through onClick, which checks the typed value against that range before calling
 * onConfirmListener. While the soft keyboard is visible the preset list is hidden. Every dismissal
 * restores the activity window alpha and hides the keyboard.
 */
package com.dorrofen.arya.widget.popwin;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.util.SoftKeyboardUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.popwin.bean.PopPriceBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SelectPricePopWin extends PopupWindow implements View.OnClickListener{

	private Activity mActivity;
	private View mView;
	private ListView listview;
	private MyAdapter myAdapter;
	private SelectPricePopWinListener mlistener;
	
	private EditText baseNumView;
	private TextView confirmViwe;
	
	/**
	 * Both bounds stay zero unless the constructor can parse them, and with zero bounds only a
	 * typed value equal to zero passes the check.
	 */
	private BigDecimal minBase = new BigDecimal(0);
	private BigDecimal maxBase = new BigDecimal(0);
	private String mMsgError;
	
	public SelectPricePopWin(Activity activity, List<PopPriceBean> datas,String hint,String msgError,SelectPricePopWinListener listener) {
		super(activity);
		mActivity = activity;
		mlistener = listener;
		mMsgError = msgError;
		
		//基数范围
		if (datas != null && datas.size() >= 2) {
			try {
				minBase = new BigDecimal(datas.get(0).price);
				maxBase = new BigDecimal(datas.get(datas.size()-1).price);
			} catch (Exception e) {
				// A parse failure on either end resets both bounds, so a half-parsed range never
				// remains.
				minBase = new BigDecimal(0);
				maxBase = new BigDecimal(0);
			}
		}
		
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popwin_select_price, null);
		listview = (ListView)mView.findViewById(R.id.popwinselectprice_listview);
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
		myAdapter.setDatas(datas);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int i, long l) {
				
				PopPriceBean bean = (PopPriceBean)myAdapter.getItem(i);
				// The row is marked as selected before the price check, so a row with an empty
				// price gets the mark but reports nothing.
				myAdapter.setSelectData(i);
				if (bean != null && !StringUtil.isEmpty(bean.price)) {
					// Dismissing first runs the dismiss listener, which restores alpha and hides
					// the keyboard, before the caller receives the price.
					dismiss();
					mlistener.onItemClickListener(bean.price);
				}
			}
		});
		
		baseNumView = (EditText)mView.findViewById(R.id.popwinselectprice_base_num);
		// A null or empty hint becomes an empty string.
		baseNumView.setHint(StringUtil.isEmpty(hint) ? "" : hint);
		confirmViwe = (TextView)mView.findViewById(R.id.popwinselectprice_confirm);
		confirmViwe.setOnClickListener(this);
		
		setProperty();
		
		// The preset list is hidden while the keyboard is reported visible, leaving room for the
		// input field, and it comes back when the keyboard closes.
		SoftKeyboardUtil.observeSoftKeyboard(mActivity, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
			@Override
			public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
				
				if (visible) {
					listview.setVisibility(View.GONE);
				} else {
					listview.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		try {
			if (id == R.id.popwinselectprice_confirm) {//确定
				String baseValue = baseNumView.getText().toString();
				if (StringUtil.isEmpty(baseValue)) {
					UIUtil.showToast(mActivity, "请输入基数");
					
				} else {
					
					// Non-numeric text makes BigDecimal throw a NumberFormatException, which the
					// outer catch swallows, so confirm then does nothing and shows no message.
					BigDecimal tempValue = new BigDecimal(baseValue);
					// Both ends are inclusive, and compareTo ignores scale, so "3000.00" counts as
					// equal to a minimum of 3000. The raw typed text, not a normalised number, is
					// what gets passed on.
					if (minBase.compareTo(tempValue) <= 0 && maxBase.compareTo(tempValue) >= 0) {
						dismiss();
						//清除选择
						myAdapter.removeSelectData();
						//设置数值
						mlistener.onConfirmListener(baseValue);
					} else {
						// The caller's message is used when given; otherwise a default message is
						// shown.
						if (StringUtil.isEmpty(mMsgError)) {
						UIUtil.showToast(mActivity, "基数不在范围内");
						} else {
							UIUtil.showToast(mActivity, mMsgError);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void setProperty() {
		
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 关闭时恢复背景亮度并收起键盘
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				mActivity.getWindow().setAttributes(lp);
				// Hiding the keyboard here covers every way the popup can close, including an
				// outside touch and the back key.
				hideSoftKeyBoard();
			}
		});
		
		mView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// As in the photo menu, releasing a touch above the container's top dismisses the
				// popup, and every touch on the root is consumed.
				int height = mView.findViewById(R.id.popwinselectprice_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
	}
	
	/**
	 * 收回键盘
	 */
	private void hideSoftKeyBoard() {

		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when nothing has focus; the resulting exception is
			// swallowed, so no keyboard is hidden.
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	
	class MyAdapter extends BaseAdapter{

		private List<PopPriceBean> datas = new ArrayList<PopPriceBean>();
		
		public void setDatas(List<PopPriceBean> list){
			datas.clear();
			if (list != null) {
				datas.addAll(list);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Keeps a single selection: only the given index is marked, and an index outside the list
		 * clears every mark.
		 */
		public void setSelectData(int index) {
			
			for (int i = 0; i < datas.size(); i++) {
				
				if (i == index) {
					datas.get(i).isSelect = true;
				} else {
					datas.get(i).isSelect = false;
				}
			}
			
			notifyDataSetChanged();
		}
		
		/**
		 * Called after a typed value is confirmed, so no preset row stays marked as chosen.
		 */
		public void removeSelectData() {
			
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).isSelect = false;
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
			if (view == null) {
				view = View.inflate(mActivity, R.layout.items_popwin_select_price, null);
				holder = new ViewHolder();
				holder.priceView = (TextView)view.findViewById(R.id.popwinselectprice_item_price);
				holder.typeView = (TextView)view.findViewById(R.id.popwinselectprice_item_type);
				holder.focusImgView = (ImageView)view.findViewById(R.id.popwinselectprice_item_focus_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			
			PopPriceBean info = datas.get(i);
			// Each field is set in both branches, because recycled rows would otherwise keep the
			// text and visibility of their previous item.
			if (!StringUtil.isEmpty(info.price)) {
				holder.priceView.setText(info.price);
			} else {
				holder.priceView.setText("--");
			}
			
			if (!StringUtil.isEmpty(info.typePrice)) {
				holder.typeView.setText(info.typePrice);
				holder.typeView.setVisibility(View.VISIBLE);
			} else {
				holder.typeView.setText("");
				// INVISIBLE keeps the label's space, so rows stay aligned whether or not they have
				// a type label.
				holder.typeView.setVisibility(View.INVISIBLE);
			}
			
			if (info.isSelect) {
				holder.focusImgView.setVisibility(View.VISIBLE);
			} else {
				holder.focusImgView.setVisibility(View.GONE);
			}
			
			return view;
		}
		
		class ViewHolder{
			TextView priceView;
			TextView typeView;
			ImageView focusImgView;
		}
		
	}
	
	/**
	 * onItemClickListener receives a preset's price string, and onConfirmListener receives the
	 * typed text after the range check has passed.
	 */
	public interface SelectPricePopWinListener{
		public void onItemClickListener(String price);
		public void onConfirmListener(String price);
	}
}
