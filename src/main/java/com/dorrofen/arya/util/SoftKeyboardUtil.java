/*
 * Infers the soft keyboard from layout changes. On every global layout it measures how much of the
 * window is hidden below the visible frame, and it calls the listener only when that derived
 * height changes.
 */
package com.dorrofen.arya.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出/收起：比较窗口可见区域与根视图高度的差值。
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        /**
         * @param softKeybardHeight 键盘高度（像素），收起时为 0
         * @param visible           键盘是否显示
         */
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    /**
     * 在 activity 的根视图上监听布局变化，键盘显示状态或高度变化时回调。
     * 差值超过根视图高度的 1/4 才算键盘弹出（排除状态栏、导航栏）。
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout always reports, even when the keyboard is hidden
            // and the height is 0.
            private int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                // Example: rootHeight 1920 and rect.bottom 1100 give diff 820, which is above 1920
                // / 4 = 480, so 820 is reported. A 96-pixel navigation bar stays under 480 and
                // counts as 0.
                int diff = rootHeight - rect.bottom;
                int keyboardHeight = diff > rootHeight / 4 ? diff : 0;
                // Repeated layouts with the same height are ignored, so each show, hide or height
                // change fires once.
                if (keyboardHeight != previousKeyboardHeight) {
                    previousKeyboardHeight = keyboardHeight;
                    if (listener != null) {
                        listener.onSoftKeyBoardChange(keyboardHeight, keyboardHeight > 0);
                    }
                }
            }
        });
    }
}
