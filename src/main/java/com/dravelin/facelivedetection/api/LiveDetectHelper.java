/*
 * Keeps the last frame's face boxes in one static array that all callers share, and both accessors
 * lock on the class.
 */
package com.dravelin.facelivedetection.api;

import com.dravelin.facedetectv1small.FaceDetect;

/**
 * 活体检测的辅助类：保存最近一帧检测到的人脸框，供调试界面绘制。
 */
public class LiveDetectHelper {

    /**
     * 最近一帧的人脸框；还没有检测结果时是一个空框（各边为0）。
     */
    private static FaceDetect.THIDFaceRect[] sFaceRects = new FaceDetect.THIDFaceRect[]{new FaceDetect.THIDFaceRect()};

    /**
     * 获得最近一帧的人脸框，数组至少有一个元素
     */
    public static synchronized FaceDetect.THIDFaceRect[] getRect() {
        return sFaceRects;
    }

    /**
     * 记录一帧的检测结果；没有检测到人脸时保留一个空框
     * @param rects 本帧检测到的人脸框
     */
    public static synchronized void setRect(FaceDetect.THIDFaceRect[] rects) {
        // A null or empty array, or one whose first box is null, becomes a single all-zero box,
        // which keeps getRect's rule of at least one element. Any other array is stored as given,
        // not copied, so later changes the caller makes show through.
        if (rects == null || rects.length == 0 || rects[0] == null) {
            sFaceRects = new FaceDetect.THIDFaceRect[]{new FaceDetect.THIDFaceRect()};
        } else {
            sFaceRects = rects;
        }
    }
}
