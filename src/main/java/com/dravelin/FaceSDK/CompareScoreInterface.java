package com.dravelin.FaceSDK;

/**
 * 图片池比较器的key：提供一组用于排序的分数
 *
 */
public interface CompareScoreInterface {
	/**
	 * 返回用于比较的分数数组，按下标依次比较，分数越高越靠前。
	 * 同一个图片池中所有key返回的数组长度必须相等。
	 * @return 分数数组
	 */
	float[] getCompareScore();
}
