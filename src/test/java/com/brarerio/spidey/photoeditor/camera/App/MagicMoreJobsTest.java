/*
 * Robolectric tests for the editor's hand-offs to other screens and for its reaction to service
 * messages. Emoji and text are chosen in separate activities started for result with request codes
 * 333 and 444, and their result must add one sticker view to the editor canvas. Saving opens the
 * share screen; the back dialog saves or discards. Local broadcasts carrying JSON update flags in
 * the "app_settings" preferences and may show dialogs.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.brarerio.spidey.photoeditor.camera.App.Activity.MagicActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.SharePhoto;
import com.brarerio.spidey.photoeditor.camera.App.Activity.StickerActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.StikerEdit;
import com.brarerio.spidey.photoeditor.camera.App.Activity.TextActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MagicMoreJobsTest extends AppTest {

    /**
     * Starts the editor without waiting for the photo to load; callers use settle where timing
     * matters.
     */
    private MagicActivity magic(File photo) {
        return start(MagicActivity.class, new Intent().putExtra("image_uri", photo.getAbsolutePath()));
    }

    /**
     * Fails with a NullPointerException if the click started no activity for result; otherwise
     * checks the request code and the target class.
     */
    private static ShadowActivity.IntentForResult click(Activity a, int id, int request, Class<?> opens) {
        a.findViewById(id).performClick();
        settle(4);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, next.requestCode);
        assertEquals(opens.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    private static View sticker(MagicActivity magic) {
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        // Exactly one child is allowed, so a duplicate or missing sticker fails here.
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        return canvas.getChildAt(0);
    }

    /**
     * Counts pixels whose colour, alpha forced to opaque, equals color and whose real alpha is
     * above 200; color must carry alpha 0xFF or nothing can match.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if ((b.getPixel(x, y) | 0xFF000000) == color && Color.alpha(b.getPixel(x, y)) > 200) n++;
        return n;
    }

    @Test
    public void emojiLandsOnCanvas() throws Exception {
        MagicActivity magic = magic(photo("j15.jpg"));
        ShadowActivity.IntentForResult pick = click(magic, R.id.img_emoji, 333, StickerActivity.class);
        StickerActivity picker = start(StickerActivity.class, pick.intent);
        picker.findViewById(R.id.image01).performClick();
        // Tapping the first tile starts the sticker editor with the picked emoji.
        StikerEdit edit = start(StikerEdit.class, started(picker));
        settle(20);
        ImageView preview = edit.findViewById(R.id.img_stiker);
        assertTrue("StikerEdit loaded the picked emoji", preview.getDrawable() instanceof BitmapDrawable);
        edit.findViewById(R.id.btn_ok).performClick();
        settle(10);
        assertTrue(edit.isFinishing());
        View sticker = sticker(magic);
        // The first file that the asset listing returns for that folder is taken as the emoji
        // behind the first tile.
        Bitmap emoji = BitmapFactory.decodeStream(app.getAssets().open("emoji/places/" + app.getAssets().list("emoji/places")[0]));
        Bitmap shown = AppUtils.captureView(sticker);
        // The sampled emoji pixel is fully opaque, so the equality below compares a real colour
        // rather than a transparent one.
        assertEquals(255, Color.alpha(emoji.getPixel(32, 32)));
        assertEquals(emoji.getPixel(32, 32), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void textLandsOnCanvas() throws Exception {
        MagicActivity magic = magic(photo("j16.jpg"));
        ShadowActivity.IntentForResult request = click(magic, R.id.img_textplus, 444, TextActivity.class);
        TextActivity text = start(TextActivity.class, request.intent);
        ((EditText) text.findViewById(R.id.edt_text)).setText("Hello");
        GridView fonts = text.findViewById(R.id.grid_font);
        // Font position 1 and colour position 2; the colour is expected to be #F44336.
        fonts.performItemClick(null, 1, 1);
        ((GridView) text.findViewById(R.id.grid_color)).performItemClick(null, 2, 2);
        text.findViewById(R.id.txt_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        assertNotNull("text_path is a real PNG", png);
        assertTrue("drawn in the chosen red", count(png, Color.parseColor("#F44336")) > 20);
        Paint paint = new Paint();
        paint.setTextSize(((EditText) text.findViewById(R.id.edt_text)).getTextSize());
        paint.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/" + app.getAssets().list("fonts")[1]));
        // The PNG width must equal the rounded-up measured width of "Hello" at the field's text
        // size, in the second font file that the asset listing returns.
        assertEquals("as wide as the text in the chosen font", (int) Math.ceil(paint.measureText("Hello")), png.getWidth());

        // Feeding the result back to the editor must add the text as the single sticker.
        shadowOf(magic).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle(4);
        sticker(magic);
    }

    @Test
    public void textErrorPaths() throws Exception {
        TextActivity text = start(TextActivity.class, new Intent());
        text.findViewById(R.id.txt_done).performClick();
        // Done with an empty field must cancel and close.
        assertTrue("nothing typed closes without a result", text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());

        MagicActivity magic = magic(photo("j16e.jpg"));
        ShadowActivity.IntentForResult request = click(magic, R.id.img_textplus, 444, TextActivity.class);
        File bad = new File(app.getFilesDir(), "bad.png");
        java.nio.file.Files.write(bad.toPath(), "not a png".getBytes());
        // Undecodable bytes, a path that does not exist and a cancelled result are sent in turn;
        // none may add a sticker.
        shadowOf(magic).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("text_path", bad.getPath()));
        shadowOf(magic).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("text_path", "/missing.png"));
        shadowOf(magic).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        settle(2);
        assertEquals(0, ((ViewGroup) magic.findViewById(R.id.canvasView)).getChildCount());
    }

    @Test
    public void saveOpensShare() throws Exception {
        MagicActivity magic = magic(photo("j19.jpg"));
        magic.findViewById(R.id.img_save).performClick();
        settle(10);
        Intent share = started(magic);
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_uri"));
        assertNotNull("a real image file", saved);
        // The tolerance of 11 allows for the saved image not matching the test colour exactly.
        assertTrue(near(PHOTO, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 11));
        assertTrue(magic.isFinishing());
    }

    @Test
    public void backAsksToSaveOrDiscard() throws Exception {
        File photo = photo("j19b.jpg");
        MagicActivity discard = magic(photo);
        discard.onBackPressed();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Discard", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        settle(2);
        assertTrue(discard.isFinishing());
        // Discard closes the editor without opening another screen.
        assertNull(started(discard));

        MagicActivity save = magic(photo);
        save.findViewById(R.id.img_back).performClick();
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(10);
        assertTrue(save.isFinishing());
        // Saving from the back dialog writes a file but, unlike the save button, starts no share
        // screen.
        assertNull("save from the dialog closes without sharing", started(save));
        File[] saved = new File(AppUtils.getSaveDirectory(app, false)).listFiles();
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));

        MagicActivity missing = magic(new File(photo.getParent(), "gone.jpg"));
        Dialog before = ShadowDialog.getLatestDialog();
        missing.onBackPressed();
        // With no photo loaded, back shows no new dialog, so the latest dialog is still the
        // earlier one.
        assertSame("an editor with no photo closes without asking", before, ShadowDialog.getLatestDialog());
        assertTrue(missing.isFinishing());
    }

    private MagicActivity send(MagicActivity magic, String json) {
        String pkg = app.getPackageName();
        // The action and the extra key are both the package name plus a fixed suffix.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        settle(2);
        return magic;
    }

    @Test
    public void serviceUpdateMessage() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("app_settings", 0);
        MagicActivity magic = send(magic(photo("j20.jpg")),
                "{\"status\":1,\"enableFlag\":1,\"dialog\":{\"type\":1,\"version\":99,\"message\":\"Version 2 is out\"}}");
        // Each getBoolean default is the opposite of the expected value, so a flag that was never
        // written fails the check.
        assertFalse(prefs.getBoolean(AppConstants.KEY_NO_SERVICE, true));
        assertTrue(prefs.getBoolean(AppConstants.KEY_SHOW_SPLASH, false));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2 is out", shadowOf(update).getMessage().toString());

        // A dialog with version 1 is not shown, and enableFlag 0 turns the splash flag off.
        send(magic, "{\"status\":2,\"enableFlag\":0,\"dialog\":{\"type\":1,\"version\":1,\"message\":\"old\"}}");
        assertFalse(prefs.getBoolean(AppConstants.KEY_SHOW_SPLASH, true));
        assertSame("no dialog for a version not newer", update, ShadowAlertDialog.getLatestAlertDialog());
        // An unknown status leaves the no-service flag unchanged.
        send(magic, "{\"status\":5}");
        assertFalse(prefs.getBoolean(AppConstants.KEY_NO_SERVICE, true));

        // Status 3 sets the no-service flag and shows a dialog whose positive button closes the
        // editor.
        send(magic, "{\"status\":3}");
        assertTrue(prefs.getBoolean(AppConstants.KEY_NO_SERVICE, false));
        AlertDialog noService = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_service_available), shadowOf(noService).getMessage().toString());
        noService.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(1);
        assertTrue(magic.isFinishing());
    }
}
