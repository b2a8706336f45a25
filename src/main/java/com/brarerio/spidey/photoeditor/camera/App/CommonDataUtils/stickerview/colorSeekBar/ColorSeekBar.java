/*
 * Draws a rounded three-stop gradient bar with a round thumb and turns touches into a position
 * from 0 to 100 plus an RGB colour. onSizeChanged sizes the bar and builds its gradient shader.
 * onDraw paints the bar and the thumb from colorBarPosition. onTouchEvent maps the finger's x onto
 * that position through setColorBarPosition, which clamps it, redraws and tells the listener.
 * getColor interpolates the same stops the shader uses, so the reported colour matches the bar
 * under the thumb.
 */
package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar from cool blue through white (the middle) to warm orange, with a thumb
 * the finger moves along it. Positions run from 0 to 100; there is no alpha bar, so the alpha bar
 * position reported is always 0 and the colour is opaque.
 */
public class ColorSeekBar extends View {
    private static final int MAX_POSITION = 100;
    private static final int[] COLORS = {Color.rgb(140, 180, 255), Color.WHITE, Color.rgb(255, 180, 110)};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    /**
     * Starts at 50, which getColor maps exactly to the middle stop, white.
     */
    private int colorBarPosition = MAX_POSITION / 2;
    private OnColorChangeListener onColorChangeListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public void setColorBarPosition(int position) {
        // A drag past either end pins the thumb at 0 or 100. The listener is told on every call,
        // even when the position did not change.
        colorBarPosition = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChanged(colorBarPosition, 0, getColor());
        }
    }

    /**
     * The colour under the thumb, interpolated between the two neighbouring bar colours.
     */
    private int getColor() {
        // Example: position 75 gives f = 1.5, i = 1 and t = 0.5. The colour is then halfway from
        // white to the warm stop, rgb(255, 218, 183).
        float f = colorBarPosition * (COLORS.length - 1) / (float) MAX_POSITION;
        // At 100, f is 2, and the min keeps i at 1 so that i + 1 stays inside COLORS. t becomes 1,
        // giving the last stop.
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Insetting the bar by half the view height on each side leaves room for the thumb, whose
        // radius is a third of the height, at both ends. The bar is 8dp tall and centred
        // vertically.
        float inset = h / 2f;
        bar.set(inset, h / 2f - 4 * density, w - inset, h / 2f + 4 * density);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        // Maps 0 to 100 linearly onto bar.left to bar.right, the same span that onTouchEvent
        // inverts.
        float x = bar.left + bar.width() * colorBarPosition / MAX_POSITION;
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout the bar is empty, so touches are declined instead of dividing by
        // a zero width.
        if (bar.width() <= 0) return false;
        // Stops a scrolling parent from taking over a horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // A finger a quarter of the way along the bar gives 25. Points outside the bar are clamped
        // by setColorBarPosition.
        setColorBarPosition(Math.round((event.getX() - bar.left) / bar.width() * MAX_POSITION));
        return true;
    }

    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }
}
