/*
 * Tests SplashActivity, the home screen, from launch to the screens it starts. Launch must set up
 * the image loader, preferences, the PhotoEditor folder and views placed by screen fraction. A
 * photo picked from the gallery or camera must go to Edit_photo for result, with its path as
 * image_uri. The overflow menu shares, rates and shows more apps; the more-apps strip is filled
 * from a feed; and storage permission is asked before an action and then granted, refused or sent
 * to settings. Helpers tap a button and then a dialog row, take and clear the next for-result
 * intent, and find popup lists among all window roots.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarerio.spidey.photoeditor.camera.App.Activity.Edit_photo;
import com.brarerio.spidey.photoeditor.camera.App.Activity.MyWorksActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.SplashActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.progressview.StickerProgressView;
import com.brarerio.spidey.photoeditor.camera.App.adapter.MoreAppAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTest {
    /**
     * Order matters: requests are compared with assertArrayEquals, and the rationale case asks
     * only for the first entry.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private SharedPreferences prefs() {
        return app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private static String today() {
        // Uses the same dd-MM-yyyy pattern the app stores in its date preferences.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /** Taps the button that opens the pick dialog, then the dialog's row. */
    private static void pick(Activity home, int button, int row) {
        home.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // The row is taken from the latest dialog, so the button must open the pick dialog before
        // this runs.
        settle(1);
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Clearing after the read means a later call returns null unless a new start happens,
        // which the assertNull checks depend on.
        shadowOf(a).clearNextStartedActivities();
        return r;
    }

    private static void assertEditor(Activity home, String path) {
        ShadowActivity.IntentForResult editor = startedForResult(home);
        // The editor must be started for result with the chosen file's absolute path as image_uri,
        // using request code 9824.
        assertEquals(Edit_photo.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(path, editor.intent.getStringExtra("image_uri"));
        assertEquals(9824, editor.requestCode);
    }

    /** Taps the item at position in the shown popup menu's list. */
    private static void menuItem(int position) {
        settle(1);
        // A popup menu has its own window, so each window's root view is searched for a ListView,
        // and the first one found is clicked. The click uses the child at that position, so the
        // item must already be laid out. The test fails if no window has a list.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class);
            if (list != null) {
                list.performItemClick(list.getChildAt(position), position, position);
                settle(1);
                return;
            }
        }
        fail("no popup menu shown");
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search in pre-order: it checks v itself first, then each child in index
        // order, and returns the first match or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void j1LaunchSetsUpAndLaysOutHome() throws Exception {
        SplashActivity home = home();
        assertTrue(ImageLoader.getInstance().isInited());
        // The stored User_Agent must end in "(1;1.0)".
        assertTrue(prefs().getString("User_Agent", "").endsWith("(1;1.0)"));
        DisplayMetrics m = new DisplayMetrics();
        home.getWindowManager().getDefaultDisplay().getMetrics(m);
        // The screen string is built from the display metrics; for example, 480x800 at 240 dpi is
        // stored as " (480 X 800 Dpi-240)".
        assertEquals(" (" + m.widthPixels + " X " + m.heightPixels + " Dpi-" + m.densityDpi + ")", prefs().getString("screen_information", null));
        assertEquals(today(), prefs().getString("last_user_ad_update_date", null));
        assertEquals(today(), prefs().getString("last_user_update", null));
        // Positions are integer percentages, and both Y values come from the width, not the
        // height. For example, with w = 480, letsStart sits at x 216 and y 273, since 480*57/100 =
        // 273.6, which truncates.
        int w = home.getWindowManager().getDefaultDisplay().getWidth(), h = home.getWindowManager().getDefaultDisplay().getHeight();
        View letsStart = home.findViewById(R.id.img_lets_start), rate = home.findViewById(R.id.img_rate_us);
        assertEquals(w * 45 / 100, letsStart.getX(), 0);
        assertEquals(w * 57 / 100, letsStart.getY(), 0);
        assertEquals(w * 10 / 100, letsStart.getWidth());
        assertEquals(h * 7 / 100, letsStart.getHeight());
        assertEquals(w * 107 / 100, rate.getY(), 0);
        assertEquals(h * 8 / 100, rate.getHeight());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgStart).getVisibility());
        // Launch with storage permission creates the PhotoEditor folder at the root of external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoEditor").isDirectory());
    }

    @Test
    public void j1FirstLaunchDateKept() throws Exception {
        prefs().edit().putString("last_user_ad_update_date", "02-02-2020").commit();
        home();
        // A stored date is kept; launch only fills the value when it is absent.
        assertEquals("02-02-2020", prefs().getString("last_user_ad_update_date", null));
    }

    @Test
    public void j2GalleryPickOpensEditor() throws Exception {
        SplashActivity home = home();
        pick(home, R.id.imgStart, R.id.ll_select_from_gallery);
        ShadowActivity.IntentForResult gallery = startedForResult(home);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        File picked = photo("DCIM/picked.jpg");
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEditor(home, picked.getAbsolutePath());
    }

    @Test
    public void j2GalleryContentUriMissingFileAndCancel() throws Exception {
        SplashActivity home = home();
        pick(home, R.id.img_lets_start, R.id.ll_select_from_gallery);
        Intent gallery = startedForResult(home).intent;
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gone.jpg"))));
        assertEquals("Picture not exist in memory card", ShadowToast.getTextOfLatestToast());
        assertNull(startedForResult(home));

        File picked = photo("DCIM/content.jpg");
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The content URI has no file behind it, so the app must copy its stream into a file; the
        // editor's file must match the picked bytes exactly.
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(Files.readAllBytes(picked.toPath())));
        pick(home, R.id.img_lets_start, R.id.ll_select_from_gallery);
        shadowOf(home).receiveResult(startedForResult(home).intent, Activity.RESULT_OK, new Intent().setData(content));
        ShadowActivity.IntentForResult editor = startedForResult(home);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(editor.intent.getStringExtra("image_uri")).toPath()));

        pick(home, R.id.img_lets_start, R.id.ll_select_from_gallery);
        // A cancelled pick starts nothing.
        shadowOf(home).receiveResult(startedForResult(home).intent, Activity.RESULT_CANCELED, null);
        assertNull(startedForResult(home));
    }

    /** Points external storage and FileProvider's cached roots at the folder the app's working dir lives in. */
    private static void sameExternalRoot() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(new File(AdConstants.STORAGE_DIR).getParentFile().toPath());
        forgetFileProviderRoots();
    }

    @Test
    public void j3CameraCaptureOpensEditor() throws Exception {
        sameExternalRoot();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SplashActivity home = home();
        pick(home, R.id.imgStart, R.id.ll_select_from_camera);
        ShadowActivity.IntentForResult camera = startedForResult(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture asks the camera to write to a content URI from the app's own FileProvider,
        // using request code 191. The URI's first path segment "external" maps back under external
        // storage, and the target file must sit directly in STORAGE_DIR. Canonical paths are
        // compared so links in the paths do not matter.
        assertEquals(191, camera.requestCode);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".provider", out.getAuthority());
        assertEquals("external", out.getPathSegments().get(0));
        File shot = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        assertEquals(new File(AdConstants.STORAGE_DIR).getCanonicalFile(), shot.getParentFile().getCanonicalFile());
        // No camera runs, so the test writes the captured image to the requested file itself
        // before returning the result.
        save(shot, solid(40, 30, 0), Bitmap.CompressFormat.JPEG);
        // The result has no data, so the app must use the output file it chose.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEditor(home, shot.getAbsolutePath());
    }

    @Test
    public void j3NoCameraNothingCapturedOrReturnedData() throws Exception {
        sameExternalRoot();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        SplashActivity home = home();
        pick(home, R.id.imgStart, R.id.ll_select_from_camera);
        // With neither a back nor a front camera, a toast is shown and no capture starts; a front
        // camera alone is enough to start one.
        assertEquals("Camera not found", ShadowToast.getTextOfLatestToast());
        assertNull(startedForResult(home));
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        pick(home, R.id.imgStart, R.id.ll_select_from_camera);
        shadowOf(home).receiveResult(startedForResult(home).intent, Activity.RESULT_OK, null);
        // The result has no data and the output file was never written, so no editor starts.
        assertEquals("Picture not exist in memory card", ShadowToast.getTextOfLatestToast());
        assertNull(startedForResult(home));
        File returned = photo("DCIM/returned.jpg");
        pick(home, R.id.imgStart, R.id.ll_select_from_camera);
        shadowOf(home).receiveResult(startedForResult(home).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(returned)));
        // When the camera returns a file URI, that file is used instead of the requested output.
        assertEditor(home, returned.getAbsolutePath());
    }

    @Test
    public void j4HomeMenuSharesRatesAndShowsMoreApps() throws Exception {
        SplashActivity home = home();
        home.findViewById(R.id.imgMenu).performClick();
        settle(1);
        menuItem(0);
        Intent chooser = started(home);
        // Item 0 shares through a chooser whose inner ACTION_SEND carries the app's store link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Spidey Photo Editor", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.imgMenu).performClick();
        menuItem(2);
        ShadowActivity.IntentForResult moreApps = startedForResult(home);
        // Item 2 starts a store search for result. A StickerProgressView covers the content until
        // the result comes back, whatever the result code.
        assertEquals("market://search?q=pub:brarerio", moreApps.intent.getDataString());
        View content = home.findViewById(android.R.id.content);
        assertNotNull(find(content, StickerProgressView.class));
        // Android hands a result back only to a start with a request code of 0 or more.
        assertTrue(moreApps.requestCode >= 0);
        shadowOf(home).receiveResult(moreApps.intent, Activity.RESULT_CANCELED, null);
        assertNull(find(content, StickerProgressView.class));

        // From here, a start with no matching activity throws, so the rate item shows a toast and
        // starts nothing until a resolver for the market URI is registered.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.imgMenu).performClick();
        menuItem(1);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.market";
        store.activityInfo.name = "com.example.market.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        home.findViewById(R.id.imgMenu).performClick();
        menuItem(1);
        assertEquals(market, started(home).getData());
        // The rate button on the home screen opens the same market details URI as menu item 1.
        home.findViewById(R.id.img_rate_us).performClick();
        assertEquals(market, started(home).getData());
        // After the rate actions, app_open_count must be -1.
        assertEquals(-1, prefs().getInt("app_open_count", 0));
    }

    @Test
    public void j5MoreAppsStripFromFeed() throws Exception {
        SplashActivity home = home();
        final RecyclerView strip = home.findViewById(R.id.recyclerView);
        // The strip fills from data that arrives later; the waitFor result is asserted, so a strip
        // that never reaches three children fails here.
        assertTrue(waitFor(() -> strip.getAdapter() != null && strip.getChildCount() == 3));
        assertTrue(strip.getAdapter() instanceof MoreAppAdapter);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAdvertising).getVisibility());
        String[] names = {"Note Pad", "Clock Face", "Shape Draw"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        // Row 0 has no image, so its logo (1.png) shows; row 1 shows its image (3.png), not its logo.
        final ImageView first = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail);
        final ImageView second = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail);
        // Expected colours use hue 0.13 times the image number, so image 3 has hue 0.39, with
        // fixed saturation and brightness.
        final int logo1 = java.awt.Color.HSBtoRGB(0.13f, 0.75f, 0.85f), image3 = java.awt.Color.HSBtoRGB(3 * 0.13f, 0.75f, 0.85f);
        // Glide decodes to RGB_565, so each channel may be off by a few steps.
        waitFor(() -> near(logo1, shown(first), 6) && near(image3, shown(second), 6));
        // On failure the message shows the actual colour in hex.
        assertTrue(Integer.toHexString(shown(first)), near(logo1, shown(first), 6));
        assertTrue(Integer.toHexString(shown(second)), near(image3, shown(second), 6));
        // Tapping row 1 opens that app's store page as an ACTION_VIEW.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = started(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.standin.clockface", store.getDataString());
    }

    @Test
    public void j5OfflineShowsToastAndHidesLabel() throws Exception {
        offline();
        SplashActivity home = home();
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        // Offline, the advertising label is hidden, no adapter is set even after settling, and the
        // more-apps button shows its own toast instead of starting anything.
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
        settle(20);
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());
        home.findViewById(R.id.img_more_app).performClick();
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
        assertNull(started(home));
    }

    @Test
    public void j26StorageAskedThenActionRunsLaterRefusalsShowDialog() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        SplashActivity home = home();
        // With storage refused, launch does not create the PhotoEditor folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PhotoEditor").exists());
        home.findViewById(R.id.imgSavedPhoto).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        // The saved-photo button asks for both storage permissions under REQUEST_MY_WORKS instead
        // of opening the screen.
        assertEquals(AppConstants.REQUEST_MY_WORKS, ask.requestCode);
        assertArrayEquals(STORAGE, ask.requestedPermissions);
        // Cleared so the following assertNull reflects only the denied result.
        shadowOf(home).clearNextStartedActivities();
        home.onRequestPermissionsResult(ask.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(started(home));
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(ask.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A later grant with the same request code runs the action that was waiting:
        // MyWorksActivity starts for result.
        assertEquals(MyWorksActivity.class.getName(), startedForResult(home).intent.getComponent().getClassName());

        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // When a rationale should be shown, the gallery pick asks only for write permission under
        // REQUEST_GALLERY, and a grant then opens the gallery.
        pick(home, R.id.imgStart, R.id.ll_select_from_gallery);
        ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_GALLERY, ask.requestCode);
        assertArrayEquals(new String[]{STORAGE[0]}, ask.requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, startedForResult(home).intent.getAction());

        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        // Refused with no rationale to show, save opens a dialog instead of a request, and nothing
        // starts until its positive button is tapped.
        home.findViewById(R.id.img_save_photo).performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission is needed. Allow it in the app settings.", shadowOf(dialog).getMessage().toString());
        assertNull(started(home));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(1);
        Intent settings = started(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens this app's details page in system settings.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
