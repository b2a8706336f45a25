/*
 * Runs a single-screen photo editor around one image file whose path arrives in the "image_uri"
 * extra: the file is decoded through the image loader, usually scaled to the screen width, and
 * kept as originalBitmap (the base) and currentBitmap (the latest lookup-filter result) while
 * backgroundImage shows it. Stickers come back from the text screen result or the sticker
 * broadcast and are stacked as StickerView children of canvasLayout; lookup filters run in
 * ApplyFilterTask, while the adjust panel tints backgroundImage with color filters driven by the
 * seek bars. Every button goes through the one clickListener, which reads the visibility of panels
 * and indicator views as its state, and hasUnsavedChanges decides whether leaving asks to save.
 * Saving captures mainFrame in SaveImageTask and then either shares or finishes. onCreate must
 * read imagePath, fetch the image loader and create the GPU filter objects before initViews,
 * because initViews ends by loading the image.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.Brusheffect.BrushResManager;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.view.StickerView;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.touch.LockTouchListener;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.touch.TouchEventListener;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.dialog.DialogHelper;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model.SplashResponse;
import com.brarerio.spidey.photoeditor.camera.App.adapter.BrushAdapter;
import com.brarerio.spidey.photoeditor.camera.App.adapter.EffectAdapter;
import com.brarerio.spidey.photoeditor.camera.App.options.Choice;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class MagicActivity extends BaseAdActivity {

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * One helper instance shows the missing-picture message, the no-service error dialog and the
     * update dialog.
     */
    private DialogHelper dialogHelper = new DialogHelper();

    ImageLoader imageLoader;

    /**
     * Path of the image being edited; set from the launching intent in onCreate and replaced after
     * a gallery pick, and reused by the clear-stickers button when no bitmap has loaded yet.
     */
    private String imagePath;

    RelativeLayout mainFrame;
    ImageView backgroundImage;
    RelativeLayout canvasLayout;


    LinearLayout bottomMenu;
    ImageView cropButton;
    ImageView addPhotoButton;
    ImageView emojiButton;
    ImageView textButton;
    ImageView effectButton;
    ImageView emojiRemoveButton;
    ImageView saveButton;
    ImageView lockButton;
    ImageView adjButton;
    ImageView magicBrushButton;

    HorizontalScrollView adjustScrollView;
    LinearLayout brightnessButton;
    LinearLayout contrastButton;
    LinearLayout saturationButton;
    LinearLayout exposureButton;
    LinearLayout hueButton;
    LinearLayout tempButton;
    ImageView brightnessImage;
    ImageView contrastImage;
    ImageView saturationImage;
    ImageView exposureImage;
    ImageView hueImage;
    ImageView tempImage;
    ImageView saveEffectButton;

    ImageView cancelButton;
    ImageView backButton;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;
    LinearLayout adjustSeekBarLayout;
    View brightnessIndicator;
    View contrastIndicator;
    View saturationIndicator;
    View exposureIndicator;
    View hueIndicator;
    View tempIndicator;
    LinearLayout colorBottomView;

    /**
     * Panels toggled against each other: opening one of brush, adjust or effects hides the others.
     */
    private LinearLayout brushPanel, adjPanel;
    /**
     * Asset URIs for the brush thumbnails, filled on a background thread by loadBrushThumbnails
     * and handed to BrushAdapter; list positions line up with
     * brushResManager.getBrushRes(position).
     */
    private ArrayList<String> brushThumbPaths = new ArrayList<>();
    /**
     * Set once the first magic-brush click has started loading thumbnails, so later clicks only
     * show the panel.
     */
    private boolean brushesLoaded = false;

    UpdateReceiver updateReceiver;

    /**
     * True while backgroundImage has no touch listener; the lock button flips it and adds or
     * removes the LockTouchListener.
     */
    boolean isLocked = true;

    /**
     * Set after the first effects click starts loadFilterThumbnails, so the filter list is built
     * only once per activity.
     */
    private boolean effectsLoaded = false;


    /**
     * Output settings passed to AppUtils.saveBitmap: full quality PNG.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    /**
     * Evaluated once when the activity object is created, in whole seconds since the epoch, so
     * every save from this screen reuses the same name.
     */
    private String saveFileName = "Spidey Photo Editor_" + System.currentTimeMillis() / 1000;

    /**
     * One Choice per filter: index 0 means the unfiltered original and index n uses the drawable
     * "lookup" + (n - 1); the enabled flag marks the single selected entry.
     */
    private ArrayList<Choice> filterItems = new ArrayList<>();



    /**
     * Fetches the image loader singleton; it has to run before initViews, whose final loadImage
     * call reads the memory and disk caches from it.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Binds every view, sends all button clicks to the shared clickListener, sets up both
     * horizontal lists and then loads imagePath with fit-to-width scaling. It also fetches the
     * brush resource manager and overlay, so the brush controls work only after this has run.
     */
    private void initViews() {
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);

        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(clickListener);
        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(clickListener);
        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(clickListener);
        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);
        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);
        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(clickListener);
        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);
        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(clickListener);
        adjButton = (ImageView) findViewById(R.id.img_adj);
        adjButton.setOnClickListener(clickListener);

        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(clickListener);



        adjustScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

        brightnessImage = (ImageView) findViewById(R.id.img_brightness);
        contrastImage = (ImageView) findViewById(R.id.img_contrast);
        saturationImage = (ImageView) findViewById(R.id.img_saturation);
        exposureImage = (ImageView) findViewById(R.id.img_exposure);
        hueImage = (ImageView) findViewById(R.id.img_hue);
        tempImage = (ImageView) findViewById(R.id.img_temp);

        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(clickListener);

        saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectButton.setOnClickListener(clickListener);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(clickListener);

        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tempSeekBar.setOnColorChangeListener(tempColorListener);

        brightnessButton = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastButton = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationButton = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureButton = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueButton = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempButton = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessButton.setOnClickListener(clickListener);
        contrastButton.setOnClickListener(clickListener);
        saturationButton.setOnClickListener(clickListener);
        exposureButton.setOnClickListener(clickListener);
        hueButton.setOnClickListener(clickListener);
        tempButton.setOnClickListener(clickListener);

        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);

        adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        colorBottomView = (LinearLayout) findViewById(R.id.bottom_view_color);

        adjPanel = (LinearLayout) findViewById(R.id.ll_adj);
        brushPanel = (LinearLayout) findViewById(R.id.ll_bursh);

        // The manager supplies the brush resource for each thumbnail position picked in the brush
        // list.
        brushResManager = BrushResManager.getInstance(getHostActivity());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);

        brushDeleteButton = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteButton.setOnClickListener(clickListener);

        brushUndoButton = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoButton.setOnClickListener(clickListener);

        brushDoneButton = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneButton.setOnClickListener(clickListener);

        brushEffectsPanel = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
        // Horizontal layout so the brush thumbnails scroll sideways in one row; the effects list
        // below is set up the same way.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsList.setLayoutManager(layoutManager);
        brushEffectsList.setItemAnimator(new DefaultItemAnimator());


        effectsPanel = (LinearLayout) findViewById(R.id.effects_hor);


        effectsList = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager effectsLayoutManager = new LinearLayoutManager(this);
        effectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(effectsLayoutManager);
        effectsList.setItemAnimator(new DefaultItemAnimator());


        // Loading comes last so that backgroundImage exists when the loader callback sets the
        // bitmap.
        loadImage(imagePath, true);
    }

    /**
     * Brush view drawn over the image; Delete, Undo and Done in the brush panel act on it.
     */
    private OverlayBrushView brushOverlay;
    private BrushResManager brushResManager;

    private LinearLayout brushDeleteButton;

    private LinearLayout brushUndoButton;

    private LinearLayout brushDoneButton;

    private LinearLayout brushEffectsPanel, effectsPanel;

    private RecyclerView brushEffectsList, effectsList;

    /**
     * Builds the list of ten brush thumbnail paths off the main thread, then attaches a
     * BrushAdapter on the main thread. Picking thumbnail position p sets
     * brushResManager.getBrushRes(p) on the overlay and turns brushing on; the progress view shows
     * from onPreExecute until the adapter is in place.
     */
    private void loadBrushThumbnails() {
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Clearing first means a second run would replace the ten entries rather than
                    // append another ten.
                    brushThumbPaths.clear();

                    brushThumbPaths.add("assets://brushthumb/b1.png");
                    brushThumbPaths.add("assets://brushthumb/b2.png");
                    brushThumbPaths.add("assets://brushthumb/b3.png");
                    brushThumbPaths.add("assets://brushthumb/b4.png");
                    brushThumbPaths.add("assets://brushthumb/b5.png");
                    brushThumbPaths.add("assets://brushthumb/b6.png");
                    brushThumbPaths.add("assets://brushthumb/b7.png");
                    brushThumbPaths.add("assets://brushthumb/b8.png");
                    brushThumbPaths.add("assets://brushthumb/b9.png");
                    brushThumbPaths.add( "assets://brushthumb/b10.png");

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void respose) {
                super.onPostExecute(respose);
                BrushAdapter brushAdapter = new BrushAdapter(MagicActivity.this, brushThumbPaths,  imageLoader);
                brushEffectsList.setAdapter(brushAdapter);

                brushAdapter.setOnItemClickListener(new BrushAdapter.OnBrushClickListener() {
                    @Override
                    public void onItemClick(View v, final int position) {

                        // The Handler is created in the click callback on the main thread, so the
                        // brush change runs there 500 ms after the tap; position is final so the
                        // Runnable can read it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                brushOverlay.setBrushRes(brushResManager.getBrushRes(position));
                                // brushDisabled is static, so this value is shared by every
                                // OverlayBrushView instance. The Done button sets it back to true.
                                OverlayBrushView.brushDisabled = false;
                            }
                        }, 500);

                    }
                });

                // hide progress view
                toggleProgressView(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // show progress view
                toggleProgressView(true);
            }

        }.execute();
    }

    /**
     * Hides the brush panel at once and the effects panel with a fade, then shows or hides
     * adjPanel depending on its current visibility, so repeated taps open and close it.
     */
    private void toggleAdjustPanel() {
        brushPanel.setVisibility(View.GONE);
        hideView(effectsPanel);
        if (adjPanel.getVisibility() == View.VISIBLE) {
            hideView(adjPanel);

        } else {

            showView(adjPanel);
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app process
     * arrive. The action string is the same one checked in UpdateReceiver.
     */
    // StikerEdit hands on the sticker picked through the emoji button (request 333) as "ACTION_DASH".
    private final BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "sticker_path" extra as a file; when the file can't be decoded the
            // resulting null reaches addStickerFromBitmap, which adds nothing.
            addStickerFromBitmap(BitmapFactory.decodeFile(intent.getStringExtra("sticker_path")));
        }
    };

    /**
     * Registers stickerReceiver through the activity's own registerReceiver for "ACTION_DASH", and
     * UpdateReceiver through LocalBroadcastManager for this package name plus ".UPDATE_ACTION".
     * Any exception is printed and registration stops there, so a failure on the first call leaves
     * updateReceiver null. onDestroy undoes both through unregisterUpdateReceiver.
     */
    private void registerUpdateReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getHostActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters in the same order as registration; the null check covers the case where
     * UpdateReceiver was never created.
     */
    private void unregisterUpdateReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
            if (updateReceiver != null)
                LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is on screen, cancels it and drops the reference, so
     * confirmSaveOrDiscard always builds a fresh dialog instead of stacking a second one.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing())
                    saveDialog.dismiss();
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Rebuilds exactly 21 entries, "filter_0" to "filter_20", all unselected; entries 1 to 20
     * match the drawables "lookup0" to "lookup19".
     */
    private void populateFilterItems() {
        filterItems.clear();
        for (int i = 0; i < 21; i++) {
            Choice choice = new Choice("filter_" + i, false);
            filterItems.add(choice);
        }
    }

    /**
     * Fills filterItems in the background, then on the main thread marks entry 0 as selected and
     * attaches an EffectAdapter. A tap clears every flag, sets the tapped one, marks the edit
     * unsaved and starts an ApplyFilterTask for that position, for example position 3 applies
     * "lookup2".
     */
    private void loadFilterThumbnails() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    populateFilterItems();

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void respose) {
                super.onPostExecute(respose);

                // Entry 0 starts selected because the unfiltered image is what backgroundImage
                // shows before any filter is picked.
                if (filterItems.size() > 0) {
                    filterItems.get(0).enabled = true;
                }

                EffectAdapter effectAdapter = new EffectAdapter(MagicActivity.this, filterItems);
                effectsList.setAdapter(effectAdapter);

                effectAdapter.setOnItemClickListener(new EffectAdapter.OnEffectClickListener() {
                    @Override
                    public void onItemClick(View v, final int position) {
                        // Keeps a single selection: every flag is cleared before the tapped one is
                        // set, and the adapter is then told to redraw the list.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).enabled = false;
                        }
                        filterItems.get(position).enabled = true;
                        effectAdapter.notifyDataSetChanged();
                        hasUnsavedChanges = true;

                        new ApplyFilterTask(position).execute();
                    }
                });
                // hide progress view
                toggleProgressView(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // show progress view
                toggleProgressView(true);
            }

        }.execute();
    }

    /**
     * Applies one lookup filter to originalBitmap in the background and shows the result. Because
     * every run starts from originalBitmap, filters never stack: picking 3 and then 5 gives
     * "lookup4" applied to the original, not on top of "lookup2".
     */
    private class ApplyFilterTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * The default 1 is always replaced by the constructor argument.
         */
        int filterIndex = 1;

        public ApplyFilterTask(int index) {
            filterIndex = index;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Index 0 restores the original bitmap without going through GPUImage.
                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {
                    // Looks up the drawable by name at run time, so a missing "lookupN" resource
                    // makes getIdentifier return 0 and decodeResource fail; the catch below then
                    // leaves currentBitmap as it was.
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(MagicActivity.this.getResources(), MagicActivity.this.getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", MagicActivity.this.getPackageName())));
                    // The source is set on each run, since gpuImage and lookupFilter are shared by
                    // all ApplyFilterTask runs.
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(lookupFilter);

                    currentBitmap = gpuImage.getBitmapWithFilterApplied();

                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Returns currentBitmap even after an exception, so the view falls back to the last
            // successful result.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap filteredBitmap) {
            super.onPostExecute(filteredBitmap);
            // hide progress view
            toggleProgressView(false);

            // Leaves the displayed image unchanged if no bitmap is available.
            if (filteredBitmap != null) {
                backgroundImage.setImageBitmap(filteredBitmap);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress view
            toggleProgressView(true);
        }
    }

    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the edit frame of the previously active sticker before switching, so only one sticker
     * shows its controls at a time.
     */
    private void setActiveSticker(StickerView sticker) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = sticker;
            sticker.setInEdit(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Loads the file through the image loader. With fitToWidth the result is scaled to fit the
     * screen width; otherwise it is used as is. Progress is hidden on success, failure and cancel.
     */
    private void loadImage(String path, final boolean fitToWidth) {
        LogUtils.log(tag,"file_path:" + path);
        // Both cache entries for this file URI are removed first, so a file rewritten at the same
        // path is decoded again rather than served from cache.
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtils.log(tag,"onLoadingStarted");
                toggleProgressView(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.log(tag,"Image Loaded");
                toggleProgressView(false);
                // Example: with a fit scale of 0.5, a 2080 x 1560 image is shown as 1040 x 780.
                // The loaded image becomes both originalBitmap and currentBitmap through
                // setEditedBitmap.
                if (fitToWidth) {
                    float fitScale = calculateFitScale(loadedImage);
                    Bitmap bitmapToFit = scaleBitmap(loadedImage, fitScale);
                    setEditedBitmap(bitmapToFit);
                } else {
                    setEditedBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                LogUtils.log(tag,"onLoadingFailed");
                toggleProgressView(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.log(tag,"onLoadingCancelled");
                toggleProgressView(false);
            }
        });
    }

    /**
     * Returns the factor that makes the image exactly as wide as the screen minus
     * backgroundImage's left and right margins. Example: screen width 1080 with margins 20 and 20
     * gives 1040; an image 2080 wide gives 0.5, and an image 520 wide gives 2.0, so small images
     * are scaled up.
     */
    private float calculateFitScale(Bitmap loadedImage) {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        int availableWidth = screenWidth - (params.leftMargin + params.rightMargin);
        return (float) availableWidth / loadedImage.getWidth();
    }

    private void makeGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Opens the crop screen with request code 393, through the ad path when ads apply;
     * onActivityResult reloads the returned "cropp_path" with fit-to-width scaling.
     */
    private void openCropScreen(String path) {
        toggleProgressDialog(false);
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image_uri", path);
        if (AppUtils.shouldShowAd(getHostActivity()))
            startActivityWithAd(getHostActivity(), intent, 393);
        else
            startActivityForResult(intent, 393);
    }

    /**
     * Replaces both the base and the current bitmap, so later lookup filters start from this
     * image; a null bitmap changes nothing and does not mark the edit unsaved.
     */
    private void setEditedBitmap(Bitmap newBitmap) {
        if (newBitmap != null) {
            hasUnsavedChanges = true;
            originalBitmap = newBitmap;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * scale the bitmap by given ratio value
     *
     * @param bitmap : the original bitmap
     * @param ratio  : the scale value
     * @return scaled bitmap
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        // Both sides are truncated toward zero: 1333 x 0.5 gives 666 rather than 667. A ratio
        // small enough to give 0 makes Bitmap.createScaledBitmap throw, since it rejects
        // non-positive sizes.
        int height = (int) (bitmap.getHeight() * ratio);
        int width = (int) (bitmap.getWidth() * ratio);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return scaledBitmap;
    }

    /**
     * add a new sticker view with the given bitmap
     */
    public void addStickerFromBitmap(Bitmap bitmap) {

        // Wraps the bitmap in a new StickerView that fills canvasLayout, records it in
        // stickerViews and makes it the active sticker; any exception is logged and the sticker
        // may be partly added.
        if (bitmap != null) {
            try{
                hasUnsavedChanges = true;

                final StickerView sticker = new StickerView(this);

                sticker.setBitmap(bitmap);

                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Delete removes the sticker from both the tracking list and the layout,
                        // keeping the two in step.
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView selected) {
                        // activeSticker is set when any sticker is added, so it is non-null once a
                        // sticker exists; the old one leaves edit mode before the tapped one
                        // enters it.
                        activeSticker.setInEdit(false);
                        activeSticker = selected;
                        hasUnsavedChanges = true;
                        activeSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.addView(sticker, params);
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            }catch (Exception e){
                LogUtils.logException(e);
            }

        }
    }

    /**
     * Handles three request codes: 444 is the text screen, whose "text_path" file becomes a
     * sticker; 292 is the gallery pick, which replaces the image without fit scaling; 393 is the
     * crop screen, whose "cropp_path" is loaded with fit scaling. For each, the ad layout is set
     * up again when ads apply, and the progress view shown before the pick is hidden first
     * whatever the code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String file_path;
        toggleProgressView(false);
        LogUtils.log(tag,"requestCode: " + requestCode);
        LogUtils.log(tag,"resultCode : " + resultCode);
        if (requestCode == 444) {
            if (AppUtils.shouldShowAd(getHostActivity()))
                initAdLayout(R.id.adLayout);

            // Each check guards the next: a cancelled result or missing extras leaves the editor
            // unchanged.
            if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
                if (data.getExtras().containsKey("text_path")) {
                    file_path = data.getStringExtra("text_path");
                    if ((file_path != null) && (file_path.length() != 0)) {
                        try {
                            Bitmap bitmapStiker = BitmapFactory.decodeFile(file_path);
                            if (bitmapStiker != null) {
                                LogUtils.log(tag,"decodeFile getHeight is " + bitmapStiker.getHeight());
                                LogUtils.log(tag,"decodeFile getHeight is " + bitmapStiker.getWidth());
                                addStickerFromBitmap(bitmapStiker);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (AppUtils.shouldShowAd(getHostActivity()))
                initAdLayout(R.id.adLayout);

            if (resultCode == RESULT_OK) {
                checkInterstitialAd();
                // If the picked Uri gives no usable path, imageFile keeps the value from an
                // earlier pick, and the existence check below runs on that file.
                if (data != null && data.getData() != null) {
                    Uri pickedUri = data.getData();
                    //User had pick an image.
                    LogUtils.log(tag,"tmp_fileUri : " + pickedUri.getPath());
                    String filePath = UriUtils.getPathFromUri(getHostActivity(), pickedUri);
                    if (filePath != null && filePath.length() != 0) {
                        LogUtils.log(tag,"selectedImagePath : " + filePath);
                        imageFile = new File(filePath);
                        LogUtils.log(tag,"fileUri : " + imageFile.getAbsolutePath());
                    }
                }

                if (imageFile != null && imageFile.exists()) {
                    imagePath = imageFile.getAbsolutePath();
                    LogUtils.log(tag,"file_path::" + imagePath);
                    // Gallery picks are shown at their decoded size, with no fit-to-width scaling.
                    loadImage(imagePath, false);
                } else {
                    // Reached when no pick has produced an existing file.
                    dialogHelper.show(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        } else if (requestCode == 393) {
            if (AppUtils.shouldShowAd(getHostActivity()))
                initAdLayout(R.id.adLayout);

            if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null)) {
                if (data.getExtras().containsKey("cropp_path")) {
                    file_path = data.getStringExtra("cropp_path");
                    if ((file_path != null) && (file_path.length() != 0)) {
                        loadImage(file_path, true);
                    }
                }
            }
        }
    }

    /**
     * A first back press only fades out an open effects panel; otherwise unsaved changes bring up
     * the save-or-discard dialog and a clean state closes the screen.
     */
    @Override
    public void onBackPressed() {


        if (effectsPanel.getVisibility() == View.VISIBLE) {
            hideView(effectsPanel);
        } else {

            if (hasUnsavedChanges) {
                deselectSticker();
                confirmSaveOrDiscard();
            } else {
                super.onBackPressed();
            }

        }


    }

    /**
     * Reads imagePath from the "image_uri" extra and finishes when it is absent; finish() only
     * schedules the close, so the setup below still runs. Order matters: the image loader and the
     * GPU filter objects must exist before initViews, because initViews loads the image and the
     * filter task uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        // get image path from intent
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri"))
            imagePath = getIntent().getExtras().getString("image_uri");
        else {
            finish();
        }

        initImageLoader();
        registerUpdateReceiver();

        // One filter and one GPUImage are shared by every ApplyFilterTask.
        lookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getHostActivity());

        // init views
        initViews();
    }

    /**
     * Unregisters both receivers before calling super; errors are logged so super.onDestroy always
     * runs.
     */
    @Override
    public void onDestroy() {
        try {
            toggleProgressDialog(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Reacts to the local ".UPDATE_ACTION" broadcast by parsing the ".SPLASH_DATA" extra as JSON
     * into a SplashResponse with Gson. Status 1 or 2 clears KEY_NO_SERVICE, sets KEY_SHOW_SPLASH
     * from enableFlag and may show an update dialog; status 3 sets KEY_NO_SERVICE and shows the
     * no-service error; a null response or any other status changes nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log(tag,"UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            if (intent.getAction().equals(getHostActivity().getPackageName() + ".UPDATE_ACTION")) {
                LogUtils.log(tag,"UpdateAppData UPDATE_ACTION Call:");
                Bundle mExtras = intent.getExtras();

                if (mExtras != null && mExtras.containsKey(getHostActivity().getPackageName() + ".SPLASH_DATA")) {
                    String data_response = mExtras.getString(getHostActivity().getPackageName() + ".SPLASH_DATA");
                    if (data_response != null && data_response.length() > 0) {
                        LogUtils.log(tag,"UpdateAppData response:" + data_response);

                        Type type = new com.google.gson.reflect.TypeToken<SplashResponse>() {
                        }.getType();
                        SplashResponse responseData = new com.google.gson.Gson().fromJson(data_response, type);

                        // The outer branch covers every case except status 1 and 2; inside it,
                        // only status 3 does anything.
                        if (responseData == null || (responseData.status != 1 && responseData.status != 2)) {
                            if (responseData != null && responseData.status == 3) {
                                AppUtils.putBoolean(getHostActivity(), AppConstants.KEY_NO_SERVICE, true);
                                dialogHelper.showErrorDialog(getHostActivity(), getString(R.string.no_service_available),false, true);
                            }
                        } else {
                            AppUtils.putBoolean(getHostActivity(), AppConstants.KEY_NO_SERVICE, false);
                            // enableFlag 1 also clears the ads on this screen; any other value
                            // records that the splash is off.
                            if (responseData.enableFlag == 1) {
                                AppUtils.putBoolean(getHostActivity(), AppConstants.KEY_SHOW_SPLASH, true);
                                clearAds();
                            } else
                                AppUtils.putBoolean(getHostActivity(), AppConstants.KEY_SHOW_SPLASH, false);

                            // The update dialog appears only for dialog type 1 or 2 and only when
                            // the offered version is above the installed version code, for example
                            // 12 against an installed 10; an equal version shows nothing.
                            if (responseData.dialog != null && (responseData.dialog.type == 1 || responseData.dialog.type == 2) && (responseData.dialog.version > AppUtils.getVersionCode(getHostActivity())))
                                dialogHelper.showUpdateDialog(getHostActivity(), responseData.dialog.type, responseData.dialog.message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the save-or-discard dialog: Save runs SaveImageTask(true, true), which finishes the
     * screen once the file is written, and Discard finishes at once. The button colors are set
     * after show() because AlertDialog creates its buttons only then; the save button uses the
     * "APP_COLOR_THEME" preference, "#424242" when unset.
     */
    public void confirmSaveOrDiscard() {
        try {
            dismissSaveDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                        new SaveImageTask(true, true).execute(mainFrame);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                        getHostActivity().finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            saveDialog = builder.create();
            saveDialog.show();
            int themeColor = Color.parseColor(AppUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));

            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Captures the view passed to execute, here mainFrame with the background and stickers as laid
     * out, renders it to a bitmap on a background thread and writes it with saveFileName,
     * saveQuality and saveFormat. The progress view shows from onPreExecute until onPostExecute.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {
        final boolean finishAfterSave;

        final boolean saveAndShare;

        /**
         * The argument order is (saveAndShare, finishAfterSave): the save button passes (true,
         * false) to share, and the exit dialog passes (true, true) to close.
         */
        public SaveImageTask(boolean saveAndShare, boolean finishAfterSave) {
            this.saveAndShare = saveAndShare;
            this.finishAfterSave = finishAfterSave;
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            String outputpath = null;
            try {
                // Only params[0] is used; passing no view throws here and is caught below, giving
                // a null path.
                Bitmap bitmap = AppUtils.captureView(params[0]);
                if (bitmap != null) {
                    outputpath = AppUtils.saveBitmap(getHostActivity(), bitmap, saveFileName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                LogUtils.logException(getHostActivity(), "SaveFilesTask", e);
            }
            return outputpath;
        }

        @Override
        protected void onPostExecute(String outputpath) {
            super.onPostExecute(outputpath);
            try {
                toggleProgressView(false);
                // The toast appears when saveBitmap returns no path or something in this block
                // throws.
                if (outputpath != null && outputpath.length() != 0) {
                    hasUnsavedChanges = false;
                    // finishAfterSave is checked first, so when both flags are true the activity
                    // closes without sharing. A null or empty path leaves hasUnsavedChanges
                    // untouched and shows the toast.
                    if (this.finishAfterSave) {
                        getHostActivity().finish();
                    } else if (this.saveAndShare) {
                        shareImage(outputpath);
                    }
                } else {
                    Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress view
            toggleProgressView(true);
        }
    }

    /**
     * Opens SharePhoto with the saved path in "image_uri" and closes this screen, so the editor is
     * not left on the back stack.
     */
    public void shareImage(String outputpath) {
        Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", outputpath);
        startActivity(intent);
        finish();
    }

    /**
     * Fades the view to alpha 0 over 100 ms and only then sets INVISIBLE, so getVisibility() still
     * returns VISIBLE during the fade and the view keeps its layout space afterwards. Below API 16
     * the view is hidden at once without animation.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    // click listener for the editor buttons
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Every click first runs the ad checks, then requires storage permission: without it the
        // permission is requested and nothing else happens, so the user must tap again after
        // granting it. With permission the sticker selection is cleared and the button is matched
        // by reference against the stored views.
        public void onClick(View v) {
            checkInterstitialAd();
            rotateAd();
            boolean shouldReturn = false;
            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
                shouldReturn = true;
            }

            if (!shouldReturn) {
                deselectSticker();
                if (v == cropButton) {
                    adjPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try {
                        if (effectsPanel.getVisibility() == View.VISIBLE)
                            hideView(effectsPanel);
                        cropCurrentImage();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == addPhotoButton) {

                    try {
                        if (effectsPanel.getVisibility() == View.VISIBLE)
                            hideView(effectsPanel);
                        pickImageFromGallery();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == emojiButton) {
                    adjPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try {
                        if (effectsPanel.getVisibility() == View.VISIBLE)
                            hideView(effectsPanel);
                        toggleProgressDialog(false);
                        Intent stickerIntent = new Intent(getHostActivity(), StickerActivity.class);
                        if (AppUtils.shouldShowAd(getHostActivity()))
                            startActivityWithAd(getHostActivity(), stickerIntent, 333);
                        else
                            startActivityForResult(stickerIntent, 333);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == textButton) {
                    adjPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try {
                        if (effectsPanel.getVisibility() == View.VISIBLE)
                            hideView(effectsPanel);
                        toggleProgressDialog(false);
                        Intent textIntent = new Intent(getHostActivity(), TextActivity.class);
                        if (AppUtils.shouldShowAd(getHostActivity()))
                            startActivityWithAd(getHostActivity(), textIntent, 444);
                        else
                            startActivityForResult(textIntent, 444);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == effectButton) {

                    adjPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try {
                        if (!effectsLoaded) {
                            loadFilterThumbnails();
                            effectsLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    try {
                        if (effectsPanel.getVisibility() == View.VISIBLE) {
                            hideView(effectsPanel);

                        } else {
                            showView(effectsPanel);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                } else if (v == emojiRemoveButton) {
                    try {
                        if (effectsPanel.getVisibility() == View.VISIBLE)
                            hideView(effectsPanel);
                        // Removes every sticker from the layout and the list, then shows
                        // originalBitmap again; this drops any lookup filter result and marks the
                        // edit unsaved through setEditedBitmap.
                        canvasLayout.removeAllViews();
                        stickerViews.clear();
                        if (originalBitmap != null)
                            setEditedBitmap(originalBitmap);
                        else
                            loadImage(imagePath, false);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == saveButton) {
                    brushPanel.setVisibility(View.GONE);
                    try {
                        if (effectsPanel.getVisibility() == View.VISIBLE)
                            hideView(effectsPanel);
                        // Saves and then opens the share screen rather than finishing.
                        new SaveImageTask(true, false).execute(mainFrame);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == lockButton) {
                    // Unlocking wraps lockTouchListener in a LockTouchListener on backgroundImage;
                    // locking removes the listener entirely.
                    if (isLocked) {
                        isLocked = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new LockTouchListener(lockTouchListener));
                    } else {
                        isLocked = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }
                } else if (v == adjButton) {
                    //Auto hide the effects list on adj button click.
                    toggleAdjustPanel();

                } else if (v== magicBrushButton){

                    // Brush mode hides the bottom menu; it comes back only through the Done
                    // button.
                    deselectSticker();

                    hideView(effectsPanel);
                    adjPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    try {
                        if (!brushesLoaded) {
                            loadBrushThumbnails();
                            brushesLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                }
                else if (v == brushDeleteButton){

                    brushOverlay.clearBrush();

                }else if (v == brushUndoButton){
                    brushOverlay.undo();
                }else if (v == brushDoneButton){
                    // The static flag turns drawing off for every brush overlay before the panel
                    // is hidden.
                    OverlayBrushView.brushDisabled = true;
                    brushPanel.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                }
                else if (v == brightnessButton) {
                    // The indicator views are the adjust mode state: onProgressChanged,
                    // resetAdjustSeekBar, cancel and save all act on whichever indicator is
                    // VISIBLE, so all indicators are hidden before one is shown.
                    hideAdjustIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);

                    // Asks the scroll view to bring the selected button into view.
                    adjustScrollView.requestChildFocus(brightnessButton, brightnessButton);

                    // Runs after the indicator is set so it takes the brightness branch: range 0
                    // to 200 at 100. If the slider was elsewhere, for example 150 for contrast,
                    // setProgress fires onProgressChanged, which now applies brightness(0), a
                    // neutral filter for the new mode.
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE)
                        makeVisible(adjustSeekBarLayout);
                } else if (v == contrastButton) {
                    hideAdjustIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);

                    //For scroll to selcted position in HSV
                    adjustScrollView.requestChildFocus(contrastIndicator, contrastIndicator);

                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE)
                        makeVisible(adjustSeekBarLayout);
                } else if (v == saturationButton) {
                    hideAdjustIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    //For scroll to selcted position in HSV
                    adjustScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE)
                        makeVisible(adjustSeekBarLayout);
                } else if (v == exposureButton) {
                    hideAdjustIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    //For scroll to selcted position in HSV
                    adjustScrollView.requestChildFocus(exposureIndicator, exposureIndicator);

                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE)
                        makeVisible(adjustSeekBarLayout);
                } else if (v == hueButton) {
                    hideAdjustIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);

                    adjustScrollView.requestChildFocus(hueIndicator, hueIndicator);

                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE)
                        makeVisible(adjustSeekBarLayout);
                } else if (v == tempButton) {
                    hideAdjustIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    //For scroll to selcted position in HSV
                    adjustScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetAdjustSeekBar();
                    // Temperature uses the color bar instead of the numeric slider, so the two
                    // slider visibilities are swapped.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE)
                        makeVisible(adjustSeekBarLayout);
                } else if (v == cancelButton) {
                    // Cancel removes the tint and hides the slider, then puts the slider back at
                    // neutral for the active mode; setProgress(100) may fire onProgressChanged,
                    // which applies that mode's filter at 0. With temperature selected the hidden
                    // slider is set to 70, and onProgressChanged has no temperature branch, so the
                    // filter stays cleared.
                    backgroundImage.setColorFilter(0);

                    makeGone(adjustSeekBarLayout);

                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {

                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {

                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {

                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {

                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {

                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {

                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(70);
                    }

                } else if (v == saveEffectButton) {

                    // Bakes the current tint into the image: backgroundImage is captured with its
                    // color filter, the filter is cleared and the capture becomes the image.
                    // originalBitmap and currentBitmap are not updated, so a later lookup filter
                    // starts again from originalBitmap without this adjustment.
                    if (colorBottomView.getVisibility() == View.VISIBLE) {

                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap colorFilter = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(colorFilter);
                            makeGone(adjustSeekBarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap colorFilter = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(colorFilter);
                            makeGone(adjustSeekBarLayout);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap colorFilter = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(colorFilter);
                            makeGone(adjustSeekBarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap colorFilter = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(colorFilter);
                            makeGone(adjustSeekBarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap colorFilter = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(colorFilter);
                            makeGone(adjustSeekBarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap colorFilter = AppUtils.captureView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(colorFilter);
                            makeGone(adjustSeekBarLayout);
                        }
                    }
                } else if (v == backButton) {
                    // Same exit rule as onBackPressed, without the effects panel check.
                    if (hasUnsavedChanges) {
                        deselectSticker();
                        confirmSaveOrDiscard();
                    } else
                        finish();
                }
            }
        }
    };

    /**
     * Maps the slider range 0 to 200 onto -100 to 100 for whichever adjust mode is selected; for
     * example progress 150 gives 50, 100 gives 0 and 0 gives -100. The if/else yields the same
     * value as always subtracting 100. The temperature mode is not handled here.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Brightness Adjust Seekbar");

                if (progress != 100) {
                    progress = progress - 100;
                } else
                    progress = 0;
                backgroundImage.setColorFilter(ColorFilterUtils.brightness(progress));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Contrast Adjust Seekbar");

                if (progress != 100) {
                    progress = progress - 100;
                } else
                    progress = 0;
                backgroundImage.setColorFilter(ColorFilterUtils.contrast(progress));
            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Saturation Adjust Seekbar");

                if (progress != 100) {
                    progress = progress - 100;
                } else
                    progress = 0;
                backgroundImage.setColorFilter(ColorFilterUtils.saturation(progress));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Exposure Adjust Seekbar");

                if (progress != 100) {
                    progress = progress - 100;
                } else
                    progress = 0;
                backgroundImage.setColorFilter(ColorFilterUtils.exposure(progress));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Hue Adjust Seekbar");

                if (progress != 100) {
                    progress = progress - 100;
                } else
                    progress = 0;
                backgroundImage.setColorFilter(ColorFilterUtils.hue(progress));
            }


        }
    };
    /**
     * Applies a temperature filter from the RGB parts of the color picked on the bar, for example
     * pure red gives (255, 0, 0); it has effect only while the temperature indicator is visible.
     */
    ColorSeekBar.OnColorChangeListener tempColorListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                LogUtils.debug(tag, "Tempature Adjust Seekbar");

                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);

                backgroundImage.setColorFilter(ColorFilterUtils.temperature(red, green, blue));
            }
        }
    };

    /**
     * Fades alpha back to 1 over 100 ms and sets VISIBLE when the animation ends; it undoes
     * hideView, which leaves alpha at 0. Below API 16 the view is shown at once.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator row from shifting while the selection
     * changes.
     */
    public void hideAdjustIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);

    }

    /**
     * Resets the control for the selected mode: the five slider modes use 0 to 200 with 100 as
     * neutral, and temperature moves the color bar to position 50. With no indicator visible
     * nothing changes.
     */
    public void resetAdjustSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempSeekBar.setColorBarPosition(50);
        }
    }

    //to lock and unlock touch event of background image
    boolean hasUnsavedChanges = false;
    /**
     * On each finger-down on the unlocked background, marks the edit unsaved and clears the
     * sticker selection; other touch actions are ignored here.
     */
    TouchEventListener lockTouchListener = new TouchEventListener() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasUnsavedChanges = true;
                deselectSticker();
            }
        }
    };

    /**
     * imageFile is assigned only in the gallery-pick result, so before any pick this shows the
     * missing-picture message instead of opening the crop screen.
     */
    public void cropCurrentImage() {
        if (imageFile != null && imageFile.exists()) {

            String file_path = imageFile.getAbsolutePath();
            LogUtils.log(tag,"file_path::" + file_path);

            openCropScreen(file_path);
        } else {
            dialogHelper.show(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Only leaves edit mode; activeSticker keeps its reference, so the next onEdit still has a
     * sticker to switch from.
     */
    public void deselectSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Shows the progress view, which onActivityResult hides, then starts the system image picker
     * with request code 292, through the ad path when ads apply. The picker is kept out of the
     * recent apps list.
     */
    public void pickImageFromGallery() {
        try {
            toggleProgressDialog(false);
            toggleProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            if (AppUtils.shouldShowAd(getHostActivity()))
                startActivityWithAd(getHostActivity(), intent, 292);
            else
                startActivityForResult(intent, 292);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shared by all ApplyFilterTask runs; created in onCreate before initViews.
     */
    private GPUImage gpuImage;

    private GPUImageLookupFilter lookupFilter;

    /**
     * originalBitmap is the base set by each load, and currentBitmap the latest lookup result or
     * the base itself; only setEditedBitmap and ApplyFilterTask change them.
     */
    private Bitmap originalBitmap, currentBitmap;

    /**
     * Mirrors the stickers in canvasLayout; the delete callback and the clear button keep it in
     * step with the layout.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * The open save-or-discard dialog, or null; dismissSaveDialog clears it.
     */
    private AlertDialog saveDialog;

    /**
     * Sticker currently in edit mode; set whenever a sticker is added or tapped for editing.
     */
    private StickerView activeSticker;



    /**
     * File of the last successful gallery pick, read by the crop button.
     */
    File imageFile;


}
