/*
 * Checks the helper rules the screen tests depend on, one area per test. These are date formatting
 * and day differences with SplashActivity's weekly refresh, and the interstitial, rotation and
 * activity-ad counters kept in SharedPreferences. The rest are bitmap saving and the listing of
 * saved works under PhotoEditor in external storage, path lookup for file, media and FileProvider
 * uris, and ExitTimer's window. Each test writes the preferences and files it reads back, then
 * asserts through AppUtils, UriUtils or ExitTimer.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.brarerio.spidey.photoeditor.camera.App.Activity.MyWorksActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.SharePhoto;
import com.brarerio.spidey.photoeditor.camera.App.Activity.SplashActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.ExitTimer;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model.FrameItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules in StaticUitls that the jobs rest on: dates, ad counters and gates, saved files, Uris, the exit window. */
public class AppRulesTest extends AppTest {

    /**
     * Today's date moved back by the given number of days, in the dd-MM-yyyy form that
     * last_user_update holds; daysAgo(0) is today.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return AppUtils.formatDate(c.getTimeInMillis(), "dd-MM-yyyy");
    }

    @Test
    public void datesAndTheWeeklyCacheRefresh() throws Exception {
        // Calendar.set leaves seconds and milliseconds as they were, which the minute-level
        // pattern never shows.
        Calendar c = Calendar.getInstance();
        c.set(2016, Calendar.JANUARY, 31, 13, 5);
        assertEquals("2016-01-31 13:05", AppUtils.formatDate(c.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
        assertEquals("2016-01-31", AppUtils.convertDate("31-01-2016", "dd-MM-yyyy", "yyyy-MM-dd"));
        // A string that does not parse under the source pattern is returned unchanged.
        assertEquals("soon", AppUtils.convertDate("soon", "dd-MM-yyyy", "yyyy-MM-dd"));
        // The count is signed, from the first date to the second, and includes the leap day
        // between the two dates, giving 2; swapping the arguments gives -2.
        assertEquals(2, AppUtils.daysBetween("2016-02-28", "2016-03-01"));
        assertEquals(-2, AppUtils.daysBetween("2016-03-01", "2016-02-28"));
        assertEquals(2, AppUtils.daysBetween("2016-03-26", "2016-03-28"));
        // An unparsable date gives 0 instead of an error.
        assertEquals(0, AppUtils.daysBetween("soon", "2016-03-28"));

        SplashActivity splash = start(SplashActivity.class, new Intent());
        // With no stored date, the first launch refreshes and records today.
        assertEquals("the first launch counts as stale", daysAgo(0), AppUtils.getStringPref(app, "last_user_update", ""));
        ImageLoader.getInstance().getDiskCache().save("http://images.example/a.jpg", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File cached = ImageLoader.getInstance().getDiskCache().get("http://images.example/a.jpg");
        assertTrue(cached.exists());
        // At seven days old, refreshDataIfStale keeps both the stored date and the UIL disk-cache
        // file.
        AppUtils.putString(app, "last_user_update", daysAgo(7));
        splash.refreshDataIfStale();
        assertEquals(daysAgo(7), AppUtils.getStringPref(app, "last_user_update", ""));
        assertTrue("a week old is not stale yet", cached.exists());
        // At eight days old the disk cache is cleared and today is written again, so the refresh
        // fires only after more than seven days.
        AppUtils.putString(app, "last_user_update", daysAgo(8));
        splash.refreshDataIfStale();
        assertEquals(daysAgo(0), AppUtils.getStringPref(app, "last_user_update", ""));
        assertFalse(cached.exists());
    }

    @Test
    public void adCountersAndGates() throws Exception {
        // initInterstitialCounter keeps a value that is already stored instead of resetting it.
        AppUtils.putInt(app, "interstitial_count", 5);
        AppUtils.initInterstitialCounter(app);
        assertEquals("init keeps a running count", 5, AppUtils.getIntPref(app, "interstitial_count", 0));
        // The increment from 5 gives 6, which passes shouldShowInterstitial, just as 3 does on the
        // My works screen.
        AppUtils.incrementInterstitialCount(app);
        assertTrue(AppUtils.shouldShowInterstitial(app));
        List<Boolean> rotate = new ArrayList<>();
        // Starting with no stored rotate count, four increments open the rotation gate only on the
        // third.
        for (int i = 0; i < 4; i++) {
            AppUtils.incrementRotateCount(app);
            rotate.add(AppUtils.canShowRotateAd(app));
        }
        assertEquals(Arrays.asList(false, false, true, false), rotate);

        MyWorksActivity works = start(MyWorksActivity.class, new Intent());
        Intent share = new Intent(works, SharePhoto.class);
        // With no direct_position stored, each start opens SharePhoto at once and raises
        // activity_ad_count; four starts still leave the gate shut.
        for (int i = 1; i <= 4; i++) {
            works.startActivityWithAd(works, share, 7);
            // started() removes the intent from Robolectric's queue, so each check sees only the
            // start just made.
            assertEquals(SharePhoto.class.getName(), started(works).getComponent().getClassName());
            assertEquals(i, AppUtils.getIntPref(app, "activity_ad_count", 0));
            assertFalse(AppUtils.shouldShowActivityAd(app));
        }
        // direct_position is the gate's threshold: a count of 4 at position 4 passes.
        AppUtils.putInt(app, "direct_position", 4);
        assertTrue(AppUtils.shouldShowActivityAd(app));
        // Position 0 turns counting off, yet the screen still opens.
        AppUtils.putInt(app, "direct_position", 0);
        works.startActivityWithAd(works, share, 7);
        assertEquals("direct_position 0 starts without counting", 4, AppUtils.getIntPref(app, "activity_ad_count", 0));
        assertTrue(started(works) != null);
        AppUtils.putInt(app, "direct_position", 5);
        // A premium user is neither counted nor held back.
        AppUtils.putBoolean(app, "premium_user", true);
        works.startActivityWithAd(works, share, 7);
        assertTrue("a premium user goes straight on", started(works) != null);
        assertEquals(4, AppUtils.getIntPref(app, "activity_ad_count", 0));
        AppUtils.putBoolean(app, "premium_user", false);
        works.startActivityWithAd(works, share, 7);
        assertTrue("at the threshold with no interstitial ready the screen still opens", started(works) != null);
    }

    @Test
    public void saveBitmapWritesTheAskedFormatAndQuality() throws Exception {
        // Two colour halves make a lossless round trip checkable: the saved PNG must decode to the
        // same pixels.
        Bitmap halves = solid(40, 30, Color.RED);
        for (int y = 0; y < 30; y++) for (int x = 20; x < 40; x++) halves.setPixel(x, y, Color.BLUE);
        // The format argument is accepted in upper case and becomes the lower-case extension of
        // PhotoEditor/rule.png.
        String png = AppUtils.saveBitmap(app, halves, "rule", 100, "PNG");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoEditor/rule.png").getAbsolutePath(), png);
        // The first four bytes must be the PNG file signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(new File(png).toPath()), 4));
        assertTrue(halves.sameAs(BitmapFactory.decodeFile(png)));

        // Noise from a seeded Random compresses poorly, so quality 10 must give a smaller JPEG
        // than quality 100, which a flat colour might not show.
        Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        File high = new File(AppUtils.saveBitmap(app, noise, "high", 100, "jpg"));
        File low = new File(AppUtils.saveBitmap(app, noise, "low", 10, "jpg"));
        // A JPEG file starts with the start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(Files.readAllBytes(low.toPath()), 2));
        assertEquals(64, BitmapFactory.decodeFile(low.getPath()).getWidth());
        assertTrue(low.length() < high.length());
        // A name that points into a missing subfolder makes saveBitmap return null instead of
        // throwing.
        assertNull("no folder to write into", AppUtils.saveBitmap(app, halves, "none/rule", 100, "png"));
    }

    @Test
    public void savedWorksAreImagesNewestFirst() throws Exception {
        assertTrue("no save folder yet", AppUtils.getSavedWorks().isEmpty());
        // Sorted newest first: b at 3000 s, c at 2000, e and then d at 1500, a at 1000. notes.txt
        // and temp.png are left out although they are newer, and so is the folder.png directory.
        String[] names = {"a.png", "b.JPG", "c.webp", "d.jpeg", "e.jpeg", "notes.txt", "temp.png"};
        long[] times = {1000, 3000, 2000, 1500, 1500, 4000, 5000};
        File dir = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
        // setLastModified takes milliseconds, so each time in seconds is multiplied by 1000.
        for (int i = 0; i < names.length; i++) photo("PhotoEditor/" + names[i]).setLastModified(times[i] * 1000);
        new File(dir, "folder.png").mkdir();
        List<String> listed = new ArrayList<>();
        for (FrameItem item : AppUtils.getSavedWorks()) listed.add(new File(item.path).getName());
        assertEquals(Arrays.asList("b.JPG", "c.webp", "e.jpeg", "d.jpeg", "a.png"), listed);
    }

    /** Answers a media path for any Uri, as the media store does. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/storage/picked/" + uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uriUtilsFileMediaAndStreamedUris() throws Exception {
        File picked = photo("DCIM/picked.jpg");
        // A file uri resolves to the file's own path.
        assertEquals(picked.getPath(), UriUtils.getPathFromUri(app, Uri.fromFile(picked)));
        // Registering the provider under media.example makes content uris with that authority
        // answer the DATA column.
        Robolectric.setupContentProvider(MediaProvider.class, "media.example");
        assertEquals("/storage/picked/42.jpg", UriUtils.getPathFromUri(app, Uri.parse("content://media.example/images/42.jpg")));
        // A FileProvider uri offers no DATA column, so its bytes are copied into the cache
        // directory and the path of the copy is returned, identical in content.
        Uri shared = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", picked);
        String copy = UriUtils.getPathFromUri(app, shared);
        assertTrue(copy, copy.startsWith(app.getCacheDir().getPath()));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(copy).toPath()));
        // An authority with no provider behind it resolves to null.
        assertNull(UriUtils.getPathFromUri(app, Uri.parse("content://nobody.example/x.jpg")));
    }

    @Test
    public void exitTimerWindow() {
        // The window lasts exactly the given milliseconds: it is still active at 2999 ms and over
        // at 3000.
        ExitTimer.start(3000);
        assertTrue(ExitTimer.isActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(ExitTimer.isActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(ExitTimer.isActive());
        // A length of minus the current uptime places the end before now, so the window is closed
        // when the test finishes.
        ExitTimer.start(-SystemClock.uptimeMillis());
    }
}
