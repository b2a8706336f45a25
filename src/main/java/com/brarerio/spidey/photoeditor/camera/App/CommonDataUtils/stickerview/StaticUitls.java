/*
 * Groups the app's static helpers as nested classes. They cover logging behind a switch,
 * preference-backed ad gates and counters, device and file helpers, and share and store intents.
 * Further classes give access to the banner held by the application object, request codes, a
 * back-press timer, Uri-to-path conversion and list spacing. Every preference goes through one
 * private file, so the ad counters and the flags read by the ad checks are shared across screens
 * and kept across restarts. The hidden working folder under AdConstants.STORAGE_DIR receives
 * camera captures from createImageFile, while the visible save folder holds the finished images
 * that getSavedWorks lists.
 */
package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brarerio.spidey.photoeditor.camera.App.Activity.MyApplication;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model.FrameItem;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holder of the app's shared helpers; every screen imports one of the nested classes.
 */
public class StaticUitls {

    public static class LogUtils {
        /**
         * Tag used by the one-argument logException.
         */
        private static final String TAG = "PhotoEditor";
        // Switched on by AppUtils.setLoggingEnabled when the application starts.
        static boolean enabled = false;

        public static void log(String tag, String msg) {
            // String.valueOf turns a null message into the text "null".
            if (enabled) Log.i(tag, String.valueOf(msg));
        }

        public static void debug(String tag, String msg) {
            if (enabled) Log.d(tag, String.valueOf(msg));
        }

        public static void logException(Exception e) {
            logException(null, TAG, e);
        }

        public static void logException(Context c, String tag, Exception e) {
            // The context is not used; output depends only on enabled, and the exception's stack
            // trace is attached to the entry.
            if (enabled) Log.e(tag, String.valueOf(e), e);
        }
    }

    public static class AppUtils {
        private static final String SAVE_FOLDER = "PhotoEditor";
        private static final String KEY_ADS_REMOVED = "ads_removed";
        private static final String KEY_PREMIUM = "premium_user";
        private static final String KEY_BANNER_TYPE = "banner_ad_type";
        private static final String KEY_ACTIVITY_ADS = "activity_ad_count";
        private static final String KEY_ROTATE = "rotate_count";
        private static final String KEY_INTERSTITIAL = "interstitial_count";
        // Every third rotation or interstitial chance shows an ad.
        private static final int AD_INTERVAL = 3;

        /**
         * Every setting goes through this one private file, so a counter written by one screen is
         * the one read by another.
         */
        private static SharedPreferences prefs(Context c) {
            return c.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        }

        // ---- preferences ----
        public static void setLoggingEnabled(boolean logEnabled, Context c) {
            // Only the static switch changes; the context is not used and nothing is stored, so
            // the choice lasts only for the current process.
            LogUtils.enabled = logEnabled;
        }

        public static boolean getBooleanPref(Context c, String key, boolean def) {
            return prefs(c).getBoolean(key, def);
        }

        public static void putBoolean(Context c, String key, boolean value) {
            // apply() writes to disk in the background, but the next read already sees the new
            // value.
            prefs(c).edit().putBoolean(key, value).apply();
        }

        public static int getIntPref(Context c, String key, int def) {
            return prefs(c).getInt(key, def);
        }

        public static void putInt(Context c, String key, int value) {
            prefs(c).edit().putInt(key, value).apply();
        }

        public static String getStringPref(Context c, String key, String def) {
            return prefs(c).getString(key, def);
        }

        public static void putString(Context c, String key, String value) {
            prefs(c).edit().putString(key, value).apply();
        }

        // ---- ads: gates and counters ----
        // Nothing in the app sets these two, so both stay false until a purchase flow writes them.
        public static boolean isAdsRemoved(Context c) {
            return getBooleanPref(c, KEY_ADS_REMOVED, false);
        }

        public static boolean isPremiumUser(Context c) {
            return getBooleanPref(c, KEY_PREMIUM, false);
        }

