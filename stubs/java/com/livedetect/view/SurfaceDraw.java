// Stand-in for the livedetect liveness SDK (outside SDK that can't be had here): the overlay
// view that outlines the guide rectangle (green) and the detected face (red) over the camera
// preview, in view pixels.
package com.livedetect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravelin.facedetectv1small.FaceDetect;

public class SurfaceDraw extends View {

    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FaceDetect.THIDFaceRect guideRect;
    private FaceDetect.THIDFaceRect faceRect;

    public SurfaceDraw(Context context) {
        this(context, null);
    }

    public SurfaceDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(4);
        guidePaint.setColor(Color.GREEN);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setStrokeWidth(4);
        facePaint.setColor(Color.RED);
    }

    /** 画引导框和人脸框；任一为 null 时不画那一个。 */
    public void drawSurfaceView(FaceDetect.THIDFaceRect guide, FaceDetect.THIDFaceRect face) {
        guideRect = guide;
        faceRect = face;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRect(canvas, guideRect, guidePaint);
        drawRect(canvas, faceRect, facePaint);
    }

    private static void drawRect(Canvas canvas, FaceDetect.THIDFaceRect rect, Paint paint) {
        if (rect != null && rect.right > rect.left && rect.bottom > rect.top) {
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }
    }
}
