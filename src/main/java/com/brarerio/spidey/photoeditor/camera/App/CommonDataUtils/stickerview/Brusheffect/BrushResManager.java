package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads the images of a magic brush from assets. Brush N (1..10) keeps its images in brush/bN/,
 * beside the thumbnails brushthumb/bN.png.
 */
public class BrushResManager {
    private static BrushResManager instance;
    private Context context;

    private BrushResManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BrushResManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrushResManager(context);
        }
        return instance;
    }

    /**
     * The images of the brush at the given list position (brush position + 1), in file name order.
     * Unreadable files are skipped.
     */
    public ArrayList<Bitmap> getBrushRes(int position) {
        ArrayList<Bitmap> images = new ArrayList<>();
        String folder = "brush/b" + (position + 1);
        try {
            String[] names = context.getAssets().list(folder);
            Arrays.sort(names);
            for (String name : names) {
                InputStream in = context.getAssets().open(folder + "/" + name);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) images.add(bitmap);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return images;
    }
}
