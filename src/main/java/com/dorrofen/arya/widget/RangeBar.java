/*
 * A tick-based two-thumb range selector. setBarText builds the tick labels and the tick count, and
 * setMinIndice sets the minimum span. Every path that moves a thumb, whether a setter or a touch
 * drag, goes through applyIndices, which clamps both indices and schedules a redraw. Touch
 * handling picks a thumb on ACTION_DOWN, maps each x to the nearest tick, and fires the change
 * listener only when applyIndices reports a new position; the blur listener fires once on release.
 * Bar geometry is recomputed from the current width and padding on every draw and touch, so no
 * positions are cached.
 */
package com.dorrofen.arya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorrofen.arya.ui.activity.paymentsocial.bean.RangeBarBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 带刻度的区间选择条（缴社保的起止月份）。两个滑块停在刻度上，刻度从 0 开始编号，区间含两端。
 * 拖动中滑块所在刻度变化时回调 OnRangeBarChangeListener，松手后回调 OnRangeBarBlurListener。
 * setMinIndice(n) 规定至少选 n 个刻度；setLeftMove(false) 锁住左滑块；setBarText 设置刻度及其文字（年月）。
 */
public class RangeBar extends View {

    /** 滑块所在刻度变化（拖动中） */
    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    /** 松手后滑块停下的刻度 */
    public interface OnRangeBarBlurListener {
        void onIndexBlurChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    /**
     * Used only until setBarText runs; rightIndex starts on its last tick, so the first selection
     * covers the whole bar.
     */
    private static final int DEFAULT_TICK_COUNT = 3;

    private int tickCount = DEFAULT_TICK_COUNT;
    private final List<String> tickTexts = new ArrayList<String>();
    private int leftIndex = 0;
    private int rightIndex = DEFAULT_TICK_COUNT - 1;
    /**
     * The effective minimum span, kept between 1 and tickCount; requestedMinIndice can be larger
     * while fewer ticks exist.
     */
    private int minIndice = 1;
    // 调用方要求的最少刻度数，刻度变多后据此恢复
    private int requestedMinIndice = 1;
    /**
     * Read only on ACTION_DOWN, so setThumbIndices can still move the left thumb when this is
     * false.
     */
    private boolean leftMove = true;

    private OnRangeBarChangeListener changeListener;
    private OnRangeBarBlurListener blurListener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Also used as part of the bar's end inset, so a thumb on the first or last tick is not
     * clipped by the view edge.
     */
    private final float thumbRadius;

    // 正在拖的滑块：0 无，1 左，2 右
    private int pressedThumb = 0;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barPaint.setColor(0xFFDDDDDD);
        barPaint.setStrokeWidth(3 * density);
        selectedPaint.setColor(0xFF2EA05A);
        selectedPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(0xFFFFFFFF);
        thumbStrokePaint.setColor(0xFF2EA05A);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeBarBlurListener(OnRangeBarBlurListener listener) {
        blurListener = listener;
    }

    /**
     * 至少要选的刻度数（含两端）
     */
    public void setMinIndice(int minIndice) {
        // The requested value is kept unclamped so setBarText can restore it. For example,
        // setMinIndice(6) with 3 ticks gives minIndice 3, and a later list of 12 months raises it
        // to 6.
        this.requestedMinIndice = Math.max(1, minIndice);
        this.minIndice = Math.max(1, Math.min(minIndice, tickCount));
        // Re-clamps the current thumbs at once, so a larger minimum pushes the right thumb out (or
        // the left one back at the end of the bar).
        applyIndices(leftIndex, rightIndex);
    }

    /**
     * 左滑块能否拖动
     */
    public void setLeftMove(boolean leftMove) {
        this.leftMove = leftMove;
    }

