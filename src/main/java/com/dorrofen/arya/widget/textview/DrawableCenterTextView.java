/*
 * Centers the text together with its left and/or right compound drawables as one block. In onDraw
 * it adds the one-line text width to each drawable's intrinsic width plus padding. When that total
 * fits the content width, it picks a gravity and shifts the canvas before TextView draws.
 * Otherwise it draws normally.
 */
package com.dorrofen.arya.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左右图标和文字作为一个整体水平居中的 TextView（普通 TextView 的 drawableLeft 贴在最左边）。
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable right = drawables[2];
        if (left != null || right != null) {
            // The whole text is measured as a single run.
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            float bodyWidth = textWidth;
            if (left != null) {
                bodyWidth += left.getIntrinsicWidth() + drawablePadding;
            }
            if (right != null) {
                bodyWidth += right.getIntrinsicWidth() + drawablePadding;
            }
            // Content width inside the horizontal padding.
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            if (bodyWidth < available) {
                // 文字按左对齐画，整体向右平移到居中
                setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
                // For example, with 200 px available, 80 px of text, a 24 px left icon and 8 px
                // padding, the body is 112 px and the shift is 44 px.
                float offset = (available - bodyWidth) / 2f;
                if (right != null && left == null) {
                    // 只有右图标时，右图标贴在控件右边，需要整体向左移
                    offset = -offset;
                    setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);
                } else if (right != null) {
                    // 左右都有图标时，图标分别贴在两边，不平移，文字在两图标之间居中
                    offset = 0;
                    setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
                }
                // save and restore keep the translation from affecting anything drawn afterwards.
                canvas.save();
                canvas.translate(offset, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        // Reached when there are no left or right drawables, or when the block does not fit.
        super.onDraw(canvas);
    }
}