        public static boolean isAdsEnabled(Context c) {
            // Ads stay on unless either stored flag is true; both flags default to false.
            return !isAdsRemoved(c) && !isPremiumUser(c);
        }

        /**
         * isAdEnabled, shouldShowAd, shouldShowAds and canShowAds all return exactly isAdsEnabled,
         * so changing that rule changes all four.
         */
        public static boolean isAdEnabled(Context c) {
            return isAdsEnabled(c);
        }

        public static boolean shouldShowAd(Context c) {
            return isAdsEnabled(c);
        }

        public static boolean shouldShowAds(Context c) {
            return isAdsEnabled(c);
        }

        public static boolean canShowAds(Context c) {
            return isAdsEnabled(c);
        }

        // 1 = Google banner, 2 = Facebook banner.
        public static int getBannerAdType(Context c) {
            // Gives 1 when nothing is stored.
            return getIntPref(c, KEY_BANNER_TYPE, 1);
        }

        private static void increment(Context c, String key) {
            // A missing counter counts as 0, so the first increment stores 1.
            putInt(c, key, getIntPref(c, key, 0) + 1);
        }

        public static void incrementActivityAdCount(Context c) {
            increment(c, KEY_ACTIVITY_ADS);
        }

        public static void resetActivityAdCount(Context c) {
            // shouldShowActivityAd stays true once the count reaches its limit, until this resets
            // the count.
            putInt(c, KEY_ACTIVITY_ADS, 0);
        }

        // "direct_position" is the number of screen changes between activity ads.
        public static boolean shouldShowActivityAd(Context c) {
            // With no "direct_position" stored the limit is 5: after five increments the check
            // turns true, and it stays true until resetActivityAdCount.
            return getIntPref(c, KEY_ACTIVITY_ADS, 0) >= getIntPref(c, "direct_position", 5);
        }

        public static void incrementRotateCount(Context c) {
            increment(c, KEY_ROTATE);
        }

        public static boolean canShowRotateAd(Context c) {
            // True for counts 0, 3, 6 and so on, and false in between, so a check made before any
            // increment is already true.
            return getIntPref(c, KEY_ROTATE, 0) % AD_INTERVAL == 0;
        }

        public static void initInterstitialCounter(Context c) {
            // Writes 0 only when the key is absent, so a count kept from an earlier run survives.
            if (!prefs(c).contains(KEY_INTERSTITIAL)) putInt(c, KEY_INTERSTITIAL, 0);
        }

        public static void incrementInterstitialCount(Context c) {
            increment(c, KEY_INTERSTITIAL);
        }

        public static boolean shouldShowInterstitial(Context c) {
            // Same modulo rule as for rotation: counts 0, 3, 6 allow an interstitial.
            return getIntPref(c, KEY_INTERSTITIAL, 0) % AD_INTERVAL == 0;
        }

        public static void incrementCommonCounter(Context c) {
            increment(c, "Common_Counter");
        }

