package com.dorrofen.arya.widget;

import android.support.v4.view.ViewPager;

/**
 * ViewPager 的页码指示器：绑定 ViewPager 后跟随它的翻页更新显示。
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 绑定 ViewPager（指示器会成为它的翻页监听）
     */
    void setViewPager(ViewPager view);
}
