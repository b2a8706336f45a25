/*
 * Robolectric tests that drive the idea category grid and the full-screen idea wall against a
 * served image set. They cover opening the grid from the home screen's language dialog, paging six
 * tiles at a time with wrap-around, and download, delete, wallpaper and gallery actions. They also
 * cover the offline case. served fetches the same bytes an activity is expected to load, and
 * colour reduces an image to its centre pixel so it can be matched against what an ImageView
 * shows. The Config shadow records media scans in Scanner.scanned, which the gallery step reads.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.brarerio.spidey.photoeditor.camera.App.Activity.SplashActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.Idea.IdeaWall;
import com.brarerio.spidey.photoeditor.camera.App.Idea.ideaGrid;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the AppTest.Scanner shadow for every test here; without it the Scanner.scanned list
 * checked after the gallery action would not be filled.
 */
@Config(shadows = AppTest.Scanner.class)
public class IdeaJobsTest extends AppTest {
    /**
     * Tile ids in page order, so TILES[i] must show image first + i of the current page.
     */
    private static final int[] TILES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final String LOVE = "http://images.example/idea/love/1%20(";

    /**
     * Builds the address as prefix + n + ").jpg", so prefix ".../1%20(" with n = 7 reads
     * ".../1%20(7).jpg"; a missing image throws, which fails the calling test.
     */
    static byte[] served(String prefix, int n) throws Exception {
        try (InputStream in = new URL(prefix + n + ").jpg").openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Reduces an image to the colour of its centre pixel, so two served images with the same
     * centre colour could not be told apart by these checks.
     */
    static int colour(byte[] image) {
        Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Checks all six tiles of one page, e.g. first = 7 expects images 7 to 12 in tiles 1 to 6.
     */
    private static void assertPage(Activity grid, String prefix, int first) throws Exception {
        for (int i = 0; i < 6; i++) {
            assertShows(colour(served(prefix, first + i)), (ImageView) grid.findViewById(TILES[i]));
        }
    }

    private Intent grid(String category) {
        return new Intent(app, ideaGrid.class).putExtra("url_path", category);
    }

    private Intent wall(String prefix, int position) {
        return new Intent(app, IdeaWall.class).putExtra("imgposition", position).putExtra("imgurl_name", prefix);
    }

    @Test
    public void ideasButtonOpensCategoryGridPagesAndTiles() throws Exception {
        SplashActivity home = start(SplashActivity.class, new Intent());
        click(home, R.id.img_ideas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_english).performClick();
        // Lets the dialog's click handling finish before the started intent is read.
        settle(5);
        Intent opened = started(home);
        assertEquals(ideaGrid.class.getName(), opened.getComponent().getClassName());
        assertEquals("English", opened.getStringExtra("url_path"));
        assertFalse(dialog.isShowing());

        ideaGrid grid = start(ideaGrid.class, opened);
        String prefix = "http://images.example/idea/English/1%20(";
        assertPage(grid, prefix, 1);
        click(grid, R.id.frm_next);
        // Next moves the page by six, from images 1–6 to 7–12.
        assertPage(grid, prefix, 7);
        click(grid, R.id.frmImage03);
        Intent tile = started(grid);
        assertEquals(IdeaWall.class.getName(), tile.getComponent().getClassName());
        // The third tile on the page starting at 7 is image 7 + 2 = 9, and the wall receives that
        // number as its position.
        assertEquals(9, tile.getIntExtra("imgposition", 0));
        assertEquals(prefix, tile.getStringExtra("imgurl_name"));
        click(grid, R.id.frm_previous);
        assertPage(grid, prefix, 1);
    }

    @Test
    public void gridPagingWrapsAtBothEndsAndTilesOpenWhatTheyShow() throws Exception {
        ideaGrid grid = start(ideaGrid.class, grid("Hindi"));
        String prefix = "http://images.example/idea/Hindi/1%20(";
        // Previous on the first page wraps to the last page, which the asserts put at images 55–60
        // for this category.
        click(grid, R.id.frm_previous);
        assertPage(grid, prefix, 55);
        click(grid, R.id.frmImage06);
        // The sixth tile of the last page is 55 + 5 = 60.
        assertEquals(60, started(grid).getIntExtra("imgposition", 0));
        click(grid, R.id.frm_next);
        assertPage(grid, prefix, 1);
        click(grid, R.id.frmImage01);
        assertEquals(1, started(grid).getIntExtra("imgposition", 0));
        // Nine steps forward from page 1 land on 1 + 9 × 6 = 55, so paging forward reaches the
        // last page without wrapping early.
        for (int i = 0; i < 9; i++) {
            grid.findViewById(R.id.frm_next).performClick();
        }
        assertPage(grid, prefix, 55);
    }

    @Test
    public void ideaWallShowsPagesDownloadsDeletesSetsAndAddsToGallery() throws Exception {
        String english = "http://images.example/idea/English/1%20(", hug = "http://images.example/idea/hug/1%20(";
        // Position 144 is the last image here, so next wraps to image 1.
        IdeaWall last = start(IdeaWall.class, wall(english, 144));
        click(last, R.id.img_next);
        assertShows(colour(served(english, 1)), (ImageView) last.findViewById(R.id.imgFullPhoto));

        IdeaWall wall = start(IdeaWall.class, wall(hug, 1));
        ImageView full = wall.findViewById(R.id.imgFullPhoto);
        // Previous from position 1 wraps the other way, to 144.
        click(wall, R.id.img_previous);
        assertShows(colour(served(hug, 144)), full);
        click(wall, R.id.img_next);
        assertShows(colour(served(hug, 1)), full);
        click(wall, R.id.img_next);
        assertShows(colour(served(hug, 2)), full);
        click(wall, R.id.img_previous);
        assertShows(colour(served(hug, 1)), full);

        File folder = new File(AppUtils.getSaveDirectory(wall, false));
        click(wall, R.id.frmDownload);
        // Download finishes asynchronously; the delete button turning visible is the signal that
        // the file is written.
        waitFor(() -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The saved name must be the fixed prefix, fourteen digits and "_01.jpg"; the name is
        // passed as the failure message.
        assertTrue(saved[0].getName(), saved[0].getName().matches("Spidey Photo Editor_\\d{14}_01\\.jpg"));
        // The file must hold exactly the served bytes, not a re-encoded bitmap.
        assertArrayEquals(served(hug, 1), Files.readAllBytes(saved[0].toPath()));
        assertEquals("Downloaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmdelete).getVisibility());

        click(wall, R.id.frmdelete);
        assertFalse(saved[0].exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());

        click(wall, R.id.frmSetAsWallpaper);
        // Setting a wallpaper first saves the image, then starts an ACTION_ATTACH_DATA chooser for
        // a media content URI.
        waitFor(() -> shadowOf(wall).peekNextStartedActivity() != null);
        File wallpaper = folder.listFiles()[0];
        assertArrayEquals(served(hug, 1), Files.readAllBytes(wallpaper.toPath()));
        assertEquals(Uri.parse("content://media/external/images/media/1"), chosen(wall, Intent.ACTION_ATTACH_DATA).getData());

        // Removing the wallpaper copy leaves the folder empty, so listFiles()[0] below can only be
        // the gallery copy.
        wallpaper.delete();
        click(wall, R.id.action_bar_icon_downloand);
        // Waits for more than one recorded scan; the newest entry must be the gallery file's
        // absolute path.
        waitFor(() -> Scanner.scanned.size() > 1);
        File gallery = folder.listFiles()[0];
        assertArrayEquals(served(hug, 1), Files.readAllBytes(gallery.toPath()));
        assertEquals(gallery.getAbsolutePath(), Scanner.scanned.get(Scanner.scanned.size() - 1));
        // Adding to the gallery starts no activity, unlike setting a wallpaper.
        assertNull(started(wall));

        // An unknown category has no served image, so the download must fail with a toast and
        // leave both buttons and the folder as they were.
        IdeaWall missing = start(IdeaWall.class, wall("http://images.example/idea/gone/1%20(", 1));
        click(missing, R.id.frmDownload);
        assertTrue(waitFor(() -> "Failed to save the image".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, missing.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.frmdelete).getVisibility());
        // Only the gallery copy from the previous step remains.
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void offlineGridAndWallShowTheConnectionDialogAndFetchNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ideaGrid grid = start(ideaGrid.class, grid("love"));
        assertEquals("Internet connection not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The grid must not load any tile while offline.
        assertNull(((ImageView) grid.findViewById(R.id.image01)).getDrawable());

        IdeaWall wall = start(IdeaWall.class, wall(LOVE, 3));
        // Clears the grid's dialog so the next lookup can only find the wall's.
        ShadowAlertDialog.reset();
        click(wall, R.id.frmDownload);
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        File[] saved = new File(AppUtils.getSaveDirectory(wall, false)).listFiles();
        // listFiles returns null when the folder was never created; either null or empty proves
        // nothing was saved.
        assertTrue(saved == null || saved.length == 0);
        assertNull(((ImageView) wall.findViewById(R.id.imgFullPhoto)).getDrawable());
    }
}
