/*
 * Tests the exit flow between SplashActivity and ExitMoreApp. Online, back on the home screen
 * starts ExitMoreApp and finishes home. The exit screen loads a three-column MoreAppsAdapter grid,
 * and tapping a title opens that app's store page. On the exit screen, back is ignored, No starts
 * the home screen again, and only Yes finishes. Offline, back simply finishes home, and the exit
 * screen shows a toast and never gets an adapter.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brarerio.spidey.photoeditor.camera.App.Activity.ExitMoreApp;
import com.brarerio.spidey.photoeditor.camera.App.Activity.SplashActivity;
import com.brarerio.spidey.photoeditor.camera.App.adapter.MoreAppsAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class ExitJobsTest extends AppTest {

    @Test
    public void j25BackOnHomeOpensExitScreenWithGrid() {
        SplashActivity home = home();
        home.onBackPressed();
        Intent exitIntent = started(home);
        assertEquals(ExitMoreApp.class.getName(), exitIntent.getComponent().getClassName());
        assertTrue(home.isFinishing());

        ExitMoreApp exit = start(ExitMoreApp.class, exitIntent);
        RecyclerView grid = exit.findViewById(R.id.recyclerView);
        // The grid fills from data that arrives later, so the test waits for an adapter and at
        // least four children before counting.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() >= 4);
        assertTrue(grid.getAdapter() instanceof MoreAppsAdapter);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getChildCount());
        TextView last = grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.title);
        assertEquals("Photo Grid", last.getText().toString());
        // Tapping the title starts a view intent whose data is the store page for that row.
        last.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.standin.photogrid", started(exit).getDataString());

        exit.onBackPressed();
        // Back on the exit screen does nothing; the user must pick Yes or No.
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvNo).performClick();
        assertEquals(SplashActivity.class.getName(), started(exit).getComponent().getClassName());
        // No starts SplashActivity but leaves the exit screen running.
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void j25OfflineBackLeavesNormally() {
        offline();
        SplashActivity home = home();
        home.onBackPressed();
        // Offline, back starts nothing and simply finishes home.
        assertNull(started(home));
        assertTrue(home.isFinishing());

        ExitMoreApp exit = start(ExitMoreApp.class, new Intent(app, ExitMoreApp.class));
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        // Settling 20 steps gives any late load a chance to run; the adapter must still be null.
        settle(20);
        assertNull(((RecyclerView) exit.findViewById(R.id.recyclerView)).getAdapter());
    }
}