    /**
     * 刻度：每个年月一个刻度，文字为“M月”，一月和第一个刻度写上年份
     */
    public void setBarText(List<RangeBarBean> list) {
        tickTexts.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                RangeBarBean bean = list.get(i);
                if (i == 0 || bean.month == 1) {
                    tickTexts.add(bean.year + "年" + bean.month + "月");
                } else {
                    tickTexts.add(bean.month + "月");
                }
            }
        }
        // A null or one-item list still yields 2 ticks. onDraw labels only the ticks that have
        // text, so the extra tick draws a dot without a label.
        tickCount = Math.max(tickTexts.size(), 2);
        // Unlike setMinIndice, no Math.max(1, …) is needed here, because requestedMinIndice is
        // already at least 1 and tickCount at least 2.
        minIndice = Math.min(requestedMinIndice, tickCount);
        applyIndices(leftIndex, rightIndex);
        requestLayout();
    }

    /**
     * 设置两个滑块的刻度，并按最少刻度数修正右滑块
     */
    public void setThumbIndices(int left, int right) {
        // Both listeners fire even when the clamped indices did not change, so callers get a
        // callback for every call.
        applyIndices(left, right);
        if (changeListener != null) {
            changeListener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
        if (blurListener != null) {
            blurListener.onIndexBlurChangeListener(this, leftIndex, rightIndex);
        }
    }

    /**
     * 夹到合法范围：0 <= left，right < tickCount，right - left + 1 >= minIndice
     */
    private boolean applyIndices(int left, int right) {
        // Example: tickCount 12, minIndice 3, left 10, right 10. Then r becomes 12, which is past
        // 11, so r = 11 and l = 9; the span keeps its minimum by moving the left end back.
        int l = Math.max(0, Math.min(left, tickCount - 1));
        int r = Math.max(0, Math.min(right, tickCount - 1));
        if (r - l + 1 < minIndice) {
            r = l + minIndice - 1;
            if (r > tickCount - 1) {
                r = tickCount - 1;
                l = Math.max(0, r - minIndice + 1);
            }
        }
        // Callers use this flag so drag callbacks fire only when a thumb actually lands on a new
        // tick.
        boolean changed = l != leftIndex || r != rightIndex;
        leftIndex = l;
        rightIndex = r;
        // Invalidates even when nothing changed, because setBarText and setMinIndice rely on it to
        // redraw new labels.
        invalidate();
        return changed;
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius + 12 * density;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius - 12 * density;
    }

    private float barY() {
        return getPaddingTop() + thumbRadius + 2 * density;
    }

    private float tickX(int index) {
        if (tickCount <= 1) {
            return barLeft();
        }
        // Example: barLeft 30, barRight 330, 4 ticks. Tick 2 sits at 30 + 300 * 2 / 3 = 230. The
        // tickCount <= 1 branch only avoids a division by zero, since tickCount never drops below
        // 2.
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    private int nearestIndex(float x) {
        if (tickCount <= 1) {
            return 0;
        }
        float step = (barRight() - barLeft()) / (tickCount - 1);
        // Example with the same bar: the step is 100, and x = 185 gives 155 / 100 = 1.55, which
        // rounds to tick 2. Touches outside the bar are clamped to the end ticks.
        int index = Math.round((x - barLeft()) / step);
        return Math.max(0, Math.min(index, tickCount - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height covers the thumb diameter plus two text lines, because year labels are drawn
        // as a month line with a year line below it.
        int wantH = (int) (getPaddingTop() + getPaddingBottom() + thumbRadius * 2 + 4 * density
                + textPaint.getTextSize() * 2 + 8 * density);
        // The width is taken from the spec whatever its mode, so the bar fills whatever width it
        // is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = barY();
        canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, selectedPaint);
        // The baseline of the month line sits just below the thumb circle; the year line is one
        // text size lower.
        float textY = y + thumbRadius + 4 * density + textPaint.getTextSize();
        // 上一个年份文字的右端：相邻刻度都带年份时（如 12月、1月），后一个年份右移，不与前一个叠在一起
        float yearRight = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            // Dots inside the selected range, ends included, use the selected colour.
            Paint p = (i >= leftIndex && i <= rightIndex) ? selectedPaint : barPaint;
            canvas.drawCircle(x, y, 3 * density, p);
            if (i < tickTexts.size()) {
                String text = tickTexts.get(i);
                // 带年份的文字写两行
                int split = text.indexOf('年');
                if (split > 0) {
                    String yearText = text.substring(0, split + 1);
                    float half = textPaint.measureText(yearText) / 2;
                    // Example at density 1: tick 0 "2015年12月" draws its year centred at x = 30
                    // with half width 20, so yearRight = 50. Tick 1 "2016年1月" at x = 55 then puts
                    // its year at max(55, 50 + 4 + 20) = 74 instead of overlapping.
                    float yearX = Math.max(x, yearRight + 4 * density + half);
                    yearRight = yearX + half;
                    canvas.drawText(text.substring(split + 1), x, textY, textPaint);
                    canvas.drawText(yearText, yearX, textY + textPaint.getTextSize(), textPaint);
                } else {
                    canvas.drawText(text, x, textY, textPaint);
                }
            }
        }
        // The thumbs are drawn last so they cover the selected line and the tick dots under them.
        drawThumb(canvas, tickX(leftIndex), y);
        drawThumb(canvas, tickX(rightIndex), y);
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        canvas.drawCircle(x, y, thumbRadius, thumbStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled bar pass touches on to its parent.
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float dLeft = Math.abs(x - tickX(leftIndex));
                float dRight = Math.abs(x - tickX(rightIndex));
                // With the left thumb locked, every press drags the right thumb, even one placed
                // over the left thumb.
                if (!leftMove) {
                    pressedThumb = 2;
                } else if (leftIndex == rightIndex) {
                    // 两个滑块重叠时看手指在哪一边
                    pressedThumb = x < tickX(leftIndex) ? 1 : 2;
                } else {
                    // The nearer thumb wins, and an exact tie goes to the left one.
                    pressedThumb = dLeft <= dRight ? 1 : 2;
                }
                if (getParent() != null) {
                    // Stops scrolling parents from taking over a horizontal drag; this is undone
                    // on UP or CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moving on DOWN makes a tap jump the chosen thumb straight to the tapped tick.
                moveThumbTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumbTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The blur callback is sent only if a drag was started, so a stray UP without a
                // DOWN reports nothing.
                if (pressedThumb != 0) {
                    pressedThumb = 0;
                    if (blurListener != null) {
                        blurListener.onIndexBlurChangeListener(this, leftIndex, rightIndex);
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumbTo(float x) {
        int index = nearestIndex(x);
        int l = leftIndex;
        int r = rightIndex;
        if (pressedThumb == 1) {
            // 左滑块不能越过右滑块减去最少刻度
            l = Math.min(index, rightIndex - minIndice + 1);
        } else if (pressedThumb == 2) {
            // This mirrors the left case: the right thumb cannot come closer to the left thumb
            // than minIndice - 1 ticks.
            r = Math.max(index, leftIndex + minIndice - 1);
        } else {
            return;
        }
        // Because of the changed flag, a drag reports once per tick crossed rather than once per
        // move event.
        if (applyIndices(l, r) && changeListener != null) {
            changeListener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }
}
