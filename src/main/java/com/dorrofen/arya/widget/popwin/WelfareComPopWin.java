/*
 * Shows a full-width popup of WelfareComPopBean options with single-choice marks and a confirm
 * button. Tapping a row makes that row the only selected one by setting isSelect on the beans
 * themselves. Because the adapter holds the same bean objects the caller passed in, the caller's
 * beans see the change too. Confirm reports the first selected bean's needName and key to
 * SelectWelfareComListener and always dismisses. Taps above the container also close it, and every
 * dismiss resets the activity window alpha to 1.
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
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.popwin.bean.WelfareComPopBean;

import java.util.ArrayList;
import java.util.List;

public class WelfareComPopWin extends PopupWindow implements View.OnClickListener {

    private View mView;
    private Activity mActivity;
    private ListView listview;
    private MyAdapter myAdapter;
    private TextView confirmView;
    private SelectWelfareComListener mlistener;

    private List<String> nameList = new ArrayList<String>();
    private List<String> keyList = new ArrayList<String>();

    /**
     * The adapter and item-click handler are set up before data is loaded, and confirmView is
     * wired after that. setProperty runs last and installs mView as the content.
     */
    public WelfareComPopWin(Activity activity, List<WelfareComPopBean> datas, final SelectWelfareComListener listener){
        super(activity);
        this.mActivity = activity;
        mlistener = listener;
        mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwin_welfare_com, null);

        listview = (ListView) mView.findViewById(R.id.popwinwelfarecom_listview);
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row only changes its mark. Nothing is reported until confirm is pressed.
                myAdapter.setSelectItem(i);
            }
        });
        // Any isSelect flags already set on the incoming beans are kept, so a preselected option
        // shows as marked at once.
        myAdapter.setDatas(datas);

        confirmView = (TextView) mView.findViewById(R.id.popwinwelfarecom_confirm);
        confirmView.setOnClickListener(this);
        setProperty();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Other ids never reach here, since only the confirm view uses this listener.
        if(id == R.id.popwinwelfarecom_confirm){ // 点击确定
            List<WelfareComPopBean> data = myAdapter.getDatas();
            // The first bean with isSelect set wins. If none is selected, the listener is not
            // called but the popup still closes.
            if(data != null && data.size() > 0){
                for(WelfareComPopBean bean:data){
                    if(bean.isSelect){
                        if(mlistener != null){
                            mlistener.onConfirmListener(bean.needName,bean.key);
                        }
                        // Stopping at the first match means only one callback is made even if
                        // several incoming beans were preselected.
                        break;
                    }
                }
            }
            // The popup dismisses whether or not anything was confirmed.
            dismiss();
        }
    }



    private void setProperty() {
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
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
        // As in the other popups, an ACTION_UP above the container top dismisses, and all
        // root-view touches are consumed.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mView.findViewById(R.id.popwinwelfarecom_container).getTop();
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
     * Receives the chosen bean's needName and key only on confirm.
     */
    public interface SelectWelfareComListener{
        public void onConfirmListener(String name,String key);
    }

    class MyAdapter extends BaseAdapter{

        private List<WelfareComPopBean> datas = new ArrayList<WelfareComPopBean>();
        /**
         * Stores references to the caller's beans, not copies, so isSelect changes below show up
         * on the caller's objects.
         */
        public void setDatas(List<WelfareComPopBean> list){
            datas.clear();
            if(list != null){
                datas.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, so the confirm loop reads the current selection flags.
         */
        private List<WelfareComPopBean> getDatas(){
            return this.datas;
        }

        /**
         * Sets exactly one flag when the position is in range, and clears all of them otherwise.
         * For example, tapping row 2 of 4 leaves isSelect as false, false, true, false.
         */
        private void setSelectItem(int position){
            for(int i=0;i<datas.size();i++){
                if(i == position){
                    datas.get(i).isSelect = true;
                }else{
                    datas.get(i).isSelect = false;
                }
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            if (view == null) {
                view = View.inflate(mActivity, R.layout.items_popwin_enterprice_need, null);
                mHolder = new ViewHolder();
                mHolder.needView = (TextView) view.findViewById(R.id.popwinenterpriceneed_item_need);
                mHolder.focusImgView = (ImageView) view.findViewById(R.id.popwinenterpriceneed_item_focus_img);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            WelfareComPopBean needBean = datas.get(i);
            if (!StringUtil.isEmpty(needBean.needName)) {
                mHolder.needView.setText(needBean.needName);
            } else {
                mHolder.needView.setText("--");
            }

            // The selected and unselected images are swapped for each bind, so recycled rows never
            // keep an old mark.
            if (needBean.isSelect) {
                mHolder.focusImgView.setImageResource(R.drawable.common_btn_selected);
            } else {
                mHolder.focusImgView.setImageResource(R.drawable.common_btn_unselected);
            }
            return view;
        }

        class ViewHolder {
            TextView needView;
            ImageView focusImgView;
        }

    }

}
