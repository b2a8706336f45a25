package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands every touch on the view to a TouchEventListener and consumes it, so the listener also
 * gets the move and up events of the gesture.
 */
public class LockTouchListener implements View.OnTouchListener {
    private TouchEventListener listener;

    public LockTouchListener(TouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        listener.onTouch(view, event);
        return true;
    }
}
