/*
 * Tests the photo editor and the sticker recolouring screen under Robolectric by driving real
 * views and reading the pixels they draw. Each editor test opens Edit_photo offline with a
 * generated photo. It adds stickers to the canvas with an ACTION_DASH broadcast, the same one
 * StikerEdit sends on OK. Results are checked by rendering views and finding the bounding box of a
 * known colour. StikerEdit tests load a sticker file, recolour it by swatch, picker or seek bar,
 * press OK, and decode the file named in the broadcast. Order matters: broadcast records are
 * cleared before OK, and a sticker is deselected before saving so its frame stays out of the
 * image.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brarerio.spidey.photoeditor.camera.App.Activity.CropActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.Edit_photo;
import com.brarerio.spidey.photoeditor.camera.App.Activity.StickerList;
import com.brarerio.spidey.photoeditor.camera.App.Activity.StikerEdit;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EditJobsTest extends AppTest {
    /**
     * Sticker colour; it is far from Color.RED in every channel, so the green and red box searches
     * never pick up each other's pixels.
     */
    private static final int GREEN = Color.rgb(0, 192, 0);

    private File sticker(String name, int color) throws Exception {
        // Each test passes its own file name, so the stickers sit in separate 80x80 solid PNGs in
        // the app's external files folder.
        return save(new File(app.getExternalFilesDir(null), name), solid(80, 80, color), Bitmap.CompressFormat.PNG);
    }

    /** Bounding box {left, top, right, bottom} of the pixels near the colour, or null. */
    private static int[] box(Bitmap b, int color) {
        // Scans every pixel row by row with tolerance 12; the first match sets all four edges to
        // its own coordinates, and later matches only widen them. For example, matches at (3,5)
        // and (7,2) give {3,2,7,5}. A null result means no pixel matched, which the tests use to
        // show the red delete control is gone.
        int[] r = null;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (near(b.getPixel(x, y), color, 12)) {
                    if (r == null) r = new int[]{x, y, x, y};
                    r[0] = Math.min(r[0], x); r[1] = Math.min(r[1], y);
                    r[2] = Math.max(r[2], x); r[3] = Math.max(r[3], y);
                }
            }
        }
        return r;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the coordinates are in the view's own
        // space because the event goes straight to the view rather than through the window.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool here and must not be touched afterwards.
        e.recycle();
        pump(1);
    }

    private static int centre(Drawable d) {
        // Samples one pixel: the drawable is drawn at its intrinsic size and the middle pixel is
        // read. A drawable with no intrinsic size reports -1, and createBitmap rejects that size.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private Edit_photo editor() throws Exception {
        // Set before the activity starts, so the editor sees no active network while it is being
        // created.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);              // offline: no banner, adLayout collapses
        Edit_photo a = start(Edit_photo.class, new Intent(app, Edit_photo.class)
                .putExtra("image_uri", photo("edit" + System.nanoTime() + ".jpg").getAbsolutePath()));
        pump(20);
        return a;
    }

    private void dash(String path) {
        // Edit_photo listens for this action and adds the file at sticker_path to its canvas as a
        // new StickerView.
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", path));
        pump(20);
    }

    @Test
    public void j8EditPhoto() throws Exception {
        Edit_photo a = editor();
        ImageView main = a.findViewById(R.id.img_main);
        assertEquals(View.GONE, a.findViewById(R.id.adLayout).getVisibility());
        // The top and bottom bars must leave more than 240 pixels between them for the photo area.
        assertTrue(a.findViewById(R.id.edit_bottom_bar).getTop() > a.findViewById(R.id.edit_top_bar).getBottom() + 240);
        assertEquals(320, main.getWidth());
        // The middle of the shown image must match the generated photo within 8 per channel,
        // proving the image_uri file was loaded.
        assertTrue(near(centre(main.getDrawable()), PHOTO, 8));

        a.findViewById(R.id.img_celebrity).performClick();
        pump(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView emojis = dialog.findViewById(R.id.recyclerViewEmojie);
        assertTrue(emojis.getChildCount() > 0);
        emojis.getChildAt(0).performClick();
        // Tapping an emoji must start StikerEdit with a path inside the emoji1 asset folder and
        // must also dismiss the dialog.
        Intent edit = started(a);
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("sticker_path").startsWith("/android_asset/emoji1/"));
        assertFalse(dialog.isShowing());
        // The captured intent is replayed into a real StikerEdit to show that the asset path
        // decodes into a preview.
        StikerEdit se = start(StikerEdit.class, edit);
        pump(20);
        assertNotNull(((ImageView) se.findViewById(R.id.img_stiker)).getDrawable());

        ViewGroup canvas = a.findViewById(R.id.canvasView);
        dash(sticker("s.png", GREEN).getAbsolutePath());
        // The canvas starts empty, so one broadcast must give exactly one child.
        assertEquals(1, canvas.getChildCount());
        View sv = canvas.getChildAt(0);
        assertTrue(sv instanceof StickerView);
        int[] at = box(render(sv), GREEN);
        assertNotNull(box(render(sv), Color.RED));          // selected: delete control shown
        // The centre of the green box always lies on the sticker body, so touches there grab the
        // sticker and not a corner control.
        float cx = (at[0] + at[2]) / 2f, cy = (at[1] + at[3]) / 2f;
        touch(sv, MotionEvent.ACTION_DOWN, cx, cy);
        touch(sv, MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        touch(sv, MotionEvent.ACTION_UP, cx + 20, cy + 10);
        int[] moved = box(render(sv), GREEN);
        // A drag of (20,10) must shift the sticker by the same amount, within 2 pixels. For
        // example, a box starting at left 30, top 30 is expected at left 50, top 40.
        assertEquals(at[0] + 20, moved[0], 2);
        assertEquals(at[1] + 10, moved[1], 2);

        main.performClick();
        assertNull(box(render(sv), Color.RED));             // deselected
        // A down and up with no move at the sticker's new spot selects it again, bringing the red
        // control back.
        touch(sv, MotionEvent.ACTION_DOWN, cx + 20, cy + 10);
        touch(sv, MotionEvent.ACTION_UP, cx + 20, cy + 10);
        int[] red = box(render(sv), Color.RED);
        assertNotNull(red);
        // A down on the middle of the red control is enough to delete the sticker; no up is sent
        // before the canvas is checked.
        touch(sv, MotionEvent.ACTION_DOWN, (red[0] + red[2]) / 2f, (red[1] + red[3]) / 2f);
        assertEquals(0, canvas.getChildCount());

        ImageView lock = a.findViewById(R.id.img_lock);
        // The lock icon is compared by its centre pixel. Two clicks must switch it to btn_unlock
        // and then back to the starting image, which must be btn_lock.
        int lockColor = centre(lock.getDrawable());
        lock.performClick();
        assertEquals(centre(bitmapRes(R.drawable.btn_unlock)), centre(lock.getDrawable()));
        lock.performClick();
        assertEquals(lockColor, centre(lock.getDrawable()));
        assertEquals(centre(bitmapRes(R.drawable.btn_lock)), lockColor);
    }

    private Drawable bitmapRes(int id) {
        // The resource is decoded to a bitmap so the drawable has a real intrinsic size, which
        // centre needs.
        return new BitmapDrawable(app.getResources(), BitmapFactory.decodeResource(app.getResources(), id));
    }

    @Test
    public void backWithChangesAsksSaveOrDiscard() throws Exception {
        Edit_photo a = editor();
        a.onBackPressed();
        // A fresh editor with no interaction must finish on back with no dialog.
        assertTrue(a.isFinishing());                      // no changes: plain back

        a = editor();
        // A click on the main image is enough for the editor to treat the photo as changed, so
        // back now asks first.
        a.findViewById(R.id.img_main).performClick();
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(2);
        assertFalse(d.isShowing());
        // The positive button only closes the dialog and shows a toast; the editor stays open.
        assertFalse(a.isFinishing());
        assertEquals("GO Ahed", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump(2);
        // The negative button discards the changes and finishes the editor.
        assertTrue(a.isFinishing());
    }

    @Test
    public void j9StickerCategories() throws Exception {
        Edit_photo a = editor();
        a.findViewById(R.id.img_men).performClick();
        // The men button passes category folders as extras c1 to c20; c20 holds the "NO/NO/NO"
        // value.
        Intent men = started(a);
        assertEquals(StickerList.class.getName(), men.getComponent().getClassName());
        assertEquals("sticker/men/hair_style/", men.getStringExtra("c1"));
        assertEquals("NO/NO/NO", men.getStringExtra("c20"));
        StickerList list = start(StickerList.class, men);
        pump(10);
        RecyclerView cats = list.findViewById(R.id.recyclerCategory);
        RecyclerView grid = list.findViewById(R.id.recyclerSticker);
        // The men intent yields 16 categories in the category strip.
        assertEquals(16, cats.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {                 // three whole categories side by side
            View cell = cats.getChildAt(i);
            assertTrue(cell.getTop() >= 0 && cell.getBottom() <= cats.getHeight() && cell.getRight() <= cats.getWidth());
        }
        // Two cells must be laid out in the sticker grid.
        assertEquals(2, grid.getChildCount());
        assertTrue(grid.getChildAt(1).getRight() <= grid.getWidth() * 2 / 3);   // three columns
        grid.getChildAt(1).performClick();
        Intent edit = started(list);
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        String path = edit.getStringExtra("sticker_path");
        // Grid position i maps to file i+1 in the category folder: position 1 gives 2.png here,
        // and position 0 gives 1.png in the mustache check below. The file must also exist and
        // decode.
        assertEquals(new File(AdConstants.STORAGE_DIR + "sticker/men/hair_style/2.png").getAbsolutePath(), path);
        assertNotNull(BitmapFactory.decodeFile(path));
        // findViewHolderForAdapterPosition returns null for an unbound position, so position 1 is
        // scrolled into view first.
        cats.scrollToPosition(1);
        pump(2);
        cats.findViewHolderForAdapterPosition(1).itemView.performClick();   // mustache
        pump(2);
        grid.getChildAt(0).performClick();
        assertTrue(started(list).getStringExtra("sticker_path").endsWith("sticker/men/mustache/1.png"));

        a.findViewById(R.id.img_kids).performClick();
        Intent kids = started(a);
        // The kids button passes a sticker_type of "kid" instead of category folder extras, and
        // its grid lists the kid folder's entries one by one.
        assertEquals("kid", kids.getStringExtra("sticker_type"));
        StickerList kidList = start(StickerList.class, kids);
        pump(10);
        RecyclerView kidGrid = kidList.findViewById(R.id.recyclerSticker);
        assertEquals(new File(AdConstants.STORAGE_DIR + "sticker/kid").list().length, kidGrid.getAdapter().getItemCount());
        a.findViewById(R.id.img_women).performClick();
        assertEquals("sticker/women/hairstyle/", started(a).getStringExtra("c1"));
        a.findViewById(R.id.img_other).performClick();
        assertEquals("sticker/other/birthday/", started(a).getStringExtra("c1"));

        // Any FINISHLIST value other than "FINISH" leaves the list open. "FINISH" must close every
        // open StickerList, both the men and kid lists.
        app.sendBroadcast(new Intent("ACTION_LIST").putExtra("FINISHLIST", "NO"));
        pump(2);
        assertFalse(list.isFinishing());
        app.sendBroadcast(new Intent("ACTION_LIST").putExtra("FINISHLIST", "FINISH"));
        pump(2);
        assertTrue(list.isFinishing());
        assertTrue(kidList.isFinishing());
    }

    private StikerEdit stikerEdit(String path) {
        // Loads the preview from the file or asset named in sticker_path.
        StikerEdit se = start(StikerEdit.class, new Intent(app, StikerEdit.class).putExtra("sticker_path", path));
        pump(20);
        return se;
    }

    private static int previewCentre(StikerEdit se) {
        return centre(((ImageView) se.findViewById(R.id.img_stiker)).getDrawable());
    }

    private Bitmap okAndRead(StikerEdit se) {
        // Cleared so that the list and sent.get(0) hold only the broadcasts from this OK press.
        shadowOf(app).clearBroadcastIntents();
        se.findViewById(R.id.btn_ok).performClick();
        pump(20);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent dash = null;
        // If more than one ACTION_DASH was sent, the last one is kept.
        for (Intent i : sent) if ("ACTION_DASH".equals(i.getAction())) dash = i;
        assertNotNull(dash);
        assertEquals("FINISH", sent.get(0).getStringExtra("FINISHLIST"));   // ACTION_LIST first: the list closes
        assertTrue(se.isFinishing());
        // The ACTION_DASH path names the recoloured sticker that StikerEdit wrote.
        Bitmap b = BitmapFactory.decodeFile(dash.getStringExtra("sticker_path"));
        assertNotNull(b);
        return b;
    }

    @Test
    public void j10RecolourSticker() throws Exception {
        StikerEdit se = stikerEdit(sticker("r.png", GREEN).getAbsolutePath());
        // The untouched preview must show the source colour exactly.
        assertEquals(GREEN, previewCentre(se));
        int[] swatches = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9, R.id.c10};
        String[] colours = {"#ffe0bd", "#ffcd94", "#eac086", "#ffad60", "#ffe39f", "#8d5524", "#c68642", "#e0ac69", "#f1c27d", "#ffdbac"};
        // The source sticker is one solid colour, so after each swatch tap the centre pixel must
        // equal that swatch's colour exactly.
        for (int i = 0; i < 10; i++) {
            se.findViewById(swatches[i]).performClick();
            assertEquals(Color.parseColor(colours[i]), previewCentre(se));
        }
        // Each _r view marks the active choice: after c10 its marker shows and the default marker
        // is hidden, and tapping default reverses both and restores green.
        assertEquals(View.VISIBLE, se.findViewById(R.id.c10_r).getVisibility());
        assertEquals(View.GONE, se.findViewById(R.id.img_default_r).getVisibility());
        se.findViewById(R.id.img_default).performClick();
        assertEquals(GREEN, previewCentre(se));
        assertEquals(View.GONE, se.findViewById(R.id.c10_r).getVisibility());

        se.findViewById(R.id.img_color_pk).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup palette = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(1).performClick();   // hue 0: red
        // Confirming the picker applies the chosen colour and shows the picker's own marker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(2);
        assertEquals(Color.RED, previewCentre(se));
        assertEquals(View.VISIBLE, se.findViewById(R.id.img_color_pk_r).getVisibility());

        se.findViewById(R.id.c6).performClick();
        Bitmap saved = okAndRead(se);
        // The saved file must hold the c6 colour, within 2 per channel, at its centre.
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), Color.parseColor("#8d5524"), 2));
        // Pixel (0,0) of the saved image is fully transparent even though the source sticker is
        // solid.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
    }

    @Test
    public void recolourSlidersReachTheSavedSticker() throws Exception {
        StikerEdit se = stikerEdit(sticker("a.png", GREEN).getAbsolutePath());
        ((SeekBar) se.findViewById(R.id.seekbar_color)).setProgress(128);
        // seekbar_color sets opacity: progress 128 gives an alpha near 128 in the preview, and 255
        // gives back the untouched green.
        assertEquals(128, Color.alpha(previewCentre(se)), 2);
        ((SeekBar) se.findViewById(R.id.seekbar_color)).setProgress(255);
        assertEquals(GREEN, previewCentre(se));
        ((SeekBar) se.findViewById(R.id.seekbar_adjust_color)).setProgress(200);   // half a turn of hue
        Bitmap saved = okAndRead(se);
        int c = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // After the hue shift, green is no longer the strongest channel; both red and blue must
        // exceed it in the saved file.
        assertTrue(Color.red(c) > Color.green(c) && Color.blue(c) > Color.green(c));

        // A fresh screen and sticker are used so the 64 opacity is checked without the earlier hue
        // change.
        se = stikerEdit(sticker("b.png", GREEN).getAbsolutePath());
        ((SeekBar) se.findViewById(R.id.seekbar_color)).setProgress(64);
        saved = okAndRead(se);
        c = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(64, Color.alpha(c), 3);
    }

    @Test
    public void recolourWithMissingStickerSavesNothing() {
        StikerEdit se = stikerEdit(new File(app.getFilesDir(), "none.png").getAbsolutePath());
        // A missing file leaves the preview with no drawable.
        assertNull(((ImageView) se.findViewById(R.id.img_stiker)).getDrawable());
        shadowOf(app).clearBroadcastIntents();
        se.findViewById(R.id.btn_ok).performClick();
        pump(10);
        // With nothing loaded, OK sends no broadcast and the screen stays open.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertFalse(se.isFinishing());
    }

    @Test
    public void j11NextSavesCanvasAndOpensCrop() throws Exception {
        Edit_photo a = editor();
        dash(sticker("n.png", GREEN).getAbsolutePath());
        a.findViewById(R.id.img_main).performClick();     // deselect: no frame in the saved image
        a.findViewById(R.id.img_next).performClick();
        Intent crop = null;
        // The crop screen may start only after several steps, so this polls up to 200 single
        // pumps; if none starts, crop stays null and the check below fails.
        for (int i = 0; i < 200 && crop == null; i++) {
            pump(1);
            crop = started(a);
        }
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("image_uri"));
        View frame = a.findViewById(R.id.layout_main_frame);
        // The saved image must match layout_main_frame in size, so the whole frame is captured,
        // not only the photo view.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        // The sticker from the broadcast must be at the centre of the saved image, and the photo
        // must be at the corner.
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), GREEN, 4));
        assertTrue(near(saved.getPixel(3, 3), PHOTO, 8));
    }
}
