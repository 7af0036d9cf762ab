/*
 * Shows a full-width popup listing SoinBaseInfoBean items by type name, lets the user pick one and
 * reports it through SocialOnItemClickListener. The inner adapter keeps its own copy of the item
 * list. The popup's mSelectIndex controls which row shows the focus image. A row tap records the
 * index, notifies the listener, dismisses the popup, then refreshes the list so a later show marks
 * the chosen row. Taps above the list container, and dismissal in general, follow the same pattern
 * as the other popups here: the window alpha is reset to 1.
 */
package com.dorrofen.arya.widget.popwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.SoinBaseInfoBean;
import com.dorrofen.arya.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SocialinfoPopWin extends PopupWindow {
    private Activity mActivity;
    private View mView;
    /**
     * -1 means nothing is picked yet, so no row shows the focus image until the first tap.
     */
    private int mSelectIndex = -1;
    private MyAdapter myAdapter;
    private ListView listview;

    private SocialOnItemClickListener mlistener;

    /**
     * The listener is captured by the anonymous item-click handler, not read from mlistener.
     * Passing null here fails on the first row tap.
     */
    public SocialinfoPopWin(Activity activity, List<SoinBaseInfoBean> datas, final SocialOnItemClickListener listener) {
        super(activity);
        this.mActivity = activity;
        mlistener = listener;
        mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwin_socialinfo_type, null);

        listview = (ListView) mView.findViewById(R.id.popwinsocialinfotype_listview);
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        myAdapter.setDatas(datas);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is stored before the null check, so a null item still becomes the
                // highlighted row.
                mSelectIndex = i;
                SoinBaseInfoBean entity = (SoinBaseInfoBean) myAdapter.getItem(i);
                if (entity != null) {
                    listener.onItemClick(entity);
                    dismiss();
                    // The refresh runs after dismiss so that the next time the popup opens, it
                    // highlights the row just picked.
                    myAdapter.notifyDataSetChanged();
                }

            }
        });
        setProperty();
    }


    private void setProperty() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A darker translucent background than the share panel uses.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        // An ACTION_UP above the container's top closes the popup. All touches on the root view
        // are consumed.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mView.findViewById(R.id.popwinsocialinfotype_container).getTop();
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
     * Replaces the shown items but keeps mSelectIndex, so the same position stays highlighted even
     * if it now holds a different item.
     */
    public void setData(List<SoinBaseInfoBean> data){
        if(myAdapter != null){
            myAdapter.setDatas(data);
        }
    }

    class MyAdapter extends BaseAdapter{
        private List<SoinBaseInfoBean> datas = new ArrayList<SoinBaseInfoBean>();
        /**
         * Copies the caller's elements into the adapter's own list, so later changes to that list
         * are not seen. Null clears the list.
         */
        public void setDatas(List<SoinBaseInfoBean> list){
            datas.clear();
            if(list != null){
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
            // ArrayList.get throws for an index outside the current list.
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            if (view == null) {
                // Row views are inflated once and reused through the ViewHolder tag. The view for
                // each position is refreshed below.
                view = View.inflate(mActivity, R.layout.items_payment_social_info, null);
                mHolder = new ViewHolder();
                mHolder.nameView = (TextView) view.findViewById(R.id.paymentsocialinfo_item_name);
                mHolder.focusImgView = (ImageView) view.findViewById(R.id.paymentsocialinfo_item_focus_img);
                mHolder.lineView = view.findViewById(R.id.paymentsocialinfo_item_line);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            // An empty type name is shown as "--".
            SoinBaseInfoBean entity = datas.get(i);
            if (StringUtil.isEmpty(entity.type_name)) {
                mHolder.nameView.setText("--");
            } else {
                mHolder.nameView.setText(entity.type_name);
            }
            // Only the row at mSelectIndex shows the focus image. Every other row hides it, which
            // also clears stale state in recycled views.
            if (mSelectIndex == i) {
                mHolder.focusImgView.setVisibility(View.VISIBLE);
            } else {
                mHolder.focusImgView.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            TextView nameView;
            ImageView focusImgView;
            View lineView;
        }

    }


    /**
     * Called with the tapped item, just before the popup dismisses itself.
     */
    public interface SocialOnItemClickListener{
        public void onItemClick(SoinBaseInfoBean entity);
    }
}
