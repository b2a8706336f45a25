package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.resolver;

import android.content.Context;

import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model.FrameItem;

/**
 * Image loader URIs: an asset file by folder and name, or a saved photo by its path.
 */
public class ImageUriResolver {

    public static String resolve(Context context, String folder, String fileName) {
        return "assets://" + folder + fileName;
    }

    public static String resolve(Context context, FrameItem item) {
        return "file://" + item.path;
    }
}
