/*
 * Both startScroll overloads drop any requested duration and use mDuration (600 ms), so every
 * scroll started this way lasts the same time whatever its distance. Only startScroll is
 * overridden.
 */
package com.dorrofen.arya.widget.viewpage;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller：反射替换 ViewPager 的 mScroller 后，每次翻页都用同样的时长（毫秒）。
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 600;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
