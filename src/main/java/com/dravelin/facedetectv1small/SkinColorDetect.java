/*
 * Wraps a native skin-color detector with init, detect and uninit calls. The static block tries to
 * load two native libraries and marks them available if either loads. Each public method starts
 * from -8 and returns it unchanged when its input checks fail, the libraries are missing or the
 * native call throws; otherwise it returns the native result. THIDSkinColorDetect packs the face
 * rectangle into five floats and has native code fill the caller's histogram array, which must
 * hold at least 100 floats.
 */
package com.dravelin.facedetectv1small;

/**
 * The SDK of skin color detect
 */
@Deprecated
public class SkinColorDetect {

    /**
     * Set by the static block below and read by every public method before any native call.
     */
    private static boolean isSoLoaded = false;

    static {
        try {
            System.loadLibrary("FaceDetect");
            isSoLoaded = true;
        } catch (Throwable ex) {
        }
        try {
            System.loadLibrary("FaceLiveDetect");
            isSoLoaded = true;
        } catch (Throwable ex) {
        }
    }

    private static final String TAG = "SkinColorDetect";

    /**
     * 图片格式：
     * 0 -- BGR
     * 1 -- RGB
     * 2 -- YUV420
     * 3 -- BGR 垂直翻转
     * 4 -- RGB 垂直翻转
     */
    public static final int IMAGE_FORMAT_BGR = 0;
    /**
     * None of these values is checked on the Java side; nImageFormat reaches the native call
     * exactly as given.
     */
    public static final int IMAGE_FORMAT_RGB = 1;
    public static final int IMAGE_FORMAT_YUV420SP = 2;
    public static final int IMAGE_FORMAT_BGR_VERTICAL_FLIP = 3;
    public static final int IMAGE_FORMAT_RGB_VERTICAL_FLIP = 4;

    /**
     * Initial the sdk
     *
     * @param szPathName the path of asset
     * 
     * @return error code:
     *  0    成功
     *  -1    肤色参数模型错误
     *  -2    肤色检测内部失败
     */
    public int THIDInitSkinColorDectSDK(String szPathName) {
        int nRet = -8; //ERR_GENERAL
        // szPathName must not be null: isEmpty is called before any other check, so a null path
        // throws NullPointerException instead of returning -8. An empty path returns -8.
        if (szPathName.isEmpty() || (!isSoLoaded)) {
            return nRet;
        }
        try {
            nRet = jniInitSkinColorDetect(szPathName);
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;
    }

    /**
     * skin color detect for rgb image
     * 
     * @param pbyColorImage
     * @param FaceRect
     * @param nImageWidth 256
     * @param nImageHeight 256
     * @param nImageFormat
     * @param pfSkinColorProbHist
     * 
     * @return
     *  0    成功
     *  -1    肤色参数模型错误
     *  -2    肤色检测内部失败
     */
    public int THIDSkinColorDetect(byte[] pbyColorImage,
                                   FaceDetect.THIDFaceRect FaceRect, int nImageWidth,
                                   int nImageHeight, int nImageFormat,
                                   float[] pfSkinColorProbHist) {
        int nRet = -8; //ERR_GENERAL
        // Unlike EyeLocate, invalid input here returns -8, the same code as a missing library, so
        // callers cannot tell the two apart.
        if ((pbyColorImage == null) || (FaceRect == null) || (nImageWidth <= 0)
                || (nImageHeight <= 0) || (pfSkinColorProbHist == null)
                || (pfSkinColorProbHist.length < 100)) {
            return nRet;
        }
        float[] pFaceRect = new float[5];
        pFaceRect[0] = FaceRect.left;
        pFaceRect[1] = FaceRect.top;
        pFaceRect[2] = FaceRect.right;
        pFaceRect[3] = FaceRect.bottom;
        pFaceRect[4] = FaceRect.confidence;

        // Checked after the rectangle is packed, so the five-float array is allocated even when
        // the libraries are absent.
        if (!isSoLoaded) {
            return nRet;
        }

        try {
            nRet = jniSkinColorDetect(pbyColorImage, pFaceRect, nImageWidth,
                    nImageHeight, nImageFormat, pfSkinColorProbHist);
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }

        return nRet;
    }

    /**
     * Destory the sdk of skin color detect
     *
     * @return error code:
     *  0    成功
     *  -1    肤色参数模型错误
     *  -2    肤色检测内部失败
     */
    public int THIDUnInitSkinColorDectSDK() {
        int nRet = -8; //ERR_GENERAL
        if (!isSoLoaded) {
            return nRet;
        }
        try {
            nRet = jniUninitSkinColorDetect();
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;
    }

    private native int jniInitSkinColorDetect(String szPathName);

    private native int jniSkinColorDetect(byte[] pbyColorImage,
                                          float[] FaceRect, int nImageWidth, int nImageHeight,
                                          int nImageFormat, float[] pfSkinColorProbHist);

    private native int jniUninitSkinColorDetect();
}
