/*
 * Shows saved works full screen, one at a time, and lets the user page through them and delete,
 * set as or share the one on screen. onCreate reads a start index, a count and an optional JSON
 * item from the intent, builds the views, and loads either that item or the one at currentIndex. A
 * runnable posted by reloadFrames rebuilds the list on a later main-looper pass, and after a
 * delete it also picks the next item. Action buttons are off while a picture loads and come back
 * on when the load succeeds, and every next or previous tap calls the ad hooks of the base
 * activity.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.dialog.DialogHelper;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.resolver.ImageUriResolver;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model.FrameItem;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.zoom.ImageZoomHelper;
import com.brarerio.spidey.photoeditor.camera.App.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Paging state lives in frameList, currentIndex and totalCount. currentItem is what the action
 * buttons act on, and it can come from the intent instead of from the list.
 */
public class ImageViewsActivity extends BaseAdActivity {

    private ImageZoomHelper fullPhotoZoomer;
    private ImageView previousImage;
    private ImageView nextImage;
    private FrameLayout previousFrame;
    private FrameLayout nextFrame;

    /**
     * Set from the FrameCategory extra or by loadCurrentItem. The action click listener ignores
     * every tap while it is null.
     */
    private FrameItem currentItem;
    /**
     * Holds at most one share dialog, because dismissShareDialog clears it before showShareDialog
     * builds a new one.
     */
    private AlertDialog shareDialog;

    /**
     * Library singleton fetched by initImageLoader. It has to be set before initViews, which may
     * start a load at once.
     */
    ImageLoader imageLoader;

    private ImageView shareImage;
    private ImageView deleteImage;
    private ImageView wallpaperImage;
    private FrameLayout shareFrame;
    private FrameLayout deleteFrame;
    private FrameLayout wallpaperFrame;
    private ImageView fullPhotoImage;

    /**
     * Log tag for readIntentExtras and the set-as callback.
     */
    private String tag = getClass().getSimpleName();
    private DialogHelper toastHelper = new DialogHelper();

    private boolean imageLoaded = false;
    /**
     * Rebuilt from AppUtils.getSavedWorks on each reloadFrames pass, and left empty when storage
     * permission is missing.
     */
    private ArrayList<FrameItem> frameList = new ArrayList<FrameItem>();

