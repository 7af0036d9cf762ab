/*
 * Scales a fixed face-guide rectangle from a 480-pixel-wide reference layout to the screen width
 * and draws it on a SurfaceDraw. The constructor reads display metrics, derives xRatio, then
 * builds mRect. When the device reports neither a permanent menu key nor a back key, four sevenths
 * of the navigation bar height is taken off the guide's bottom. setSurfaceDraw must be called
 * before drawRectRange, which pairs mRect with the first rect from LiveDetectHelper.getRect().
 */
package com.dravelin.facelivedetection.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.livedetect.view.SurfaceDraw;

public class DrawRectRange {

    private static final String TAG = DrawRectRange.class.getSimpleName();

    /** Guide rect bounds in a 480-pixel-wide reference layout */
    public static final int RECT_LEFT   = 51 ;
    public static final int RECT_TOP    = 85 ;
    public static final int RECT_RIGHT  = 424 ;
    public static final int RECT_BOTTOM = 493 ;

    private int widthPixels ;
    private float xRatio ;

    private FaceDetect.THIDFaceRect mRect  ;
    private FaceDetect.THIDFaceRect mGuidRect  ;

    private int navigationBarHeight ;

    private DrawRectRange mInstance ;
    private SurfaceDraw mSurfaceDraw;

    public static boolean isDrawRect ;


    public DrawRectRange(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);

        widthPixels = metric.widthPixels ;
        // Example: a 1080-pixel-wide screen gives xRatio 2.25.
        xRatio = widthPixels / 480.0f ;
        Log.d(TAG, "widthPixels = " + widthPixels + " , xRatio = " + xRatio) ;

        initRect(context);
    }

    public void setSurfaceDraw(SurfaceDraw surfaceDraw){
        mSurfaceDraw = surfaceDraw;
    }

    public FaceDetect.THIDFaceRect getGuidRect(){
        // Built on first call and cached, so later calls return the same object.
        if (null == mGuidRect){
            mGuidRect = new FaceDetect.THIDFaceRect();
            mGuidRect.left = RECT_LEFT;
            mGuidRect.top = RECT_TOP;
            mGuidRect.right = RECT_RIGHT;
            // Converts the bar offset back to reference units; integer division runs before the
            // float divide. Example: bar 126, ratio 2.25 gives 126*4/7 = 72, then 72/2.25 = 32, so
            // bottom becomes 461.
            int bottom = (int)(navigationBarHeight * 4 / 7 / xRatio);
            Log.d(TAG,"getGuidRect,bottom = " + bottom);
            mGuidRect.bottom = RECT_BOTTOM -  bottom ;
        }

        return mGuidRect ;
    }

    /**
     * Maps reference-layout coordinates to screen pixels; each cast truncates toward zero.
     */
    public FaceDetect.THIDFaceRect getFaceRectShowSize(int left, int top, int right, int bottom){
        FaceDetect.THIDFaceRect faceRect = new FaceDetect.THIDFaceRect() ;
        faceRect.left = (int)(left * xRatio) ;
        faceRect.right = (int)(right * xRatio) ;
        faceRect.top = (int)(top * xRatio) ;
        faceRect.bottom = (int)(bottom * xRatio) ;
        return faceRect ;
    }


    private void initRect(Context context){
        boolean hasNavigationBar = checkDeviceHasNavigationBar(context);
        Log.d(TAG, "initRect() , hasNavigationBar = " + hasNavigationBar) ;
        if(hasNavigationBar){
            // Stays 0 when no bar is detected, leaving the bottom unreduced.
            navigationBarHeight = DrawRectRange.getNavigationBarHeight(context) ;
        }
        Log.d(TAG, "navigationBarHeight = " + navigationBarHeight) ;

        mRect = new FaceDetect.THIDFaceRect();
        mRect.left   = (int) (RECT_LEFT * xRatio) ;
        mRect.top    = (int) (RECT_TOP * xRatio) ;
        mRect.right  = (int) (RECT_RIGHT * xRatio) ;
        // Here the offset stays in screen pixels and is subtracted after scaling. Example:
        // 493*2.25 truncates to 1109, minus 72 gives 1037.
        mRect.bottom = (int) (RECT_BOTTOM * xRatio) - (navigationBarHeight * 4 / 7);
    }


    public static int getNavigationBarHeight(Context mContext) {
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.d(TAG, "getNavigationBarHeight , height = " + height);
        return height;
    }


    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A device lacking both keys is treated as having an on-screen navigation bar.
        return !hasMenuKey && !hasBackKey;
    }

    public void drawGuidRange(boolean isDrawRect){

        // Only the argument is checked; the static field of the same name is shadowed here.
        if (isDrawRect){
            drawRectRange();
        }
    }

    public void drawRectRange() {
        // Uses the first element, so getRect() must return a non-empty array.
        FaceDetect.THIDFaceRect faceRect = LiveDetectHelper.getRect()[0];
        mSurfaceDraw.setVisibility(View.VISIBLE);
        mSurfaceDraw.drawSurfaceView(mRect, faceRect);
    }
}
