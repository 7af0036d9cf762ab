/*
 * Keeps the open state of swipeable rows by position rather than by view, so state survives view
 * recycling. initialize and updateConvertView bind a row's SwipeLayout to a position through a
 * tagged ValueBox. The box holds a SwipeMemory, which records user opens and closes, and an
 * OnLayoutListener, which lays the row out from that record. openItem and closeItem change the
 * record and ask the adapter to redraw, which reaches restore through getView. Single mode uses
 * openPosition; Multiple mode uses openPositions.
 */
package com.dorrofen.arya.widget.swipe;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 记录列表里哪些行是打开的。Single 模式下打开一行会关闭其他行；Multiple 模式可同时打开多行。
 * 行被复用时按新位置恢复打开/关闭状态。
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public enum Mode {
        Single, Multiple
    }

    private static final int INVALID_POSITION = -1;

    private Mode mode = Mode.Single;
    private int openPosition = INVALID_POSITION;
    private final Set<Integer> openPositions = new HashSet<Integer>();
    /**
     * Every SwipeLayout registered by initialize and not yet removed, open or not; closeAllExcept
     * walks this set.
     */
    private final Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();
    private final BaseAdapter mAdapter;

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter can not be null");
        }
        // getSwipeLayoutResourceId is reached by casting mAdapter, so this check guarantees that
        // cast succeeds later.
        if (!(adapter instanceof SwipeAdapterInterface)) {
            throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
        }
        this.mAdapter = adapter;
    }

    /**
     * 新建的行：挂上状态监听
     */
    public void initialize(View target, int position) {
        int resId = ((SwipeAdapterInterface) mAdapter).getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        OnLayoutListener onLayoutListener = new OnLayoutListener(position);
        SwipeMemory swipeMemory = new SwipeMemory(position);
        swipeLayout.addSwipeListener(swipeMemory);
        // Keyed by the layout's resource id, which View.setTag(int, Object) requires to be a
        // resource id; updateConvertView reads it back with the same key.
        swipeLayout.setTag(resId, new ValueBox(position, swipeMemory, onLayoutListener));
        shownLayouts.add(swipeLayout);
        onLayoutListener.restore(swipeLayout);
    }

    /**
     * 复用的行：换成新位置并恢复该位置的打开状态
     */
    public void updateConvertView(View target, int position) {
        int resId = ((SwipeAdapterInterface) mAdapter).getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        ValueBox valueBox = (ValueBox) swipeLayout.getTag(resId);
        // A view that never went through initialize has no box; it is registered now rather than
        // failing.
        if (valueBox == null) {
            initialize(target, position);
            return;
        }
        // All three holders must move to the new position, or a recycled row would record swipes
        // under the position it showed before.
        valueBox.swipeMemory.setPosition(position);
        valueBox.onLayoutListener.setPosition(position);
        valueBox.position = position;
        valueBox.onLayoutListener.restore(swipeLayout);
    }

    @Override
    public void openItem(int position) {
        if (mode == Mode.Multiple) {
            openPositions.add(position);
        } else {
            openPosition = position;
        }
        // The redraw runs getView, whose restore puts visible rows into the new state. For
        // example, in Single mode, openItem(3) after row 1 was open leaves only row 3 open on
        // screen.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        if (mode == Mode.Multiple) {
            // Set has only remove(Object), so the int is boxed and removed by value.
            openPositions.remove(position);
        } else if (openPosition == position) {
            openPosition = INVALID_POSITION;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : shownLayouts) {
            if (s != layout) {
                s.close();
            }
        }
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        // Returns a copy of all registered layouts, not only open ones.
        return new ArrayList<SwipeLayout>(shownLayouts);
    }

    @Override
    public List<Integer> getOpenItems() {
        if (mode == Mode.Multiple) {
            return new ArrayList<Integer>(openPositions);
        }
        List<Integer> list = new ArrayList<Integer>();
        if (openPosition != INVALID_POSITION) {
            list.add(openPosition);
        }
        return list;
    }

    @Override
    public boolean isOpen(int position) {
        if (mode == Mode.Multiple) {
            return openPositions.contains(position);
        }
        return openPosition == position;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        // Switching mode drops all records and the registered layout set.
        openPositions.clear();
        shownLayouts.clear();
        openPosition = INVALID_POSITION;
    }

    private static class ValueBox {
        int position;
        final SwipeMemory swipeMemory;
        final OnLayoutListener onLayoutListener;

        ValueBox(int position, SwipeMemory swipeMemory, OnLayoutListener onLayoutListener) {
            this.position = position;
            this.swipeMemory = swipeMemory;
            this.onLayoutListener = onLayoutListener;
        }
    }

    /**
     * 行显示时按记录把它摆成打开或关闭（不要动画）
     */
    private class OnLayoutListener {
        private int position;

        OnLayoutListener(int position) {
            this.position = position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        void restore(SwipeLayout layout) {
            if (isOpen(position)) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }
    }

    /**
     * 记住用户打开/关闭了哪一行
     */
    private class SwipeMemory extends SimpleSwipeListener {
        private int position;

        SwipeMemory(int position) {
            this.position = position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mode == Mode.Multiple) {
                openPositions.remove(position);
            } else if (openPosition == position) {
                openPosition = INVALID_POSITION;
            }
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Mode.Single) {
                // Closes the other rows as soon as a drag toward open starts, not only when it
                // finishes.
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Mode.Multiple) {
                openPositions.add(position);
            } else {
                // Other rows are closed before the new position is stored.
                closeAllExcept(layout);
                openPosition = position;
            }
        }
    }
}
