/*
 * Implements a list row whose last child (the surface) can be dragged left to uncover the first
 * child (the menu), which is laid out flush against the right edge. ViewDragHelper moves the
 * surface, and surfaceLeft records where it sits; getOpenStatus reads surfaceLeft, and
 * dispatchSwipeEvent turns status changes into listener callbacks. Every touch goes to both the
 * drag helper and a GestureDetector: a single tap closes an open row or forwards the click to the
 * enclosing AdapterView. open and close either animate through smoothSlideViewTo and computeScroll
 * or jump through moveSurfaceBy. An open requested before the menu has been measured is held in
 * pendingOpen until onLayout.
 */
package com.dorrofen.arya.widget.swipe;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左滑露出菜单的行布局。第一个子 View 是底层菜单（靠右摆放），最后一个子 View 是表层内容；
 * 向左拖动表层露出菜单，松手后按速度和位置停在打开或关闭。
 * 关闭状态下单击表层等同于点击列表项（调用所在 AdapterView 的 performItemClick），打开状态下单击则关闭。
 */
public class SwipeLayout extends FrameLayout {

    /** 打开状态 */
    public enum Status {
        /**
         * Status is derived only from surfaceLeft: Close at 0, Open at or beyond minus the menu
         * width, Middle anywhere in between.
         */
        Middle, Open, Close
    }

