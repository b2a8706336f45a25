package com.brarerio.spidey.photoeditor.camera.App;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.brarerio.spidey.photoeditor.camera.App.Activity.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the job tests: the stand-in server, storage permission, loopers, real photo files. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The colour of photo(name). */
    protected static final int PHOTO = Color.rgb(200, 80, 40);

    protected Application app;

    /** The media scanner as Android runs it (with @Config(shadows = AppTest.Scanner.class)): it calls back with a media uri for a file it finds. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        static final List<String> scanned = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            for (String p : paths) {
                scanned.add(p);
                if (done != null) {
                    done.onScanCompleted(p, new File(p).isFile() ? Uri.parse("content://media/external/images/media/" + scanned.size()) : null);
                }
            }
        }
    }

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        forgetFileProviderRoots();
        Scanner.scanned.clear();
    }

    /** FileProvider keeps the roots it read first; each test has its own storage folders. */
    protected static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs what is posted to the main looper, giving background loaders (UIL, Glide, Volley, AsyncTask) time. */
    protected static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** settle() that also lets frames (layout) and short delays run. */
    protected static void pump(int rounds) {
        for (int i = 0; i < rounds; i++) {
            settle(1);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Settles until done or about ten seconds pass; returns done. */
    protected static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle(1);
        }
        return done.getAsBoolean();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle(10);
        return controller.get();
    }

    /** The home screen, started from the launcher intent. */
    protected SplashActivity home() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return start(SplashActivity.class, launch);
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle(3);
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent inside the chooser the activity started last; checks its action and image type. */
    protected static Intent chosen(Activity a, String action) {
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        assertEquals("image/*", inner.getType());
        return inner;
    }

    protected static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes the bitmap as a real image file (JPEG at quality 95, or PNG) and returns the file. */
    protected static File save(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    /** Writes a real JPEG photo of one colour into external storage and returns it. */
    protected static File photo(String name, int width, int height, int color) throws Exception {
        return save(new File(Environment.getExternalStorageDirectory(), name), solid(width, height, color), Bitmap.CompressFormat.JPEG);
    }

    protected static File photo(String name) throws Exception {
        return photo(name, 200, 150, PHOTO);
    }

    protected static Bitmap render(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The colour in the middle of what the view shows (a fade's last layer), or 0 when it shows nothing. */
    protected static int shown(ImageView v) {
        Drawable d = v.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
        }
        if (d == null) {
            return 0;
        }
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 8, 8);
        d.draw(new Canvas(b));
        return b.getPixel(4, 4);
    }

    /** Whether alpha, red, green and blue each differ by at most tol. */
    protected static boolean near(int a, int b, int tol) {
        return Math.abs(Color.alpha(a) - Color.alpha(b)) <= tol && Math.abs(Color.red(a) - Color.red(b)) <= tol
                && Math.abs(Color.green(a) - Color.green(b)) <= tol && Math.abs(Color.blue(a) - Color.blue(b)) <= tol;
    }

    /** Waits for the view to show the colour opaque, each channel within 15 (an image load may still be under way). */
    protected static void assertShows(int expected, ImageView v) {
        BooleanSupplier shows = () -> Color.alpha(shown(v)) == 255 && near(expected | 0xff000000, shown(v), 15);
        waitFor(shows);
        assertTrue(String.format("expected #%08x, shown #%08x", expected, shown(v)), shows.getAsBoolean());
    }
}
