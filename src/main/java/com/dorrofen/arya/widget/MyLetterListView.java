/*
 * Draws 27 index letters stacked evenly down the view and maps the height of a touch to one of
 * them. Each press or drag onto a new letter updates choose, calls the listener once and shows the
 * letter in the overlay. Lifting or cancelling clears choose and hides the overlay, and choose
 * also drives the highlight color in onDraw.
 */
package com.dorrofen.arya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条（A-Z 和 #）。手指按下或滑过某个字母时回调 onTouchingLetterChanged，
 * 并在 setTextView 传入的浮层里显示这个字母，抬起后浮层隐藏。
 */
public class MyLetterListView extends View {

    /** 触摸到的字母变化 */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView overlayView;
    /**
     * Index into LETTERS of the letter under the finger, or -1 when nothing is touched.
     */
    private int choose = -1;
    private boolean showBackground = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 显示当前字母的浮层
     */
    public void setTextView(TextView textView) {
        this.overlayView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBackground) {
            // The translucent background is drawn only while a finger is down.
            canvas.drawColor(0x22000000);
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        float singleHeight = height / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFF2EA05A : 0xFF666666);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // This baseline centers the glyph in its row: the row center minus half of ascent plus
            // descent, since ascent is negative.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY() - getPaddingTop();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: inner height 540 and y 100 give 100 / 540 × 27 = 5.0, so index 5 and letter F;
        // a zero or negative height gives -1, so nothing is chosen.
        int index = height <= 0 ? -1 : (int) (y / height * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                showBackground = true;
                // Only a change of letter notifies, so dragging within one row calls the listener
                // once; touches below the last row give 27 or more and are ignored.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (overlayView != null) {
                        overlayView.setText(LETTERS[index]);
                        overlayView.setVisibility(View.VISIBLE);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showBackground = false;
                choose = -1;
                if (overlayView != null) {
                    overlayView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
        }
        // Always consuming the event keeps MOVE and UP coming to this view, so the overlay is
        // hidden on release.
        return true;
    }
}
