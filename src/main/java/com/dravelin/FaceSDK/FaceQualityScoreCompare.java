/*
 * Adapts a face quality score to CompareScoreInterface by exposing finalQualityScore as a
 * one-element array, so SortedPicturePool can rank frames by it. The constructor logs the score
 * when it is wrapped.
 */
package com.dravelin.FaceSDK;

import android.util.Log;

import com.dravelin.facedetectv1small.FaceDetect;

/**
 * 基于综合分的人脸质量分比较器
 *
 */
public class FaceQualityScoreCompare implements CompareScoreInterface {
	private FaceDetect.THIDFaceQualityScore qualityScore;

	public FaceQualityScoreCompare(FaceDetect.THIDFaceQualityScore qualityScore) {
		this.qualityScore = qualityScore;
		Log.e("综合分1", new StringBuilder().append(qualityScore.finalQualityScore).toString());
	}

	@Override
	public float[] getCompareScore() {
		float[] arrayScore = new float[1];
		arrayScore[0] = qualityScore.finalQualityScore;
		return arrayScore;
	}
}
