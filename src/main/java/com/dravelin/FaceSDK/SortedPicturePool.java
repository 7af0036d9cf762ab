/*
 * Keeps the poolSize highest-scoring pictures in a TreeMap ordered by descending score, so
 * firstKey is the best and lastKey the worst. updatePicturePool inserts a picture, evicts lastKey
 * once the size limit is passed, then logs every remaining entry. getPictruePool returns the live
 * map.
 */
package com.dravelin.FaceSDK;

import android.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 采用有序表实现的图片池，对于图片的比较采用了比较器实现
 *
 */
public class SortedPicturePool {
	private TreeMap<CompareScoreInterface, byte[]> pictruePool;

	private int poolSize;

	/**
	 * 创建一个固定大小的有序图片池
	 * @param  poolSize 这个图片池的大小上限
	 */
	public SortedPicturePool(int poolSize) {
		this.poolSize = poolSize;
		
		// Compares scores element by element, with higher first: [0.9] vs [0.7] returns -1, so 0.9
		// sorts earlier.
		Comparator<CompareScoreInterface> comparator = new Comparator<CompareScoreInterface>() {
			@Override
			public int compare(CompareScoreInterface lhs, CompareScoreInterface rhs) {
				float[] lhsScore = lhs.getCompareScore();
				float[] rhsScore = rhs.getCompareScore();
				if(lhsScore.length!=rhsScore.length){
					throw new RuntimeException("图片池比较器的两个key的比较项的数目应该相等");
				}
				for(int i=0;i<lhsScore.length;++i){
					if(lhsScore[i]>rhsScore[i]){
						return -1;
					}else if(lhsScore[i]<rhsScore[i]){
						return 1;
					}
				}
				// Equal arrays make the keys equal, so a new key with an identical score replaces
				// the stored picture rather than adding one.
				return 0;
			}
		};
		pictruePool = new TreeMap<CompareScoreInterface, byte[]>(comparator);
	}

	/**
	 * 更新图片池数据，如果图片已经达到上限，则删除质量分低的图片。
	 * @param key  综合分
	 * @param picture 新添加入图片池的图片
	 */
	synchronized public void updatePicturePool(CompareScoreInterface key, byte[] picture) {
		pictruePool.put(key, picture);
		if (pictruePool.size() > poolSize) {
			Log.e("综合分2", "lastKey: " + pictruePool.lastKey().getCompareScore()[0]);
			// With poolSize 2 and scores 0.9 and 0.5, adding 0.7 gives three entries and evicts
			// 0.5.
			pictruePool.remove(pictruePool.lastKey());
		}
		Iterator<Map.Entry<CompareScoreInterface, byte[]>> entries = pictruePool.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<CompareScoreInterface, byte[]> entry = entries.next();
			Log.e("综合分2", "Key: " + entry.getKey().getCompareScore()[0] + "--Value: " + entry.getValue());
		}
	}

	/**
	 * 获得当前图片池
	 * @return 图片池
	 */
	public TreeMap<CompareScoreInterface, byte[]> getPictruePool() {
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
