package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour-matrix filters for the adjustment sliders. Values run from -100 to 100 and 0 leaves the
 * image unchanged.
 */
public class ColorFilterUtils {

    private static ColorFilter filter(float[] m) {
        return new ColorMatrixColorFilter(new ColorMatrix(m));
    }

    /**
     * Adds up to half the channel range (about 127) to each of red, green and blue.
     */
    public static ColorFilter brightness(int value) {
        float offset = value * 255f / 200f;
        return filter(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Scales the distance from mid grey by 0 (at -100) to 2 (at 100).
     */
    public static ColorFilter contrast(int value) {
        float scale = 1 + value / 100f;
        float offset = 128 * (1 - scale);
        return filter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Saturation from 0 (grey, at -100) to 2 (at 100).
     */
    public static ColorFilter saturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + value / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Multiplies the channels by 2 to the power value/100, that is one stop down or up.
     */
    public static ColorFilter exposure(float value) {
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Rotates the hue by value * 1.8 degrees (up to half a turn either way), keeping luminance.
     */
    public static ColorFilter hue(float value) {
        double angle = Math.toRadians(value * 1.8f);
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return filter(new float[]{
                lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0, 0,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Tints by the given colour: each channel is multiplied by its component / 255, so white
     * leaves the image unchanged.
     */
    public static ColorFilter temperature(int red, int green, int blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red / 255f, green / 255f, blue / 255f, 1);
        return new ColorMatrixColorFilter(matrix);
    }
}
