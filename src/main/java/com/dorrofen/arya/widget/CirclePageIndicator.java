/*
 * Draws one outlined dot per page of the bound ViewPager and a filled dot that slides between
 * them. setViewPager makes this view the pager's page listener; onPageScrolled and onPageSelected
 * store the page and its fraction, and onDraw places the filled dot at page plus fraction times
 * the dot step. Measured width depends on the page count, so onDraw requests a new layout whenever
 * the count differs from the last one it saw.
 */
package com.dorrofen.arya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：每页一个空心圆（pageColor 填充、strokeColor 描边），当前页画实心 fillColor 圆，
 * 翻页时实心圆跟着滑动。圆点水平居中，间距由 setMargin（像素）设置。
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int margin;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;
    /**
     * -1 is never a real count, so the first onDraw always requests a layout.
     */
    private int lastCount = -1;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        // The default gap equals one dot diameter: with density 2 the radius is 6 px and the gap
        // 12 px.
        margin = (int) (2 * radius);
        paintPageFill.setStyle(Paint.Style.FILL);
        // Fully transparent, so page dots get no fill until setPageColor supplies a color with
        // nonzero alpha.
        paintPageFill.setColor(0x00000000);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(0xFFDDDDDD);
        paintStroke.setStrokeWidth(density);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(0xFFFFFFFF);
    }

    public void setStrokeColor(int color) {
        paintStroke.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        paintFill.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        paintPageFill.setColor(color);
        invalidate();
    }

    /**
     * 圆点之间的空隙（像素）
     */
    public void setMargin(int margin) {
        this.margin = margin;
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        viewPager = view;
        if (viewPager != null) {
            // ViewPager keeps a single listener here, so binding replaces any page listener set
            // earlier on that pager.
            viewPager.setOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
        }
        pageOffset = 0;
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count != lastCount) {
            // 广告等页面换了 adapter，页数变了要重新量宽度
            lastCount = count;
            requestLayout();
        }
        if (count == 0) {
            return;
        }
        // Keeps the filled dot on the last dot when the adapter shrinks below the stored page.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        float step = radius * 2 + margin;
        float totalWidth = count * radius * 2 + (count - 1) * margin;
        // Example: 3 pages, radius 6, gap 12, width 100, no padding gives step 24, total 60 and
        // first center 26, so the centers are 26, 50 and 74.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centered on its circle, so shrinking it by half the stroke width keeps the
        // outline inside radius.
        float strokeRadius = radius - paintStroke.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (paintPageFill.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, strokeRadius, paintPageFill);
            }
            if (strokeRadius != radius || paintStroke.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, strokeRadius, paintStroke);
            }
        }
        // Halfway from page 0 to page 1 (offset 0.5) in the example above, the filled dot sits at
        // 26 + 0.5 × 24 = 38.
        float fillX = left + (currentPage + pageOffset) * step;
        canvas.drawCircle(fillX, cy, radius, paintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Matches the width used in onDraw; the extra 1 covers truncation to int, and zero pages
        // gives only the padding plus 1.
        int wantW = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2 + Math.max(count - 1, 0) * margin + 1);
        int wantH = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
