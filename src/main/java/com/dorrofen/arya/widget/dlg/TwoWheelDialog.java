/*
 * Shows a full-screen picker dialog with two independent scrolling wheels of OneWheelBean names
 * and hands one bean from each to a caller-supplied listener. The constructor only stores the
 * title, both lists and the listener; onCreate builds the views through initView. Each wheel has
 * its own adapter, and that wheel's change and scroll-finished listeners pass only that adapter to
 * setTextviewSize, so restyling one column never touches the other. Confirm reads both current
 * indexes, looks up each bean in the list its wheel displays and calls the listener before
 * dismissing; cancel and taps above the picker panel only dismiss.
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

public class TwoWheelDialog extends Dialog implements View.OnClickListener{
	private String mTitle;
	/**
	 * Each list is shared by reference with the adapter built from it, so a wheel's index maps
	 * straight onto its own list.
	 */
	private ArrayList<OneWheelBean> mFirstData,mSecondData;
	private Context mContent;
	private TwoWheelClickListener mlistener;
	private TextView titleView;
	private TextView confirmView;
	private TextView cancelView;
	private WheelView firstWheelView;
	private WheelView secondWheelView;
	private TwoWheelAdapter firstWheelAdapter;
	private TwoWheelAdapter secondWheelAdapter;

	public TwoWheelDialog(Context context,String title ,ArrayList<OneWheelBean> firstdata ,
                          ArrayList<OneWheelBean> seconddata,TwoWheelClickListener listener ) {
		super(context, R.style.orderResultDialog);
		mTitle = title;
		mFirstData = firstdata;
        mSecondData = seconddata;
		mContent = context;
		mlistener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_two_wheel);
		initView();
	}

	private void initView(){
		// Consumes every touch on the container and dismisses on finger-up only when y lies above
		// the picker child view's top, e.g. y=50 against a top of 300; touches on the panel itself
		// are swallowed without effect.
		this.findViewById(R.id.twowheel_container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = findViewById(R.id.twowheel_childview).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height ){
						dismiss();
					}
				}
				return true;
			}
		});
		titleView = (TextView) findViewById(R.id.twowheel_title);
		confirmView = (TextView) findViewById(R.id.twowheel_confirm);
		confirmView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.twowheel_cancel);
		cancelView.setOnClickListener(this);

        //first wheel
		firstWheelView = (WheelView) findViewById(R.id.twowheel_first_wheel);
		// Index 0 is the starting item, and 24 and 14 are passed as maxsize and minsize, matching
		// the two sizes setTextviewSize applies.
		firstWheelAdapter = new TwoWheelAdapter(mContent,mFirstData,0,24,14);
        firstWheelView.setVisibleItems(5);
        firstWheelView.setViewAdapter(firstWheelAdapter);
        firstWheelView.setCurrentItem(0);
        firstWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each wheel's listeners must use that wheel's own adapter; passing the other one
				// would restyle the wrong column.
				String currentItemText = (String) firstWheelAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentItemText, firstWheelAdapter);
			}
		});
        firstWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentItemText = (String) firstWheelAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentItemText, firstWheelAdapter);
			}
		});

        //second wheel
        secondWheelView = (WheelView) findViewById(R.id.twowheel_second_wheel);
        // Repeats the first wheel's setup on the second list, so the two selections move
        // independently.
        secondWheelAdapter = new TwoWheelAdapter(mContent,mSecondData,0,24,14);
        secondWheelView.setVisibleItems(5);
        secondWheelView.setViewAdapter(secondWheelAdapter);
        secondWheelView.setCurrentItem(0);
        secondWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentItemText = (String) secondWheelAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentItemText, secondWheelAdapter);
            }
        });
        secondWheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentItemText = (String) secondWheelAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentItemText, secondWheelAdapter);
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
		// Top gravity, zero decor padding and MATCH_PARENT size make the window cover the screen,
		// so taps above the panel reach the container's touch listener.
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
			case R.id.twowheel_confirm:
				if(mlistener!=null){
					int firstCurrentIndex = firstWheelView.getCurrentItem() ;
                    int secondCurrentIndex = secondWheelView.getCurrentItem();
					// The listener fires only when both lists are non-null and non-empty;
					// otherwise the dialog just dismisses.
					if(mFirstData !=null&& mFirstData.size()>0&&
                            mSecondData!=null&&mSecondData.size()>0){
						OneWheelBean firstWheelBean = mFirstData.get(firstCurrentIndex);
                        OneWheelBean secondWheelBean = mSecondData.get(secondCurrentIndex);
						mlistener.onClick(firstWheelBean,secondWheelBean);
					}
				}
		    	dismiss();
				break;
			case R.id.twowheel_cancel:
				dismiss();
				break;
		}	
	}

	/**
	 * Receives the first wheel's bean, then the second wheel's, in that order.
	 */
	public interface TwoWheelClickListener{
		public void onClick(OneWheelBean firstwheelbean,OneWheelBean secondwheelbean);
	}

	private class  TwoWheelAdapter extends AbstractWheelTextAdapter{
		ArrayList<OneWheelBean> list;
		protected TwoWheelAdapter(Context context, ArrayList<OneWheelBean> _list,
								  int current , int maxsize , int minsize ) {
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
	 * Matches by text, so every visible view whose text equals the current item's gets 24 and all
	 * others 14; duplicate names are all enlarged.
	 */
	public void setTextviewSize(String curriteItemText, TwoWheelAdapter adapter) {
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
