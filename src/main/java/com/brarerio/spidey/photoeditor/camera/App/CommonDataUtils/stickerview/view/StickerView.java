/*
 * Holds one bitmap and a matrix that maps bitmap pixels to view coordinates; drawing, hit-testing
 * and gestures all go through that matrix. The first onDraw after setBitmap, once the view has a
 * width, centres and shrinks the bitmap. onTouchEvent picks a mode on ACTION_DOWN: delete tap,
 * handle or drag. A second finger switches it to PINCH. Each ACTION_MOVE posts a translate, scale
 * and rotate onto the matrix from values stored at the previous event. The listener hears delete
 * taps and the start of drags.
 */
package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap placed on the canvas through a matrix. In edit mode a frame, a delete control (top left)
 * and a scale/rotate handle (bottom right) are drawn; one finger drags the sticker, two fingers or
 * the handle scale and rotate it. Touches outside the sticker are not consumed, so they reach the
 * views below.
 */
public class StickerView extends View {
    /**
     * NONE means no gesture is active. Moves in NONE change nothing, and a second finger does not
     * start a pinch.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2, HANDLE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    // Corners in view coordinates: top left, top right, bottom right, bottom left.
    private final float[] corners = new float[8];
    /**
     * placed stays false until a draw with a non-zero width has run place(). setBitmap clears it,
     * so a new bitmap is centred again.
     */
    private boolean inEdit, placed;
    private int mode = NONE;
    /**
     * In DRAG, lastX and lastY hold the previous finger position; in PINCH and HANDLE they hold
     * the previous pivot. lastDist and lastAngle hold the previous span vector's length and angle
     * in degrees.
     */
    private float lastX, lastY, lastDist, lastAngle;
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        radius = 12 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Centres the bitmap, shrunk to at most 60% of the view's shorter side.
     */
    private void place() {
        // Example: view 1080x1920, bitmap 900x600 gives 648 / 900 = 0.72. The bitmap is drawn
        // 648x432 at offset (216, 744). The min with 1 means a small bitmap is never enlarged.
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) * 0.6f
                / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    private void mapCorners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // The matrix changes with every gesture step, so callers remap the corners right before
        // reading them.
        matrix.mapPoints(corners, new float[]{0, 0, w, 0, w, h, 0, h});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        if (!placed && getWidth() > 0) place();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            mapCorners();
            // Each edge joins corner i to the next one. The % 8 wraps the last edge back to the
            // top left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(corners[0], corners[1], radius, deletePaint);
            canvas.drawCircle(corners[4], corners[5], radius, handlePaint);
        }
    }

    private boolean near(float x, float y, float cx, float cy) {
        // The hit area is 1.5 times the drawn circle, an 18dp radius, so the controls are easier
        // to hit than they look.
        return Math.hypot(x - cx, y - cy) <= radius * 1.5f;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with no inverse, such as one scaled to zero, cannot map a point back, so such a
        // touch counts as a miss.
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Mapping the touch back into bitmap pixels makes a plain rectangle test right under any
        // rotation or scale.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    /**
     * The vector scale and angle are measured on (finger to finger, or centre to the handle) and
     * the pivot they act around.
     */
    private float[] span(MotionEvent event) {
        // In a pinch, the vector runs from pointer 0 to pointer 1 and the pivot is their midpoint.
        if (mode == PINCH) {
            return new float[]{event.getX(1) - event.getX(0), event.getY(1) - event.getY(0),
                    (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2};
        }
        mapCorners();
        // The midpoint of the top-left to bottom-right diagonal stays the sticker's centre under
        // any rotation and scale, so the handle turns the sticker about its centre.
        float cx = (corners[0] + corners[4]) / 2, cy = (corners[1] + corners[5]) / 2;
        return new float[]{event.getX() - cx, event.getY() - cy, cx, cy};
    }

    private void startSpan(MotionEvent event) {
        float[] s = span(event);
        lastDist = (float) Math.hypot(s[0], s[1]);
        lastAngle = (float) Math.toDegrees(Math.atan2(s[1], s[0]));
        lastX = s[2];
        lastY = s[3];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapCorners();
                // The delete and handle circles reach past the sticker's edge, so they are tested
                // before onSticker. Both work only in edit mode.
                if (inEdit && near(x, y, corners[0], corners[1])) {
                    mode = NONE;
                    if (operationListener != null) operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && near(x, y, corners[4], corners[5])) {
                    mode = HANDLE;
                    startSpan(event);
                    return true;
                }
                // Returning false on a miss means this view gets no more events of this gesture,
                // so the views below handle it.
                if (!onSticker(x, y)) return false;
                mode = DRAG;
                lastX = x;
                lastY = y;
                if (operationListener != null) operationListener.onEdit(this);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a drag or handle gesture starts a pinch. A third finger
                // does not restart the span.
                if (mode != NONE && event.getPointerCount() == 2) {
                    mode = PINCH;
                    startSpan(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == HANDLE || (mode == PINCH && event.getPointerCount() > 1)) {
                    float[] s = span(event);
                    float dist = (float) Math.hypot(s[0], s[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(s[1], s[0]));
                    // A pinch first follows the midpoint's movement, then scales and rotates about
                    // the new pivot. Example: span length 100 to 150 scales by 1.5, and angle 10
                    // to 25 rotates by 15 degrees.
                    if (mode == PINCH) matrix.postTranslate(s[2] - lastX, s[3] - lastY);
                    // A zero length on either side is skipped, which avoids dividing by zero or
                    // collapsing the sticker to a point.
                    if (lastDist > 0 && dist > 0) matrix.postScale(dist / lastDist, dist / lastDist, s[2], s[3]);
                    matrix.postRotate(angle - lastAngle, s[2], s[3]);
                    lastDist = dist;
                    lastAngle = angle;
                    lastX = s[2];
                    lastY = s[3];
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture. A finger left down does nothing until a new
                // ACTION_DOWN.
                mode = NONE;
                return true;
        }
        return true;
    }

    public interface StickerOperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }
}
