/*
 * ViewPager calls transformPage for each page with its position relative to the current page: 0 is
 * centered, -1 is one page to the left and 1 is one page to the right. Pages at 0 or to the left
 * slide normally, pages further out than one page are hidden, and the page coming in from the
 * right is held in place, fading and growing.
 */
package com.dorrofen.arya.widget.viewpage;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 引导页的翻页效果：向左翻出的页面正常滑走，右边进入的页面从后面淡入并由 75% 放大到原大小。
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    /**
     * Scale of a page that is still a full page away (position 1).
     */
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1) {
            // 左边屏幕外
            view.setAlpha(0);
        } else if (position <= 0) {
            // 向左划出的页面：默认滑动
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            // 右边进来的页面：抵消滑动，淡入并放大
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // 右边屏幕外
            view.setAlpha(0);
        }
    }
}
