/*
 * No-op implementation of every SwipeLayout.SwipeListener callback, so a subclass such as the item
 * manager's SwipeMemory overrides only the events it needs.
 */
package com.dorrofen.arya.widget.swipe;

/**
 * SwipeListener 的空实现，调用方只重写关心的回调（如 onOpen）。
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
        // 默认不处理
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        // 默认不处理
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
        // 默认不处理
    }

    @Override
    public void onClose(SwipeLayout layout) {
        // 默认不处理
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        // 默认不处理
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        // 默认不处理
    }
}
