/*
 * Shows an image through two matrices. baseMatrix fits the drawable centred inside the padded view
 * and is rebuilt whenever the image or the size changes, while suppMatrix collects the user's zoom
 * and pan on top of it. Pinch, double-tap and drag each post a change to suppMatrix and then call
 * checkAndApply, which shifts it so the image stays centred or edge to edge; applyMatrix draws
 * base followed by supp. A confirmed single tap dismisses the Dialog or finishes the Activity
 * given through setObject.
 */
package com.dorrofen.arya.widget.zoomimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片预览：图片先按比例完整居中显示；双指缩放（1 到 4 倍），双击在原大小和 2 倍间切换，
 * 放大后可拖动查看。单击关闭 setObject 传入的对话框（或结束传入的 Activity）。
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * baseMatrix fits the image, suppMatrix holds the user's zoom and pan, and drawMatrix is
     * scratch space for their product.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused buffer for getValues, so getScale allocates nothing on each call.
     */
    private final float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    // 单击时要关闭的对话框或页面
    private Object mObject;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, setImageMatrix would have no effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Scales only while there is room: growing below MAX_SCALE or shrinking above 1;
                // other events are consumed with no change.
                if ((scale < MAX_SCALE && factor > 1f) || (scale > 1f && factor < 1f)) {
                    // Clamps the result to 1 to MAX_SCALE, e.g. scale 3.5 × factor 1.2 = 4.2
                    // becomes 4, so f = 4/3.5 ≈ 1.143.
                    float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                    float f = target / scale;
                    // Scaling about the focus point keeps the spot under the fingers in place.
                    suppMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                    checkAndApply();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mObject instanceof Dialog) {
                    ((Dialog) mObject).dismiss();
                } else if (mObject instanceof Activity) {
                    ((Activity) mObject).finish();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles: below 2 goes to 2, and 2 or more goes back to 1, e.g. from 3 the factor
                // is 1/3.
                float target = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                float f = target / scale;
                suppMatrix.postScale(f, f, e.getX(), e.getY());
                checkAndApply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Ignores drags during a pinch, so the two gestures don't move the image twice.
                if (!scaleDetector.isInProgress()) {
                    // GestureDetector distances are previous minus current, so negating them makes
                    // the image follow the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    checkAndApply();
                }
                return true;
            }
        });
    }

    /**
     * 单击时关闭的对象（对话框或 Activity）
     */
    public void setObject(Object object) {
        mObject = object;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // Because onDown returns true, the gesture detector takes every down and super rarely
        // handles the event.
        return handled || super.onTouchEvent(event);
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reading X is enough because every postScale here is uniform.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 按比例完整居中显示（FIT_CENTER）
     */
    private void resetMatrix() {
        if (baseMatrix == null) {
            // 父类构造时调用，字段还没初始化
            return;
        }
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        // Content size inside the padding; zero or less before layout.
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or for a drawable with no intrinsic size, baseMatrix stays as the
        // identity.
        if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewW, viewH);
            // A 2000x1000 image in a 1000x1000 view scales by 0.5 to 1000x500 and is offset 250px
            // down.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空边
     */
    private void checkAndApply() {
        Drawable d = getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            // The image bounds in view coordinates after both matrices.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // E.g. a 2000px-tall image whose top is at 50 gets dy = -50, so no gap shows above it.
            if (rect.height() <= viewH) {
                dy = (viewH - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewH) {
                dy = viewH - rect.bottom;
            }
            if (rect.width() <= viewW) {
                dx = (viewW - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewW) {
                dx = viewW - rect.right;
            }
            // The correction goes into suppMatrix only; baseMatrix is left untouched.
            suppMatrix.postTranslate(dx, dy);
        }
        // Runs even without a drawable, so the current matrices are still applied.
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
