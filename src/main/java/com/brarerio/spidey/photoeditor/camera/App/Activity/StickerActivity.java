/*
 * Shows the emoji stickers stored in the app's asset folders as a twelve-cell grid, one category
 * at a time, and opens the sticker editor for the cell that is tapped. Category buttons and the
 * next and previous arrows all go through resetCategory and loadPage, which share pageIndex,
 * totalItems, stickerNames, folderPath and the five category flags. While the selected category's
 * cached array is still empty, loadPage starts a background AsyncTask that lists all five folders,
 * and that task calls loadPage again on the UI thread. showPage then hands each name on the page
 * to the Universal Image Loader singleton and stores the name as the cell's tag, which the grid
 * click listener reads to start StikerEdit. onCreate must fetch the image loader before initViews,
 * because initViews ends by loading the first page.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.resolver.ImageUriResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity for choosing a sticker. After initViews exactly one category flag is true. pageIndex
 * selects a twelve-name slice of stickerNames, and each filled cell's tag carries the file name to
 * open.
 */
@SuppressWarnings({"deprecation", "ConstantConditions"})
public class StickerActivity extends BaseAdActivity {
    // Log tag taken from the runtime class's simple name, used by the LogUtils.log calls for
    // paging and category messages.
    private String tag = getClass().getSimpleName();
    private ImageView natureIcon;
    private ImageView symbolsIcon;
    private ImageView placesIcon;
    private ImageView nextIcon;
    private FrameLayout nextButton;
    private ImageView previousIcon;
    private FrameLayout previousButton;
    private ImageView objectsIcon;
    private FrameLayout natureButton;
    private FrameLayout symbolsButton;
    private FrameLayout placesButton;
    private FrameLayout objectsButton;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ProgressBar progressBar5;
    private ProgressBar progressBar6;
    private ProgressBar progressBar7;
    private ProgressBar progressBar8;
    private ProgressBar progressBar9;
    private ProgressBar progressBar10;
    private ProgressBar progressBar11;
    private ProgressBar progressBar12;
    private ImageView gridImage1;
    private ImageView gridImage2;
    private ImageView gridImage3;

    private ImageView gridImage4;
    private ImageView gridImage5;
    private ImageView gridImage6;
    private ImageView gridImage7;
    private ImageView gridImage8;
    private ImageView gridImage9;
    private ImageView gridImage10;
    private ImageView gridImage11;
    private ImageView gridImage12;
    private FrameLayout smileyButton;
    private ImageView smileyIcon;