        // ---- device ----
        public static boolean isNetworkAvailable(Context c) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and the absence of an active network both give false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        public static boolean isPackageInstalled(Context c, String pkg) {
            try {
                c.getPackageManager().getPackageInfo(pkg, 0);
                // Only a lookup that finds the package returns true; NameNotFoundException means
                // the package is absent.
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public static boolean hasCamera(Context c) {
            PackageManager pm = c.getPackageManager();
            // Either a back or a front camera counts.
            return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }

        public static int getVersionCode(Context c) {
            try {
                return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logException(e);
                // 0 stands for a version that could not be read.
                return 0;
            }
        }

        public static void hideKeyboard(Activity activity) {
            View v = activity.getCurrentFocus();
            // When nothing has focus, the decor view still provides the window token that
            // hideSoftInputFromWindow needs.
            if (v == null) v = activity.getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        public static void showToast(Context c, String msg) {
            Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        }

        // The host activity already carries the app theme that dialogs need.
        public static Context getDialogContext(Context c) {
            return c;
        }

        public static Typeface getTitleTypeface(Context c) {
            // A new Typeface is built from the asset on every call; nothing is cached.
            return Typeface.createFromAsset(c.getAssets(), "fonts/title.ttf");
        }

        public static Typeface getTextTypeface(Context c) {
            return Typeface.createFromAsset(c.getAssets(), "fonts/text.ttf");
        }

        // ---- dates ----
        public static String formatDate(long millis, String format) {
            // Locale.US keeps digits and month names fixed whatever the device language; the
            // device's default time zone applies.
            return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
        }

        // Returns the date unchanged when it does not match fromFormat.
        public static String convertDate(String date, String fromFormat, String toFormat) {
            try {
                return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
            } catch (Exception e) {
                LogUtils.logException(e);
                return date;
            }
        }

        // Whole days from the first to the second yyyy-MM-dd date; 0 when either does not parse.
        public static int daysBetween(String from, String to) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // UTC has no daylight-saving shifts, so the difference is always a whole number of
                // days; a second date one day before the first gives -1.
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                return (int) TimeUnit.MILLISECONDS.toDays(f.parse(to).getTime() - f.parse(from).getTime());
            } catch (Exception e) {
                LogUtils.logException(e);
                return 0;
            }
        }

        // ---- files ----
        private static File saveFolder() {
            // A visible folder at the root of external storage, unlike the hidden working folder.
            return new File(Environment.getExternalStorageDirectory(), SAVE_FOLDER);
        }

        public static String getSaveDirectory(Context c, boolean create) {
            File dir = saveFolder();
            // A failed mkdirs is not reported; the path is returned either way.
            if (create) dir.mkdirs();
            return dir.getAbsolutePath();
        }

        // Creates the save folder and the working folder; noMedia keeps the working folder out of the gallery.
        public static void setupAppFolder(Context c, boolean noMedia) {
            getSaveDirectory(c, true);
            File work = new File(AdConstants.STORAGE_DIR);
            work.mkdirs();
            try {
                // createNewFile leaves an existing .nomedia file alone, so repeated calls change
                // nothing.
                if (noMedia) new File(work, ".nomedia").createNewFile();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // A not yet existing file in the working folder for the camera to write into.
        public static File createImageFile() {
            File dir = new File(AdConstants.STORAGE_DIR);
            dir.mkdirs();
            // The name has one-second resolution, so two calls within the same second give the
            // same file name.
            return new File(dir, "IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg");
        }

        public static Bitmap captureView(View v) {
            // A view that is not yet laid out has zero size, and createBitmap rejects zero sizes,
            // so null is returned instead.
            if (v.getWidth() <= 0 || v.getHeight() <= 0) return null;
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws the view and its children as they are at this moment, background included.
            v.draw(new Canvas(bitmap));
            return bitmap;
        }

        // Writes <save folder>/<name>.<format> ("png", "webp", else JPEG); the path, or null on failure.
        public static String saveBitmap(Context c, Bitmap bitmap, String name, int quality, String format) {
            // Lower-casing makes "PNG" choose PNG, while "jpg" and "jpeg" fall through to JPEG and
            // keep their own extension in the file name.
            String ext = format.toLowerCase(Locale.US);
            Bitmap.CompressFormat cf = ext.equals("png") ? Bitmap.CompressFormat.PNG
                    : ext.equals("webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
            // An existing file of the same name is overwritten.
            File file = new File(getSaveDirectory(c, true), name + "." + ext);
            try (OutputStream out = new FileOutputStream(file)) {
                // compress returning false also gives null; PNG output ignores quality.
                return bitmap.compress(cf, quality, out) ? file.getAbsolutePath() : null;
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }

        // The images in the save folder, newest first; "temp" is the editors' working copy, not a saved work.
        public static ArrayList<FrameItem> getSavedWorks() {
            ArrayList<FrameItem> items = new ArrayList<>();
            File[] files = saveFolder().listFiles();
            if (files == null) return items;
            // Newest first by modification time; equal times fall back to reverse name order, so
            // the list order does not depend on the order the folder was listed in.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int byTime = Long.compare(b.lastModified(), a.lastModified());
                    return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
                }
            });
            for (File f : files) {
                String n = f.getName().toLowerCase(Locale.US);
                // Only plain files with an image extension, in any letter case, count, and names
                // starting with "temp." are left out.
                if (f.isFile() && !n.startsWith("temp.") && (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".webp"))) {
                    FrameItem item = new FrameItem();
                    item.path = f.getAbsolutePath();
                    items.add(item);
                }
            }
            return items;
        }

        public static void addToGallery(Context c, File file) {
            // The scan runs in the background, so this returns before the media store is updated.
            MediaScannerConnection.scanFile(c, new String[]{file.getAbsolutePath()}, null, null);
        }

        // Deletes the file and rescans its path so the gallery drops it.
        public static boolean deleteFile(Context c, File file) {
            boolean deleted = file.delete();
            // Scanning a path whose file is gone makes the media store drop its entry; the rescan
            // runs even when delete fails.
            addToGallery(c, file);
            return deleted;
        }
    }

