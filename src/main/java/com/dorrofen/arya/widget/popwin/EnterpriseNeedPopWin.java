/*
 * Shows a bottom single-choice list of EnterpricePopBean items and reports the chosen one on
 * confirm. Row taps go through the adapter's setSelectItem, which writes isSelect on the caller's
 * beans. Confirm scans those beans for the first selected one, converts its key with
 * StringUtil.string2int, passes name and code to the listener, then always dismisses. Closing by
 * any route sets the activity window's alpha back to 1.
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
import com.dorrofen.arya.widget.popwin.bean.EnterpricePopBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业登记页的"企业需求"单选底部弹框（同 WelfareComPopWin 的样式和行布局）。
 * 确定时把选中项的名称和数字编码（key 转成 int）交给回调。
 */
public class EnterpriseNeedPopWin extends PopupWindow implements View.OnClickListener {

    private View mView;
    private Activity mActivity;
    private ListView listview;
    private MyAdapter myAdapter;
    /**
     * May be null; onClick then still dismisses without reporting.
     */
    private SelectEnterpriceNeedListener mlistener;

    public EnterpriseNeedPopWin(Activity activity, List<EnterpricePopBean> datas, SelectEnterpriceNeedListener listener) {
        super(activity);
        mActivity = activity;
        mlistener = listener;
        mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popwin_enterprise_need, null);

        listview = (ListView) mView.findViewById(R.id.popwinenterpriseneed_listview);
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                myAdapter.setSelectItem(i);
            }
        });
        // Data is set after the adapter is attached and the click listener registered; setDatas
        // copies the list's elements into the adapter's own list and notifies it.
        myAdapter.setDatas(datas);

        mView.findViewById(R.id.popwinenterpriseneed_confirm).setOnClickListener(this);
        setProperty();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popwinenterpriseneed_confirm) {
            // 报告第一项选中的；一项都没选就不回调，但照样关闭
            for (EnterpricePopBean bean : myAdapter.getDatas()) {
                if (bean.isSelect) {
                    if (mlistener != null) {
                        // The key is converted only here, at confirm time, so a non-numeric key
                        // yields whatever string2int returns for it.
                        mlistener.onConfirmListener(bean.needName, StringUtil.string2int(bean.key));
                    }
                    // Stops at the first match. setSelectItem keeps at most one bean selected, but
                    // if beans arrive with several isSelect already true, only the earliest is
                    // reported.
                    break;
                }
            }
            dismiss();
        }
    }

    private void setProperty() {
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // Lets the window resize for the soft keyboard instead of being covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss path (confirm, outside touch, back key or the release
                // above the panel), so the activity window is always returned to full opacity.
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_UP above the container's top closes the popup, and every touch
                // reaching the root is consumed; the y is in mView coordinates and getTop is
                // relative to the container's parent.
                int height = mView.findViewById(R.id.popwinenterpriseneed_container).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
                    dismiss();
                }
                return true;
            }
        });
    }

    public interface SelectEnterpriceNeedListener {
        public void onConfirmListener(String needName, int needCode);
    }

    class MyAdapter extends BaseAdapter {

        /** 直接持有调用方的 bean，选中状态随 bean 保留到下次打开 */
        private List<EnterpricePopBean> datas = new ArrayList<EnterpricePopBean>();

        public void setDatas(List<EnterpricePopBean> list) {
            datas.clear();
            // A null list leaves the adapter empty rather than failing; confirm then reports
            // nothing.
            if (list != null) {
                datas.addAll(list);
            }
            notifyDataSetChanged();
        }

        private List<EnterpricePopBean> getDatas() {
            return datas;
        }

        private void setSelectItem(int position) {
            // Writes every bean, so exactly one is selected afterwards. For example, with three
            // beans and position 1 the flags become false, true, false; a position outside the
            // list clears all of them.
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).isSelect = (i == position);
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
            EnterpricePopBean needBean = datas.get(i);
            // Both text and icon are set on every call because a recycled row still shows the
            // previous bean's state.
            mHolder.needView.setText(StringUtil.isEmpty(needBean.needName) ? "--" : needBean.needName);
            mHolder.focusImgView.setImageResource(needBean.isSelect
                    ? R.drawable.common_btn_selected : R.drawable.common_btn_unselected);
            return view;
        }

        class ViewHolder {
            TextView needView;
            ImageView focusImgView;
        }
    }
}
