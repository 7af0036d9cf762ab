/*
 * Adds pull-to-refresh and load-more to a ListView. Dragging down at the top of the list stretches
 * a header by changing its top padding and switches it between normal and ready; releasing while
 * ready calls startRefresh, which shows progress and calls onRefresh until the caller calls
 * stopRefresh. Load-more starts from a footer click or when onScroll sees the last row, and
 * isLoadingMore blocks further calls until stopLoadMore. The view is its own scroll listener and
 * forwards events to any listener set from outside.
 */
package com.dorrofen.arya.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrofen.arya.R;

/**
 * 下拉刷新 / 加载更多的 ListView（XListView 风格的接口）。
 * 自己的刷新头在构造时加入，所以排在调用方 addHeaderView 的头前面（位置 0）；
 * 加载更多的脚在第一次 setAdapter 时加入，setPullLoadEnable(false) 时不显示。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新和加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * NORMAL means hidden or pulled less than headerHeight, READY means pulled at least
     * headerHeight, REFRESHING means fully shown until stopRefresh.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    /**
     * Finger travel is divided by this to get the header stretch, so a 224px pull opens the header
     * by 112px.
     */
    private static final int RATIO = 2;

    private View headerView;
    private TextView headerTextView;
    private ProgressBar headerProgress;
    /**
     * A top padding of minus this value hides the header, and padding 0 shows it fully.
     */
    private int headerHeight;
    private int headerState = STATE_NORMAL;

    private View footerView;
    private View footerContent;
    private TextView footerTextView;
    private ProgressBar footerProgress;
    /**
     * Makes sure repeated setAdapter calls add the footer only once.
     */
    private boolean isFooterAdded = false;

    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = true;
    /**
     * True from startLoadMore until stopLoadMore or load is disabled; stops onLoadMore firing
     * again while onScroll keeps seeing the bottom.
     */
    private boolean isLoadingMore = false;

    /**
     * isRecording says whether startY holds the Y at which a pull began with the list at its top.
     */
    private boolean isRecording = false;
    private float startY;

    private IXListViewListener listViewListener;
    private OnScrollListener mScrollListener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.views_pull_list_header, this, false);
        headerTextView = (TextView) headerView.findViewById(R.id.views_pulllist_header_text);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.views_pulllist_header_progress);
        // 56dp in pixels, e.g. 168px at density 3.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        headerView.setPadding(0, -headerHeight, 0, 0);
        // Added here in the constructor, so it always comes before headers the caller adds;
        // isSelectable false keeps it from being clicked.
        addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.views_pull_list_footer, this, false);
        footerContent = footerView.findViewById(R.id.views_pulllist_footer_content);
        footerTextView = (TextView) footerView.findViewById(R.id.views_pulllist_footer_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.views_pulllist_footer_progress);
        // A footer click takes the same path as scrolling to the bottom, guards included.
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        // Calls super because the override below only stores the outside listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 脚放在最后，只加一次
        if (!isFooterAdded) {
            isFooterAdded = true;
            // Added before super.setAdapter so the list wraps the adapter with the footer already
            // in place.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    /**
     * 外部的滚动监听另存，本类自己占用 ListView 的滚动监听
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener l) {
        listViewListener = l;
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Turning refresh off also collapses the header, even in the middle of a refresh.
            stopRefresh();
        }
    }

    /**
     * 是否允许加载更多（不允许时隐藏脚）
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // Clears the loading flag so that turning load back on shows the idle footer.
            isLoadingMore = false;
        }
        updateFooter();
    }

    /**
     * 刷新结束，收起刷新头
     */
    public void stopRefresh() {
        headerState = STATE_NORMAL;
        updateHeader();
        headerView.setPadding(0, -headerHeight, 0, 0);
    }

    /**
     * 加载更多结束
     */
    public void stopLoadMore() {
        isLoadingMore = false;
        updateFooter();
    }

    private void startRefresh() {
        headerState = STATE_REFRESHING;
        // Padding 0 keeps the whole header visible for as long as the refresh runs.
        headerView.setPadding(0, 0, 0, 0);
        updateHeader();
        if (listViewListener != null) {
            listViewListener.onRefresh();
        } else {
            // With no listener nobody would ever call stopRefresh, so the header collapses at
            // once.
            stopRefresh();
        }
    }

    private void startLoadMore() {
        // Does nothing if load is disabled, already loading, a refresh is running or no listener
        // is set.
        if (!enablePullLoad || isLoadingMore || headerState == STATE_REFRESHING || listViewListener == null) {
            return;
        }
        isLoadingMore = true;
        updateFooter();
        listViewListener.onLoadMore();
    }

    private void updateHeader() {
        if (headerState == STATE_REFRESHING) {
            headerProgress.setVisibility(View.VISIBLE);
            headerTextView.setText("正在刷新...");
        } else if (headerState == STATE_READY) {
            headerProgress.setVisibility(View.GONE);
            headerTextView.setText("松开刷新");
        } else {
            headerProgress.setVisibility(View.GONE);
            headerTextView.setText("下拉刷新");
        }
    }

    private void updateFooter() {
        if (!enablePullLoad) {
            // Only the inner content is hidden; the footer row itself stays in the list.
            footerContent.setVisibility(View.GONE);
            return;
        }
        footerContent.setVisibility(View.VISIBLE);
        if (isLoadingMore) {
            footerProgress.setVisibility(View.VISIBLE);
            footerTextView.setText("正在加载...");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerTextView.setText("加载更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getFirstVisiblePosition() == 0) {
                    isRecording = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower down starts recording once the list reaches the top,
                // using the current Y as the start so the header doesn't jump.
                if (!isRecording && getFirstVisiblePosition() == 0) {
                    isRecording = true;
                    startY = ev.getY();
                }
                if (isRecording && enablePullRefresh && headerState != STATE_REFRESHING) {
                    // With headerHeight 168, a 300px drag gives 150 (NORMAL, padding -18), and a
                    // 400px drag gives 200 (READY, padding 32).
                    int distance = (int) ((ev.getY() - startY) / RATIO);
                    if (distance > 0 && getFirstVisiblePosition() == 0) {
                        headerState = distance >= headerHeight ? STATE_READY : STATE_NORMAL;
                        updateHeader();
                        headerView.setPadding(0, distance - headerHeight, 0, 0);
                        // Pins the list at the top and consumes the move, so the list doesn't
                        // scroll while the header stretches.
                        setSelection(0);
                        return true;
                    } else {
                        // Dragging back above the start hides the header again, and the move falls
                        // through to normal list scrolling.
                        headerState = STATE_NORMAL;
                        updateHeader();
                        headerView.setPadding(0, -headerHeight, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRecording = false;
                // Releasing in READY refreshes, REFRESHING stays as it is until stopRefresh, and
                // anything else collapses.
                if (headerState == STATE_READY) {
                    startRefresh();
                } else if (headerState != STATE_REFRESHING) {
                    stopRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Header and footer rows are subtracted, so a list with no data rows never triggers
        // load-more.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // With 1 header, 20 data rows and 1 footer (22 in total), first 15 and visible 7 gives 22
        // >= 22, so loading starts.
        if (enablePullLoad && dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
