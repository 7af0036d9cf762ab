/*
 * Scales and fades each page by its distance from the centre, capped at one page. Position 0 keeps
 * full size; position 0.5 gives scale 0.925 and alpha 0.75.
 */
package com.dorrofen.arya.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 卡片画廊效果（薪资月份卡片）：居中的卡片原大小，两边的卡片缩小到 85%、半透明。
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
