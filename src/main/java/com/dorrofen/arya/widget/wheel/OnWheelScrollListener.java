package com.dorrofen.arya.widget.wheel;

/**
 * 轮子滑动的监听
 *
 */
public interface OnWheelScrollListener {
	/**
	 * 滑动开始的回掉
	 * @param wheel 轮子view
	 */
	void  onScrollingStarted(WheelView wheel);
	
	/**
	 * 当滑动结束触发
	 * @param wheel 轮子view
	 */
	void onScrollingFinished(WheelView wheel);
}