    /**
     * Index into frameList, taken from the "start" extra and 0 when that extra is absent.
     */
    private int currentIndex = 0;
    /**
     * First set from the "total" extra, then replaced by frameList.size() on each reload pass, so
     * navigation works from the real list size afterwards.
     */
    private int totalCount = 0;

    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Without storage permission a tap only asks for it and does nothing else. The user
            // has to tap again once it is granted.
            boolean invalidPermission = false;
            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
                invalidPermission = true;
            }

            if (!invalidPermission && currentItem != null) {
                // The delete frame shows a delete icon (set in initViews), and this branch
                // deletes the file.
                if (v == deleteFrame) {
                    if (currentItem.path != null && currentItem.path.length() > 0) {
                        File file = new File(currentItem.path);
                        AppUtils.deleteFile(getHostActivity(), file);
                        // mode 1 makes the reload pass move to a neighbour in the shorter list, as
                        // worked out in navigateAfterRemoval.
                        reloadFrames(1);
                    } else {
                        toastHelper.show(getHostActivity(),
                                getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperFrame) {
                    setAsWallpaper();
                } else if (v == shareFrame) {
                    shareCurrentPhoto();
                }
            }
        }
    };

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextFrame) {
                showNextItem();
            } else if (v == previousFrame) {
                showPreviousItem();
            }
        }
    };


    /**
     * Runs after each successful load. At the last index it calls dimNextArrow and at index 0 it
     * calls dimPreviousArrow, so with a single item both run.
     */
    private void updateNavArrowColors() {
        if (currentIndex == totalCount - 1) {
            dimNextArrow();
        }
        if (currentIndex == 0) {
            dimPreviousArrow();
        }
    }


    private void dimNextArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void brightenNextArrow() {
        Color.parseColor("#FFFFFF");
    }

    private void dimPreviousArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void brightenPreviousArrow() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * Steps forward only when not already at the last index. At the end it stays put but still
     * runs both ad hooks, so every tap counts as a page move. With totalCount 3 and currentIndex
     * 2, a tap leaves the index at 2.
     */
    private void showNextItem() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            brightenNextArrow();
            brightenPreviousArrow();
            loadCurrentItem();
            updateNavigationState();
            onItemNavigated();
        } else {
            dimNextArrow();
            updateNavigationState();
            onItemNavigated();
        }

    }

    /**
     * Mirror of showNextItem: moves back one step unless at index 0. At index 0 the ad hooks still
     * run and nothing reloads.
     */
    private void showPreviousItem() {
        if (currentIndex > 0) {
            currentIndex--;

            brightenNextArrow();
            brightenPreviousArrow();
            loadCurrentItem();
            updateNavigationState();
            onItemNavigated();
        } else {
            dimPreviousArrow();
            updateNavigationState();
            onItemNavigated();
        }
    }

    /**
     * Loads only when frameList holds currentIndex. On an empty list, as before the first reload
     * pass, it does nothing and currentItem keeps its old value. A negative index makes get throw,
     * and that is only logged.
     */
    private void loadCurrentItem() {
        try {
            if (frameList.size() > currentIndex) {
                currentItem = frameList.get(currentIndex);
                loadImageIntoView();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void loadImageIntoView() {

        // Clearing the view first keeps the previous picture off screen while the new one loads.
        fullPhotoImage.setImageResource(android.R.color.transparent);
        fullPhotoImage.setImageBitmap(null);

        // The listener below drives the progress view and the enabled state of the three action
        // frames for this load.
        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), currentItem), fullPhotoImage,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Action buttons stay disabled from here until onLoadingComplete below
                        // turns them back on.
                        toggleProgressView(true);
                        disableActionButtons();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        try {
                            toggleProgressView(false);

                            fullPhotoZoomer.update();
                            fullPhotoZoomer.reset();
                            // The action buttons are re-enabled only on this success path. The
                            // failure and other callbacks only hide the progress view.
                            imageLoaded = true;

                            enableActionButtons();

                            updateNavArrowColors();

                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                        try {
                            toggleProgressView(false);
                            toastHelper.show(getHostActivity(),
                                    getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        try {
                            toggleProgressView(false);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * Built as a field while the activity is being constructed on the main thread, so runnables
     * from reloadFrames run on the UI thread after the current callback returns.
     */
    Handler reloadHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);

        // readIntentExtras must come before initViews, which chooses between currentItem and
        // loadCurrentItem. initImageLoader must also come first, because that first load uses
        // imageLoader.
        readIntentExtras();
        initImageLoader();
        // This only posts to reloadHandler. frameList and totalCount are filled on a later pass of the
        // main looper, after onCreate has returned. So initViews still sees the list empty, and
        // that pass loads the item at currentIndex when no FrameCategory extra gave one.
        reloadFrames(0);
        initViews();

        // The ad layout and the interstitial are set up only when AppUtils.canShowAds allows it.
        if (AppUtils.canShowAds(getHostActivity())) {
            initAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Called only from onLoadingComplete, after the progress view is hidden.
     */
    private void enableActionButtons() {
        deleteFrame.setEnabled(true);
        wallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    private void disableActionButtons() {
        deleteFrame.setEnabled(false);
        wallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * Dismisses the dialog if it is showing, then cancels it and drops the reference, so a later
     * call or a new dialog never touches a stale one. Errors are logged and swallowed.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Needs a non-empty path. launchSetAsChooser then goes on only if the path names an existing
     * regular file.
     */
    private void setAsWallpaper() {
        if (currentItem.path != null && currentItem.path.length() > 0) {
            launchSetAsChooser(currentItem.path);
        } else {
            toastHelper.show(getHostActivity(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Reads three optional string extras. "start" and "total" go through Integer.parseInt, so a
     * non-numeric or null value throws NumberFormatException out of onCreate. "FrameCategory"
     * carries a FrameItem as JSON, and when it is present that item is shown before any list item.
     */
    private void readIntentExtras() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("start")) {
                currentIndex = Integer
                        .parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras
                        .getString("total"));
            }
            if (extras.containsKey("FrameCategory")) {
                String frameJson = extras.getString("FrameCategory");
                LogUtils.log(tag, "FrameCategory Image Deatails::"
                        + frameJson);
                currentItem = new Gson().fromJson(frameJson, FrameItem.class);
            }
        }
    }

    /**
     * A failure here is only logged and leaves imageLoader null.
     */
    private void initImageLoader() {

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    private void initViews() {
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);

        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);

        shareImage = (ImageView) findViewById(R.id.imgShare);

        shareFrame = (FrameLayout) findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(actionClickListener);

        // The layout's download slot is reused for delete: this image gets the delete icon and
        // frmDownload becomes deleteFrame.
        deleteImage = (ImageView) findViewById(R.id.imgDownload);

        deleteImage.setImageResource(R.drawable.ic_delete);

        deleteFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame.setOnClickListener(actionClickListener);

        wallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);

        wallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperFrame.setOnClickListener(actionClickListener);

        fullPhotoImage = (ImageView) findViewById(R.id.imgFullPhoto);

        // The zoom helper wraps the full-photo view. Its update and reset run after each loaded
        // bitmap.
        fullPhotoZoomer = new ImageZoomHelper(fullPhotoImage);
        fullPhotoZoomer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // An item from the intent is shown at once. Without one, the load waits for the posted
        // reload pass.
        if (currentItem != null) {
            loadImageIntoView();
        } else {
            loadCurrentItem();
        }

    }

    /**
     * Runs after a delete, once totalCount holds the new, smaller size. Deleting the last of 5
     * items at index 4 gives totalCount 4, so currentIndex equals it and showPreviousItem moves to
     * 3. Deleting at index 0 reloads index 0, which now holds the next item. Deleting at index 2
     * of 5 steps back to index 1. When nothing is left, currentIndex 0 equals totalCount 0 and the
     * screen closes through onBackPressed.
     */
    private void navigateAfterRemoval() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getHostActivity().onBackPressed();
            } else {
                showPreviousItem();
            }
        } else if (totalCount == 1 && currentIndex == 0) {
            loadCurrentItem();
        } else if (totalCount > 1 && currentIndex == 0) {
            loadCurrentItem();
        } else {
            showPreviousItem();
        }
    }

    // show share dialog
    public void showShareDialog(Activity activity, final String path) {

        // Builds a fresh share dialog for path and replaces any open one. Five app-specific
        // buttons each dismiss the dialog, show progress, and pass the path and a package name to
        // AdConstants.shareToApp, while the last button passes no package. A failure while
        // building is logged and no dialog is left showing from this call.
        try {
            dismissShareDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));

            View modeSelectView = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(modeSelectView);

            ImageView imgEditPhoto = (ImageView) modeSelectView.findViewById(R.id.crop_photo);
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + path, imageLoader.getMemoryCache());
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + path, imageLoader.getDiskCache());

            imageLoader.displayImage("file://" + path, imgEditPhoto);

            ImageView btnFacebook = (ImageView) modeSelectView
                    .findViewById(R.id.share_facebook);
            btnFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareToApp(getHostActivity(),
                                path,
                                getString(R.string.app_name), "com.facebook.katana");

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView btnWhattssup = (ImageView) modeSelectView
                    .findViewById(R.id.share_whatup);
            btnWhattssup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareToApp(getHostActivity(),
                                path,
                                getString(R.string.app_name), "com.whatsapp");

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView btnInstagram = (ImageView) modeSelectView
                    .findViewById(R.id.share_instagram);
            btnInstagram.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareToApp(getHostActivity(),
                                path,
                                getString(R.string.app_name), "com.instagram.android");

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView btnGPlus = (ImageView) modeSelectView
                    .findViewById(R.id.share_gplus);
            btnGPlus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareToApp(getHostActivity(),
                                path,
                                getString(R.string.app_name), "com.google.android.apps.plus");

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView btnTwitter = (ImageView) modeSelectView
                    .findViewById(R.id.share_twitter);
            btnTwitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        toggleProgressView(true);
                        AdConstants.shareToApp(getHostActivity(),
                                path,
                                getString(R.string.app_name), "com.twitter.android");

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            ImageView btnOther = (ImageView) modeSelectView
                    .findViewById(R.id.share_other);
            btnOther.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    // Unlike the five buttons above, this one passes no package name to
                    // shareToApp.
                    toggleProgressView(true);
                    AdConstants.shareToApp(getHostActivity(),
                            path,
                            getString(R.string.app_name));
                }
            });

            // Each app-specific button shows only when its package is installed. The other-app
            // button stays visible in every case.
            if (AppUtils.isPackageInstalled(getHostActivity(), "com.facebook.katana")) {
                btnFacebook.setVisibility(View.VISIBLE);
            } else {
                btnFacebook.setVisibility(View.GONE);
            }
            if (AppUtils.isPackageInstalled(getHostActivity(), "com.whatsapp")) {
                btnWhattssup.setVisibility(View.VISIBLE);
            } else {
                btnWhattssup.setVisibility(View.GONE);
            }
            if (AppUtils.isPackageInstalled(getHostActivity(), "com.instagram.android")) {
                btnInstagram.setVisibility(View.VISIBLE);
            } else {
                btnInstagram.setVisibility(View.GONE);
            }
            if (AppUtils.isPackageInstalled(getHostActivity(), "com.google.android.apps.plus")) {
                btnGPlus.setVisibility(View.VISIBLE);
            } else {
                btnGPlus.setVisibility(View.GONE);
            }
            if (AppUtils.isPackageInstalled(getHostActivity(), "com.twitter.android")) {
                btnTwitter.setVisibility(View.VISIBLE);
            } else {
                btnTwitter.setVisibility(View.GONE);
            }

            shareDialog = builder.create();
            shareDialog.show();

            // The colour comes from the APP_COLOR_THEME preference and defaults to "#424242". A
            // malformed value makes parseColor throw, which the outer catch logs. The buttons are
            // looked up only after show, because AlertDialog creates them while it is shown.
            int dialogButtonsColor = Color.parseColor(AppUtils.getStringPref(getHostActivity(),
                    "APP_COLOR_THEME", "#424242"));

            shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialogButtonsColor);
            shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialogButtonsColor);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Does nothing unless path names an existing regular file. The media scan may report back off
     * the UI thread, so the intent work is posted to the UI thread.
     */
    public void launchSetAsChooser(final String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getHostActivity(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path,
                                                        final Uri uri) {
                                try {
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toggleProgressView(false);
                                            LogUtils.log(tag, "picUri : " + uri);

                                            try {
                                                // An ACTION_ATTACH_DATA chooser is tried first. If
                                                // starting it throws, an ACTION_VIEW intent with the
                                                // same URI is tried, and a second failure is only
                                                // logged.
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                LogUtils.logException(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e2) {
                                                    LogUtils.logException(e2);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Reached only if posting to the UI thread throws. Progress is
                                    // then hidden and a load-failure toast is shown.
                                    LogUtils.logException(e);
                                    toggleProgressView(false);
                                    toastHelper.show(getHostActivity(),
                                            getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }

        } catch (Exception e) {
            LogUtils.logException(e);
            toggleProgressView(false);
            toastHelper.show(getHostActivity(),
                    getString(R.string.Fail_to_load_image));
        }
    }


    /**
     * mode 0 rebuilds the list, then loads currentIndex if nothing is shown yet. mode 1 also
     * moves to a neighbouring item after a delete.
     */
    public void reloadFrames(final int mode) {
        // Posting rather than running inline defers the rebuild until the current callback, such
        // as onCreate or a delete tap, has finished.
        reloadHandler.post(new Runnable() {

            @Override
            public void run() {

                // Clearing and refilling in place keeps the same list object. Without storage
                // permission the list stays empty and totalCount becomes 0.
                frameList.clear();
                if (hasStoragePermission()) {
                    frameList.addAll(AppUtils.getSavedWorks());
                }
                totalCount = frameList.size();
                if (mode == 1) {
                    navigateAfterRemoval();
                } else if (currentItem == null) {
                    loadCurrentItem();
                }
            }
        });
    }

    /**
     * Reached only from the action listener, which has already checked currentItem for null. An
     * empty path gets a toast instead of the dialog.
     */
    public void shareCurrentPhoto() {
        if (currentItem.path != null && currentItem.path.length() > 0) {

            showShareDialog(getHostActivity(), currentItem.path);

        } else {
            toastHelper.show(getHostActivity(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result hides the progress view, which the share buttons turn on before
        // handing off.
        toggleProgressView(false);
    }

    @Override
    public void onDestroy() {
        try {
            // Ads are hidden before super.onDestroy, and any error from that is logged so teardown
            // still goes on.
            hideAds(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    // After each page move, as on the other paging screens.
    private void updateNavigationState() {
        checkInterstitialAd();
    }

    /**
     * Runs with updateNavigationState on every next or previous tap, including taps at either end.
     */
    private void onItemNavigated() {
        rotateAd();
    }
}