    /** 滑动过程的回调 */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        /**
         * dispatchSwipeEvent always passes surfaceLeft, which is 0 or negative, as leftOffset and
         * always passes 0 as topOffset.
         */
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        /**
         * Called before the release decides whether to open or close.
         */
        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /** 双击回调，surface 表示点在表层还是底层 */
    public interface DoubleClickListener {
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private final ViewDragHelper dragHelper;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    /**
     * addSwipeListener keeps nulls and duplicates out. Callbacks iterate over a copy, so a
     * listener may remove itself during a callback.
     */
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private DoubleClickListener doubleClickListener;
    /**
     * Current left edge of the surface, kept within [-menu width, 0]. It is written by
     * onViewPositionChanged, moveSurfaceBy and onLayout.
     */
    private int surfaceLeft = 0;
    // 还没量出菜单宽度时要求的打开，等第一次布局时生效
    private boolean pendingOpen = false;
    /**
     * Status at the previous dispatch; comparing against it fires the start and end callbacks once
     * per transition.
     */
    private Status lastStatus = Status.Close;
    /**
     * Pointer-down position, used for the horizontal-slop test in onTouchEvent.
     */
    private float downX;
    private float downY;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // The menu can be captured too, so a drag that starts on the uncovered menu still
                // moves the surface (see clampViewPositionHorizontal).
                return child == getSurfaceView() || child == getBottomView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets the helper intercept horizontal drags. Without a menu the
                // range is 0.
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (child == getSurfaceView()) {
                    // Keeps the surface between fully open and closed. For example, with a 120 px
                    // menu, left -150 becomes -120 and left 10 becomes 0.
                    return Math.max(-getDragDistance(), Math.min(0, left));
                }
                // 拖底层时底层不动，改为移动表层
                if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                    // The surface moves only during an active drag. Returning the menu's own left
                    // keeps the menu fixed in place.
                    moveSurfaceBy(dx);
                }
                return child.getLeft();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (changedView == getSurfaceView()) {
                    surfaceLeft = left;
                }
                dispatchSwipeEvent(dx);
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                // A fling faster than the helper's minimum velocity wins: leftward opens and
                // rightward closes. A slower release opens only past half the menu width. With a
                // 120 px menu, releasing slowly at -70 opens (70 > 60), while releasing at -60
                // closes.
                float minVelocity = dragHelper.getMinVelocity();
                if (xvel < -minVelocity) {
                    open();
                } else if (xvel > minVelocity) {
                    close();
                } else if (-surfaceLeft > getDragDistance() / 2) {
                    open();
                } else {
                    close();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap while the row is half open (Middle) does nothing.
                if (getOpenStatus() == Status.Open) {
                    close();
                } else if (getOpenStatus() == Status.Close) {
                    performAdapterViewItemClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    View surface = getSurfaceView();
                    // Hit-tests against the surface's current bounds, so on an open row a tap on
                    // the uncovered menu reports surface=false.
                    boolean onSurface = surface != null && e.getX() >= surface.getLeft() && e.getX() < surface.getRight();
                    doubleClickListener.onDoubleClick(SwipeLayout.this, onSurface);
                }
                return true;
            }
        });
    }

    public void addSwipeListener(SwipeListener l) {
        if (l != null && !swipeListeners.contains(l)) {
            swipeListeners.add(l);
        }
    }

    public void removeSwipeListener(SwipeListener l) {
        swipeListeners.remove(l);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    /** 表层（最后一个子 View） */
    public View getSurfaceView() {
        // With a single child, that child is the surface and there is no menu.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** 底层菜单（第一个子 View） */
    public View getBottomView() {
        // A menu needs at least two children. Without one, the drag range is 0 and touch handling
        // falls back to FrameLayout.
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        // This width is 0 before measurement or when there is no menu; open() and onLayout depend
        // on that.
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public Status getOpenStatus() {
        if (surfaceLeft == 0) {
            return Status.Close;
        }
        if (-surfaceLeft >= getDragDistance()) {
            return Status.Open;
        }
        return Status.Middle;
    }

    /** 平滑打开 */
    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // The menu width is not known yet, so the open is recorded and onLayout applies it once
        // the width is known.
        if (getDragDistance() == 0) {
            pendingOpen = true;
            return;
        }
        int target = -getDragDistance();
        // The helper can only animate a view that has been laid out; otherwise the surface jumps
        // straight to the target.
        if (smooth && isLaidOut()) {
            // A true return means movement is still needed; later frames are driven by
            // computeScroll.
            if (dragHelper.smoothSlideViewTo(surface, target, surface.getTop())) {
                postInvalidateOnAnimation();
            }
        } else {
            // Jumps by the remaining distance. For example, at -30 with a 120 px menu, dx is -90.
            moveSurfaceBy(target - surfaceLeft);
        }
    }

    /** 平滑关闭 */
    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        // Any deferred open is cancelled, even when there is no surface.
        pendingOpen = false;
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth && isLaidOut()) {
            if (dragHelper.smoothSlideViewTo(surface, 0, surface.getTop())) {
                postInvalidateOnAnimation();
            }
        } else {
            moveSurfaceBy(-surfaceLeft);
        }
    }

    private void moveSurfaceBy(int dx) {
        View surface = getSurfaceView();
        if (surface == null || dx == 0) {
            return;
        }
        // The result is clamped, so the applied delta may be smaller than requested. For example,
        // at -100 with a 120 px menu, dx -50 gives newLeft -120 and realDx -20.
        int newLeft = Math.max(-getDragDistance(), Math.min(0, surfaceLeft + dx));
        int realDx = newLeft - surfaceLeft;
        // Offsets the view directly without a layout pass; onLayout later re-places it from
        // surfaceLeft.
        surface.offsetLeftAndRight(realDx);
        surfaceLeft = newLeft;
        dispatchSwipeEvent(realDx);
        invalidate();
    }

    /**
     * Order: start callbacks, then onUpdate, then onOpen/onClose, then lastStatus is updated. A
     * jump from Close to Open fires onStartOpen, onUpdate and onOpen. Going from Middle to Close
     * fires only onUpdate and onClose, because no start callback exists for leaving Middle.
     */
    private void dispatchSwipeEvent(int dx) {
        Status status = getOpenStatus();
        List<SwipeListener> listeners = new ArrayList<SwipeListener>(swipeListeners);
        if (status != lastStatus) {
            if (lastStatus == Status.Close && status != Status.Close) {
                for (SwipeListener l : listeners) {
                    l.onStartOpen(this);
                }
            } else if (lastStatus == Status.Open && status != Status.Open) {
                for (SwipeListener l : listeners) {
                    l.onStartClose(this);
                }
            }
        }
        for (SwipeListener l : listeners) {
            l.onUpdate(this, surfaceLeft, 0);
        }
        if (status != lastStatus) {
            if (status == Status.Open) {
                for (SwipeListener l : listeners) {
                    l.onOpen(this);
                }
            } else if (status == Status.Close) {
                for (SwipeListener l : listeners) {
                    l.onClose(this);
                }
            }
            lastStatus = status;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the helper's settle animation by one frame; true means more frames remain.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        View bottomView = getBottomView();
        if (bottomView != null) {
            int bw = bottomView.getMeasuredWidth();
            // The menu is at least as tall as the row.
            int bh = Math.max(bottomView.getMeasuredHeight(), height);
            bottomView.layout(width - bw, 0, width, bh);
        }
        View surface = getSurfaceView();
        if (surface != null) {
            // 保持当前打开的位置
            if (pendingOpen && getDragDistance() > 0) {
                pendingOpen = false;
                surfaceLeft = -getDragDistance();
                lastStatus = Status.Open;
            }
            // Re-clamps the position in case the menu width changed.
            surfaceLeft = Math.max(-getDragDistance(), Math.min(0, surfaceLeft));
            // The surface spans the full width and is shifted by surfaceLeft; its height is its
            // own measured height.
            surface.layout(surfaceLeft, 0, surfaceLeft + width, surface.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getBottomView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here as well because once a child has taken DOWN, onTouchEvent receives
            // only the later events.
            downX = ev.getX();
            downY = ev.getY();
        }
        // Becomes true once the helper sees a drag past its slop; from then on the events are
        // taken from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getBottomView() == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // For example, with touchSlop 8, a move of dx 20 and dy 5 counts as horizontal, so the
            // parent may no longer intercept.
            if (dx > touchSlop && dx > dy) {
                // 横向拖动时不让列表拦截
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        // Both handlers see every event. Returning true keeps this view receiving the rest of the
        // gesture.
        dragHelper.processTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * 把单击转给所在列表的 OnItemClickListener
     */
    private void performAdapterViewItemClick() {
        // Walks up the ancestors; child tracks the ancestor directly under the current parent,
        // which is the view getPositionForView needs.
        ViewParent t = getParent();
        View child = this;
        while (t != null) {
            if (t instanceof AdapterView) {
                AdapterView<?> view = (AdapterView<?>) t;
                int p = view.getPositionForView(child);
                if (p != AdapterView.INVALID_POSITION) {
                    ListAdapter adapter = view.getAdapter() instanceof ListAdapter ? (ListAdapter) view.getAdapter() : null;
                    // Without a ListAdapter, the position itself is used as the id.
                    long id = adapter == null ? p : adapter.getItemId(p);
                    // Converts the adapter position to a visible child index. For example,
                    // position 12 with first visible 10 gives child 2.
                    view.performItemClick(view.getChildAt(p - view.getFirstVisiblePosition()), p, id);
                }
                // Stops at the first AdapterView, whether or not a position was found.
                return;
            }
            if (t instanceof View) {
                child = (View) t;
            }
            t = t.getParent();
        }
        // Reached only when no ancestor is an AdapterView.
        performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 底层和表层一样高
        View bottomView = getBottomView();
        if (bottomView != null && bottomView.getMeasuredHeight() != getMeasuredHeight()) {
            ViewGroup.LayoutParams lp = bottomView.getLayoutParams();
            // An explicit pixel width is used exactly; otherwise the width may be at most the
            // row's width. The height is forced to the row height.
            int wSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
            bottomView.measure(wSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
