/*
 * Takes over an ImageView's scale type and touch listener, and shows the picture through
 * baseMatrix followed by zoomMatrix. update() rebuilds the fit from the drawable and view sizes,
 * then reset() clears the zoom. The layout listener calls update() only when the view's size
 * changes, so after a new drawable is set, update() must be called. Pinches scale zoomMatrix about
 * the focus point and one-finger moves translate it. Each change goes through apply(), which
 * clamps the result, writes the clamp back into zoomMatrix and sets the image matrix.
 */
package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom (1x to 4x) and pan of an ImageView's picture through its image matrix. The base
 * matrix fits the picture by the chosen scale type; the zoom matrix holds the user's changes on
 * top of it. The picture is kept centred when smaller than the view and covering it when larger.
 */
public class ImageZoomHelper implements View.OnTouchListener {
    private static final float MAX_ZOOM = 4f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * zoom is the total factor held in zoomMatrix and is kept within 1 to 4. lastX and lastY are
     * the previous finger position used for panning.
     */
    private float zoom = 1f, lastX, lastY;

    public ImageZoomHelper(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Compares widths and heights only, so a view that moves without resizing keeps
                // its zoom.
                if (r - l != or - ol || b - t != ob - ot) update();
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: zoom 3.5 with a detector factor of 1.5 would reach 5.25. That is
                // clamped to 4, so the applied factor is 4 / 3.5 ≈ 1.14. Pinching in at zoom 1
                // gives a factor of 1, so nothing changes.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * Fits the current picture again (after it or the view size changed) and drops the zoom.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        float vw = imageView.getWidth(), vh = imageView.getHeight();
        baseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // Example: view 1000x1000, drawable 2000x1000 gives fit = 0.5. CENTER_CROP gives 1,
            // CENTER_INSIDE gives 0.5, and CENTER gives 1. Every other scale type, such as FIT_XY,
            // falls back to fit.
            float fit = Math.min(vw / dw, vh / dh), scale;
            if (scaleType == ImageView.ScaleType.CENTER) scale = 1f;
            else if (scaleType == ImageView.ScaleType.CENTER_CROP) scale = Math.max(vw / dw, vh / dh);
            else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) scale = Math.min(1f, fit);
            else scale = fit;
            baseMatrix.setScale(scale, scale);
            // Centres the scaled picture in the view. Any later clamping by apply() starts from
            // this state.
            baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        }
        reset();
    }

    public void reset() {
        zoomMatrix.reset();
        zoom = 1f;
        apply();
    }

    private void apply() {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        Drawable d = imageView.getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(r);
            float dx = shift(r.left, r.right, imageView.getWidth());
            float dy = shift(r.top, r.bottom, imageView.getHeight());
            // Folding the clamp into zoomMatrix means the next gesture starts from the clamped
            // state, so pans past an edge are not kept as hidden offset.
            zoomMatrix.postTranslate(dx, dy);
            m.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(m);
    }

    private float shift(float start, float end, float size) {
        // When the picture is smaller than the view, it is centred. Example: size 1000 and picture
        // 200..600 give a shift of (1000 - 600 - 200) / 2 = 100, so it lands at 300..700. When it
        // is larger, a gap at either edge is closed by moving that edge back to the view's border.
        if (end - start <= size) return (size - end - start) / 2;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Goes on from the finger that stays down.
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            x = event.getX(stays);
            y = event.getY(stays);
        }
        // During multi-finger touches and on the first down, only the anchor is refreshed, so a
        // pinch never pans. ACTION_POINTER_UP still counts the lifting finger, so it lands here
        // and moves the anchor to the staying finger.
        if (event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            apply();
        }
        // Consuming every touch means the ImageView's own onTouchEvent, and with it click
        // handling, never sees these events.
        return true;
    }
}
