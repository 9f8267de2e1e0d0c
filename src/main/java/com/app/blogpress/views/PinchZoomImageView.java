/*
 * Keeps a running scale and one matrix. Each pinch step multiplies both by a clamped factor, so
 * the image zooms around the fingers but stays between 1x and 5x. Only scaling is handled;
 * dragging does not move the image.
 */
package com.app.blogpress.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms its image with a pinch, between its first size and five times that.
 */
public class PinchZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 5f;
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public PinchZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type the view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamp keeps scale times factor between 1 and 5. At scale 4, a 1.5 step is
                // cut to 5/4 = 1.25, which lands on 5. At scale 1.2, a 0.5 step is raised to
                // 1/1.2, which lands on 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
