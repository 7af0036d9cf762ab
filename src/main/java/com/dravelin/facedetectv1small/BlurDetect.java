package com.dravelin.facedetectv1small;

/**
 * the SDK of blur deten
 */
@Deprecated
public class BlurDetect {
    /**
     * Set true when either library loads; it stays false only if both fail.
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

    private static final String TAG = "BlurDetect";

    /**
     * initial the blur detection sdk
     *
     * @return error code:
     * 0    成功
     * -1    SVM模型数目错误
     * -2    SVM_Scaling数据失败
     * -3    SVM模型数据失败
     * -4    LogI模型数据失败
     */
    public int THIDInitBlurDectSDK() {
        // -8 is returned when the native libraries did not load or the call threw.
        int nRet = -8; // ERR_GENERAL
        if (!isSoLoaded) {
            return nRet;
        }
        try {
            nRet = jniInitBlurSDK();
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;
    }

    /**
     * detect the blur status
     *
     * @param grayImage 存储的是原图的灰度图的byte数组，是一个全局参数(c code)，里面只提供了一个，大小也是一定的。一张原图只需要转换一次。
     * @param nWidth    原图宽，目前支持的尺寸为64X64,128X128,196X196,256X256。(c code)
     * @param nHeight   原图高，目前支持的尺寸为64X64,128X128(c code)
     * @param eyePoint  人眼坐标，(禁止为空)。如果牵扯到缩放，请保证缩放比例的准确，后期会把缩放过程抽提成新函数。检出的坐标如果是负数，请重置为0(c code)
     * @param fBlurSVM  该参数是用于提供给自动调节模型的，会返回多个值（5个），返回的有效数据是最后一个。主要是提供给服务器那边知道参数score的取值范围用的。
     * @param fBlurLogi 该参数是用于提供给自动调节模型的，会返回多个值（3个），返回的有效数据是最后一个。主要是提供给服务器那边知道参数blur的取值范围用的。
     * @return error code:
     * 0    成功
     * -1    SVM switch:未支持
     * 1    SVM  score<0.痕迹模糊；LogI  blur>0.35 重度模糊
     * 2    SVM  score >0，LogI  blur<0.3. 无模糊
     * -1    SVM  score<0，LogI 0.3<blur<0.35. 痕迹模糊
     */
    public int THIDBlurDect(byte[] grayImage, int nWidth, int nHeight,
                            EyeLocate.THIDEyePointF eyePoint, float[] fBlurSVM,
                            float[] fBlurLogi) {
        int nRet = -8; // ERR_GENERAL

        // Size is checked before the load test, so bad sizes give -99 even with no library.
        if ((nWidth <= 0) || (nHeight <= 0)) {
            return -99; // ERR_INVALIDPARA
        }

        // Five values: left x, left y, right x, right y, confidence.
        float[] fEyePoint = new float[5];
        if (eyePoint != null) {
            fEyePoint[0] = eyePoint.xleft;
            fEyePoint[1] = eyePoint.yleft;
            fEyePoint[2] = eyePoint.xright;
            fEyePoint[3] = eyePoint.yright;
            fEyePoint[4] = eyePoint.confidence;
        } else {
            // With no eye point, images over 256 on either side are refused and null goes to
            // native code.
            if ((nWidth > 256) || (nHeight > 256)) {
                return -99; // ERR_INVALIDPARA
            }
            fEyePoint = null;
        }

        if (!isSoLoaded) {
            return nRet;
        }

        try {
            nRet = jniBlurDect(grayImage, nWidth, nHeight, fEyePoint, fBlurSVM,
                    fBlurLogi);
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;

    }

    /**
     * uninit the blure detection sdk
     *
     * @return error cod， 0 means success
     */
    public int THIDUnInitBlurDectSDK() {
        int nRet = -8; // ERR_GENERAL
        if (!isSoLoaded) {
            return nRet;
        }
        try {
            nRet = jniUnInitBlurSDK();
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;
    }

    private native int jniInitBlurSDK();

    private native int jniBlurDect(byte[] tImBuffer, int nWidth, int nHeight,
                                   float[] fEyePoint, float[] fBlurSVM, float[] fBlurLogi);

    private native int jniUnInitBlurSDK();

}
