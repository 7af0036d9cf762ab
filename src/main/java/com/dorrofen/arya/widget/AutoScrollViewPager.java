/*
 * Moves a ViewPager forward on a timer: scrollTask advances one page and reposts itself on the
 * main-thread handler for as long as isAutoScroll stays true. startAutoScroll removes any pending
 * task before posting, so repeated calls never run two timers. Touch, attach and detach only
 * cancel or restart that posted task and leave isAutoScroll as it is.
 */
package com.dorrofen.arya.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager（广告条）。startAutoScroll 之后每隔 interval 毫秒翻到下一页；
 * setCycle(true) 时最后一页之后回到第一页，否则停在最后一页。手指按住时暂停，松开后重新计时。
 */
public class AutoScrollViewPager extends ViewPager {

    /** 默认间隔 */
    private static final long DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean isCycle = true;
    private boolean isAutoScroll = false;
    /**
     * Set only when a press paused a running scroll, so lifting a finger never starts scrolling
     * that was not already on.
     */
    private boolean isStopByTouch = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!isAutoScroll) {
                return;
            }
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动轮播
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    /**
     * 轮播间隔（毫秒），已开始轮播时从现在起按新间隔计时
     */
    public void setInterval(long interval) {
        this.interval = interval;
        if (isAutoScroll) {
            startAutoScroll();
        }
    }

    /**
     * 是否循环：到最后一页后回到第一页
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or only one page there is nothing to move to, but the task keeps
        // rescheduling itself.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example with 3 pages: from page 2 next is 3, which jumps to page 0 when cycling and
        // otherwise leaves page 2 showing on every later tick.
        if (next >= count) {
            if (!isCycle) {
                return;
            }
            // 回到第一页不做动画，避免倒着划过所有页面
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            isStopByTouch = true;
            handler.removeCallbacks(scrollTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
            isStopByTouch = false;
            // Restarts with a full interval, so the next automatic page comes interval ms after
            // the finger lifts.
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            // isAutoScroll survives detach, so a pager that was scrolling resumes when it is
            // attached again.
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时停止计时，避免持有页面
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
