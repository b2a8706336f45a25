// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter (GPUImage 1.x, not served; it renders
// with OpenGL, which does not run here, so the stand-ins filter on the CPU).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * The plain filter passes the image through unchanged.
 */
public class GPUImageFilter {
    Bitmap apply(Bitmap image) {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
