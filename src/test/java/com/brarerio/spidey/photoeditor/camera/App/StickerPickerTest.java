/*
 * Checks the emoji sticker picker, whose twelve image cells are tagged with file names from one
 * asset folder under emoji, one page at a time. Tapping a filled cell starts StikerEdit with that
 * file's path and closes the picker. The expected pages are built from the asset listing itself,
 * so the test follows whatever the folders hold. Next and previous are checked across category
 * boundaries. The smiley list is then swapped through reflection to cover a category that exactly
 * fills one page.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brarerio.spidey.photoeditor.camera.App.Activity.StickerActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.StikerEdit;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StickerPickerTest extends AppTest {
    /**
     * The grid order: tags() reads the cells in this order, so entry i of a tag list lines up with
     * entry i of page().
     */
    private static final int[] CELLS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};

    private static List<Object> tags(StickerActivity a) {
        List<Object> tags = new ArrayList<>();
        for (int id : CELLS) tags.add(a.findViewById(id).getTag());
        return tags;
    }

    /** The file names of one asset folder, page by page as the grid should show them (nulls pad the page). */
    private List<Object> page(String folder, int page) throws Exception {
        // With 15 names, page 1 runs i from 12 to 23, adding names 12 to 14 and then nine nulls.
        // The result always has twelve entries, one per cell.
        List<String> names = Arrays.asList(app.getAssets().list("emoji/" + folder));
        List<Object> expected = new ArrayList<>();
        for (int i = page * 12; i < page * 12 + 12; i++) expected.add(i < names.size() ? names.get(i) : null);
        return expected;
    }

    private static void click(StickerActivity a, int id) {
        a.findViewById(id).performClick();
        settle(6);
    }

    @Test
    public void opensOnPlacesAndTapOpensStikerEdit() throws Exception {
        StickerActivity picker = start(StickerActivity.class, new Intent());
        assertEquals(page("places", 0), tags(picker));
        Drawable shown = ((ImageView) picker.findViewById(R.id.image01)).getDrawable();
        assertTrue("cell 1 shows the loaded emoji", shown instanceof BitmapDrawable);
        Bitmap cell = ((BitmapDrawable) shown).getBitmap();
        assertEquals(64, cell.getWidth());

        // This relies on the twelfth cell of the first places page being empty, that is, on the
        // places folder holding fewer than twelve files.
        click(picker, R.id.image12);
        assertNull("an empty cell opens nothing", started(picker));
        click(picker, R.id.image02);
        Intent edit = started(picker);
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        // image02 is the second cell, so its file is entry 1 of places page 0. The path may carry
        // any prefix before emoji/places/.
        assertTrue(edit.getStringExtra("sticker_path"), edit.getStringExtra("sticker_path").endsWith("emoji/places/" + page("places", 0).get(1)));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pagingMovesAcrossCategories() throws Exception {
        StickerActivity picker = start(StickerActivity.class, new Intent());
        click(picker, R.id.frm_smiley_emoji);
        assertEquals(page("smiley", 0), tags(picker));
        click(picker, R.id.frm_next);
        assertEquals(page("smiley", 1), tags(picker));
        click(picker, R.id.frm_next);
        // Smiley therefore has exactly two pages, between 13 and 24 files. Next on its last page
        // jumps to the first page of the following category, with no padded extra page.
        assertEquals("next on the last page moves on to places", page("places", 0), tags(picker));
        click(picker, R.id.frm_previous);
        assertEquals("previous on the first page goes to the last page before", page("smiley", 1), tags(picker));
        click(picker, R.id.frm_previous);
        assertEquals(page("smiley", 0), tags(picker));
        click(picker, R.id.frm_previous);
        // Going back from smiley's first page lands on the last page of the category before it, so
        // nature fits on one page. The same reasoning makes symbols a single page below.
        assertEquals(page("nature", 0), tags(picker));
        click(picker, R.id.frm_previous);
        assertEquals(page("symbols", 0), tags(picker));
        click(picker, R.id.frm_next);
        click(picker, R.id.frm_next);
        // Two nexts from symbols reach smiley, so the categories run objects, symbols, nature,
        // smiley, places.
        assertEquals("nature → smiley", page("smiley", 0), tags(picker));
        click(picker, R.id.frm_objects_emoji);
        assertEquals(page("objects", 0), tags(picker));
        click(picker, R.id.frm_next);
        assertEquals(page("symbols", 0), tags(picker));

        // Keeps only the first twelve smiley names. Clicking the smiley tab afterwards makes the
        // picker rebuild its pages from the replaced field.
        Object[] twelve = Arrays.copyOf(app.getAssets().list("emoji/smiley"), 12);
        ReflectionHelpers.setField(picker, "smileyFiles", twelve);
        click(picker, R.id.frm_smiley_emoji);
        click(picker, R.id.frm_next);
        // Twelve names fill one page exactly, so next moves straight to places instead of to a
        // page of nulls.
        assertEquals("twelve names fill one page", page("places", 0), tags(picker));
        click(picker, R.id.frm_previous);
        assertEquals(Arrays.asList(twelve), tags(picker));
    }
}
