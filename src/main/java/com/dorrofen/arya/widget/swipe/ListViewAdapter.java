/*
 * Abstract swipe-list adapter that builds each row by inflating one fixed layout and wiring the
 * row's menu button to a caller-supplied callback. The constructor stores the row layout, menu and
 * swipe-layout ids. getSwipeLayoutResourceId returns the same swipe id for every position, and
 * generateView uses it to find the row's SwipeLayout. A menu click reports the row's current list
 * position to the listener, then closes that row's swipe.
 */
package com.dorrofen.arya.widget.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListViewAdapter extends BaseSwipeAdapter{
    private Context mContext;
    private int mLayoutId;
    private int mMenuId;
    private int mSwipeLayoutId;
    public interface OnMenuClickListener {
        void onMenuClickListener(int position, View view);
    }

    /**
     * May be null; the click handler checks it before each call.
     */
    private OnMenuClickListener mlistener;

    public ListViewAdapter( Context mContext, int mLayoutId, int mMenuId, int mSwipeLayoutId,
                            OnMenuClickListener listener) {
        this.mContext = mContext;
        this.mLayoutId = mLayoutId;
        this.mMenuId = mMenuId;
        this.mSwipeLayoutId = mSwipeLayoutId;
        this.mlistener = listener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return mSwipeLayoutId;
    }


    @Override
    public View generateView(final int position, final ViewGroup parent) {
        // The parent supplies layout params only; with attachToRoot false the list view itself
        // attaches the row.
        View v = LayoutInflater.from(mContext).inflate(mLayoutId,parent,false);
        final SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));

        swipeLayout.addSwipeListener(new SimpleSwipeListener() {

            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        // 设置双击事件
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });
        // 为菜单按钮设置点击事件
        v.findViewById(mMenuId).setOnClickListener(new View.OnClickListener() {

            // 回调方法，将事件传递给外面使用
            @Override
            public void onClick(View view) {
                // Rows are reused for other positions, so the row's position is looked up now.
                if (mlistener != null) {
                    // The cast requires parent to be an AdapterView; any other container throws
                    // ClassCastException on click.
                    mlistener.onMenuClickListener(((android.widget.AdapterView<?>) parent).getPositionForView(view), view);
                }
                // Runs whether or not a listener is set, so a menu click always closes the row.
                swipeLayout.close();
            }
        });

        return v;
    }


}
