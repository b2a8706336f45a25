/*
 * A loading indicator that manages its own place in the layout. The constructor sets a 4dp
 * round-capped stroke and a one-second linear rotation that repeats forever. run() attaches the
 * view as a 48dp square centred in the activity's content frame, or brings it to the front if it
 * is already attached, then starts the spin. stop() cancels the spin and detaches the view. The
 * context must be the Activity given to the constructor, because run() casts it back.
 */
package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.progressview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A spinning arc that run() adds at the centre of the activity's content view and stop() removes
 * again. It takes no touches, so the screen below stays usable.
 */
public class StickerProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int size;
    private final ObjectAnimator spin;

    public StickerProgressView(Activity activity) {
        super(activity);
        float density = getResources().getDisplayMetrics().density;
        size = (int) (48 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Animating the View's rotation property turns the whole view about its pivot, its centre
        // by default, so onDraw never has to change.
        spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        spin.setDuration(1000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void run() {
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        } else {
            bringToFront();
        }
        // The isStarted check keeps repeated run() calls from restarting the rotation from 0.
        if (!spin.isStarted()) spin.start();
    }

    public void stop() {
        spin.cancel();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the thick stroke and its round caps inside the
        // view's bounds. The 270-degree arc leaves a gap that makes the rotation visible.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 270, false, paint);
    }
}
