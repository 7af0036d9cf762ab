/*
 * Lets a swipe adapter give, per row position, the view id of its SwipeLayout.
 */
package com.dorrofen.arya.widget.swipe;

public interface SwipeAdapterInterface {
    public int getSwipeLayoutResourceId(int position);
}
