/*
 * Builds one TextView per adapter page inside a horizontal LinearLayout and keeps the highlighted
 * tab in step with the ViewPager. Clicking a tab calls setCurrentItem; the pager then reports
 * onPageSelected, which drives setCurrentTab. setCurrentTab recolours the tabs, centres the
 * selected one and triggers dispatchDraw to move the underline. selectedIndex is the state shared
 * between setCurrentTab and dispatchDraw. The adapter's titles are read only inside setViewPager,
 * so the pager needs its adapter before that call.
 */
package com.dorrofen.arya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrofen.arya.R;

/**
 * 横向可滚动的标签栏：每页一个标签，文字取自 PagerAdapter.getPageTitle。
 * 点标签切到那一页；当前页的标签文字变主题色、下面画一条线，并滚到可见处。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private final int tabPadding;
    private ViewPager viewPager;
    /**
     * This is also the tab that the underline is drawn under in dispatchDraw.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the inner row to at least this view's width when the tabs together are
        // narrower.
        setFillViewport(true);
        float density = getResources().getDisplayMetrics().density;
        lineHeight = (int) (2 * density);
        tabPadding = (int) (16 * density);
        linePaint.setColor(getResources().getColor(R.color.common_color_theme));
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        if (viewPager != null) {
            // ViewPager.setOnPageChangeListener holds a single listener, so this replaces any
            // listener set on the pager earlier.
            viewPager.setOnPageChangeListener(this);
        }
        buildTabs();
    }

    private void buildTabs() {
        tabLayout.removeAllViews();
        // Without a pager or adapter the strip is left empty and selectedIndex is not touched.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A final copy of the loop index is needed for the anonymous click listener to
            // capture.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Starts the highlight on whatever page the pager already shows, not always page 0.
        setCurrentTab(viewPager.getCurrentItem());
        requestLayout();
    }

    private void setCurrentTab(int index) {
        selectedIndex = index;
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.common_color_theme : R.color.common_text_color_06));
        }
        // An index outside the built tabs still recolours every tab as unselected, but nothing is
        // scrolled.
        if (index >= 0 && index < count) {
            final View tab = tabLayout.getChildAt(index);
            // Posted so that getLeft and getWidth are read after the pending layout, not while new
            // tabs are still unmeasured.
            post(new Runnable() {
                @Override
                public void run() {
                    // 选中的标签滚到中间
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas here is already shifted by the scroll offset, so the child's own left and
        // right line the underline up under it. The line is drawn after the children so it stays
        // on top of them.
        if (selectedIndex >= 0 && selectedIndex < tabLayout.getChildCount()) {
            View tab = tabLayout.getChildAt(selectedIndex);
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
