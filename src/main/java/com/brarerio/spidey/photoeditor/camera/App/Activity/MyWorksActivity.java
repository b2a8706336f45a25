/*
 * Shows the user's saved works as a paged grid of nine image slots and opens a tapped one in a
 * full-screen viewer. onCreate builds the views and calls loadFrames, which posts a reload of the
 * frames list from AppUtils.getSavedWorks onto the handler and then calls navigatePage.
 * navigatePage empties every slot with clearPhotos, moves currentPage and calls showPage, which
 * fills each slot with the item at currentPage * 9 plus the slot's offset through the image
 * loader. The two click listeners read the same shared state: frames, currentPage and totalImages.
 * Tapping a slot opens ImageViewsActivity with request code 555, and its result triggers
 * loadFrames(2), which reloads the list and steps back a page if the current page now starts past
 * the end.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.dialog.DialogHelper;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.resolver.ImageUriResolver;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.model.FrameItem;

import java.util.ArrayList;

public class MyWorksActivity extends BaseAdActivity {

    /**
     * Nine grid slots; showPage gives slot image01 the item at the page start and each later slot
     * the next item, up to image09 at start + 8, and stores that FrameItem as the slot's tag so
     * photoClickListener can read it back.
     */
    private ImageView image01;

    private ImageView image02;

    private ImageView image03;

    private ImageView image04;

    private ImageView image05;

    private ImageView image06;

    private ImageView image07;

    private ImageView image08;

    private ImageView image09;

    private ImageView imgPrevious;

    private ImageView imgNext;

    /**
     * Clickable containers for the paging arrows; both share pageClickListener, which tells them
     * apart by comparing the clicked view against these fields.
     */
    private FrameLayout frmPrevious;

    private FrameLayout frmNext;

    /**
     * One spinner per slot, made visible while that slot's image loads and hidden again on
     * completion, failure, cancellation or clearPhotos.
     */
    private ProgressBar progressBar01;

    private ProgressBar progressBar02;

    private ProgressBar progressBar03;

    private ProgressBar progressBar04;

    private ProgressBar progressBar05;

    private ProgressBar progressBar06;

    private ProgressBar progressBar07;

    private ProgressBar progressBar08;

    private ProgressBar progressBar09;

    /**
     * Shows the one-based page number: showPage writes currentPage + 1 + "", which adds the ints
     * before joining the string, so page 0 displays "1".
     */
    private TextView txtPage;

    /**
     * Empty-state message, made visible by updateEmptyState only while frames is empty.
     */
    private TextView txtNoMedia;

    /**
     * Shared image loader obtained in initImageLoader; it must be set before showPage or
     * clearPhotos run, since both call it without a null check.
     */
    ImageLoader imageLoader;

    private String logTag = getClass().getSimpleName();

    private DialogHelper dialogHelper  = new DialogHelper();

    /**
     * Created while the activity is being constructed on the main thread, so work posted by
     * loadFrames runs on the main looper after the current callback returns.
     */
    private Handler handler = new Handler();

    /**
     * Saved works for every page, not just the visible one; loadFrames clears and refills it, and
     * showPage and the page listener index into it.
     */
    private ArrayList<FrameItem> frames  = new ArrayList<FrameItem>();

    /**
     * Opens the viewer for the tapped slot, passing the item's absolute position in frames rather
     * than its slot index.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without storage permission the tap only requests it and is dropped; the user has to
            // tap again once the permission is held.
            boolean isPermissionGranted = true;
            if (!hasStoragePermission()) {
                isPermissionGranted = false;
                requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
            }
            if (isPermissionGranted) {
                // The tag is null for slots that clearPhotos emptied and that showPage left
                // unfilled because the list ended, so tapping a blank slot only logs.
                FrameItem photo = (FrameItem) v.getTag();
                if (photo != null) {
                    // Absolute index = page start + slot offset; for example image05 on page 2
                    // gives 2 * 9 + 4 = 22.
                    int start = currentPage * pageSize;
                    if (v == image01) {
                        // first image keeps the page start
                    } else if (v == image02) {
                        start = start + 1;
                    } else if (v == image03) {
                        start = start + 2;
                    } else if (v == image04) {
                        start = start + 3;
                    } else if (v == image05) {
                        start = start + 4;
                    } else if (v == image06) {
                        start = start + 5;
                    } else if (v == image07) {
                        start = start + 6;
                    } else if (v == image08) {
                        start = start + 7;
                    } else if (v == image09) {
                        start = start + 8;
                    }
                    openFrameViewer(photo, start);
                } else {
                    LogUtils.log(logTag, "No photo");
                }
            }
        }
    };


    /**
     * Moves one page forward or back, but only when the move would land on a page that has items;
     * ads are checked and rotated on every press, whether or not the page changed.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // totalImages stays 0 until showPage has seen a non-empty list, so presses before any
            // works have loaded do nothing but log.
            if (totalImages != 0) {
                if (v == frmNext) {
                    LogUtils.log(logTag, "page number:" + (totalImages / pageSize));
                    // Integer division gives the last possible page index: with 10 items, 10 / 9 =
                    // 1, so on page 1 the next press stays put.
                    if (currentPage == totalImages / pageSize) {
                        setLastPageColor();
                        checkInterstitialAd();
                        rotateAd();
                    } else {
                        // This catches a list that divides exactly: with 18 items, 18 / 9 = 2, but
                        // from page 1 the next start is 2 * 9 = 18, which equals the size, so page
                        // 2 would be empty and the press does not move.
                        int nextPageStart = (currentPage + 1) * pageSize;
                        if (frames.size() == nextPageStart) {
                            setLastPageColor();
                            checkInterstitialAd();
                            rotateAd();
                        } else {
                            setNextPageColor();
                            setPrevPageColor();
                            navigatePage(1);
                            checkInterstitialAd();
                            rotateAd();
                        }
                    }
                } else if (v == frmPrevious) {
                    // Page 0 is the lower bound; without this check navigatePage(-1) would make
                    // currentPage negative and showPage would use a negative start.
                    if (currentPage == 0) {
                        setFirstPageColor();
                        checkInterstitialAd();
                        rotateAd();
                    } else {
                        setNextPageColor();
                        setPrevPageColor();
                        navigatePage(-1);
                        checkInterstitialAd();
                        rotateAd();
                    }
                }
            } else {
                LogUtils.log(logTag, "total page is " + totalImages);
            }
        }


    };

    /**
     * Must stay equal to the number of slots: showPage fills only offsets 0 to 8, so a larger
     * value would skip items, and a smaller one would make pages overlap.
     */
    private int pageSize = 9;

    /**
     * Zero-based index of the visible page; navigatePage changes it, and photoClickListener and
     * showPage turn it into a list offset.
     */
    private int currentPage = 0;

    /**
     * Item count recorded by showPage, and only when the list is non-empty. The paging listener's
     * bounds checks and the viewer's "total" extra both read it.
     */
    private int totalImages = 0;

    private void setLastPageColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setNextPageColor() {
        Color.parseColor("#424242");
    }

    private void setFirstPageColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setPrevPageColor() {
        Color.parseColor("#424242");
    }

    /**
     * Fills each slot whose offset from the page start is still inside frames; slots past the end
     * keep the transparent image that clearPhotos set, which is why navigatePage clears before
     * calling this.
     */
    private void showPage() {
        int totalNumberOfImage = frames.size();
        if (totalNumberOfImage > 0) {
            totalImages = totalNumberOfImage;
            LogUtils.log(logTag, "total images :" + totalImages);
            txtPage.setText(currentPage + 1 + "");
            int start = currentPage * pageSize;
            checkPageBounds();
            // Each slot is guarded by its own bounds check; for example, 12 items on page 1 give
            // start 9, so only image01 to image03 (items 9, 10, 11) are filled.
            if (frames.size() > start) {
                image01.setTag(frames.get(start));
                // Each slot pairs with its own progress bar: image01 uses progressBar01 through
                // setProgress1Visible, and image02 uses progressBar02 through setProgress2Visible.
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start)), image01, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress1Visible(false);
                    }

                    // On failure the same item is loaded once more without a listener, so no
                    // spinner shows during the retry and a second failure is not retried.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress1Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start)), image01);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress1Visible(false);
                    }
                });
            }

            // The remaining slots repeat the first slot's pattern with offsets 1 to 8, each
            // toggling its own spinner.
            if (frames.size() > start + 1) {
                image02.setTag(frames.get(start + 1));
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 1)), image02, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress2Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 1)), image02);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress2Visible(false);
                    }
                });
            }

            if (frames.size() > start + 2) {
                image03.setTag(frames.get(start + 2));
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 2)), image03, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress3Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 2)), image03);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress3Visible(false);
                    }
                });
            }

            if (frames.size() > start + 3) {
                image04.setTag(frames.get(start + 3));
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 3)), image04, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress4Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 3)), image04);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress4Visible(false);
                    }
                });
            }

            if (frames.size() > start + 4) {
                image05.setTag(frames.get(start + 4));
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 4)), image05, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress5Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 4)), image05);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress5Visible(false);
                    }

                });
            }

            if (frames.size() > start + 5) {
                image06.setTag(frames.get(start + 5));
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 5)), image06, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress6Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 5)), image06);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress6Visible(false);
                    }

                });
            }

            if (frames.size() > start + 6) {
                image07.setTag(frames.get(start + 6));
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 6)), image07, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress7Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress7Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 6)), image07);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress7Visible(false);
                    }

                });
            }

            if (frames.size() > start + 7) {
                image08.setTag(frames.get(start + 7));
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 7)), image08, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress8Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress8Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 7)), image08);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress8Visible(false);
                    }

                });
            }

            if (frames.size() > start + 8) {
                image09.setTag(frames.get(start + 8));
                imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 8)), image09, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress9Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgress9Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress9Visible(false);
                        imageLoader.displayImage(ImageUriResolver.resolve(getHostActivity(), frames.get(start + 8)), image09);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress9Visible(false);
                    }

                });
            }
        }
    }

    /**
     * Resets every slot to the transparent placeholder with no tag and hides every spinner, so
     * showPage can refill only the slots the new page needs.
     */
    private void clearPhotos() {
        try {
            if (image01 != null) {
                image01.invalidate();
                image01.setImageBitmap(null);
                image01.setImageResource(R.drawable.transperent_full);
                image01.setTag(null);
                // Cancels any load still running for this view, so an image requested for the
                // previous page does not appear in a slot that should now be blank or show another
                // item.
                imageLoader.cancelDisplayTask(image01);
            }

            if (image02 != null) {
                image02.invalidate();
                image02.setImageBitmap(null);
                image02.setImageResource(R.drawable.transperent_full);
                image02.setTag(null);
                imageLoader.cancelDisplayTask(image02);
            }

            if (image03 != null) {
                image03.invalidate();
                image03.setImageBitmap(null);
                image03.setImageResource(R.drawable.transperent_full);
                image03.setTag(null);
                imageLoader.cancelDisplayTask(image03);
            }

            if (image04 != null) {
                image04.invalidate();
                image04.setImageBitmap(null);
                image04.setImageResource(R.drawable.transperent_full);
                image04.setTag(null);
                imageLoader.cancelDisplayTask(image04);
            }

            if (image05 != null) {
                image05.invalidate();
                image05.setImageBitmap(null);
                image05.setImageResource(R.drawable.transperent_full);
                image05.setTag(null);
                imageLoader.cancelDisplayTask(image05);
            }

            if (image06 != null) {
                image06.invalidate();
                image06.setImageBitmap(null);
                image06.setImageResource(R.drawable.transperent_full);
                image06.setTag(null);
                imageLoader.cancelDisplayTask(image06);
            }

            if (image07 != null) {
                image07.invalidate();
                image07.setImageBitmap(null);
                image07.setImageResource(R.drawable.transperent_full);
                image07.setTag(null);
                imageLoader.cancelDisplayTask(image07);
            }

            if (image08 != null) {
                image08.invalidate();
                image08.setImageBitmap(null);
                image08.setImageResource(R.drawable.transperent_full);
                image08.setTag(null);
                imageLoader.cancelDisplayTask(image08);
            }

            if (image09 != null) {
                image09.invalidate();
                image09.setImageBitmap(null);
                image09.setImageResource(R.drawable.transperent_full);
                image09.setTag(null);
                imageLoader.cancelDisplayTask(image09);
            }

            // The spinners are hidden only when they exist, so this method is also harmless if it
            // runs before initViews has assigned them.
            if (progressBar01 != null) {
                setProgress1Visible(false);
            }

            if (progressBar02 != null) {
                setProgress2Visible(false);
            }

            if (progressBar03 != null) {
                setProgress3Visible(false);
            }

            if (progressBar04 != null) {
                setProgress4Visible(false);
            }

            if (progressBar05 != null) {
                setProgress5Visible(false);
            }

            if (progressBar06 != null) {
                setProgress6Visible(false);
            }

            if (progressBar07 != null) {
                setProgress7Visible(false);
            }

            if (progressBar08 != null) {
                setProgress8Visible(false);
            }

            if (progressBar09 != null) {
                setProgress9Visible(false);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends the tapped item as Gson JSON together with its absolute index and the total count, all
     * as strings, and waits for a result under code 555, which onActivityResult uses to reload.
     */
    private void openFrameViewer(FrameItem photo, int start) {
        try {
            String json = new Gson().toJson(photo);
            LogUtils.log(logTag, "FrameCategory::" + json);
            Intent intent = new Intent(this, ImageViewsActivity.class);
            intent.putExtra("start", start + "");
            intent.putExtra("total", totalImages + "");
            intent.putExtra("FrameCategory", json);
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void initImageLoader() {
        try {
            // Takes the library-wide singleton instead of creating a loader; all display and
            // cancel calls in this screen go through it.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Looks up and wires every view before loadFrames is called, because the posted reload reaches
     * showPage and clearPhotos, which use all of these fields.
     */
    private void initViews() {
        txtNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        txtNoMedia.setBackgroundResource(R.drawable.bg_white);
        txtNoMedia.setText(R.string.no_download);
        txtNoMedia.setVisibility(View.GONE);

        txtPage = (TextView) findViewById(R.id.txt_page);
        txtPage.setVisibility(View.INVISIBLE);
        imgNext = (ImageView) findViewById(R.id.img_next);
        frmNext = (FrameLayout) findViewById(R.id.frm_next);
        frmNext.setOnClickListener(pageClickListener);

        imgPrevious = (ImageView) findViewById(R.id.img_previous);
        frmPrevious = (FrameLayout) findViewById(R.id.frm_previous);
        frmPrevious.setOnClickListener(pageClickListener);

        image01 = (ImageView) findViewById(R.id.image01);
        image01.setOnClickListener(photoClickListener);

        image02 = (ImageView) findViewById(R.id.image02);
        image02.setOnClickListener(photoClickListener);

        image03 = (ImageView) findViewById(R.id.image03);
        image03.setOnClickListener(photoClickListener);

        image04 = (ImageView) findViewById(R.id.image04);
        image04.setOnClickListener(photoClickListener);

        image05 = (ImageView) findViewById(R.id.image05);
        image05.setOnClickListener(photoClickListener);

        image06 = (ImageView) findViewById(R.id.image06);
        image06.setOnClickListener(photoClickListener);

        image07 = (ImageView) findViewById(R.id.image07);
        image07.setOnClickListener(photoClickListener);

        image08 = (ImageView) findViewById(R.id.image08);
        image08.setOnClickListener(photoClickListener);

        image09 = (ImageView) findViewById(R.id.image09);
        image09.setOnClickListener(photoClickListener);

        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);

        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);

        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);

        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);

        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);

        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);

        progressBar07 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);

        progressBar08 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);

        progressBar09 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);
        // Runs after all nine spinners are assigned, since it tints each one directly.
        tintProgressBars();
        // -2 matches no branch in navigatePage, so currentPage keeps its starting value of 0 and
        // the first page is shown.
        loadFrames(-2);
    }

    /**
     * Shows the empty message when frames has no items and hides it otherwise; the visibility
     * checks only avoid setting the same value again.
     */
    private void updateEmptyState() {
        if (frames != null && frames.isEmpty()) {
            if (txtNoMedia.getVisibility() == View.GONE) {
                txtNoMedia.setVisibility(View.VISIBLE);
            }
            setFirstPageColor();
            setLastPageColor();
        } else {
            if (txtNoMedia.getVisibility() == View.VISIBLE) {
                txtNoMedia.setVisibility(View.GONE);
            }
        }
    }


    private void checkPageBounds() {

        if (currentPage == (totalImages / pageSize)) {
            setLastPageColor();
        }
        if (currentPage == 0) {
            setFirstPageColor();
        }
    }


    /**
     * Reloads the whole list on the next main-loop pass, then shows the page picked by navAction.
     */
    public void loadFrames(final int navAction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared before the permission check, so without storage permission
                // it stays empty, navigatePage is not called, and updateEmptyState shows the
                // message.
                frames.clear();
                if (hasStoragePermission()) {
                    frames.addAll(AppUtils.getSavedWorks());
                    navigatePage(navAction);
                }
                updateEmptyState();
            }
        });
    }


    // action: 1 next page, -1 previous page, 0 first page, 2 recheck the current page
    public void navigatePage(int action) {
        // There are no bounds checks here: actions 1 and -1 trust pageClickListener to call them
        // only when the target page has items, and values outside the listed actions just redraw
        // the current page.
        try {
            clearPhotos();
            if (action == 1) {
                currentPage++;
            } else if (action == -1) {
                currentPage--;
            } else if (action == 0) {
                currentPage = 0;
            } else if (action == 2 && frames.size() > 0) {
                int start = currentPage * pageSize;
                LogUtils.log(logTag, "frameData.size():" + frames.size());
                LogUtils.log(logTag, "start:" + start);
                if (frames.size() > start) {
                    LogUtils.log(logTag, "No Need previous click");

                } else {
                    LogUtils.log(logTag, "Need previous click");
                    // performClick runs pageClickListener synchronously. If totalImages is
                    // non-zero and currentPage is above 0, that nested call already decrements the
                    // page and shows it, and the showPage below draws the same page again.
                    frmPrevious.performClick();
                }
            }
            // Runs for every action, including the values that match no branch, so the grid is
            // redrawn after clearPhotos.
            showPage();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * GONE rather than INVISIBLE, so a hidden spinner takes no layout space; the other eight
     * setters do the same for their own bar.
     */
    public void setProgress1Visible(boolean loading) {
        if (loading) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }


    public void setProgress2Visible(boolean loading) {
        if (loading) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean loading) {
        if (loading) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean loading) {
        if (loading) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }


    /**
     * Colours every spinner with the theme colour saved in preferences, falling back to the
     * default hex value when none is stored.
     */
    public void tintProgressBars() {
        try {
            // Color.parseColor throws on a malformed string; the catch below then logs it, and the
            // spinners keep their default colour.
            int themeColor = Color.parseColor(AppUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            // MULTIPLY multiplies the spinner drawable's colours by the theme colour, so white
            // parts take the theme colour and transparent parts stay transparent.
            progressBar01.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void setProgress5Visible(boolean loading) {
        if (loading) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the image of every slot three ways (bitmap, resource 0, drawable), each in its own
     * try, so a failure in one pass does not stop the next.
     */
    public void clearPhotoImages() {
        try {
            image01.setImageBitmap(null);
            image02.setImageBitmap(null);
            image03.setImageBitmap(null);
            image04.setImageBitmap(null);
            image05.setImageBitmap(null);
            image06.setImageBitmap(null);
            image07.setImageBitmap(null);
            image08.setImageBitmap(null);
            image09.setImageBitmap(null);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // Resource id 0 means no resource, so the slot shows no image rather than the placeholder
        // that clearPhotos set.
        try {
            image01.setImageResource(0);
            image02.setImageResource(0);
            image03.setImageResource(0);
            image04.setImageResource(0);
            image05.setImageResource(0);
            image06.setImageResource(0);
            image07.setImageResource(0);
            image08.setImageResource(0);
            image09.setImageResource(0);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        try {
            image01.setImageDrawable(null);
            image02.setImageDrawable(null);
            image03.setImageDrawable(null);
            image04.setImageDrawable(null);
            image05.setImageDrawable(null);
            image06.setImageDrawable(null);
            image07.setImageDrawable(null);
            image08.setImageDrawable(null);
            image09.setImageDrawable(null);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
    public void setProgress6Visible(boolean loading) {
        if (loading) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    public void setProgress7Visible(boolean loading) {
        if (loading) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    public void setProgress8Visible(boolean loading) {
        if (loading) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    public void setProgress9Visible(boolean loading) {
        if (loading) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the list after the viewer returns, whatever its result code, so changes made there
     * show up in the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressView(false);
        if (requestCode == 555) {
            try {
                // Action 2 keeps the current page and steps back only if that page now starts past
                // the end of the reloaded list.
                loadFrames(2);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * The layout must be set before initViews looks up views, and initImageLoader must run first
     * because the reload that initViews posts uses the loader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        initImageLoader();
        initViews();
        // The ad area is set up and an interstitial considered only when the app's ad check allows
        // it.
        if (AppUtils.canShowAds(getHostActivity())) {
            initAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Hides ads and empties every slot, cancelling pending loads, before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        hideAds(true);
        clearPhotos();
        clearPhotoImages();
        super.onDestroy();
    }
}
