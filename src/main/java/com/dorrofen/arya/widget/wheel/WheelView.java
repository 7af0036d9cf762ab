/*
 * Draws a vertical picker by hand. Adapter Views sit in a detached LinearLayout (itemsLayout) that
 * is rebuilt around currentItem on every measure and draw, then painted shifted by
 * scrollingOffset. Finger moves feed doScroll, which adds up pixels and turns whole item heights
 * into currentItem changes. Flings and animated moves run a Scroller stepped by animationHandler:
 * a MESSAGE_SCROLL run ends in justify, which starts a MESSAGE_JUSTIFY run that brings the offset
 * to zero and ends in finishScrolling. Removed Views go into two recycle lists and are handed back
 * to the adapter as cached views.
 */
package com.dorrofen.arya.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dorrofen.arya.widget.wheel.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直滚动的一列项，中间一项为当前项。
 * 手指拖动或快速滑动后自动对齐到最近的一项；当前项改变时通知 OnWheelChangedListener，
 * 滚动开始/结束通知 OnWheelScrollListener，点击某项通知 OnWheelClickedListener。
 * 各项的 View 由 WheelViewAdapter 提供，超出数据范围的位置用 getEmptyItem 占位。
 */
public class WheelView extends View {

    /** 上下阴影颜色 */
    private static final int[] SHADOWS_COLORS = new int[]{0xEEFFFFFF, 0xAAFFFFFF, 0x00FFFFFF};
    /** 默认可见项数 */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** 对齐动画时长 */
    private static final int SCROLLING_DURATION = 400;
    /** 滚动距离小于它就算对齐完成 */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    /**
     * When a scroll run finishes it chains into justify; when a justify run finishes it chains
     * into finishScrolling.
     */
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Cached item height, 0 until an item has been measured. Once nonzero, getItemHeight returns
     * it unchanged.
     */
    private int itemHeight = 0;

    private WheelViewAdapter viewAdapter;
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first child in itemsLayout. It may be negative when empty placeholders
     * sit above item 0.
     */
    private int firstItem;
    // 移出显示范围的项，下次作为 cachedView 给 adapter 复用
    private final List<View> recycledItems = new LinkedList<View>();
    private final List<View> recycledEmptyItems = new LinkedList<View>();

    /**
     * Pixel offset from the aligned position; positive when the content has moved down. doScroll
     * keeps it within one item, and within half an item at either end.
     */
    private int scrollingOffset;
    /**
     * True between the start and finish notifications, so scroll listeners get exactly one pair
     * per scroll.
     */
    private boolean isScrollingPerformed;
    /**
     * Set on the first real move, so ACTION_UP can tell a tap from a drag.
     */
    private boolean isTouchScrolled;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * Last scroller Y seen by the handler; subtracting the new Y from it gives each step's delta.
     */
    private int lastScrollY;
    private float lastTouchedY;

