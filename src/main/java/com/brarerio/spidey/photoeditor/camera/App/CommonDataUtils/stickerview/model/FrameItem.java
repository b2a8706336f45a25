package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model;

import com.google.gson.annotations.SerializedName;

/**
 * A saved photo. Gson writes and reads the path under the key "a".
 */
public class FrameItem {
    @SerializedName("a")
    public String path;
}
