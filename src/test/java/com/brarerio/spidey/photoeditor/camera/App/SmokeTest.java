package com.brarerio.spidey.photoeditor.camera.App;

import android.content.Intent;

import com.brarerio.spidey.photoeditor.camera.App.Activity.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class SmokeTest extends AppTest {
    @Test
    public void splashStarts() {
        assertNotNull(start(SplashActivity.class, new Intent()).findViewById(R.id.imgStart));
    }
}
