/*
 * Plain holder types with public fields only: a face box made of four edges and a confidence, and
 * one overall quality score. Every field starts at zero, so a newly made box has zero size.
 */
package com.dravelin.facedetectv1small;

/**
 * the SDK of face detect
 *
 * 人脸检测的公共数据结构：人脸框和人脸综合质量分。
 * 检测本身在 libFaceDetect.so 中完成，其结果以这里的结构交给
 * EyeLocate、BlurDetect、IllumineDetect、SkinColorDetect 等模块。
 */
public class FaceDetect {

    /**
     * 人脸框数据（原始图像中的像素坐标）
     */
    public static class THIDFaceRect {
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;
        public float confidence = 0;
    }

    /**
     * 人脸质量分：模糊、光照、肤色等各项检测汇总后的综合分，
     * 图片池以 finalQualityScore 挑选最好的图片。
     */
    public static class THIDFaceQualityScore {
        public float finalQualityScore = 0;
    }
}
