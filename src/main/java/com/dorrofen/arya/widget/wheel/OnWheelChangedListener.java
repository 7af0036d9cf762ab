package com.dorrofen.arya.widget.wheel;

/**
 * Called with the old and new current item when the wheel's selection changes.
 */
public interface OnWheelChangedListener {
	/**
	 * 当轮子的值改变触发
	 * @param wheel 轮子view.
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
