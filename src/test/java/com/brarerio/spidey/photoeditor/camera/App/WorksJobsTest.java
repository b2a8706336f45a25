/*
 * Drives the saved-photo screens: the home button that opens the works grid, the nine-slot works
 * grid, the full-size viewer with its paging, wallpaper, share and delete buttons, the SharePhoto
 * screen, and four photo adapters. Each test writes real photos into the PhotoEditor folder with
 * their own colours and modification times. That lets every slot or full view be matched to its
 * file both by path and by colour. Outcomes are read from the intent a click started, the latest
 * dialog or toast, and the Scanner shadow's list of scanned paths.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarerio.spidey.photoeditor.camera.App.Activity.ImageViewsActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.MyWorksActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.SharePhoto;
import com.brarerio.spidey.photoeditor.camera.App.Activity.SplashActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.StickerList;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model.FrameItem;
import com.brarerio.spidey.photoeditor.camera.App.adapter.PhotoGalleryAdapter;
import com.brarerio.spidey.photoeditor.camera.App.adapter.PhotoListAdapter;
import com.brarerio.spidey.photoeditor.camera.App.adapter.PhotoPickAdapter;
import com.brarerio.spidey.photoeditor.camera.App.adapter.PhotoThumbAdapter;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Scanner shadow applies to every test here, and its static scanned list is what the wallpaper
 * checks read.
 */
@Config(shadows = AppTest.Scanner.class)
public class WorksJobsTest extends AppTest {

    /**
     * One page of the works grid. slot(a, i) reads the tag of SLOTS[i].
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09};

    /**
     * Multiplication binds before %, so red stays within 30..229, green within 41..220 and blue
     * within 60..249. For example, i = 10 gives rgb(60, 50, 90). For i from 0 to 10 the red
     * channel alone already differs.
     */
    private static int tint(int i) {
        return Color.rgb(30 + 23 * i % 200, 220 - 17 * i % 180, 60 + 41 * i % 190);
    }