    // Shared by all twelve grid cells. A cell's tag is the sticker file name that showPage set,
    // and clearGridImages sets it back to null, so a cell left empty on a short last page only
    // logs when tapped.
    View.OnClickListener gridClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String fileName = (String) v.getTag();
            if (fileName != null) {
                openSticker(fileName);
            } else {
                LogUtils.log(tag, "No photo");
            }
        }
    };
    // Shared by the five category buttons. Each tap runs the ad check first and then selects the
    // tapped category. The -2 action keeps pageIndex, which resetCategory has just set to 0, so
    // the category opens on its first page even if it was already selected.
    View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            checkInterstitialAd();

            if (v == smileyButton) {
                loadSmileyCategory(-2);
            } else if (v == natureButton) {
                loadNatureCategory(-2);
            } else if (v == objectsButton) {
                loadObjectsCategory(-2);
            } else if (v == placesButton) {
                loadPlacesCategory(-2);
            } else if (v == symbolsButton) {
                loadSymbolsCategory(-2);
            }

        }
    };
    // Next and previous either move one page inside the current category or, at the last or first
    // page, switch category. Page numbers run from 0 to lastPageIndex().
    View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // totalItems stays 0 until the current category's names have been added, for example
            // while the background listing is still running. There are then no pages to move
            // between, so the first page is requested again.
            if (totalItems == 0) {
                LogUtils.log(tag, "total page is " + totalItems);
                loadPage(0);
            } else {
                LogUtils.log(tag, "page number:" + lastPageIndex());
                if (v == nextButton) {
                    // At the last page the next arrow leaves the category: advanceCategory resets
                    // the state and opens the following category on page 0. With 30 names, page 2
                    // is last, so a press there switches category instead of asking for page 3.
                    if (pageIndex == lastPageIndex()) {
                        highlightNextButton();
                        advanceCategory();
                        // Each arrow press that pages or switches category also runs the base
                        // activity's two ad hooks, after the page or category has been requested.
                        checkInterstitialAd();
                        rotateAd();
                    } else {

                        // Both arrows are set to the undimmed colour before moving one page ahead,
                        // and showPage's updatePageButtons then runs for the new page.
                        highlightPreviousButton();
                        highlightNextButton();
                        loadPage(1);
                        checkInterstitialAd();
                        rotateAd();
                    }
                } else if (v == previousButton) {
                    // On page 0 the previous arrow moves to the preceding category. rewindCategory
                    // passes -3, so that category opens on its last page rather than its first.
                    if (pageIndex == 0) {
                        rewindCategory();
                        checkInterstitialAd();
                        rotateAd();
                    } else {

                        highlightNextButton();
                        highlightPreviousButton();
                        loadPage(-1);
                        checkInterstitialAd();
                        rotateAd();
                    }
                }
            }

        }
    };
    // Universal Image Loader singleton, set by initImageLoader in onCreate. clearGridImages and
    // showPage call it without a null check of their own, so it must be assigned before initViews
    // runs. If getInstance threw, those calls fail inside their try blocks and are only logged.
    ImageLoader imageLoader;
    // Names per page. It matches the twelve grid cells: showPage fills cells for indices ite1 to
    // ite1 + 11, and loadPage computes page ends from it.
    private int pageSize = 12;
    // Zero-based page within the current category. loadPage moves it by one or resets it,
    // resetCategory sets it to 0, and showPage sets it to lastPageIndex() for action -3.
    private int pageIndex = 0;
    // Number of names in stickerNames once the current category has been added. 0 means that
    // category's names are not loaded yet, and both the page listener and loadPage read it that
    // way.
    private int totalItems = 0;

    // With 30 names and pageSize 12 the pages are 0, 1 and 2; with 24 names, 0 and 1.
    private int lastPageIndex() {
        // Integer division truncates toward zero, so totalItems 0 gives (0 - 1) / 12 = 0 and page
        // 0 counts as both first and last. Twelve names also give 11 / 12 = 0, a single page.
        return (totalItems - 1) / pageSize;
    }

    // File names of the selected category, in the order its asset array lists them. resetCategory
    // clears the list and loadPage refills it from one of the five cached arrays below.
    private ArrayList<String> stickerNames = new ArrayList<String>();
    // Asset folder of the selected category. loadPage replaces this starting value with the
    // slashed form of the selected folder before any names are added. openSticker and
    // ImageUriResolver.resolve join it directly to a file name, so the trailing slash is what
    // separates folder and name.
    private String folderPath = "emoji/smiley";
    // Category flags. initViews and each load...Category method set exactly one of them to true.
    // loadPage, updateCategoryIcons, advanceCategory and rewindCategory each test them in their
    // own if-else order.
    private boolean smileySelected = false;
    private boolean placesSelected = false;
    private boolean objectsSelected = false;
    private boolean symbolsSelected = false;
    private boolean natureSelected = false;
    // Cached listings of the five asset folders, filled together by loadEmojiLists. loadPage reads
    // an empty array as meaning the folders have not been listed yet.
    private String[] smileyFiles = new String[0];
    private String[] symbolsFiles = new String[0];
    private String[] placesFiles = new String[0];
    private String[] objectsFiles = new String[0];
    private String[] natureFiles = new String[0];

    // Finds every view, wires the three click listeners, hides and tints the twelve progress bars,
    // and then opens the places category. The order matters: applyTheme and resetCategory use the
    // arrows, icons and bars found above, and resetCategory ends in loadPage, which needs
    // imageLoader.
    private void initViews() {
        /***
         * smiley emoji category
         */
        smileyIcon = (ImageView) findViewById(R.id.img_smiley_emoji);
        // Each category has a FrameLayout button that takes the click and an ImageView icon that
        // updateCategoryIcons tints.
        smileyButton = (FrameLayout) findViewById(R.id.frm_smiley_emoji);
        smileyButton.setOnClickListener(categoryClickListener);
        /***
         *nature emoji category
         */
        natureIcon = (ImageView) findViewById(R.id.img_nature_emoji);
        natureButton = (FrameLayout) findViewById(R.id.frm_nature_emoji);
        natureButton.setOnClickListener(categoryClickListener);
        /***
         * object emoji category
         */
        objectsIcon = (ImageView) findViewById(R.id.img_objects_emoji);
        objectsButton = (FrameLayout) findViewById(R.id.frm_objects_emoji);
        objectsButton.setOnClickListener(categoryClickListener);
        /***
         * places emoji category
         */
        placesIcon = (ImageView) findViewById(R.id.img_places_emoji);
        placesButton = (FrameLayout) findViewById(R.id.frm_places_emoji);
        placesButton.setOnClickListener(categoryClickListener);
        /**
         * symbols emoji category
         */

        symbolsIcon = (ImageView) findViewById(R.id.img_symbols_emoji);
        symbolsButton = (FrameLayout) findViewById(R.id.frm_symbols_emoji);
        symbolsButton.setOnClickListener(categoryClickListener);
        /***
         * Next page
         */
        nextIcon = (ImageView) findViewById(R.id.img_next);
        // pageClickListener tells the two arrows apart by comparing the clicked view with
        // nextButton and previousButton, so these fields must hold the same views that get the
        // listener.
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);
        /***
         * back page
         */
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);
        /**
         * sticker image views
         */
        gridImage1 = (ImageView) findViewById(R.id.image01);
        // All twelve cells share gridClickListener. Cell k shows the name at index pageIndex * 12
        // + k - 1 when the list is that long.
        gridImage1.setOnClickListener(gridClickListener);
        gridImage2 = (ImageView) findViewById(R.id.image02);
        gridImage2.setOnClickListener(gridClickListener);
        gridImage3 = (ImageView) findViewById(R.id.image03);
        gridImage3.setOnClickListener(gridClickListener);
        gridImage4 = (ImageView) findViewById(R.id.image04);
        gridImage4.setOnClickListener(gridClickListener);
        gridImage5 = (ImageView) findViewById(R.id.image05);
        gridImage5.setOnClickListener(gridClickListener);
        gridImage6 = (ImageView) findViewById(R.id.image06);
        gridImage6.setOnClickListener(gridClickListener);
        gridImage7 = (ImageView) findViewById(R.id.image07);
        gridImage7.setOnClickListener(gridClickListener);
        gridImage8 = (ImageView) findViewById(R.id.image08);
        gridImage8.setOnClickListener(gridClickListener);
        gridImage9 = (ImageView) findViewById(R.id.image09);
        gridImage9.setOnClickListener(gridClickListener);
        gridImage10 = (ImageView) findViewById(R.id.image10);
        gridImage10.setOnClickListener(gridClickListener);
        gridImage11 = (ImageView) findViewById(R.id.image11);
        gridImage11.setOnClickListener(gridClickListener);
        gridImage12 = (ImageView) findViewById(R.id.image12);
        gridImage12.setOnClickListener(gridClickListener);
        /***
         * progress bars
         */
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        // Bars start hidden. Each one appears only while its cell's image load is running, through
        // setProgress1Visible to setProgress12Visible.
        progressBar1.setVisibility(View.GONE);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);
        progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);
        progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar5.setVisibility(View.GONE);
        progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar6.setVisibility(View.GONE);
        progressBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar7.setVisibility(View.GONE);
        progressBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar8.setVisibility(View.GONE);
        progressBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar9.setVisibility(View.GONE);
        progressBar10 = (ProgressBar) findViewById(R.id.progressBar10);
        progressBar10.setVisibility(View.GONE);
        progressBar11 = (ProgressBar) findViewById(R.id.progressBar11);
        progressBar11.setVisibility(View.GONE);
        progressBar12 = (ProgressBar) findViewById(R.id.progressBar12);
        progressBar12.setVisibility(View.GONE);
        // applyTheme runs only after every arrow and bar has been found, because it tints them
        // directly.
        applyTheme();
        /**
         * set the places category as the first to start with by default
         */
        smileySelected = false;
        placesSelected = true;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = false;
        // With pageIndex just reset to 0, action -2 loads page 0. On first start the five arrays
        // are still empty, so this starts the background listing.
        resetCategory(-2);

    }

    // Recolours the arrows once a page is drawn: next when at the last page index, previous when
    // at page 0.
    private void updatePageButtons() {
        // Both checks can hold at once. With 10 names lastPageIndex() is 0, so page 0 highlights
        // both arrows.
        if (pageIndex == lastPageIndex()) {
            highlightNextButton();
        }
        if (pageIndex == 0) {
            highlightPreviousButton();
        }


    }

    private void dimNextButton() {
        // Multiplying by #4D4D4D scales each colour channel of the arrow to 77/255, about 30
        // percent, which darkens it. highlightNextButton undoes this.
        int color = Color.parseColor("#4D4D4D");
        nextIcon.setColorFilter(color, Mode.MULTIPLY);
    }

    private void highlightNextButton() {
        // Multiplying by white keeps every channel as it is, so the arrow shows its drawable's own
        // colours and any earlier dimming is cleared.
        int color = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(color, Mode.MULTIPLY);
    }

    private void dimPreviousButton() {
        int color = Color.parseColor("#4D4D4D");
        previousIcon.setColorFilter(color, Mode.MULTIPLY);
    }

    private void highlightPreviousButton() {
        int color = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(color, Mode.MULTIPLY);
    }

    // Empties all twelve cells before a new page is drawn and when the activity is destroyed. Each
    // cell gets the transparent drawable, loses its tag and has any pending display task
    // cancelled, and every progress bar is hidden. One try block covers all of it, so an exception
    // in one cell leaves the later cells and bars untouched and is only logged.
    private void clearGridImages() {
        try {
            if (gridImage1 != null) {
                gridImage1.invalidate();
                gridImage1.setImageBitmap(null);
                gridImage1.setImageResource(R.drawable.transperent_full);
                // A null tag makes gridClickListener log instead of opening a sticker, so cells
                // with no name on the new page do nothing when tapped.
                gridImage1.setTag(null);
                // Cancelling the display task stops a load started for the previous page from
                // putting its image into this cell after the cell has been reused.
                imageLoader.cancelDisplayTask(gridImage1);
            }
            if (gridImage2 != null) {
                gridImage2.invalidate();
                gridImage2.setImageBitmap(null);
                gridImage2.setImageResource(R.drawable.transperent_full);
                gridImage2.setTag(null);
                imageLoader.cancelDisplayTask(gridImage2);
            }
            if (gridImage3 != null) {
                gridImage3.invalidate();
                gridImage3.setImageBitmap(null);
                gridImage3.setImageResource(R.drawable.transperent_full);
                gridImage3.setTag(null);
                imageLoader.cancelDisplayTask(gridImage3);
            }
            if (gridImage4 != null) {
                gridImage4.invalidate();
                gridImage4.setImageBitmap(null);
                gridImage4.setImageResource(R.drawable.transperent_full);
                gridImage4.setTag(null);
                imageLoader.cancelDisplayTask(gridImage4);
            }
            if (gridImage5 != null) {
                gridImage5.invalidate();
                gridImage5.setImageBitmap(null);
                gridImage5.setImageResource(R.drawable.transperent_full);
                gridImage5.setTag(null);
                imageLoader.cancelDisplayTask(gridImage5);
            }
            if (gridImage6 != null) {
                gridImage6.invalidate();
                gridImage6.setImageBitmap(null);
                gridImage6.setImageResource(R.drawable.transperent_full);
                gridImage6.setTag(null);
                imageLoader.cancelDisplayTask(gridImage6);
            }
            if (gridImage7 != null) {
                gridImage7.invalidate();
                gridImage7.setImageBitmap(null);
                gridImage7.setImageResource(R.drawable.transperent_full);
                gridImage7.setTag(null);
                imageLoader.cancelDisplayTask(gridImage7);
            }
            if (gridImage8 != null) {
                gridImage8.invalidate();
                gridImage8.setImageBitmap(null);
                gridImage8.setImageResource(R.drawable.transperent_full);
                gridImage8.setTag(null);
                imageLoader.cancelDisplayTask(gridImage8);

            }
            if (gridImage9 != null) {

                gridImage9.invalidate();
                gridImage9.setImageBitmap(null);
                gridImage9.setImageResource(R.drawable.transperent_full);
                gridImage9.setTag(null);
                imageLoader.cancelDisplayTask(gridImage9);
            }
            if (gridImage10 != null) {
                gridImage10.invalidate();
                gridImage10.setImageBitmap(null);
                gridImage10.setImageResource(R.drawable.transperent_full);
                gridImage10.setTag(null);
                imageLoader.cancelDisplayTask(gridImage10);
            }
            if (gridImage11 != null) {

                gridImage11.invalidate();
                gridImage11.setImageBitmap(null);
                gridImage11.setImageResource(R.drawable.transperent_full);
                gridImage11.setTag(null);
                imageLoader.cancelDisplayTask(gridImage11);
            }
            if (gridImage12 != null) {
                gridImage12.invalidate();
                gridImage12.setImageBitmap(null);
                gridImage12.setImageResource(R.drawable.transperent_full);
                gridImage12.setTag(null);
                imageLoader.cancelDisplayTask(gridImage12);
            }
            // Bars that loads of the previous page turned on are hidden here as well, so no
            // spinner remains over an emptied cell.
            if (progressBar1 != null) {
                setProgress1Visible(false);
            }
            if (progressBar2 != null) {
                setProgress2Visible(false);
            }
            if (progressBar3 != null) {
                setProgress3Visible(false);
            }
            if (progressBar4 != null) {
                setProgress4Visible(false);
            }
            if (progressBar5 != null) {
                setProgress5Visible(false);
            }
            if (progressBar6 != null) {
                setProgress6Visible(false);
            }
            if (progressBar7 != null) {
                setProgress7Visible(false);
            }
            if (progressBar8 != null) {
                setProgress8Visible(false);
            }
            if (progressBar9 != null) {
                setProgress9Visible(false);
            }
            if (progressBar10 != null) {
                setProgress10Visible(false);
            }
            if (progressBar11 != null) {
                setProgress11Visible(false);
            }
            if (progressBar12 != null) {
                setProgress12Visible(false);
            }
        } catch (Exception e) {
            LogUtils.logException(e);

        }

    }

    // Called with the tag of a tapped cell. The extra combines the asset prefix, the slashed
    // folder and the name; with nature selected it is /android_asset/emoji/nature/ followed by the
    // file name.
    private void openSticker(String fileName) {
        try {
            Intent intent = new Intent(getApplicationContext(),
                    StikerEdit.class);
            // StikerEdit's Glide load reads the /android_asset/ path form, as Edit_photo passes it.
            intent.putExtra("sticker_path",
                    "/android_asset/" + folderPath + fileName);
            startActivity(intent);

            // The picker finishes right after starting the editor, so it is not kept beneath
            // StikerEdit. If startActivity throws, finish is skipped, the picker stays
            // open and the error is only logged.
            finish();
        } catch (Exception e) {
            LogUtils.logException(e);

        }
    }

    /***
     * load smiley emojis category
     *
     * @param action -3 jumps to the last page, -2 keeps the current page, -1 goes one
     *               page back, 0 resets to the first page, 1 goes one page ahead
     */
    private void loadSmileyCategory(int action) {
        // Selecting a category only sets the flags; resetCategory then empties the list so that
        // loadPage refills it from this category's array. The flags must be set first, since
        // loadPage picks the folder from them. Smiley sits between nature and places in the arrow
        // cycle.
        smileySelected = true;
        placesSelected = false;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = false;
        resetCategory(action);

    }

    /***
     * load nature emojis category
     *
     * @param action -3 jumps to the last page, -2 keeps the current page, -1 goes one
     *               page back, 0 resets to the first page, 1 goes one page ahead
     */
    private void loadNatureCategory(int action) {
        // Nature sits between symbols and smiley in the category cycle that the arrows follow.
        smileySelected = false;
        placesSelected = false;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = true;
        resetCategory(action);

    }

    /***
     * load objects emojis category
     *
     * @param action -3 jumps to the last page, -2 keeps the current page, -1 goes one
     *               page back, 0 resets to the first page, 1 goes one page ahead
     */
    private void loadObjectsCategory(int action) {
        // Objects follows places and precedes symbols in the category cycle that the arrows
        // follow.
        smileySelected = false;
        placesSelected = false;
        objectsSelected = true;
        symbolsSelected = false;
        natureSelected = false;
        resetCategory(action);

    }

    /***
     * load places emojis category
     *
     * @param action -3 jumps to the last page, -2 keeps the current page, -1 goes one
     *               page back, 0 resets to the first page, 1 goes one page ahead
     */
    private void loadPlacesCategory(int action) {
        // Places is the category initViews opens first, and it follows smiley in the arrow cycle.
        smileySelected = false;
        placesSelected = true;
        objectsSelected = false;
        symbolsSelected = false;
        natureSelected = false;
        resetCategory(action);

    }

    /***
     * load symbols emojis category
     *
     * @param action -3 jumps to the last page, -2 keeps the current page, -1 goes one
     *               page back, 0 resets to the first page, 1 goes one page ahead
     */
    private void loadSymbolsCategory(int action) {
        // Symbols sits between objects and nature in the category cycle that the arrows follow.
        smileySelected = false;
        placesSelected = false;
        objectsSelected = false;
        symbolsSelected = true;
        natureSelected = false;
        resetCategory(action);

    }

    /***
     * reset category counting variables
     *
     * @param action -3 jumps to the last page, -2 keeps the current page, -1 goes one
     *               page back, 0 resets to the first page, 1 goes one page ahead
     */
    private void resetCategory(int action) {
        // Clearing pageIndex, totalItems and the list makes loadPage miss both of its show
        // branches: 0 names is below the first page end of 12, and totalItems is 0. loadPage
        // therefore rebuilds the list from the newly selected category.
        pageIndex = 0;
        totalItems = 0;
        stickerNames.clear();
        // Both arrows are undimmed for the new category before its first page is drawn.
        highlightPreviousButton();
        highlightNextButton();
        updateCategoryIcons();
        // The action decides the page. -2 keeps the reset page 0, and -3 lets showPage jump to the
        // last page once the names are in.
        loadPage(action);
    }

    /***
     * populate the folders list
     */
    private void loadEmojiLists(final int action) {
        // Lists all five asset folders off the UI thread in one task, so later category switches
        // read the cached arrays. action is final because the anonymous task hands it back to
        // loadPage when it finishes.
        AsyncTask asyncTask = new AsyncTask() {
            /***
             * set the progress diaog to true
             */
            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                // The progress view stays up from here until onPostExecute, covering the whole
                // listing.
                toggleProgressView(true);
            }

            @Override
            protected Object doInBackground(Object[] params) {

                try {
                    // These folder paths have no trailing slash; loadPage adds it when it sets
                    // folderPath. If one list call throws, the arrays after it keep their previous
                    // contents.
                    smileyFiles = getAssets().list("emoji/smiley");
                    symbolsFiles = getAssets().list("emoji/symbols");
                    placesFiles = getAssets().list("emoji/places");
                    objectsFiles = getAssets().list("emoji/objects");
                    natureFiles = getAssets().list("emoji/nature");

                } catch (IOException e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            /***
             * load the page
             */
            @Override
            protected void onPostExecute(Object result) {

                super.onPostExecute(result);
                toggleProgressView(false);
                // Runs on the UI thread after all arrays have been assigned, and re-enters
                // loadPage with the original action. With the selected category's array now
                // filled, loadPage adds its names and draws the page.
                loadPage(action);
            }

        };
        asyncTask.execute();
    }

    /***
     * Show the page according to the pageIndex
     */
    private void showPage(int action) {
        try {

            // An empty list draws nothing and leaves the cells as clearGridImages left them.
            if (stickerNames.size() > 0) {
                // -3 comes from pressing previous on a category's first page and jumps to the last
                // page. For example, 30 names give 29 / 12 = 2, and page 2 shows indices 24 to 29.
                if (action == -3) {
                    pageIndex = lastPageIndex();
                    LogUtils.log(tag, "page number:" + pageIndex);
                }
                // index of the first item on the current page
                int ite1 = pageIndex * pageSize;
                // reset the colors of the next and previous navigation arrows
                updatePageButtons();
                // set the names to the right place in the grid views
                if (stickerNames.size() > ite1) {
                    // The tag is the bare file name. gridClickListener passes it to openSticker,
                    // which adds the folder itself.
                    gridImage1.setTag(stickerNames.get(ite1));
                    // resolve receives the folder and the name separately, and its result is the
                    // URI string that displayImage loads into cell 1. This listener toggles only
                    // cell 1's progress bar.
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1)),
                            gridImage1,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                // Apart from the failure case, these callbacks only toggle this
                                // cell's progress bar. onLoadingStarted shows it, and every
                                // other callback hides it.
                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress1Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress1Visible(false);

                                }

                                // The callback that receives the fail argument hides the bar and
                                // passes the same path and cell to displayImage once more,
                                // without a listener, so no bar is shown for that call.
                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress1Visible(false);

                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames.get(ite1)),
                                            gridImage1);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress1Visible(false);

                                }
                            }
                    );

                }
                // Cells 2 to 12 repeat cell 1's pattern with offsets 1 to 11, each with its own
                // progress bar. Each guard compares the list size with the offset. With 30 names
                // on page 2 (ite1 24), cells 1 to 6 get indices 24 to 29 and cells 7 to 12 stay
                // empty.
                if (stickerNames.size() > ite1 + 1) {
                    gridImage2.setTag(stickerNames.get(ite1 + 1));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 1)),
                            gridImage2,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress2Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress2Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress2Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 1)),
                                            gridImage2);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress2Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 2) {
                    gridImage3.setTag(stickerNames.get(ite1 + 2));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 2)),
                            gridImage3,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress3Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress3Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress3Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 2)),
                                            gridImage3);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress3Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 3) {
                    gridImage4.setTag(stickerNames.get(ite1 + 3));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 3)),
                            gridImage4,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress4Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress4Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress4Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 3)),
                                            gridImage4);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress4Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 4) {
                    gridImage5.setTag(stickerNames.get(ite1 + 4));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 4)),
                            gridImage5,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress5Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress5Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress5Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 4)),
                                            gridImage5);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress5Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 5) {
                    gridImage6.setTag(stickerNames.get(ite1 + 5));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 5)),
                            gridImage6,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress6Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress6Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress6Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 5)),
                                            gridImage6);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress6Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 6) {
                    gridImage7.setTag(stickerNames.get(ite1 + 6));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 6)),
                            gridImage7,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress7Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress7Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress7Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 6)),
                                            gridImage7);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress7Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 7) {
                    gridImage8.setTag(stickerNames.get(ite1 + 7));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 7)),
                            gridImage8,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress8Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress8Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress8Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 7)),
                                            gridImage8);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress8Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 8) {
                    gridImage9.setTag(stickerNames.get(ite1 + 8));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 8)),
                            gridImage9,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress9Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress9Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress9Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 8)),
                                            gridImage9);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress9Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 9) {
                    gridImage10.setTag(stickerNames.get(ite1 + 9));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 9)),
                            gridImage10,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress10Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress10Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress10Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 9)),
                                            gridImage10);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress10Visible(false);

                                }
                            }
                    );
                }
                if (stickerNames.size() > ite1 + 10) {
                    gridImage11.setTag(stickerNames.get(ite1 + 10));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 10)),
                            gridImage11,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress11Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress11Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress11Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 10)),
                                            gridImage11);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress11Visible(false);

                                }
                            }
                    );
                }
                // Offset 11 is the last index a page can hold because pageSize is 12, so a full
                // page fills every cell down to this one.
                if (stickerNames.size() > ite1 + 11) {
                    gridImage12.setTag(stickerNames.get(ite1 + 11));
                    imageLoader.displayImage(
                            ImageUriResolver.resolve(getActivityContext(), folderPath,
                                    stickerNames.get(ite1 + 11)),
                            gridImage12,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                                     View view) {
                                    setProgress12Visible(true);

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                     View view,
                                                     Bitmap loadedImage) {
                                    setProgress12Visible(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                     View view,
                                                     com.nostra13.universalimageloader.core.assist.FailReason fail) {
                                    setProgress12Visible(false);
                                    imageLoader.displayImage(ImageUriResolver.resolve(getActivityContext(),
                                            folderPath,
                                            stickerNames
                                                    .get(ite1 + 11)),
                                            gridImage12);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                      View view) {
                                    setProgress12Visible(false);

                                }
                            }
                    );
                }
            }
        } catch (Exception e) {
            // An exception stops the remaining cells of this page from being filled and is only
            // logged.
            LogUtils.logException(e);

        }
    }

    private void initImageLoader() {

        try {
            // Fetches the library's shared ImageLoader. On any exception the error is logged and
            // imageLoader stays null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);

        }

    }

    /***
     * load the page
     *
     * @param action -3 jumps to the last page, -2 keeps the current page, -1 goes one
     *               page back, 0 resets to the first page, 1 goes one page ahead
     */
    public void loadPage(int action) {
        try {
            // Cells are emptied first, so none keeps an image or a tag from the page or category
            // shown before.
            clearGridImages();
            if (action == 1) {
                // 1 comes only from the next arrow when pageIndex is below lastPageIndex(), so the
                // new page holds at least one name.
                pageIndex++;
            } else if (action == -1) {
                // -1 comes only from the previous arrow when pageIndex is above 0. At page 0 the
                // listener calls rewindCategory instead.
                pageIndex--;
            } else if (action == 0) {
                // 0 comes from the page listener when nothing is loaded yet. -2 and -3 leave
                // pageIndex here, and -3 is applied later in showPage once the list size is known.
                pageIndex = 0;
            }
            // pageEnd is one past the last index of the page. pageIndex 1 gives 12 + 12 = 24, so
            // with 30 names the list already covers the page and it is shown at once.
            int pageEnd = pageIndex * pageSize + pageSize;
            if (stickerNames.size() >= pageEnd) {
                showPage(action);

            } else if ((totalItems != 0) && totalItems == stickerNames.size()) {
                showPage(action);

            } else {
                // The list has not been built for this category yet. The selected flag picks both
                // the folder and its cached array.
                if (smileySelected) {
                    // The trailing slash is needed because openSticker and the resolver join this
                    // path directly to a file name.
                    folderPath = "emoji/smiley/";
                    // An empty array means the folders have not been listed yet, so the background
                    // listing is started and nothing is added now; the task calls loadPage again
                    // when it is done. A null array goes on to addAll, and the exception that
                    // addAll raises is caught below.
                    if (smileyFiles != null && smileyFiles.length == 0) {
                        loadEmojiLists(action);
                    } else {
                        // addAll copies the cached names into the empty list in array order, and
                        // that order decides which names share a page.
                        Collections.addAll(stickerNames, smileyFiles);
                    }
                } else if (placesSelected) {
                    folderPath = "emoji/places/";
                    if (placesFiles != null && placesFiles.length == 0) {
                        loadEmojiLists(action);
                    } else {
                        Collections.addAll(stickerNames, placesFiles);
                    }
                } else if (objectsSelected) {
                    folderPath = "emoji/objects/";
                    if (objectsFiles != null && objectsFiles.length == 0) {
                        loadEmojiLists(action);
                    } else {
                        Collections.addAll(stickerNames, objectsFiles);
                    }
                } else if (symbolsSelected) {
                    folderPath = "emoji/symbols/";
                    if (symbolsFiles != null && symbolsFiles.length == 0) {
                        loadEmojiLists(action);
                    } else {
                        Collections.addAll(stickerNames, symbolsFiles);
                    }
                } else if (natureSelected) {
                    folderPath = "emoji/nature/";
                    if (natureFiles != null && natureFiles.length == 0) {
                        loadEmojiLists(action);
                    } else {
                        Collections.addAll(stickerNames, natureFiles);
                    }
                }
                // When the listing has only been started, the list is still empty and totalItems
                // stays 0, which the page listener reads as nothing loaded.
                totalItems = stickerNames.size();
                // totalItems was just set to the list size, so this only checks that names were
                // added before drawing.
                if ((totalItems != 0) && totalItems == stickerNames.size()) {
                    showPage(action);

                }


            }
        } catch (Exception e) {
            LogUtils.logException(e);

        }

    }

    public void setProgress1Visible(boolean show) {
        // Shows or hides cell 1's bar; GONE also removes it from the layout. The other eleven
        // setters do the same for their own cells, and they are called from the image listeners
        // and from clearGridImages.
        if (show) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgress2Visible(boolean show) {

        if (show) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }

    }

    public void setProgress3Visible(boolean show) {
        if (show) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean show) {
        if (show) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    /***
     * apply the chosen theme to the views
     */
    public void applyTheme() {
        // Both arrows start undimmed, and then every progress bar's indeterminate drawable is
        // tinted with the theme colour stored under APP_COLOR_THEME.
        try {
            int color = Color.parseColor("#FFFFFF");

            nextIcon.setColorFilter(color, Mode.MULTIPLY);
            previousIcon.setColorFilter(color, Mode.MULTIPLY);
            // Falls back to #424242 when no theme is stored. Color.parseColor throws
            // IllegalArgumentException for a string it cannot read; the catch below logs it, and
            // bars not yet tinted keep their default look.
            color = Color.parseColor(AppUtils.getStringPref(
                    getActivityContext(), "APP_COLOR_THEME",
                    "#424242"));

            // MULTIPLY tints the drawable the bar shows in indeterminate mode, and leaves the
            // bar's other drawables as they are.
            progressBar1.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);

            progressBar2.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar3.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar4.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar5.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar6.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar7.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar8.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar9.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar10.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar11.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar12.getIndeterminateDrawable().setColorFilter(color,
                    android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setProgress5Visible(boolean show) {
        if (show) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    /**
     * highlight the icon of the selected category
     */
    public void updateCategoryIcons() {
        // All five icons are first reset to white, which removes the tint from the previous
        // selection, and only then is the selected icon tinted.
        int color = Color.parseColor("#FFFFFF");
        smileyIcon.setColorFilter(color, Mode.MULTIPLY);
        symbolsIcon.setColorFilter(color, Mode.MULTIPLY);
        objectsIcon.setColorFilter(color, Mode.MULTIPLY);
        placesIcon.setColorFilter(color, Mode.MULTIPLY);
        natureIcon.setColorFilter(color, Mode.MULTIPLY);
        // Uses the same preference and fallback as applyTheme. There is no try here, so if
        // parseColor throws on an unreadable stored colour, the exception leaves this method and
        // reaches resetCategory.
        color = Color.parseColor(AppUtils.getStringPref(
                getActivityContext(), "APP_COLOR_THEME",
                "#424242"));
        if (smileySelected) {
            smileyIcon.setColorFilter(color, Mode.MULTIPLY);
        } else if (placesSelected) {
            placesIcon.setColorFilter(color, Mode.MULTIPLY);
        } else if (objectsSelected) {
            objectsIcon.setColorFilter(color, Mode.MULTIPLY);
        } else if (symbolsSelected) {
            symbolsIcon.setColorFilter(color, Mode.MULTIPLY);
        } else if (natureSelected) {
            natureIcon.setColorFilter(color, Mode.MULTIPLY);

        }
    }

    public void setProgress6Visible(boolean show) {
        if (show) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    /**
     * the next button is clicked, we must advance the category
     */
    public void advanceCategory() {
        // Next moves through places, objects, symbols, nature and smiley, then back to places.
        // Each move passes -2, so the new category opens on page 0.
        if (placesSelected) {
            LogUtils.log(tag, "places_emojis_loaded:");
            loadObjectsCategory(-2);
        } else if (objectsSelected) {
            LogUtils.log(tag, "objects_emojis_loaded:");
            loadSymbolsCategory(-2);
        } else if (symbolsSelected) {
            LogUtils.log(tag, "symbols_emojis_loaded:");
            loadNatureCategory(-2);
        } else if (natureSelected) {
            LogUtils.log(tag, "nature_emojis_loaded:");
            loadSmileyCategory(-2);
        } else if (smileySelected) {
            LogUtils.log(tag, "smiley_emojis_loaded:");
            loadPlacesCategory(-2);
        } else {
            dimNextButton();
        }
    }

    public void setProgress7Visible(boolean show) {
        if (show) {
            progressBar7.setVisibility(View.VISIBLE);
        } else {
            progressBar7.setVisibility(View.GONE);
        }
    }

    public void setProgress8Visible(boolean show) {
        if (show) {
            progressBar8.setVisibility(View.VISIBLE);
        } else {
            progressBar8.setVisibility(View.GONE);
        }
    }

    public void setProgress9Visible(boolean show) {
        if (show) {
            progressBar9.setVisibility(View.VISIBLE);
        } else {
            progressBar9.setVisibility(View.GONE);
        }
    }

    public void setProgress10Visible(boolean show) {
        if (show) {
            progressBar10.setVisibility(View.VISIBLE);
        } else {
            progressBar10.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress view whenever an activity started from here returns a result.
        toggleProgressView(false);
    }


    /***
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and the image loader must be
        // fetched before initViews, since initViews ends by loading a page.
        setContentView(R.layout.activity_sticker);
        /***
         * initiate ImageLoader
         */
        initImageLoader();
        /***
         * setup views
         */
        initViews();
        // The banner layout and the interstitial check run only when AppUtils.shouldShowAds
        // returns true for this context.
        if (AppUtils.shouldShowAds(getActivityContext())) {
            initAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Pending image tasks are cancelled and the cells are emptied before the base class
        // handles destruction, which runs last.
        hideAds(true);
        clearGridImages();
        releaseImages();
        super.onDestroy();
    }

    public void setProgress11Visible(boolean show) {
        if (show) {
            progressBar11.setVisibility(View.VISIBLE);
        } else {
            progressBar11.setVisibility(View.GONE);
        }
    }

    public void setProgress12Visible(boolean show) {
        if (show) {
            progressBar12.setVisibility(View.VISIBLE);
        } else {
            progressBar12.setVisibility(View.GONE);
        }
    }

    /**
     * the previous button is clicked, we must rewind the category
     */
    public void rewindCategory() {
        // Previous runs the same cycle backwards: places to smiley to nature to symbols to
        // objects. Passing -3 opens the category on its last page, so previous on page 0 of places
        // shows smiley's last page.
        if (placesSelected) {
            LogUtils.log(tag, "places_emojis_loaded:");
            loadSmileyCategory(-3);
        } else if (objectsSelected) {
            LogUtils.log(tag, "objects_emojis_loaded:");
            loadPlacesCategory(-3);
        } else if (symbolsSelected) {
            LogUtils.log(tag, "symbols_emojis_loaded:");
            loadObjectsCategory(-3);
        } else if (natureSelected) {
            LogUtils.log(tag, "nature_emojis_loaded:");
            loadSymbolsCategory(-3);
        } else if (smileySelected) {
            LogUtils.log(tag, "smiley_emojis_loaded:");
            loadNatureCategory(-3);
        } else {
            dimPreviousButton();
        }
    }

    /***
     * release all the loaded images
     */
    public void releaseImages() {
        // Empties each cell three ways: null bitmap, resource 0 and null drawable. Each pass has
        // its own try, so an exception in one pass does not skip the next. Unlike clearGridImages
        // there are no null checks, so a missing view ends only the pass it occurs in.
        try {
            gridImage1.setImageBitmap(null);
            gridImage2.setImageBitmap(null);
            gridImage3.setImageBitmap(null);
            gridImage4.setImageBitmap(null);
            gridImage5.setImageBitmap(null);
            gridImage6.setImageBitmap(null);
            gridImage7.setImageBitmap(null);
            gridImage8.setImageBitmap(null);
            gridImage9.setImageBitmap(null);
            gridImage10.setImageBitmap(null);
            gridImage11.setImageBitmap(null);
            gridImage12.setImageBitmap(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            gridImage1.setImageResource(0);
            gridImage2.setImageResource(0);
            gridImage3.setImageResource(0);
            gridImage4.setImageResource(0);
            gridImage5.setImageResource(0);
            gridImage6.setImageResource(0);
            gridImage7.setImageResource(0);
            gridImage8.setImageResource(0);
            gridImage9.setImageResource(0);
            gridImage10.setImageResource(0);
            gridImage11.setImageResource(0);
            gridImage12.setImageResource(0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {

            gridImage1.setImageDrawable(null);
            gridImage2.setImageDrawable(null);
            gridImage3.setImageDrawable(null);
            gridImage4.setImageDrawable(null);
            gridImage5.setImageDrawable(null);
            gridImage6.setImageDrawable(null);
            gridImage7.setImageDrawable(null);
            gridImage8.setImageDrawable(null);
            gridImage9.setImageDrawable(null);
            gridImage10.setImageDrawable(null);
            gridImage11.setImageDrawable(null);
            gridImage12.setImageDrawable(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private android.content.Context getActivityContext() {
        // The context used for preferences, the resolver and the ad check comes from the base
        // class's getHostActivity.
        return getHostActivity();
    }
}