    private final Paint centerLinePaint = new Paint();
    private final GradientDrawable topShadow;
    private final GradientDrawable bottomShadow;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    /**
     * onChanged keeps the built Views for reuse, while onInvalidated discards them.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // The delta has the opposite sign of scroller movement. When justify scrolls 0→30, the
            // deltas add up to -30, so an offset of 30 reaches 0.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // 快要停下时直接结束，开始对齐
            if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                // Re-posts with no delay, so steps run back to back on the main looper; each step
                // reads the scroller's time-based position.
                sendEmptyMessage(msg.what);
            } else if (msg.what == MESSAGE_SCROLL) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector follow the gesture far enough to report
                // a fling.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 拖动由 onTouchEvent 的 MOVE 处理
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Effectively unbounded. The velocity is negated so a downward fling (positive
                // velocityY) produces positive deltas, which doScroll treats like a downward drag.
                int maxY = 0x7FFFFFFF;
                int minY = -maxY;
                scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
                setNextMessage(MESSAGE_SCROLL);
                return true;
            }
        });
        // Without this, holding a finger still would be reported as a long press and break the
        // gesture stream.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
        centerLinePaint.setColor(0xFFDDDDDD);
        centerLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
    }

    /**
     * 可见项数（建议奇数，中间一项为当前项）
     */
    public void setVisibleItems(int count) {
        // Items are rebuilt and remeasured with the new count.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // The observer is moved off the old adapter so its changes no longer reach this wheel.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // The old Views came from the previous adapter, so the caches are cleared.
        invalidateWheel(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 设置当前项；animated 时滚动过去
     */
    public void setCurrentItem(int index, boolean animated) {
        // An empty adapter, an out-of-range index or the current index is ignored with no
        // notification.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            return;
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            // The animated path changes currentItem step by step inside doScroll, so change
            // listeners fire once for each item crossed.
            scroll(index - currentItem, SCROLLING_DURATION);
        } else {
            // The non-animated path drops any partial offset and notifies once with the old and
            // new index.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    private void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, item);
        }
    }

    /**
     * 数据变了：clearCaches 时丢掉所有已建的项
     */
    private void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycledItems.clear();
            recycledEmptyItems.clear();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            scrollingOffset = 0;
        } else if (itemsLayout != null) {
            recycleAll();
        }
        // Pulls currentItem back inside the data when it has shrunk; an empty adapter gives 0.
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
            itemHeight = itemsLayout.getChildAt(0).getHeight();
            if (itemHeight != 0) {
                return itemHeight;
            }
        }
        // Used before any item has a height. For example, a 250 px view with 5 visible items gives
        // 50.
        return getHeight() / Math.max(visibleItems, 1);
    }

    // ------------------------------------------------------------ 项的构建

    private void recycleAll() {
        // Children are removed from the front; each is recycled under its adapter index firstItem,
        // which advances with every removal.
        while (itemsLayout.getChildCount() > 0) {
            View v = itemsLayout.getChildAt(0);
            itemsLayout.removeViewAt(0);
            int index = firstItem;
            recycle(v, index);
            firstItem++;
        }
    }

    private void recycle(View view, int index) {
        // Real items and placeholders are kept apart so each goes back to the matching adapter
        // method.
        if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
            recycledItems.add(view);
        } else {
            recycledEmptyItems.add(view);
        }
    }

    private View getItemView(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return null;
        }
        if (index >= 0 && index < viewAdapter.getItemsCount()) {
            // Reuses the oldest recycled View, or passes null so the adapter creates one.
            View cached = recycledItems.isEmpty() ? null : recycledItems.remove(0);
            return viewAdapter.getItem(index, cached, itemsLayout);
        }
        View cached = recycledEmptyItems.isEmpty() ? null : recycledEmptyItems.remove(0);
        return viewAdapter.getEmptyItem(cached, itemsLayout);
    }

    /**
     * 按当前项和滚动偏移重建要画的项（当前项上下各多建一项用于滚动）
     */
    private void rebuildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            recycleAll();
        }
        // For example, 5 visible items give half 3, so items currentItem-3 through currentItem+3
        // are built: one extra on each side.
        int half = visibleItems / 2 + 1;
        int h = getItemHeight();
        // Whole items already covered by the offset shift the range. A leftover offset adds one
        // more item on the side it uncovers: with currentItem 4, h 50 and offset 20, the range
        // becomes 0 to 7.
        int emptyItems = h == 0 ? 0 : scrollingOffset / h;
        int first = currentItem - half - emptyItems;
        int last = currentItem + half - emptyItems;
        if (scrollingOffset != 0) {
            if (scrollingOffset > 0) {
                first--;
            } else {
                last++;
            }
        }
        // drawItems and recycleAll rely on this to map children to adapter indexes.
        firstItem = first;
        for (int i = first; i <= last; i++) {
            View view = getItemView(i);
            if (view != null) {
                // The adapter may return a View that is still attached somewhere else.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                itemsLayout.addView(view);
            }
        }
    }

    private void layoutItems(int width) {
        // Items get the full width and unbounded height, so the layout's height is the sum of the
        // item heights.
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Rebuilding during measure ensures itemsLayout exists and holds the current items before
        // anything is measured.
        rebuildItems();
        int width;
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = itemsLayout.getMeasuredWidth();
        }
        layoutItems(width);
        View first = itemsLayout.getChildAt(0);
        if (first != null && first.getMeasuredHeight() > 0) {
            // Item height is taken from the first child, which may be a placeholder.
            itemHeight = first.getMeasuredHeight();
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // For example, a 50 px item height with 5 visible items wants 250 px.
            height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // 每次都按当前项重建并重新量一次（外部可能改了项的字号）
        rebuildItems();
        layoutItems(getWidth());
        drawItems(canvas);
        drawCenterLines(canvas);
        drawShadows(canvas);
    }

    private void drawItems(Canvas canvas) {
        int h = getItemHeight();
        canvas.save();
        // The current item's top within itemsLayout, minus centering space. With currentItem 4,
        // firstItem 1, h 50 and height 250: top = 150 - 100 = 50, so the current item is drawn at
        // 100–150, centered.
        int top = (currentItem - firstItem) * h + (h - getHeight()) / 2;
        canvas.translate(0, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    private void drawCenterLines(Canvas canvas) {
        // The two lines bracket the centered item.
        int center = getHeight() / 2;
        int offset = getItemHeight() / 2;
        canvas.drawLine(0, center - offset, getWidth(), center - offset, centerLinePaint);
        canvas.drawLine(0, center + offset, getWidth(), center + offset, centerLinePaint);
    }

    private void drawShadows(Canvas canvas) {
        // Each shadow covers one and a half items at its end.
        int height = (int) (1.5 * getItemHeight());
        topShadow.setBounds(0, 0, getWidth(), height);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
        bottomShadow.draw(canvas);
    }

    // ------------------------------------------------------------ 滚动

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the view disabled or no data, every event is consumed and nothing happens.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedY = event.getY();
                // Stops any fling or snap so the finger takes over the wheel.
                scroller.forceFinished(true);
                clearMessages();
                isTouchScrolled = false;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking the vertical drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncated to whole pixels. Moves under 1 px leave lastTouchedY unchanged, so
                // they add up across events.
                int distanceY = (int) (event.getY() - lastTouchedY);
                if (distanceY != 0) {
                    startScrolling();
                    isTouchScrolled = true;
                    doScroll(distanceY);
                    lastTouchedY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isTouchScrolled) {
                    // 点击：算出点到的是哪一项
                    int distance = (int) event.getY() - getHeight() / 2;
                    int h = getItemHeight();
                    if (h > 0) {
                        int items = distance > 0 ? (distance + h / 2) / h : (distance - h / 2) / h;
                        int clicked = currentItem + items;
                        if (clicked >= 0 && clicked < viewAdapter.getItemsCount()) {
                            notifyClickListenersAboutClick(clicked);
                        }
                    }
                }
                break;
        }
        // The detector sees every event so it can recognize a fling, which posts MESSAGE_SCROLL.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // Snaps only when no fling was started; a fling run ends in justify by itself.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished() && !animationHandler.hasMessages(MESSAGE_SCROLL)) {
            if (isScrollingPerformed) {
                justify();
            }
        }
        return true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    private void finishScrolling() {
        scrollingOffset = 0;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
        invalidate();
    }

    /**
     * 按像素滚动，越过整项时改变当前项；两端不能越界
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int h = getItemHeight();
        if (h == 0) {
            return;
        }
        // Whole items in the offset; a remainder beyond half an item rounds to one more. For
        // example, with h 50, currentItem 5 and offset 80: count 1, pos 4, remainder 30 > 25, so
        // pos becomes 3, count 2 and the offset becomes 80 - 100 = -20.
        int count = scrollingOffset / h;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        int fixPos = scrollingOffset % h;
        if (Math.abs(fixPos) <= h / 2) {
            fixPos = 0;
        }
        // At either end the move is limited to the first or last item.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = currentItem - itemCount + 1;
            pos = itemCount - 1;
        } else if (pos > 0 && fixPos > 0) {
            pos--;
            count++;
        } else if (pos < itemCount - 1 && fixPos < 0) {
            pos++;
            count--;
        }
        // Saved because setCurrentItem(…, false) resets scrollingOffset to 0.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos, false);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * h;
        // 两端再往外拉时偏移限制在半项内
        if (currentItem == 0 && scrollingOffset > h / 2) {
            scrollingOffset = h / 2;
        } else if (currentItem == itemCount - 1 && scrollingOffset < -h / 2) {
            scrollingOffset = -h / 2;
        }
        invalidate();
    }

    /**
     * 滚动 itemsToScroll 项（动画）
     */
    private void scroll(int itemsToScroll, int time) {
        // The distance is measured from the current offset. For example, 2 items at h 50 with
        // offset 0 gives 100, and the negative deltas move two items forward.
        int distance = itemsToScroll * getItemHeight() - scrollingOffset;
        scroller.forceFinished(true);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, time);
        setNextMessage(MESSAGE_SCROLL);
        startScrolling();
    }

    /**
     * 对齐到最近的一项
     */
    private void justify() {
        int offset = scrollingOffset;
        // The scroller runs 0→offset, so its deltas add up to -offset and bring the offset back to
        // zero. An offset within 1 px is simply dropped.
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            scroller.forceFinished(true);
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
            setNextMessage(MESSAGE_JUSTIFY);
        } else {
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    private void setNextMessage(int message) {
        // Clears both message codes first, so only one animation chain runs at a time.
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }
}
