package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model;

/**
 * Service data read with Gson from the SPLASH_DATA extra of the UPDATE_ACTION broadcast.
 */
public class SplashResponse {
    public int status;
    public int enableFlag;
    public UpdateDialog dialog;

    public static class UpdateDialog {
        public int type;
        public int version;
        public String message;
    }
}
