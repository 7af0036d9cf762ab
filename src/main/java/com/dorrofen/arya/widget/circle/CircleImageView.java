/*
 * Draws the view's drawable as a circle that fills the smaller side of the padded content area,
 * scaled like CENTER_CROP. The constructor and every image setter go through initializeBitmap. It
 * turns the drawable into a Bitmap, wraps it in a clamped BitmapShader on bitmapPaint and
 * recomputes the shader matrix. onSizeChanged recomputes only the matrix. onDraw just fills a
 * circle with that paint, so where the picture lands depends entirely on the shader's local
 * matrix.
 */
package com.dorrofen.arya.widget.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 CENTER_CROP 缩放后裁成内切圆。
 * 用 setImageResource / setImageBitmap / setImageDrawable（也包括 ImageLoader.displayImage）设置图片。
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Bitmap bitmap;
    private BitmapShader bitmapShader;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scale type is fixed here, but updateShaderMatrix does its own CENTER_CROP math and
        // never reads it.
        super.setScaleType(ScaleType.CENTER_CROP);
        // 布局里的 android:src 在父类构造时设置，那时本类字段还没初始化，这里补一次
        initializeBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // This runs after super, so getDrawable() already returns the new drawable.
        initializeBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initializeBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initializeBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix depends on the content width and height. Before the first layout these are
        // zero and updateShaderMatrix returns early, so this call is what first positions the
        // image.
        updateShaderMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth() / 2f;
        float cy = getPaddingTop() + contentHeight() / 2f;
        // Example: a 120x80 content area gives a circle of radius 40 centred in it, and the area
        // outside the circle stays undrawn.
        float radius = Math.min(contentWidth(), contentHeight()) / 2f;
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void initializeBitmap() {
        // During the ImageView constructor a setter override can run before this class's field
        // initializers, while bitmapPaint is still null. This guard skips that call, and the
        // constructor repeats it afterwards.
        if (bitmapPaint == null) {
            return;
        }
        bitmap = getBitmapFromDrawable(getDrawable());
        if (bitmap == null) {
            // Clearing the shader stops a stale image from being painted. onDraw also draws
            // nothing while bitmap is null.
            bitmapShader = null;
            bitmapPaint.setShader(null);
        } else {
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(bitmapShader);
        }
        updateShaderMatrix();
        // A redraw is requested even when the matrix cannot be computed yet.
        invalidate();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            // A ColorDrawable is a solid colour, so a 2x2 bitmap is enough. Other drawables use
            // their intrinsic size, which is -1 when they have none, so each side is forced to at
            // least 2 pixels.
            int w = drawable instanceof ColorDrawable ? 2 : Math.max(drawable.getIntrinsicWidth(), 2);
            int h = drawable instanceof ColorDrawable ? 2 : Math.max(drawable.getIntrinsicHeight(), 2);
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bm;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 图片按 CENTER_CROP 铺满控件内容区
     */
    private void updateShaderMatrix() {
        if (shaderMatrix == null || bitmapShader == null || bitmap == null) {
            return;
        }
        int viewW = contentWidth();
        int viewH = contentHeight();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (viewW <= 0 || viewH <= 0 || bw <= 0 || bh <= 0) {
            return;
        }
        float scale;
        float dx = 0;
        float dy = 0;
        // This compares aspect ratios without dividing: the bitmap is relatively wider when
        // bw*viewH > viewW*bh. Example: a 200x100 bitmap in 100x100 content gives 20000 > 10000,
        // so scale = 1 and dx = (100 - 200) / 2 = -50, cropping 50 px from each side.
        if (bw * viewH > viewW * bh) {
            scale = viewH / (float) bh;
            dx = (viewW - bw * scale) * 0.5f;
        } else {
            // Taller or equal-ratio bitmaps fit the width and are centred vertically. Example: a
            // 100x300 bitmap in 100x100 content gives scale 1 and dy = -100.
            scale = viewW / (float) bw;
            dy = (viewH - bh * scale) * 0.5f;
        }
        shaderMatrix.set(null);
        shaderMatrix.setScale(scale, scale);
        // The translation is applied after scaling, so dx and dy are in view pixels, and the
        // padding shifts the image into the content area.
        shaderMatrix.postTranslate(dx + 0.5f + getPaddingLeft(), dy + 0.5f + getPaddingTop());
        bitmapShader.setLocalMatrix(shaderMatrix);
    }
}
