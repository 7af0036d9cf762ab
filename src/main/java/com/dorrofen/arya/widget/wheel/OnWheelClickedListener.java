package com.dorrofen.arya.widget.wheel;

/**
 * Called with the index of the item the user tapped on the wheel.
 */
public interface OnWheelClickedListener {
	/**
	 * 当轮子的某个item被点击触发
	 * @param wheel 轮子view.
	 * @param itemIndex 被点击item的index
	 */
	void onItemClicked(WheelView wheel, int itemIndex);

}
