package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the photo that paints the chosen brush's images along the finger's path,
 * one stroke per touch. The images take turns and are stamped about their own size apart.
 */
public class OverlayBrushView extends View {
    /**
     * MagicActivity sets this to false when a brush is chosen and to true on Done. While it is
     * true the layer paints nothing and lets touches through to the views below.
     */
    public static boolean brushDisabled;

    private List<Bitmap> brushRes;
    private final ArrayList<ArrayList<Stamp>> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final float size;
    private float lastX, lastY;

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = 32 * getResources().getDisplayMetrics().density;
    }

    public void setBrushRes(List<Bitmap> brushRes) {
        this.brushRes = brushRes;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clearBrush() {
        strokes.clear();
        invalidate();
    }

    private void stamp(float x, float y) {
        ArrayList<Stamp> stroke = strokes.get(strokes.size() - 1);
        stroke.add(new Stamp(brushRes.get(stroke.size() % brushRes.size()), x, y));
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brushDisabled || brushRes == null || brushRes.isEmpty()) return false;
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            strokes.add(new ArrayList<Stamp>());
            stamp(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
            float d = (float) Math.hypot(x - lastX, y - lastY);
            while (d >= size) {
                stamp(lastX + (x - lastX) * size / d, lastY + (y - lastY) * size / d);
                d = (float) Math.hypot(x - lastX, y - lastY);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ArrayList<Stamp> stroke : strokes) {
            for (Stamp s : stroke) {
                rect.set(s.x - size / 2, s.y - size / 2, s.x + size / 2, s.y + size / 2);
                canvas.drawBitmap(s.bitmap, null, rect, paint);
            }
        }
    }

    private static class Stamp {
        final Bitmap bitmap;
        final float x, y;

        Stamp(Bitmap bitmap, float x, float y) {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }
    }
}
