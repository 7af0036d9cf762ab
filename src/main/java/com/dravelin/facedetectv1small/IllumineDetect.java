package com.dravelin.facedetectv1small;

/**
 * detect the illumination of the preivew camera
 */
@Deprecated
public class IllumineDetect {
    /**
     * Unlike the other detectors, load failures here are swallowed without a stack trace.
     */
    private static boolean isSoLoaded = false;

    private static final String TAG = "IllumineDetect";

    /**
     * 人颧骨中心坐标数据
     */
    public static class THIDEyePoint {
        public int xleft = 0;
        public int yleft = 0;
        public int xright = 0;
        public int yright = 0;
        /**
         * The default confidence is 50, not 0, and goes to native code as is.
         */
        public float confidence = 50;
    }

    /**
     * 人嘴坐标数据
     */
    public static class THIDMouthPoint {
        public int x = 0;
        public int y = 0;
    }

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

    /**
     * 初始化光照检测SDK
     *
     * @return error code:
     * 0    成功
     * -1    模型数目错误
     * -2    模型SVM_Scaling数据错误
     * -3    模型SVM_L数据错误
     * -4    模型SVM_R数据错误
     */
    public int THIDInitIllumineDetect() {
        int nRet = -8; //ERR_GENERAL
        if (!isSoLoaded) {
            return nRet;
        }
        try {
            nRet = jniInitIllumineDetect();
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;
    }

    /**
     * 该函数用于判断原始图像，在经过人脸检测及5点定位对齐等操作之后，
     * 提取出整张人脸的灰度信息，再对整张人脸图像计算当前图片的亮度均值、亮度标准差以及过亮面积、过暗面积四组数据，
     * 然后将该四组数据构成的特征值数组，送入光照检测模块的SVM检测器进行判断，以处理该帧是否属于过亮或者过暗。
     *
     * @param pGrayNormFace 存储人脸图像灰度数据的指针
     * @param nWidth        人脸图像尺寸，目前是不同的几个固定尺寸(64X64,128X128,196X196,256X256)
     * @param nHeight       人脸图像尺寸，目前是不同的几个固定尺寸(64X64,128X128,196X196,256X256)
     * @param brightMean    亮度均值，0-255范围。
     * @param brightStd     亮度标准差，数值越大代表图像越明亮。
     * @param overExposure  过亮面积百分比，曝光值(大于10)的像素占人脸区域的百分比，0-1范围。
     * @param underExposure 过暗面积百分比，曝光值(小于2)的像素占人脸区域的百分比，0-1范围。
     * @return error code:
     * 0    成功
     * -1    SVM switch:未支持
     * 1    SVM  score<0: 亮度正常，score>1.5：太暗，score<-1.5：光线太亮
     * 2    SVM  score >0: 亮度正常，score>1.5：太暗，score<-1.5：光线太亮
     */
    public int THIDIllumineDetect(byte[] pGrayNormFace, int nWidth,
                                  int nHeight, float[] brightMean,
                                  float[] brightStd, float[] overExposure,
                                  float[] underExposure) {
        // No size or null checks here; input checks fall to native code.
        int nRet = -8; //ERR_GENERAL
        if (!isSoLoaded) {
            return nRet;
        }

        try {
            nRet = jniIllumineDetect(pGrayNormFace, nWidth, nHeight,
                    brightMean, brightStd, overExposure, underExposure);
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;
    }

    /**
     * 用于判断原始图像人脸区域的光照是否合适。圆形的框，或者矩形框上得到5点的人脸，然后进行判断，
     * 输入RGB格式的原始图像，该原始图像可以是视频帧或者Bmp格式的图片，
     * 再把上面获取到的两个眼睛坐标和嘴巴坐标传入，最后得到人脸区域的亮度均值、亮度标准差、过亮面积以及过暗面积四组数据，
     * 然后将该四组数据构成的特征值数组送入SVM检测器进行判断的，以处理该帧光照是太亮或者太暗。
     *
     * @param pRGBOriIm     RGB格式原始图像，是一个byte数组。
     * @param nWidth        图宽
     * @param nHeight       图高
     * @param nChannel      RGB通道数，目前只支持通道数为3
     * @param EyePoint      人眼坐标。
     * @param MouthPoint    人嘴坐标，左嘴角、右嘴角的中点坐标
     * @param pScore        该参数是用于提供给自动调节模型的。返回多个值，返回的有效数据是最后一个。主要是提供给服务器那边知道参数score的取值范围用的
     * @param partialBias   人脸区域各个部位的亮度均值bias,返回多个值，返回的有效数据是面积的百分比，主要是提供给服务器那边知道参数score的取值范围用的。 0是亮度均值bias，1是亮度标准差bias，2是过亮面积比例bias，3是过亮面积比例bias
     * @return error code:
     * 0    成功
     * -1    SVM switch:未支持
     * 1    SVM  score<0: 亮度正常，score>2.5：太暗，score<-2.5：光线太亮
     * 2    SVM  score >0: 亮度正常，score>2.5：太暗，score<-2.5：光线太亮
     */
    public int THIDRGBPicIllumineDetect(byte[] pRGBOriIm, int nWidth,
                                        int nHeight, int nChannel, THIDEyePoint EyePoint,
                                        THIDMouthPoint MouthPoint, float[] pScore, float[] partialBias) {
        int nRet = -8; //ERR_GENERAL
        // The points are read before the load check, so a null EyePoint or MouthPoint throws even
        // when the libraries are missing.
        float[] fEyePoint = new float[5];
        float[] mouthPoint = new float[2];

        // The integer coordinates widen to float; the confidence goes in as it stands.
        fEyePoint[0] = (float) EyePoint.xleft;
        fEyePoint[1] = (float) EyePoint.yleft;
        fEyePoint[2] = (float) EyePoint.xright;
        fEyePoint[3] = (float) EyePoint.yright;
        fEyePoint[4] = EyePoint.confidence;

        mouthPoint[0] = (float) MouthPoint.x;
        mouthPoint[1] = (float) MouthPoint.y;

        if (!isSoLoaded) {
            return nRet;
        }

        try {
            nRet = jniRGBPicIllumineDetect(pRGBOriIm, nWidth, nHeight, nChannel,
                    fEyePoint, mouthPoint, pScore, partialBias);
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;
    }

    /**
     * 反初始化 UnInit Illumine Detect SDK
     *
     * @return error code, 0 means success
     */
    public int THIDUnInitIllumineDetect() {
        int nRet = -8; //ERR_GENERAL
        if (!isSoLoaded) {
            return nRet;
        }

        try {
            nRet = jniUnInitIllumineDetect();
        } catch (Throwable e) {
            e.printStackTrace();
            return nRet;
        }
        return nRet;
    }

    private native int jniInitIllumineDetect();

    private native int jniIllumineDetect(byte[] pGrayNormFace, int width,
                                         int height, float[] brightMean, float[] brightStd,
                                         float[] overExposure, float[] underExposure);

    private native int jniRGBPicIllumineDetect(byte[] pRGBOriIm, int width,
                                               int height, int channel, float[] EyePoint,
                                               float[] mouthPoint, float[] pScore, float[] partialBias);

    private native int jniUnInitIllumineDetect();
}
