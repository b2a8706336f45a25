package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives the touches a LockTouchListener hands on. Subclasses override either onTouch or
 * onTouchEvent; onTouch passes the touch to onTouchEvent.
 */
public abstract class TouchEventListener {

    public void onTouch(View view, MotionEvent event) {
        onTouchEvent(view, event);
    }

    public void onTouchEvent(View view, MotionEvent event) {
    }
}
