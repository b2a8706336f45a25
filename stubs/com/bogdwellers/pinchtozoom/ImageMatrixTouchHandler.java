// Stand-in for com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler (PinchToZoom, not served).
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Set on an ImageView: one finger drags the image, two fingers pinch-zoom it around their midpoint.
 * The view is switched to a MATRIX scale type that starts from the matrix it showed.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private final Matrix startMatrix = new Matrix();
    private float startX;
    private float startY;
    private float startSpread;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            Matrix shown = new Matrix(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(shown);
        }
        int action = event.getActionMasked();
        // A lifted pointer still appears in its POINTER_UP event, so it is left out.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0;
        float y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        float spread = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                spread += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            Matrix matrix = new Matrix(startMatrix);
            matrix.postTranslate(x - startX, y - startY);
            if (count > 1 && startSpread > 0) {
                matrix.postScale(spread / startSpread, spread / startSpread, x, y);
            }
            imageView.setImageMatrix(matrix);
        } else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // Each change in the number of fingers starts a new gesture from the current matrix.
            startMatrix.set(imageView.getImageMatrix());
            startX = x;
            startY = y;
            startSpread = count > 1 ? spread : 0;
        }
        return true;
    }
}
