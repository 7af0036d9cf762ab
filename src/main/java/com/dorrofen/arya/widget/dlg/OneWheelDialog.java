/*
 * Shows a full-screen picker dialog with one scrolling wheel of OneWheelBean names and hands the
 * chosen bean to a caller-supplied listener. The constructor only stores the title, the list and
 * the listener; the views are built by initView from onCreate, so everything else waits for the
 * first show. The wheel's change and scroll-finished listeners both call setTextviewSize, which
 * enlarges the visible text matching the current item and shrinks the rest. Confirm looks up the
 * bean at the wheel's current index in the same list the adapter displays, passes it on, then
 * dismisses; cancel and taps above the picker panel only dismiss.
 */
package com.dorrofen.arya.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.dlg.bean.OneWheelBean;
import com.dorrofen.arya.widget.wheel.OnWheelChangedListener;
import com.dorrofen.arya.widget.wheel.OnWheelScrollListener;
import com.dorrofen.arya.widget.wheel.WheelView;
import com.dorrofen.arya.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class OneWheelDialog extends Dialog implements View.OnClickListener{
	private String mTitle;
	private ArrayList<OneWheelBean> mData;
	private Context mContent;
	private OneWheelClickListener mlistener;
	private TextView titleView;
	private TextView confirmView;
	private TextView cancelView;
	private WheelView wheelView;
	private OneWheelAdapter oneWheelAdapter;

	/**
	 * The list is stored by reference and given to the adapter as the same object, so the index
	 * the wheel reports maps straight onto it at confirm time.
	 */
	public OneWheelDialog(Context context,String title ,ArrayList<OneWheelBean> data,OneWheelClickListener listener ) {
		super(context, R.style.orderResultDialog);
		mTitle = title;
		mData = data;
		mContent = context;
		mlistener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_one_wheel);
		initView();
	}

	private void initView(){
		// Consumes every touch on the container; on finger-up with y above the picker child view's
		// top, e.g. y=100 against a top of 400, the dialog dismisses, while touches at or below
		// that top do nothing.
		this.findViewById(R.id.onewheel_container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = findViewById(R.id.onewheel_childview).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height ){
						dismiss();
					}
				}
				return true;
			}
		});
		titleView = (TextView) findViewById(R.id.onewheel_title);
		confirmView = (TextView) findViewById(R.id.onewheel_confirm);
		confirmView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.onewheel_cancel);
		cancelView.setOnClickListener(this);
		wheelView = (WheelView) findViewById(R.id.onewheel_wheel);
		// Passes 0 as the starting item and 24 and 14 as maxsize and minsize, the same two sizes
		// setTextviewSize applies.
		oneWheelAdapter = new OneWheelAdapter(mContent,mData,0,24,14);
		wheelView.setVisibleItems(5);
		wheelView.setViewAdapter(oneWheelAdapter);
		wheelView.setCurrentItem(0);
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Both change and scroll-finish events restyle the item texts, so the enlarged
				// text follows the current item when it changes and again once the wheel settles.
				String currentItemText = (String) oneWheelAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentItemText, oneWheelAdapter);
			}
		});
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentItemText = (String) oneWheelAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentItemText, oneWheelAdapter);
			}
		});

		//title
		if(StringUtil.isEmpty(mTitle)){
			titleView.setText("");
		}else{
			titleView.setText(mTitle);
		}

		//window
		Window w = getWindow();
		// Top gravity, zero decor padding and MATCH_PARENT in both directions make the window
		// cover the screen, which is what lets the container's touch listener see taps above the
		// picker panel.
		w.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp  = getWindow().getAttributes();
		w.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.AnimBottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.onewheel_confirm:
				if(mlistener!=null){
					int currentIndex = wheelView.getCurrentItem() ;
					// Guards against a null or empty list and an out-of-range index, e.g. index 3
					// on a 3-item list; in that case the listener is skipped but the dialog still
					// dismisses.
					if(mData!=null&&mData.size()>0&&(mData.size()>currentIndex&&currentIndex>=0)){
						OneWheelBean wheelBean = mData.get(currentIndex);
						mlistener.onClick(wheelBean);
					}
				}
		    	dismiss();
				break;
			case R.id.onewheel_cancel:
				dismiss();
				break;
		}	
	}

	public interface OneWheelClickListener{
		public void onClick(OneWheelBean wheelbean);
	}

	private class  OneWheelAdapter extends AbstractWheelTextAdapter{
		ArrayList<OneWheelBean> list;
		protected OneWheelAdapter(Context context,ArrayList<OneWheelBean> _list,
										   int current ,int maxsize ,int minsize ) {
			super(context, R.layout.item_wheel_txt, 0, current, maxsize, minsize);
			list = _list;
			setItemTextResource(R.id.itemwheel_txt);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Concatenating with an empty string turns a null name into the text "null" instead of
			// throwing.
			return ""+ list.get(index).name;
		}
	}

	/**
	 * Matches by text, so when two items share a name every visible view showing it gets size 24,
	 * not only the one at the current index; all others get 14.
	 */
	public void setTextviewSize(String curriteItemText, OneWheelAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(24);
			} else {
				textvew.setTextSize(14);
			}
		}
	}
}
