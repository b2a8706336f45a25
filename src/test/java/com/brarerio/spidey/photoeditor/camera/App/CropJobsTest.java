/*
 * Runs CropActivity on real image files in external storage and follows the path it hands to
 * MagicActivity. crop() opens the screen with an image_uri extra and pumps until the image is laid
 * out. cropWith() taps a ratio button and done, then waits for the screen to finish and returns
 * the started intent, whose image path the tests decode. The shadowed media scanner below answers
 * scans synchronously, so the save and copy finish inside the pumping. The cases are the 1:1 crop
 * and where its files land, the size each ratio gives, a public folder that cannot be created, and
 * inputs that fail to load.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.brarerio.spidey.photoeditor.camera.App.Activity.CropActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.MagicActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;

/**
 * Registers the scanner shadow below for every test in this class.
 */
@Config(shadows = CropJobsTest.MediaScanner.class)
public class CropJobsTest extends AppTest {

    /** The media scanner as Android runs it: each scanned path is reported back with its uri, none for an app's private file. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener listener) {
            // A path under the app's files folder is reported with a null uri, while any other
            // path gets its file uri.
            for (String p : paths) if (listener != null) listener.onScanCompleted(p,
                    p.startsWith(c.getFilesDir().getPath()) ? null : Uri.fromFile(new File(p)));
        }
    }

    private CropActivity crop(String path) {
        CropActivity a = start(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_uri", path));
        // Twenty pump rounds let the image load and the crop view lay out before any tap.
        pump(20);
        return a;
    }

    /** Taps the mode button, then done; returns MagicActivity's intent. */
    private Intent cropWith(CropActivity a, int mode) {
        a.findViewById(mode).performClick();
        a.findViewById(R.id.btn_done).performClick();
        // Allows up to 200 rounds for the screen to finish after done, then two more so its last
        // posts run; started() gives null when nothing was started.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) pump(1);
        pump(2);
        assertTrue(a.isFinishing());
        return started(a);
    }

    /** A 400x300 photo: left half red, right half blue. */
    private static File halves() throws Exception {
        Bitmap b = solid(400, 300, Color.RED);
        for (int x = 200; x < 400; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, Color.BLUE);
        // nanoTime in the name gives each call its own file.
        return save(new File(Environment.getExternalStorageDirectory(), "halves" + System.nanoTime() + ".png"), b, Bitmap.CompressFormat.PNG);
    }

    @Test
    public void j12CropSavesAndOpensMagic() throws Exception {
        CropActivity a = crop(halves().getAbsolutePath());
        Intent magic = cropWith(a, R.id.crop_11_btn);
        assertEquals(MagicActivity.class.getName(), magic.getComponent().getClassName());
        File copy = new File(magic.getStringExtra("image_uri"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Spidey Photo Editor"), copy.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(copy.getAbsolutePath());
        assertEquals(300, out.getWidth());
        assertEquals(300, out.getHeight());
        // Any 300-wide square taken from the 400-wide photo keeps red near its left edge and blue
        // near its right, since the halves meet at x 200.
        assertEquals(Color.RED, out.getPixel(10, 150));
        assertEquals(Color.BLUE, out.getPixel(290, 150));
        // Both names are taken from the clock in whole seconds, a moment apart.
        File[] own = app.getFilesDir().listFiles((dir, name) -> name.startsWith("cropped_"));
        // Exactly one private cropped_ file is written, and its length equals that of the public
        // copy.
        assertEquals(1, own.length);
        assertEquals(copy.length(), own[0].length());
    }

    @Test
    public void cropModesKeepTheirRatio() throws Exception {
        String path = halves().getAbsolutePath();
        int[] modes = {R.id.free_crop_btn, R.id.crop_43_btn, R.id.crop_169_btn, R.id.crop_34_btn, R.id.crop_916_btn};
        // 4:3 and free crop keep the whole 400x300 photo, 16:9 takes the full width at 225 high,
        // 3:4 takes the full height at 225 wide, and 9:16 comes out at 168x298.
        int[][] sizes = {{400, 300}, {400, 300}, {400, 225}, {225, 300}, {168, 298}};
        for (int i = 0; i < modes.length; i++) {
            Bitmap out = BitmapFactory.decodeFile(cropWith(crop(path), modes[i]).getStringExtra("image_uri"));
            assertEquals(sizes[i][0], out.getWidth());
            assertEquals(sizes[i][1], out.getHeight());
        }
    }

    @Test
    public void failedCopyPassesThePrivateCrop() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file where the Spidey Photo Editor folder belongs blocks the public copy, so the
        // private crop's path goes on to MagicActivity and still decodes 300 wide.
        new File(pictures, "Spidey Photo Editor").createNewFile();
        Intent magic = cropWith(crop(halves().getAbsolutePath()), R.id.crop_11_btn);
        assertEquals(300, BitmapFactory.decodeFile(magic.getStringExtra("image_uri")).getWidth());
    }

    @Test
    public void noPathClosesAndBadOrUnscannedFileIsReported() throws Exception {
        // Without an image_uri extra the screen finishes at once.
        assertTrue(start(CropActivity.class, new Intent(app, CropActivity.class)).isFinishing());

        File bad = new File(Environment.getExternalStorageDirectory(), "bad.png");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // Bytes that no decoder reads leave the screen open with the Fail_to_load_image toast.
            out.write("not an image".getBytes());
        }
        CropActivity a = crop(bad.getAbsolutePath());
        assertFalse(a.isFinishing());
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertNull(cropWith(a, R.id.crop_11_btn));        // nothing to crop: no MagicActivity

        ShadowToast.reset();
        // A valid PNG inside the app's files folder gets a null uri from the scanner shadow and
        // also ends with the load-failure toast.
        crop(save(new File(app.getFilesDir(), "own.png"), solid(40, 30, Color.RED), Bitmap.CompressFormat.PNG).getAbsolutePath());
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
    }
}
