/*
 * Serves a fixed list of prebuilt page Views, and each View is also the key object the pager
 * tracks. instantiateItem attaches a page and destroyItem detaches it. setDatas replaces the whole
 * list and notifies the pager. getItemPosition then moves surviving pages to their new index and
 * drops the rest.
 */
package com.dorrofen.arya.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定 View 列表的 PagerAdapter（加班统计的月份日历页）。setDatas 换一组页面后全部重建。
 */
public class MyViewPageAdapter extends PagerAdapter {

    private List<View> datas = new ArrayList<View>();

    public void setDatas(List<View> list) {
        // The references are copied into the internal list, so later changes to the caller's list
        // are not seen.
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 第 index 页的 View，越界时为 null
     */
    public View getViewByIndex(int index) {
        // Negative or too-large indexes return null instead of throwing.
        if (index < 0 || index >= datas.size()) {
            return null;
        }
        return datas.get(index);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are not created here; the stored View is reused every time.
        View view = datas.get(position);
        // A View can have only one parent, so it is detached from any earlier container before
        // being added.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 页面整组替换后，旧页面都要重新建
     */
    @Override
    public int getItemPosition(Object object) {
        int index = datas.indexOf(object);
        // Pages still in the list keep, or move to, their current index; missing pages get
        // POSITION_NONE and are destroyed.
        return index >= 0 ? index : POSITION_NONE;
    }
}
