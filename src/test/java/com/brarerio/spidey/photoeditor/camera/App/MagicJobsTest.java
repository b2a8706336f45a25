/*
 * Robolectric tests for the photo editor activity and its colour filters. They cover lookup-table
 * effects, live adjustment sliders with cancel and apply, the magic brush overlay, adding and
 * cropping a picked photo with stickers, pick and crop error paths, and the filter math on single
 * pixels. Loading and rendering run off the main thread, so the helpers alternate advancing the
 * main looper clock with short real sleeps. They then poll the main ImageView until its bitmap
 * object changes. Pixel checks sample the centre of a bitmap and compare red, green and blue
 * within a tolerance.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brarerio.spidey.photoeditor.camera.App.Activity.CropActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.MagicActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MagicJobsTest extends AppTest {
    /**
     * Polls up to 100 rounds until the photo is set, then runs two more rounds so that work posted
     * after loading also runs.
     */
    private MagicActivity open(File photo) {
        MagicActivity a = start(MagicActivity.class, new Intent().putExtra("image_uri", photo.getAbsolutePath()));
        ImageView image = a.findViewById(R.id.img_main_background);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) step(1);
        step(2);
        return a;
    }

    /** Idles the main looper with the clock moving (animations, delayed posts) while loaders work. */
    private static void step(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // idleFor only moves the looper's clock; the real sleep gives background loaders
                // time to produce the result the looper will deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Ten rounds let the click's animations and delayed posts run before the test reads the
        // layout.
        step(10);
    }

    private static void pickItem(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // A RecyclerView has no holder for a position that is not laid out, so it scrolls and
        // idles first; without this findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        step(2);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps an effect and waits for the photo it renders. */
    private static Bitmap effect(Activity a, int position) {
        Bitmap before = shown(a);
        pickItem(a, R.id.effects_layout, position);
        return next(a, before);
    }

    /**
     * Compares bitmap identity, not pixels, so any new bitmap object counts as a change; after 100
     * rounds it returns whatever is shown, leaving the caller's asserts to catch a missing update.
     */
    private static Bitmap next(Activity a, Bitmap before) {
        for (int i = 0; i < 100 && shown(a) == before; i++) step(1);
        return shown(a);
    }

    private static Bitmap shown(Activity a) {
        // Throws if the view holds no drawable or one that is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_main_background)).getDrawable()).getBitmap();
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Red, green and blue each within tolerance; alpha is not compared. */
    private static void assertNear(int expected, int actual, int tolerance) {
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                near(expected | 0xff000000, actual | 0xff000000, tolerance));
    }

    /** The colour a GPUImage lookup table (lookupN.png) gives for c. */
    private int lookup(int n, int c) {
        // Resource "lookup" + n; effect k in the list uses table k - 1.
        Bitmap t = BitmapFactory.decodeResource(app.getResources(),
                app.getResources().getIdentifier("lookup" + n, "drawable", app.getPackageName()));
        // The table is an 8 × 8 grid of 64 × 64 tiles: blue picks the tile, red the column inside
        // it and green the row. For rgb(200, 80, 40), blue gives tile round(9.88) = 10, at column
        // 2 and row 1. Red gives x = 2 × 64 + 49 = 177 and green gives y = 64 + 20 = 84.
        int tile = Math.round(Color.blue(c) * 63 / 255f);
        return t.getPixel(tile % 8 * 64 + Math.round(Color.red(c) * 63 / 255f),
                tile / 8 * 64 + Math.round(Color.green(c) * 63 / 255f));
    }

    /**
     * Draws a one-pixel bitmap of c through a Paint carrying the filter and returns the result, so
     * a filter can be checked without an activity.
     */
    private static int through(ColorFilter f, int c) {
        Bitmap src = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        src.eraseColor(c);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(f);
        new Canvas(out).drawBitmap(src, 0, 0, p);
        return out.getPixel(0, 0);
    }

    /**
     * Spread between neighbouring channels: 0 for a neutral grey, 120 for rgb(200, 80, 40).
     */
    private static int grey(int c) {
        return Math.max(Math.abs(Color.red(c) - Color.green(c)), Math.abs(Color.green(c) - Color.blue(c)));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time 0 and meta state 0; the event is recycled once dispatched because obtain takes
        // it from a shared pool.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void filtersApplyTheirLookupTables() throws Exception {
        MagicActivity a = open(photo("magic/filter.jpg"));
        Bitmap original = shown(a);
        int p0 = centre(original);
        assertNear(PHOTO, p0, 6);
        tap(a, R.id.img_effect);
        RecyclerView list = a.findViewById(R.id.effects_layout);
        assertEquals(View.VISIBLE, a.findViewById(R.id.effects_hor).getVisibility());
        // Position 0 is the untouched photo and positions 1–20 are the twenty lookup effects.
        assertEquals(21, list.getAdapter().getItemCount());
        View cell = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((ImageView) cell.findViewById(R.id.iv_main_gallery)).getDrawable() instanceof BitmapDrawable);
        for (int k = 1; k <= 20; k++) {
            int p = centre(effect(a, k));
            // Each effect must give exactly the table colour for the original centre pixel, with
            // alpha forced opaque.
            assertEquals("effect " + k, lookup(k - 1, p0) | 0xff000000, p);
            assertTrue("effect " + k, p != p0);
            if (k == 1) {
                // The first effect is expected to be a mid grey, and its cell alone shows the
                // selection mark.
                assertTrue(grey(p) == 0 && Color.red(p) > 90 && Color.red(p) < 130);
                assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_selected).getVisibility());
                assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected).getVisibility());
            }
            // The third effect must invert the photo within 5 per channel.
            if (k == 3) assertNear(Color.rgb(255 - Color.red(p0), 255 - Color.green(p0), 255 - Color.blue(p0)), p, 5);
        }
        // Position 0 must bring back the original pixels.
        assertTrue(effect(a, 0).sameAs(original));
    }

    @Test
    public void adjustmentsFilterLiveCancelAndApply() throws Exception {
        MagicActivity a = open(photo("magic/adjust.jpg"));
        ImageView image = a.findViewById(R.id.img_main_background);
        int p0 = centre(render(image));
        tap(a, R.id.img_adj);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_adj).getVisibility());
        SeekBar bar = a.findViewById(R.id.seekbar_adjust);
        tap(a, R.id.ll_img_brightness);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_adjustSeekbar).getVisibility());
        // 100 is the neutral slider position for brightness.
        assertEquals(100, bar.getProgress());
        bar.setProgress(150);
        int bright = centre(render(image));
        // Progress 150 is 50 above neutral; the expected colour adds 64 to green and blue, with
        // red clamped at 255.
        assertNear(Color.rgb(255, Color.green(p0) + 64, Color.blue(p0) + 64), bright, 3);
        tap(a, R.id.img_cancel);
        assertEquals(View.GONE, a.findViewById(R.id.ll_adjustSeekbar).getVisibility());
        // Cancel must drop the live filter and restore the starting colour.
        assertNear(p0, centre(render(image)), 1);
        int[] sliders = {R.id.ll_img_contrast, R.id.ll_img_exposure, R.id.ll_img_hue};
        for (int id : sliders) {
            tap(a, id);
            bar.setProgress(180);
            assertTrue(centre(render(image)) != p0);
            tap(a, R.id.img_cancel);
        }
        tap(a, R.id.ll_img_temp);
        View temp = a.findViewById(R.id.seekbar_adjustTemp);
        assertEquals(View.VISIBLE, temp.getVisibility());
        // A touch at the right edge of the temperature control moves it to the warm end, which
        // must cut blue by more than 15 while keeping red.
        touch(temp, MotionEvent.ACTION_DOWN, temp.getWidth() - 1, temp.getHeight() / 2f);
        int warm = centre(render(image));
        assertTrue(Color.blue(warm) < Color.blue(p0) - 15 && Color.red(warm) >= Color.red(p0) - 2);
        tap(a, R.id.img_cancel);
        tap(a, R.id.ll_img_saturation);
        bar.setProgress(0);
        // Saving writes the adjustment into the bitmap itself, so the view's colour filter is
        // cleared and the shown pixels are grey.
        tap(a, R.id.img_saveEffect);
        assertNull(image.getColorFilter());
        assertEquals(View.GONE, a.findViewById(R.id.ll_adjustSeekbar).getVisibility());
        int baked = centre(shown(a));
        // The photo starts strongly coloured (spread above 100), so a spread of at most 2 proves
        // saturation 0 was applied.
        assertTrue(grey(baked) <= 2 && grey(p0) > 100);
    }

    @Test
    public void magicBrushPaintsUndoesDeletesAndIsDone() throws Exception {
        MagicActivity a = open(photo("magic/brush.jpg"));
        tap(a, R.id.img_magic_brush);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bursh).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_menu).getVisibility());
        RecyclerView brushes = a.findViewById(R.id.brush_effects_layout);
        assertEquals(10, brushes.getAdapter().getItemCount());
        ImageView thumb = brushes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_main_gallery);
        // The second list cell must show the asset b2.png as its thumbnail.
        assertNear(centre(BitmapFactory.decodeStream(app.getAssets().open("brushthumb/b2.png"))), centre(render(thumb)), 8);
        View overlay = a.findViewById(R.id.brushoverlay);
        touch(overlay, MotionEvent.ACTION_DOWN, 40, 40);
        // Before a brush is chosen, a touch paints nothing.
        assertEquals(0, Color.alpha(render(overlay).getPixel(40, 40)));
        pickItem(a, R.id.brush_effects_layout, 1);
        step(12);
        // Stroke spacing is measured in brush sizes: 32 dp converted to pixels.
        float size = 32 * app.getResources().getDisplayMetrics().density;
        touch(overlay, MotionEvent.ACTION_DOWN, 40, 40);
        touch(overlay, MotionEvent.ACTION_MOVE, 40 + 3 * size, 40);
        touch(overlay, MotionEvent.ACTION_UP, 40 + 3 * size, 40);
        touch(overlay, MotionEvent.ACTION_DOWN, 40, 120);
        touch(overlay, MotionEvent.ACTION_UP, 40, 120);
        Bitmap painted = render(overlay);
        // Three points along the one stroke, one brush size apart, are each expected in a
        // different colour.
        assertNear(0xff0cf2ae, painted.getPixel(40, 40), 8);
        assertNear(0xffbf6b2f, painted.getPixel((int) (40 + size), 40), 8);
        assertNear(0xff280cf2, painted.getPixel((int) (40 + 2 * size), 40), 8);
        assertTrue(Color.alpha(painted.getPixel(40, 120)) > 200);
        // The gap between the two strokes must stay transparent.
        assertEquals(0, Color.alpha(painted.getPixel(40, 80)));
        // Undo removes only the last stroke, the tap at y = 120; the first stroke stays.
        tap(a, R.id.layMagicBrushUndo);
        Bitmap undone = render(overlay);
        assertEquals(0, Color.alpha(undone.getPixel(40, 120)));
        assertTrue(Color.alpha(undone.getPixel(40, 40)) > 200);
        tap(a, R.id.layMagicBrushDelete);
        // Delete must leave the overlay fully transparent, matching a blank bitmap of the same
        // size.
        assertTrue(render(overlay).sameAs(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(a, R.id.layMagicBrushDone);
        assertEquals(View.GONE, a.findViewById(R.id.ll_bursh).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_menu).getVisibility());
        touch(overlay, MotionEvent.ACTION_DOWN, 40, 40);
        // After Done, touches on the overlay no longer paint.
        assertEquals(0, Color.alpha(render(overlay).getPixel(40, 40)));
    }

    @Test
    public void addPhotoCropItAndRemoveAll() throws Exception {
        MagicActivity a = open(photo("magic/first.jpg"));
        File second = photo("magic/second.jpg", 120, 90, Color.rgb(30, 160, 90));
        tap(a, R.id.img_add_photo);
        Intent pick = started(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Bitmap first = shown(a);
        // Delivers the pick result as if the gallery returned the test file.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        Bitmap picked = next(a, first);
        assertEquals(120, picked.getWidth());
        assertNear(Color.rgb(30, 160, 90), centre(picked), 6);
        tap(a, R.id.img_crop);
        Intent crop = started(a);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Crop receives the path of the picked photo, not the one the editor opened with.
        assertEquals(second.getAbsolutePath(), crop.getStringExtra("image_uri"));

        File sticker = save(new File(app.getCacheDir(), "sticker.png"), solid(40, 40, Color.MAGENTA), Bitmap.CompressFormat.PNG);
        // A broadcast carrying a sticker path adds one sticker view to the canvas.
        a.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", sticker.getAbsolutePath()));
        step(2);
        ViewGroup canvas = a.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        tap(a, R.id.img_effect);
        assertFalse(effect(a, 1).sameAs(picked));
        // Removing stickers also drops the applied effect, so the shown photo matches the picked
        // one again.
        tap(a, R.id.img_emojiremove);
        assertEquals(0, canvas.getChildCount());
        assertTrue(shown(a).sameAs(picked));
    }

    @Test
    public void cropAndPickErrorPaths() throws Exception {
        MagicActivity a = open(photo("magic/err.jpg"));
        tap(a, R.id.img_crop);
        // For this photo crop starts nothing and shows the missing-picture toast.
        assertNull(started(a));
        assertEquals(a.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Bitmap before = shown(a);
        tap(a, R.id.img_add_photo);
        Intent pick = started(a);
        // A cancelled pick must be ignored without any toast.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        step(5);
        assertNull(ShadowToast.getLatestToast());
        tap(a, R.id.img_add_photo);
        shadowOf(a).receiveResult(started(a), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
        step(10);
        assertEquals(a.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // Picking a file that does not exist shows the toast and keeps the current photo.
        assertTrue(shown(a).sameAs(before));
    }

    @Test
    public void colourMathsIdentityAndDirections() {
        int c = Color.rgb(200, 80, 40), dark = Color.rgb(60, 60, 60), light = Color.rgb(190, 190, 190);
        ColorFilter[] zero = {ColorFilterUtils.brightness(0), ColorFilterUtils.contrast(0), ColorFilterUtils.saturation(0),
                ColorFilterUtils.exposure(0), ColorFilterUtils.hue(0), ColorFilterUtils.temperature(255, 255, 255)};
        // Each filter at its neutral argument, including temperature with all channels at 255,
        // must leave the colour within 1.
        for (ColorFilter f : zero) assertNear(c, through(f, c), 1);
        assertTrue(Color.green(through(ColorFilterUtils.brightness(50), c)) > 80 + 50);
        assertTrue(Color.green(through(ColorFilterUtils.brightness(-50), c)) < 80 - 50);
        assertTrue(Color.red(through(ColorFilterUtils.contrast(50), dark)) < 60 - 20);
        assertTrue(Color.red(through(ColorFilterUtils.contrast(50), light)) > 190 + 20);
        // Contrast -100 collapses every colour to mid grey 128.
        assertNear(Color.rgb(128, 128, 128), through(ColorFilterUtils.contrast(-100), c), 1);
        assertTrue(grey(through(ColorFilterUtils.saturation(-100), c)) <= 1);
        assertTrue(grey(through(ColorFilterUtils.saturation(50), dark)) == 0);
        int vivid = through(ColorFilterUtils.saturation(50), c);
        assertTrue(Color.red(vivid) - Color.blue(vivid) > 160 + 40);
        // Exposure 100 doubles each channel: 200 clamps to 255, 80 becomes 160 and 40 becomes 80.
        // Exposure -100 halves them to 100, 40 and 20.
        assertNear(Color.rgb(255, 160, 80), through(ColorFilterUtils.exposure(100), c), 1);
        assertNear(Color.rgb(100, 40, 20), through(ColorFilterUtils.exposure(-100), c), 1);
        int turned = through(ColorFilterUtils.hue(100), c);
        assertTrue(Color.blue(turned) > Color.red(turned));
        // A hue turn must not change a neutral grey.
        assertNear(dark, through(ColorFilterUtils.hue(60), dark), 1);
        int warm = through(ColorFilterUtils.temperature(255, 180, 110), light);
        // Temperature keeps red as it is and scales blue down, here from 190 to below 100.
        assertTrue(Color.red(warm) == 190 && Color.blue(warm) < 100);
    }
}
