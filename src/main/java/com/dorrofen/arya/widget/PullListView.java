/*
 * Adds a pull-down header and a load-more footer to a ListView. onTouchEvent tracks a drag that
 * starts at the top and reveals the header by shrinking its negative top padding; on release it
 * either starts a refresh or collapses the header. The class registers itself as the scroll
 * listener and starts loading more when the last row is visible, after the caller's scroll
 * listener has seen the event. hasMore, isGettingMore and headerState together decide whether a
 * load may start and what the footer shows.
 */
package com.dorrofen.arya.widget;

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
 * 下拉刷新、上拉（滚到底部）加载更多的 ListView。
 * 固定加一个下拉头（位置 0，调用方的 position 都要减 1）和一个“加载更多”的脚；
 * 头和脚都不可点击，不会触发 OnItemClickListener。
 * 数据返回后调用方先 refreshComplete()/getMoreComplete()，再按结果 setHasMore()/setNoMore()。
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉刷新回调 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 加载更多回调 */
    public interface OnGetMoreListener {
        void onGetMore();
    }

    // 下拉头状态
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    // 手指移动距离与下拉头露出距离的比例
    private static final int RATIO = 2;

    private View headerView;
    private TextView headerTextView;
    private ProgressBar headerProgress;
    private int headerHeight;
    /**
     * Holds one of the STATE_ constants; STATE_REFRESHING blocks new pulls and load-more until
     * refreshComplete.
     */
    private int headerState = STATE_DONE;

    private View footerContent;
    private TextView footerTextView;
    private ProgressBar footerProgress;
    private boolean hasMore = false;
    /**
     * True from startGetMore until getMoreComplete or setNoMore, which keeps a second load from
     * starting.
     */
    private boolean isGettingMore = false;

    /**
     * Whether the current gesture began at the top of the list or reached it, so that its movement
     * counts as a pull.
     */
    private boolean isRecording = false;
    private float startY;

    private OnRefreshListener refreshListener;
    private OnGetMoreListener getMoreListener;
    // 调用方额外的滚动监听（本类自己占用了 ListView 的滚动监听）
    private OnScrollListener mScrollListener;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.views_pull_list_header, this, false);
        headerTextView = (TextView) headerView.findViewById(R.id.views_pulllist_header_text);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.views_pulllist_header_progress);
        // 56 dp in pixels, for example 168 px at density 3.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        // Hiding by negative padding instead of visibility keeps the header row in the list, so a
        // drag can reveal it gradually.
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.views_pull_list_footer, this, false);
        footerContent = footerView.findViewById(R.id.views_pulllist_footer_content);
        footerTextView = (TextView) footerView.findViewById(R.id.views_pulllist_footer_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.views_pulllist_footer_progress);
        // A tap on the footer passes through the same guards as loading started by scrolling.
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetMore();
            }
        });
        addFooterView(footerView, null, false);

        // Calls super directly, because the override below only stores a listener as the extra
        // one.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        this.getMoreListener = listener;
    }

    /**
     * 额外的滚动监听（如图片加载的 PauseOnScrollListener）
     */
    public void setMScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
    }

    /**
     * 本类要自己监听滚动来触发加载更多，所以外部的滚动监听只作为额外监听保存
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        setMScrollListener(listener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The footer is updated after super, so its count comes from the new adapter.
        updateFooter();
    }

    /**
     * 刷新结束，收起下拉头
     */
    public void refreshComplete() {
        headerState = STATE_DONE;
        updateHeader();
        headerView.setPadding(0, -headerHeight, 0, 0);
    }

    /**
     * 加载更多结束
     */
    public void getMoreComplete() {
        isGettingMore = false;
        updateFooter();
    }

    /**
     * 没有更多数据了
     */
    public void setNoMore() {
        hasMore = false;
        isGettingMore = false;
        updateFooter();
    }

    /**
     * 还有更多数据，滚到底部时会加载
     */
    public void setHasMore() {
        hasMore = true;
        updateFooter();
    }

    private void startRefresh() {
        headerState = STATE_REFRESHING;
        headerView.setPadding(0, 0, 0, 0);
        updateHeader();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            // With no refresh listener the header collapses at once.
            refreshComplete();
        }
    }

    private void startGetMore() {
        // A load starts only when more data exists, no load or refresh is running, and a listener
        // is set.
        if (!hasMore || isGettingMore || headerState == STATE_REFRESHING || getMoreListener == null) {
            return;
        }
        isGettingMore = true;
        updateFooter();
        getMoreListener.onGetMore();
    }

    private void updateHeader() {
        switch (headerState) {
            case STATE_PULL:
                headerProgress.setVisibility(View.GONE);
                headerTextView.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                headerProgress.setVisibility(View.GONE);
                headerTextView.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                headerTextView.setText("正在刷新...");
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                headerTextView.setText("下拉刷新");
                break;
        }
    }

    private void updateFooter() {
        ListAdapter adapter = getAdapter();
        // With header and footer views, getAdapter returns a wrapping adapter whose count includes
        // those rows, so they are subtracted to leave the data rows.
        int dataCount = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        // The order matters: loading wins over hasMore, the no-more text needs at least one data
        // row, and an empty list hides the footer content.
        if (isGettingMore) {
            footerContent.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            footerTextView.setText("正在加载...");
        } else if (hasMore) {
            footerContent.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerTextView.setText("加载更多");
        } else if (dataCount > 0) {
            footerContent.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerTextView.setText("没有更多了");
        } else {
            footerContent.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only begin while row 0, the header, is the first visible row.
                if (getFirstVisiblePosition() == 0) {
                    isRecording = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that scrolls back up to the top starts counting from that point, not from
                // the original touch.
                if (!isRecording && getFirstVisiblePosition() == 0) {
                    isRecording = true;
                    startY = ev.getY();
                }
                // Pulling is ignored during a refresh and when no refresh listener is set.
                if (isRecording && headerState != STATE_REFRESHING && refreshListener != null) {
                    int distance = (int) ((ev.getY() - startY) / RATIO);
                    if (distance > 0 && getFirstVisiblePosition() == 0) {
                        // Example with a 168 px header: a 300 px drag gives distance 150, state
                        // PULL and padding -18; a 400 px drag gives 200, state RELEASE and padding
                        // 32.
                        headerState = distance >= headerHeight ? STATE_RELEASE : STATE_PULL;
                        updateHeader();
                        headerView.setPadding(0, distance - headerHeight, 0, 0);
                        // setSelection(0) and returning true keep the header at the top and stop
                        // the list from scrolling with the finger.
                        setSelection(0);
                        return true;
                    } else if (headerState != STATE_DONE) {
                        // Dragging back above the start point collapses a partly shown header.
                        headerState = STATE_DONE;
                        updateHeader();
                        headerView.setPadding(0, -headerHeight, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRecording = false;
                if (headerState == STATE_RELEASE) {
                    startRefresh();
                } else if (headerState == STATE_PULL) {
                    // Released before the threshold: the header collapses without a refresh.
                    refreshComplete();
                }
                break;
        }
        // Every other event still reaches ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The extra listener is called first, so it sees every scroll event before the load-more
        // check.
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // 脚露出来且还有数据时加载下一页
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // Example: 20 data rows plus header and footer make 22 rows, and with first visible 15 and
        // 7 visible, 15 + 7 ≥ 22 starts loading; dataCount > 0 keeps an empty list from loading.
        if (hasMore && dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startGetMore();
        }
    }
}
