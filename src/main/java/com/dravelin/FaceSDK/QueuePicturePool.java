/*
 * Keeps up to poolSize of the most recent pictures in insertion order and drops the oldest once
 * the limit is passed. Only updates are synchronized, and getPictruePool returns the live list.
 */
package com.dravelin.FaceSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 采用队列实现的图片池
 *
 */
public class QueuePicturePool {
	private int poolSize;

	private List<byte[]> pictruePool;

	public QueuePicturePool(int poolSize) {
		this.poolSize = poolSize;
		pictruePool = new ArrayList<byte[]>();
	}

	/**
	 * 更新图片池数据，如果图片已经达到上限，则删除最早的图片。
	 * @param  picture 新添加入图片池的图片
	 */
	synchronized public void updatePicturePool(byte[] picture) {
		pictruePool.add(picture);
		// Adds first, then trims: with poolSize 3, a fourth add briefly holds 4 items and then
		// removes index 0.
		if (pictruePool.size() > poolSize) {
			pictruePool.remove(0);
		}
	}

	/**
	 * 获得当前图片池
	 * @return 图片池
	 */
	public List<byte[]> getPictruePool() {
		return pictruePool;
	}

	/**
	 * 清空图片池
	 */
	public void clear() {
		if (pictruePool != null)
			pictruePool.clear();
	}
}