    /** n real photos in the save folder, newest first as the app lists them. */
    private static List<File> works(String name, int n) throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = photo("PhotoEditor/" + name + i + ".jpg", 40, 30, tint(i));
            // Each file is 10 seconds older than the one before, so file 0 is the newest. With a
            // newest-first list, slot i on page 1 holds file i.
            f.setLastModified(1600000000000L - i * 10000L);
            files.add(f);
        }
        return files;
    }

    private static String slot(Activity a, int i) {
        // An untagged slot is empty, and it reads as null.
        FrameItem item = (FrameItem) a.findViewById(SLOTS[i]).getTag();
        return item == null ? null : item.path;
    }

    private static String page(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_page)).getText().toString();
    }

    /**
     * Builds the intent in the form the works grid sends: start and total as decimal strings, and
     * the photo path inside a FrameItem serialised to JSON under FrameCategory.
     */
    private Intent viewer(String path, int start, int total) {
        FrameItem item = new FrameItem();
        item.path = path;
        return new Intent(app, ImageViewsActivity.class).putExtra("start", start + "")
                .putExtra("total", total + "").putExtra("FrameCategory", new Gson().toJson(item));
    }

    private static ImageView full(Activity a) {
        return a.findViewById(R.id.imgFullPhoto);
    }

    /**
     * The shared stream must be a content URI of the app's provider. Reading it back must give
     * exactly the file's bytes.
     */
    private void assertStreams(File file, Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brarerio.spidey.photoeditor.camera.App.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void savedPhotosButtonOpensWorksNineAPageAndTapOpensViewer() throws Exception {
        // Eleven files make two pages. Page 1 holds files 0 to 8, and page 2 holds files 9 and 10
        // in its first two slots.
        List<File> w = works("a", 11);
        SplashActivity home = start(SplashActivity.class, new Intent());
        click(home, R.id.img_save_photo);
        Intent opened = started(home);
        assertEquals(MyWorksActivity.class.getName(), opened.getComponent().getClassName());

        MyWorksActivity works = start(MyWorksActivity.class, opened);
        assertEquals("1", page(works));
        for (int i = 0; i < 9; i++) {
            assertEquals(w.get(i).getAbsolutePath(), slot(works, i));
            assertShows(tint(i), (ImageView) works.findViewById(SLOTS[i]));
        }
        click(works, R.id.frm_next);
        assertEquals("2", page(works));
        assertShows(tint(10), (ImageView) works.findViewById(R.id.image02));
        // Slot 2 on page 2 is past the last file, so it has no tag.
        assertNull(slot(works, 2));
        click(works, R.id.image02);
        Intent view = started(works);
        assertEquals(ImageViewsActivity.class.getName(), view.getComponent().getClassName());
        // start is the tapped photo's zero-based index in the whole list: page 2, slot 1 is 9 + 1
        // = 10. total is the full count, not the page count.
        assertEquals("10", view.getStringExtra("start"));
        assertEquals("11", view.getStringExtra("total"));
        assertEquals(w.get(10).getAbsolutePath(), new Gson().fromJson(view.getStringExtra("FrameCategory"), FrameItem.class).path);
    }

    @Test
    public void worksPagingStopsAtBothEndsStepsBackAfterDeleteAndShowsEmpty() throws Exception {
        List<File> w = works("b", 10);
        MyWorksActivity works = start(MyWorksActivity.class, new Intent());
        // Previous on the first page stays on page 1.
        click(works, R.id.frm_previous);
        assertEquals("1", page(works));
        assertEquals(w.get(0).getAbsolutePath(), slot(works, 0));
        // Ten files make two pages, and the second next stays on page 2, which holds only file 9.
        click(works, R.id.frm_next);
        click(works, R.id.frm_next);
        assertEquals("2", page(works));
        assertEquals(w.get(9).getAbsolutePath(), slot(works, 0));
        assertNull(slot(works, 1));

        click(works, R.id.image01);
        Intent view = started(works);
        // The shown file is deleted behind the viewer's back, and then RESULT_OK is delivered for
        // the viewer request. The grid reloads nine files, page 2 no longer exists, and it steps
        // back to page 1, whose last slot is file 8.
        assertTrue(w.get(9).delete());
        shadowOf(works).receiveResult(view, Activity.RESULT_OK, null);
        settle(3);
        assertEquals("1", page(works));
        assertEquals(w.get(8).getAbsolutePath(), slot(works, 8));
        click(works, R.id.frm_next);
        assertEquals("1", page(works));

        // With every file gone, a fresh grid shows the empty message, and next leaves the slots
        // untagged.
        for (File f : w) {
            f.delete();
        }
        MyWorksActivity empty = start(MyWorksActivity.class, new Intent());
        TextView none = empty.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No saved photos yet", none.getText().toString());
        click(empty, R.id.frm_next);
        assertNull(slot(empty, 0));
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void viewerPagesSetsSharesAndDeletesUntilItCloses() throws Exception {
        List<File> w = works("c", 4);
        // Given only a start index and no FrameCategory, the viewer still shows file 1, so it
        // picks the photo by index from the listed works.
        ImageViewsActivity byIndex = start(ImageViewsActivity.class, new Intent(app, ImageViewsActivity.class).putExtra("start", "1"));
        assertShows(tint(1), full(byIndex));
        ImageViewsActivity v = start(ImageViewsActivity.class, viewer(w.get(0).getAbsolutePath(), 0, 4));
        assertShows(tint(0), full(v));
        for (int i = 1; i <= 3; i++) {
            click(v, R.id.frm_next);
            assertShows(tint(i), full(v));
        }
        // Next on the last photo stays there, so index 3 is the upper bound.
        click(v, R.id.frm_next);
        assertShows(tint(3), full(v));
        click(v, R.id.frm_previous);
        assertShows(tint(2), full(v));

        click(v, R.id.frmSetAsWallpaper);
        Intent setAs = chosen(v, Intent.ACTION_ATTACH_DATA);
        assertEquals(w.get(2).getAbsolutePath(), Scanner.scanned.get(0));
        assertTrue(setAs.getData().toString().startsWith("content://media/"));

        click(v, R.id.frmShare);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertShows(tint(2), (ImageView) share.findViewById(R.id.crop_photo));
        // share_other must close the dialog and send the shown file's bytes through the provider.
        share.findViewById(R.id.share_other).performClick();
        settle(5);
        assertFalse(share.isShowing());
        assertStreams(w.get(2), chosen(v, Intent.ACTION_SEND));

        // Traced with files [0,1,2,3] and photo 2 shown. Deleting 2 shows 1, the photo before it.
        // Previous then shows 0, and deleting 0 shows 1, since nothing comes before it. Deleting 1
        // shows 3, and deleting 3 empties the list and finishes the viewer.
        click(v, R.id.frmDownload);
        assertFalse(w.get(2).exists());
        assertShows(tint(1), full(v));
        click(v, R.id.frm_previous);
        click(v, R.id.frmDownload);
        assertFalse(w.get(0).exists());
        assertShows(tint(1), full(v));
        click(v, R.id.frmDownload);
        assertShows(tint(3), full(v));
        click(v, R.id.frmDownload);
        assertFalse(w.get(3).exists());
        assertTrue(v.isFinishing());
    }

    @Test
    public void viewerWithMissingOrEmptyPathOnlyTellsTheUser() throws Exception {
        // gone.jpg sits in the real save folder but is never written, so loading fails with a
        // toast. The wallpaper button then starts nothing and scans nothing.
        File gone = new File(photo("PhotoEditor/kept.jpg").getParentFile(), "gone.jpg");
        ImageViewsActivity v = start(ImageViewsActivity.class, viewer(gone.getAbsolutePath(), 0, 1));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to load the image", ShadowToast.getTextOfLatestToast());
        click(v, R.id.frmSetAsWallpaper);
        assertNull(started(v));
        assertTrue(Scanner.scanned.isEmpty());

        // An empty path makes each action toast that the picture does not exist. The toast is
        // reset before each click so that the message checked comes from that click. Nothing is
        // started, and the viewer stays open.
        ImageViewsActivity blank = start(ImageViewsActivity.class, viewer("", 0, 1));
        for (int id : new int[] {R.id.frmShare, R.id.frmSetAsWallpaper, R.id.frmDownload}) {
            ShadowToast.reset();
            click(blank, id);
            assertEquals("Picture not exist in memory card", ShadowToast.getTextOfLatestToast());
        }
        assertNull(started(blank));
        assertFalse(blank.isFinishing());
    }

    private void installSender(String pkg) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    @Test
    public void shareScreenOffersInstalledAppsGenericShareAndHome() throws Exception {
        File p = photo("PhotoEditor/share.jpg", 120, 90, Color.rgb(30, 160, 90));
        installSender("com.whatsapp");
        installSender("com.instagram.android");
        SharePhoto s = start(SharePhoto.class, new Intent(app, SharePhoto.class).putExtra("image_uri", p.getAbsolutePath()));
        assertShows(Color.rgb(30, 160, 90), (ImageView) s.findViewById(R.id.img_share));
        // Only the two registered packages get visible buttons. The facebook, gplus and twitter
        // buttons stay GONE.
        assertEquals(View.VISIBLE, s.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.share_instagram).getVisibility());
        for (int id : new int[] {R.id.share_facebook, R.id.share_gplus, R.id.share_twitter}) {
            assertEquals(View.GONE, s.findViewById(id).getVisibility());
        }

        click(s, R.id.share_whatup);
        Intent send = started(s);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The WhatsApp send intent must resolve to the registered WhatsApp activity.
        assertEquals("com.whatsapp", app.getPackageManager().resolveActivity(send, 0).activityInfo.packageName);
        assertStreams(p, send);
        click(s, R.id.share_instagram);
        assertEquals("com.instagram.android", started(s).getPackage());
        click(s, R.id.share_other);
        assertStreams(p, chosen(s, Intent.ACTION_SEND));

        click(s, R.id.imgHome);
        Intent home = started(s);
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // Home must clear the task and start SplashActivity fresh, with exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(s.isFinishing());

        SharePhoto back = start(SharePhoto.class, new Intent(app, SharePhoto.class).putExtra("image_uri", p.getAbsolutePath()));
        click(back, R.id.imgBack);
        assertTrue(back.isFinishing());
        // Without an image_uri extra the share screen finishes at once.
        assertTrue(start(SharePhoto.class, new Intent(app, SharePhoto.class)).isFinishing());
    }

    @Test
    public void photoAdaptersBindPathsIntoCellsPlaceholderFirst() throws Exception {
        // Writes 1.jpg and 2.jpg under the sticker folder. c2 names a folder that does not exist,
        // and with only one category item expected, that folder yields no category.
        String folder = "sticker/cells/";
        for (int i = 0; i < 2; i++) {
            save(new File(AdConstants.STORAGE_DIR + folder + (i + 1) + ".jpg"), solid(50, 50, tint(i)), Bitmap.CompressFormat.JPEG);
        }
        StickerList list = start(StickerList.class, new Intent(app, StickerList.class).putExtra("c1", folder).putExtra("c2", "NO/NO/NO"));
        RecyclerView categories = list.findViewById(R.id.recyclerCategory);
        RecyclerView stickers = list.findViewById(R.id.recyclerSticker);
        assertEquals(1, categories.getChildCount());
        assertShows(tint(0), (ImageView) categories.getChildAt(0).findViewById(R.id.img));
        assertEquals(2, stickers.getChildCount());
        assertShows(tint(0), (ImageView) stickers.getChildAt(0).findViewById(R.id.img));
        assertShows(tint(1), (ImageView) stickers.getChildAt(1).findViewById(R.id.img));

        Bitmap placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.app_image_default);
        RecyclerView.Adapter[] adapters = {new PhotoGalleryAdapter(list), new PhotoListAdapter(list),
                new PhotoPickAdapter(list), new PhotoThumbAdapter(list)};
        for (int i = 0; i < adapters.length; i++) {
            RecyclerView.Adapter a = adapters[i];
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo("PhotoEditor/cell" + i + ".jpg", 60, 60, tint(i + 5)).getAbsolutePath());
            // setPaths is called reflectively so that one loop covers all four adapter classes
            // with one list of paths.
            a.getClass().getMethod("setPaths", ArrayList.class).invoke(a, paths);
            assertEquals(1, a.getItemCount());
            RecyclerView.ViewHolder cell = a.onCreateViewHolder(stickers, 0);
            // The cell gets a fixed 100 by 100 size before binding, so the image view has real
            // bounds.
            cell.itemView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            cell.itemView.layout(0, 0, 100, 100);
            a.onBindViewHolder(cell, 0);
            ImageView img = cell.itemView.findViewById(R.id.img);
            // Right after binding, the cell must show the placeholder's centre pixel. Only after
            // that does it show the photo's tint, so the placeholder comes first.
            assertShows(placeholder.getPixel(placeholder.getWidth() / 2, placeholder.getHeight() / 2), img);
            assertShows(tint(i + 5), img);
        }
    }
}
