package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model;

/**
 * A saved photo. Gson writes and reads the path under the key "a".
 */
public class FrameItem {
    public String a;
}
