package com.dorrofen.arya.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮子view的数据适配器
 */
public interface WheelViewAdapter {

	/**
	 * 获取Item的view
	 *
	 * @param index 当前位置
	 * @param cachedView view如果是null，必须创建一个新的view，否则就需要复用此view
	 * @param parent  父容器
	 * @return item view
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 *  获取item的大小.
	 *
	 * @return the items count
	 */
	public int getItemsCount();


	/**
	 * Returns the view for padding slots outside the data range; cachedView follows the same reuse
	 * rule as getItem.
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);


	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 *
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);


	/**
	 * Must be called with the observer passed to register, or that observer stays attached.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

}