    public static class AdConstants {
        /**
         * A hidden folder (leading dot) with a trailing slash, so callers can append relative
         * names directly.
         */
        public static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.PhotoEditor/";
        public static final String primaryTestDevice = "00000000000000000000000000000001";
        public static final String secondaryTestDevice = "00000000000000000000000000000002";
        public static final String tertiaryTestDevice = "00000000000000000000000000000003";

        private static Intent imageShareIntent(Context c, String path, String appName) {
            File file = new File(path);
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file) : Uri.fromFile(file);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_TEXT, appName);
            // Lets the receiving app read the content Uri without holding a storage permission of
            // its own.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return i;
        }

        public static void shareToApp(Context c, String path, String appName, String pkg) {
            // setPackage skips the chooser and sends the image straight to that one app.
            c.startActivity(imageShareIntent(c, path, appName).setPackage(pkg));
        }

        public static void shareToApp(Context c, String path, String appName) {
            c.startActivity(Intent.createChooser(imageShareIntent(c, path, appName), "Share via"));
        }

        // From an Activity these start for a result, so that its onActivityResult runs on return.
        private static void start(Context c, Intent i) {
            // A non-activity context has no onActivityResult, so it gets a plain start; every
            // result from these helpers arrives with code REQUEST_STORE.
            if (c instanceof Activity) {
                ((Activity) c).startActivityForResult(i, AppConstants.REQUEST_STORE);
            } else {
                c.startActivity(i);
            }
        }

