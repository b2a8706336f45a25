// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter (GPUImage 1.x, not served),
// applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Maps each colour through a 512x512 lookup table of 8x8 tiles, each 64x64: blue picks the tile,
 * red and green the column and row inside it. The source alpha is kept.
 */
public class GPUImageLookupFilter extends GPUImageFilter {
    private int[] table;

    public void setBitmap(Bitmap lookup) {
        table = new int[512 * 512];
        lookup.getPixels(table, 0, 512, 0, 0, 512, 512);
    }

    @Override
    Bitmap apply(Bitmap image) {
        if (table == null) {
            return super.apply(image);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int tile = Math.round((p & 0xff) * 63 / 255f);
            int x = (tile % 8) * 64 + Math.round(((p >> 16) & 0xff) * 63 / 255f);
            int y = (tile / 8) * 64 + Math.round(((p >> 8) & 0xff) * 63 / 255f);
            pixels[i] = (p & 0xff000000) | (table[y * 512 + x] & 0x00ffffff);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
