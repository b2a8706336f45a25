/*
 * Shows one image at a time from a numbered online series and lets the user step through it, save
 * it, delete the saved copy, or save it and pass it on. Each image URL is the intent's prefix plus
 * the current position plus ").jpg". Previous and next keep position within 1..pageLimit and
 * reload the image with Glide. The download buttons fill shared file fields, start DownloadTask
 * and set pendingAction. When the task finishes on the UI thread, it swaps the download button for
 * the delete button and, depending on pendingAction, opens a "Set as" chooser or calls
 * AdConstants.
 */
package com.brarerio.spidey.photoeditor.camera.App.Idea;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.brarerio.spidey.photoeditor.camera.App.Activity.BaseAdActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends BaseAdActivity implements View.OnClickListener {
    FrameLayout deleteFrame;
    FrameLayout downloadFrame;
    ImageView downloadView;
    ProgressBar progressBar;
    /**
     * savePath, savedFile, savedFileName and savedFilePath are written together by startDownload
     * and read later by DownloadTask and the delete button.
     */
    String savePath;
    File savedFile;
    String savedFileName;
    String savedFilePath;
    FrameLayout setAsWallpaperFrame;
    /**
     * Set by whichever button started the latest download (0 for frmDownload) and read once in
     * onDownloadComplete, which resets 1 or 2 back to 0 after acting.
     */
    int pendingAction = 0;
    ImageView shareView;
    ImageView setAsWallpaperView;
    ImageView fullPhotoView;
    ImageView previousView;
    ImageView nextView;
    ImageView downloadActionView;
    String imageUrl;
    String imageUrlPrefix;
    /**
     * 1-based index of the shown image, substituted directly into the URL and the saved file name.
     */
    int position = 0;
    /**
     * Image count of the series; onCreate may replace this default of 90 based on the URL prefix.
     */
    int pageLimit = 90;
    /**
     * Counts previous and next presses together so that an interstitial ad can be shown on every
     * fourth one.
     */
    int clickCount = 0;


    /**
     * Shows a spinner, then loads the URL into fullPhotoView scaled to fit; the listener hides the
     * spinner on both success and failure.
     */
    private void loadImage(final String imageUrl) {
        // This is the image-loading spinner (R.id.progress), separate from the download spinner
        // held in the progressBar field.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext())
                .load(imageUrl)
                .fitCenter()
                .crossFade()
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean fromCache, boolean firstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false leaves it to Glide to set the resource, or the error
                        // drawable below, on the target.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean firstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;

                    }

                }).into(IdeaWall.this.fullPhotoView);
    }

    // Keeps the shown image inside the category: 0 wraps to pageLimit, pageLimit + 1 to 1.
    private void wrapPosition(int position) {
        // Only the two out-of-range values are rewritten; any other value leaves the caller's
        // already updated field as it is. With pageLimit 90, next from 90 gives 91, which becomes
        // 1, and previous from 1 gives 0, which becomes 90.
        if (position == 0) {
            this.position = this.pageLimit;
        }

        if (position == this.pageLimit + 1) {
            this.position = 1;
        }

    }

    private void startDownload(String imageUrl) {

        // Second-resolution timestamp that distinguishes downloads made in different seconds.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());


        savePath = AppUtils.getSaveDirectory(getHostActivity(), true);

        // With position 7 the name ends in "_07.jpg"; with position 12 it ends in "_012.jpg",
        // because the "0" is always prepended.
        savedFileName = "Spidey Photo Editor_" + timestamp + "_" + "0" + position + ".jpg";


        savedFile = new File(savePath + "/" + savedFileName);

        savedFilePath = savePath + "/" + savedFileName;

        // Runs asynchronously. Callers set pendingAction after this returns, which still takes
        // effect: onPostExecute is delivered on the main thread, and only after the current click
        // handler has finished.
        new DownloadTask().execute(imageUrl);

    }

    /**
     * Does nothing unless the path names an existing regular file. Any failure before the scan
     * callback is logged and reported in a dialog.
     */
    public void openWithChooser(String savedFilePath) {
        try {
            File file = new File(savedFilePath);
            if (file.isFile()) {
                // Scanning registers the file with the media store and supplies a content Uri to
                // the callback, which other apps can use.
                MediaScannerConnection.scanFile(
                        getHostActivity(),
                        new String[]{file.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(
                                    String path, final Uri picUri) {
                                try {
                                    // The scan callback does not arrive on the main thread, so the
                                    // startActivity calls are posted to the UI thread.
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.log(logTag, "picUri : " + picUri);
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(picUri,
                                                        "image/*");
                                                intent.putExtra(
                                                        "mimeType",
                                                        "image/*");
                                                // The return skips the ACTION_VIEW fallback below;
                                                // that fallback runs only if building or launching
                                                // the chooser throws.
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                                return;
                                            } catch (Exception e2) {
                                                LogUtils.logException(e2);
                                            }
                                            try {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setDataAndType(picUri,
                                                        "image/*");
                                                startActivity(intent);
                                            } catch (Exception e3) {
                                                LogUtils.logException(e3);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                    permissionDialog.show(getHostActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            this.permissionDialog.show(getHostActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's in-memory cache of the full-size images as the screen is left.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {

        LogUtils.log("imgposition", "imgposition-PUB------>" + position);

        switch (v.getId()) {
            case R.id.img_previous:

                clickCount++;

                // Fires on presses 4, 8, 12 and so on, counting previous and next presses
                // together.
                if (clickCount % 4 == 0) {
                    showInterstitialAd();
                }

                position--;
                // Position has already been changed, so wrapPosition only corrects the
                // out-of-range values 0 and pageLimit + 1.
                wrapPosition(position);
                // For position 7 the URL is the prefix followed by "7).jpg".
                imageUrl = imageUrlPrefix + position + ").jpg";

                loadImage(imageUrl);

                LogUtils.log("imgposition", "imgposition------->" + position);

                break;

            case R.id.img_next:

                clickCount++;

                if (clickCount % 4 == 0) {
                    showInterstitialAd();
                }

                position++;
                wrapPosition(position);
                imageUrl = imageUrlPrefix + position + ").jpg";
                loadImage(imageUrl);

                LogUtils.log("imgposition", "imgposition-+------>" + position);

                break;

            // This and the next two cases differ only in the pendingAction value that decides what
            // happens once the file is saved.
            case R.id.frmSetAsWallpaper:
                if (AppUtils.isNetworkAvailable(getHostActivity())) {
                    imageUrl = imageUrlPrefix + position + ").jpg";

                    startDownload(imageUrl);

                    pendingAction = 1;

                } else {
                    permissionDialog.show(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }

                break;

            case R.id.frmDownload:

                if (AppUtils.isNetworkAvailable(getHostActivity())) {
                    imageUrl = imageUrlPrefix + position + ").jpg";
                    startDownload(imageUrl);
                    pendingAction = 0;
                } else {
                    permissionDialog.show(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;

            case R.id.action_bar_icon_downloand:
                if (AppUtils.isNetworkAvailable(getHostActivity())) {
                    imageUrl = imageUrlPrefix + position + ").jpg";
                    startDownload(imageUrl);
                    pendingAction = 2;
                } else {
                    permissionDialog.show(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;

            case R.id.frmdelete:

                // savedFilePath stays null until a download is started, so delete does nothing
                // before that. After deleting, the buttons go back to their pre-download state.
                if (savedFilePath != null) {
                    new File(savedFilePath).delete();
                    downloadFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);

                    permissionDialog.show(getHostActivity(), getString(R.string.Deleted_successfully));
                }
                break;

            default:

                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing position defaults to 0, which the wrapPosition call further down turns
            // into pageLimit, the last image.
            this.position = extras.getInt("imgposition", 0);
            this.imageUrlPrefix = extras.getString("imgurl_name");
        }

        // The first matching substring wins, in this order; a prefix containing none of them keeps
        // the default of 90.
        if (imageUrlPrefix.contains("English")) {
            pageLimit = 144;
        } else if (imageUrlPrefix.contains("Hindi")) {
            pageLimit = 60;
        } else if (imageUrlPrefix.contains("hug")) {
            pageLimit = 144;
        } else if (imageUrlPrefix.contains("love")) {
            pageLimit = 90;
        }

        this.fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // Attaches the pinch-to-zoom library's touch handler so the full photo can be zoomed and
        // panned.
        this.fullPhotoView.setOnTouchListener(new com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler(this));
        this.setAsWallpaperView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        this.downloadView = (ImageView) findViewById(R.id.imgDownload);
        this.shareView = (ImageView) findViewById(R.id.imgShare);
        this.previousView = (ImageView) findViewById(R.id.img_previous);
        this.nextView = (ImageView) findViewById(R.id.img_next);
        this.downloadActionView = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        this.downloadActionView.setOnClickListener(this);
        this.setAsWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        this.downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);

        /* delete */
        this.deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
        this.deleteFrame.setOnClickListener(this);
        // Hidden until a download succeeds; onDownloadComplete then shows it in place of the
        // download button.
        this.deleteFrame.setVisibility(View.GONE);


        this.nextView.setOnClickListener(this);
        this.previousView.setOnClickListener(this);
        this.setAsWallpaperFrame.setOnClickListener(this);
        this.downloadFrame.setOnClickListener(this);


        // Download spinner: shown in onPreExecute and hidden in onDownloadComplete.
        this.progressBar = (ProgressBar) findViewById(R.id.progress00);
        wrapPosition(this.position);



        // Without a network, only a dialog is shown and no image is requested.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            imageUrl = imageUrlPrefix + this.position + ").jpg";

            loadImage(imageUrl);

        } else {
            permissionDialog.show(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }

        savedFilePath = null;

        // The banner and interstitial are set up only when a network is present.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Inner class, so it reads and writes the activity's savedFile, savedFilePath, pendingAction
     * and views. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a
     * worker thread.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Returns the saved path. Any exception is logged and the result is null.
         */
        protected String downloadFile(String... urls) {



            try {

                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // The content length is used only as the divisor for progress percentages.
                int lenghtOfFile = connection.getContentLength();
                // The bytes come from a second stream opened on the same URL; the connection above
                // only supplies the length.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                FileOutputStream output = new FileOutputStream(savedFile);
                byte data[] = new byte[1024];
                long total = 0;

                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;

                    // With 512 of 2048 bytes read, the published value is "25"; total is a long,
                    // so 100 * total does not overflow int.
                    publishProgress("" + ((int) ((100 * total) / lenghtOfFile)));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }

            // The path is taken from savedFile, the File built in startDownload.
            return savedFile.getPath();
        }

        /**
         * Receives the percentages published by downloadFile; it has no body, so they are not
         * displayed.
         */
        protected void onDownloadProgress(String... values) {
        }

        /**
         * Runs whenever doInBackground returns. A null result is a failed download: it is reported
         * and the buttons stay as they are.
         */
        protected void onDownloadComplete(String result) {

            progressBar.setVisibility(View.GONE);
            if (result == null) {
                permissionDialog.show(getHostActivity(), getString(R.string.failed_to_save));
                return;
            }
            permissionDialog.show(getHostActivity(), getString(R.string.Downloaded_successfully));

            // Once a file is saved, the delete button replaces the download button until delete is
            // pressed.
            downloadFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.VISIBLE);

            if (savedFilePath == null) {
                return;
            }

            // 1: open with a "Set as" chooser, 2: hand the file to AdConstants
            if (pendingAction == 1) {

                pendingAction = 0;

                openWithChooser(savedFilePath);
            }

            if (pendingAction == 2) {

                pendingAction = 0;

                AdConstants.addToGallery(getHostActivity(), savedFilePath, savedFileName);

            }

        }

        @Override
        protected String doInBackground(String... urls) {
            return downloadFile(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadComplete(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the spinner is visible for
            // the whole transfer.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            onDownloadProgress(progress);
        }
    }

}