        public static void shareApp(Context c) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // The subject is the app's visible label.
            i.putExtra(Intent.EXTRA_SUBJECT, c.getApplicationInfo().loadLabel(c.getPackageManager()).toString());
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + c.getPackageName());
            start(c, Intent.createChooser(i, "Share via"));
        }

        // Opens the store app, else the store web page, else tells the user.
        private static void openStore(Context c, String marketUri, String webUri) {
            try {
                // startActivityForResult and startActivity both throw ActivityNotFoundException
                // when no app handles the Uri, which moves on to the web address.
                start(c, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
            } catch (ActivityNotFoundException e) {
                try {
                    start(c, new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(c, " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        }

        public static void rateApp(Context c) {
            openStore(c, "market://details?id=" + c.getPackageName(),
                    "https://play.google.com/store/apps/details?id=" + c.getPackageName());
        }

        // The developer's other apps: the publisher name is the second part of the package name.
        public static void openMoreApps(Context c) {
            String[] parts = c.getPackageName().split("\\.");
            // For example, a package a.b.c gives b, and a package name without dots uses its whole
            // name.
            String publisher = parts.length > 1 ? parts[1] : parts[0];
            openStore(c, "market://search?q=pub:" + publisher, "https://play.google.com/store/search?q=pub:" + publisher);
        }

        public static void addToGallery(Context c, String path, String fileName) {
            AppUtils.addToGallery(c, new File(path));
        }
    }

    // The one banner shared by every screen: MyApplication keeps it; a failed load switches the
    // screens to their own banners through "reload_ad_view".
    public static class AdManager {
        private static MyApplication app(Context c) {
            // Casting the application context requires MyApplication to be the app's Application
            // class; every method below goes through this cast.
            return (MyApplication) c.getApplicationContext();
        }

        public static AdView getAdView(Context c) {
            // Unlike destroyAd, this passes the application object on rather than the caller's
            // context.
            return app(c).getAdView(app(c));
        }

        public static void loadAd(Context c) {
            app(c).loadAd(app(c));
        }

        public static boolean isAdInitialized(Context c) {
            return app(c).hasAdView();
        }

        public static boolean isAdLoaded(Context c) {
            return app(c).isAdLoaded();
        }

        public static void pauseAd(Context c) {
            app(c).pauseAd();
        }

        public static void resumeAd(Context c) {
            app(c).resumeAd();
        }

        public static void destroyAd(Context c) {
            // Here the caller's own context is passed on, not the application object.
            app(c).destroyAd(c);
        }
    }

    public static class AppConstants {
        /**
         * Each request has its own code, so one onActivityResult or onRequestPermissionsResult can
         * tell them apart.
         */
        public static final int REQUEST_STORAGE_PERMISSION = 1000;
        public static final int REQUEST_IDEAS = 1001;
        public static final int REQUEST_MY_WORKS = 1002;
        public static final int REQUEST_GALLERY = 1003;
        public static final int REQUEST_CAMERA = 1004;
        public static final int REQUEST_STORE = 1005;
        public static final String KEY_NO_SERVICE = "no_service";
        public static final String KEY_SHOW_SPLASH = "show_splash";
    }

    public static class ExitHelper {
        public static boolean isNetworkAvailable(Activity activity) {
            // Same check as AppUtils.isNetworkAvailable; the activity serves only as a context.
            return AppUtils.isNetworkAvailable(activity);
        }
    }

    // Open for a while after start(ms); the home screen uses it for its back-press window.
    public static class ExitTimer {
        /**
         * Starts at 0, so isActive is false until start is first called; being static, one window
         * is shared by the whole process.
         */
        private static long until;

        public static void start(long ms) {
            // uptimeMillis ignores changes to the wall clock; start(2000) at uptime 10000 keeps
            // the window open until 12000.
            until = SystemClock.uptimeMillis() + ms;
        }

        public static boolean isActive() {
            return SystemClock.uptimeMillis() < until;
        }
    }

    public static class UriUtils {
        // A file Uri gives its path; a content Uri its media path, or else a copy in the cache folder.
        public static String getPathFromUri(Context c, Uri uri) {
            if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
            Cursor cursor = null;
            try {
                // The DATA column holds a file path for media-store items; other providers may
                // lack the column or return null, and both cases fall through to copying.
                cursor = c.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (col >= 0 && cursor.getString(col) != null) return cursor.getString(col);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                // Closed in finally, so a failed query or read still releases the cursor.
                if (cursor != null) cursor.close();
            }
            // Each call makes a new file in the cache folder, named from the current time.
            File copy = new File(c.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = c.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; a null stream
                // from openInputStream throws here and is caught, giving null.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return copy.getAbsolutePath();
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }
    }

    // Half the spacing on every side of a cell; the list's own padding supplies the outer half.
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int half;

        public ItemSpacingDecoration(int spacing) {
            // Integer division: spacing 16 gives 8 per side, so neighbours end up 16 apart, while
            // an odd 15 gives 7 per side and 14 between cells.
            half = spacing / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every cell gets the same offset on all four sides, whatever its position.
            outRect.set(half, half, half, half);
        }
    }
}
