/*
 * Wraps a native eye-locating routine: from a grayscale image and a face rectangle it writes left
 * and right eye coordinates plus a confidence into the first element of the caller's array. The
 * static block loads the native libraries once per class load. THIDEyeLocateEx validates its
 * inputs, packs the rectangle into five floats, calls native code and unpacks the five floats it
 * returns.
 */
package com.dravelin.facedetectv1small;

/**
 * locate the eye points from the face rect
 *
 */
@Deprecated
public class EyeLocate {

    /**
     * 人眼坐标数据
     */
    public static class THIDEyePointF {
        public float xleft = 0;
        public float yleft = 0;
        public float xright = 0;
        public float yright = 0;
        public float confidence = 0;
    }

    /**
     * True if either library loads; if both fail it stays false, and calls return -8 without
     * reaching native code.
     */
    private static boolean isSoLoaded = false;

    static {
        try {
            System.loadLibrary("FaceDetect");
            isSoLoaded = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            System.loadLibrary("FaceLiveDetect");
            isSoLoaded = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 提供精确度更高的人眼坐标
     *
     * @param pbyGrayImage 原始灰度图像数据buffer
     * @param nImgWidth    原始灰度图像的宽
     * @param nImgHeight   原始灰度图像的高
     * @param rect         在原始图像中的人脸框
     * @param eyePointF    输出人眼坐标
     * @return 0 表示提取人眼坐标成功，其它值表示提取人眼坐标失败
     */
    public int THIDEyeLocateEx(byte[] pbyGrayImage, int nImgWidth,
                               int nImgHeight,
                               FaceDetect.THIDFaceRect rect,
                               THIDEyePointF eyePointF[]) {
        int nRet = -8;
        // Invalid input returns -99 before the library check, so -99 takes precedence over -8.
        if ((pbyGrayImage == null) || (nImgWidth <= 0) || (nImgHeight <= 0)
                || (rect == null) || (eyePointF == null)) {
            return -99;
        }

        if (!isSoLoaded) {
            return nRet;
        }

        float[] FaceRect = new float[5];
        float[] EyePoint = new float[5];

        FaceRect[0] = rect.left;
        FaceRect[1] = rect.top;
        FaceRect[2] = rect.right;
        FaceRect[3] = rect.bottom;
        FaceRect[4] = rect.confidence;

        try {
            nRet = jniTHIDEyeLocateEx(pbyGrayImage, nImgWidth, nImgHeight,
                    FaceRect, EyePoint);
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }

        // Reached after any normal native return, whatever nRet is; eyePointF[0] must be non-null
        // or this throws NullPointerException.
        eyePointF[0].xleft = EyePoint[0];
        eyePointF[0].yleft = EyePoint[1];
        eyePointF[0].xright = EyePoint[2];
        eyePointF[0].yright = EyePoint[3];
        eyePointF[0].confidence = EyePoint[4];

        return nRet;
    }

    private native int jniTHIDEyeLocateEx(byte[] pbyGrayImage, int nImgWidth,
                                          int nImgHeight, float[] FaceRect,
                                          float[] EyePoint);

}
