/*
 * Hosts the photo editing screen, where stickers are layered over a chosen photo, the combined
 * view is saved and the result goes on to cropping. onCreate loads the photo into mainImage,
 * builds the emoji lists in the background, and starts a two-stage background job: copy the
 * "sticker" assets into storage, then unzip the archive found there. Stickers arrive by broadcast:
 * the receiver loads the file through the image loader, wraps it in a StickerView on canvasView
 * and selects it. currentSticker holds the single sticker in edit mode. hasChanges, set on any
 * button click, decides whether back shows the save dialog.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.ItemSpacingDecoration;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.view.StickerView;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.touch.LockTouchListener;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.touch.TouchEventListener;
import com.brarerio.spidey.photoeditor.camera.App.adapter.EmojiAdapter;
import com.brarerio.spidey.photoeditor.camera.App.options.Tag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Uses inherited helpers that are not declared here, such as toggleProgressView, getHostActivity,
 * logTag, initAdLayout and the interstitial methods, and serves as the click listener for every
 * tool button it wires up in onCreate.
 */
public class Edit_photo extends BaseAdActivity implements View.OnClickListener{

    RelativeLayout canvasView, mainFrame;
    ImageView mainImage, celebrityButton, menButton, womenButton, kidsButton, otherButton, lockButton, nextButton;

    /**
     * Names both the storage subfolder created in onCreate and the base name of the archive
     * "sticker.zip" that unzipStickerArchive opens.
     */
    String stickerFolder = "sticker";
    Uri stickerUri;
    /**
     * Asset folder whose files copyAssetFiles copies one by one into AdConstants.STORAGE_DIR.
     */
    String assetFolder = "sticker";

    /**
     * Set in onCreate: baseDir is the unzip target, zipPath is baseDir plus "sticker.zip", and
     * imagePath is the "image_uri" extra shown in mainImage.
     */
    String baseDir, zipPath, imagePath;
    private AlertDialog alertDialog;

    /**
     * Starts true, so mainImage has no touch listener until the lock button is pressed once.
     */
    boolean isLocked = true;
    /**
     * Set by every button click and by the Save choice, and never cleared here, so once any tool
     * is used every later back press shows the save dialog.
     */
    boolean hasChanges = false;
    /**
     * These three values go straight to AppUtils.saveBitmap in SaveImageTask: quality 100, format
     * "png" and file name "temp", so each save reuses the same name.
     */
    private int imageQuality = 100;
    private String imageFormat = "png";

    private String imageName = "temp";
    private Dialog stickerDialog;
    ImageLoader imageLoader;
    /**
     * Toggles between the two lock states, swapping the button icon each time. Unlocked attaches a
     * LockTouchListener around touchListener to mainImage, and locked removes it again. Any
     * sticker in edit mode is deselected first.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            deselectSticker();
            if(v == lockButton){
               if(isLocked){
                    isLocked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    mainImage.setOnTouchListener(new LockTouchListener(touchListener));
                }else{
                    isLocked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };

    /**
     * Shared by mainFrame and the unlocked mainImage. Any touch it receives only takes the current
     * sticker out of edit mode.
     */
    TouchEventListener touchListener = new TouchEventListener(){
        @Override
        public void onTouchEvent(View v, MotionEvent e){
           deselectSticker();
        }
    };

    /**
     * The receiver listens only for the "ACTION_DASH" action. The try block logs a failure instead
     * of letting it stop onCreate.
     */
    private void registerStickerReceiver() {
        try {
            IntentFilter intentFilterDash = new IntentFilter("ACTION_DASH");
            registerReceiver(stickerReceiver, intentFilterDash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onDestroy. unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered, so that case is printed rather than crashing teardown.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses a showing dialog, then cancels it and drops the reference. A later showSaveDialog
     * therefore always starts from a fresh dialog, and calling this with none open does nothing.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * The one sticker in edit mode. It is replaced in selectSticker and onEdit and cleared by
     * deselectSticker, which leaves the reference in place.
     */
    private StickerView currentSticker;

    /**
     * Entry point for new stickers. An "ACTION_DASH" intent with a "sticker_path" extra is turned
     * into a sticker on the canvas through loadSticker. Intents without extras or without that key
     * are ignored.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("sticker_path")) {
                        // loadSticker calls methods on imageLoader directly, so the shared
                        // instance has to be fetched before it runs.
                        initImageLoader();
                        String filePath = bundle.getString("sticker_path");
                        LogUtils.debug(logTag, "sticker_path:--NEW " + filePath);
                        loadSticker(filePath);
                    }
                }
            }
        }
    };

    /**
     * Both lists are filled in the background by loadEmojiLists. The dialog adapter shows
     * emojiItems, but a click reads the path from stickerItems at the same position.
     */
    ArrayList<Tag> stickerItems = new ArrayList<>();
    ArrayList<Tag> emojiItems = new ArrayList<>();

    /**
     * Lists asset folders off the UI thread and rebuilds both Tag lists. Each Tag's text is the
     * relative asset path, for example "emoji1/smile.png", which the dialog later prefixes with
     * "/android_asset/". An IOException leaves the lists as far as they were filled.
     */
    private void loadEmojiLists() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                String[] stickerFiles = new String[0];
                try {
                    stickerFiles = getAssets().list("emoji1");
                    String emoji2[] = getAssets().list("emoji2");
                    String emoji3[] = getAssets().list("emoji3");
                    String emoji4[] = getAssets().list("emoji4");
                    String emoji5[] = getAssets().list("emoji5");

                    // Both lists come from listing the same "emoji1" folder, so a position in
                    // emojiItems names the same file in stickerItems. This is what keeps a click
                    // in the dialog mapped to the right path.
                    String[] emojiFiles = getAssets().list("emoji1");


                    // Clearing first keeps repeated runs from appending duplicates.
                    stickerItems.clear();
                    for (String file : stickerFiles) {
                        Tag tag = new Tag();
                        tag.text = "emoji1/" + file;
                        stickerItems.add(tag);
                    }

                    emojiItems.clear();
                    for (String file : emojiFiles) {
                        Tag tag = new Tag();
                        tag.text = "emoji1/" + file;
                        emojiItems.add(tag);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

        }.execute();
    }

    /**
     * Turns edit mode off on the previous sticker before turning it on for the new one, so at most
     * one sticker shows edit controls. A null argument throws inside the try and is only logged.
     */
    private void selectSticker(final StickerView sticker) {
        try {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }

            this.currentSticker = sticker;
            currentSticker.setInEdit(true);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream. Neither stream is closed here;
     * the caller closes both.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        while((count = is.read(buffer)) != -1)
        {
            os.write(buffer, 0, count);
        }
    }

    /**
     * First stage of sticker setup. The progress view is shown before the copy. onPostExecute runs
     * on the UI thread after the copy finishes, and it starts the unzip stage there, so unzipping
     * never begins before the copy is done. The progress view is hidden only when the unzip stage
     * ends.
     */
    private void extractStickerAssets() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LogUtils.debug(logTag, "##COPYAZIP");
                toggleProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {

               try{
                   copyAssetFiles();
               }
                catch (Exception e){
                    LogUtils.logException(e);
               }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
            }

            @Override
            protected void onPostExecute(Void result) {

                LogUtils.debug(logTag, "##extractZIP START");
                unzipStickerArchive();
            }

        }.execute();
    }


    // Copies every file of the sticker asset folder into the app's storage directory
    private void copyAssetFiles() {
        // Each file lands directly in AdConstants.STORAGE_DIR under its own name. The unzip stage
        // then opens STORAGE_DIR + "sticker.zip", so it finds an archive only if this folder held
        // a file by that name.
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        // A failure on one file is logged and the loop goes on to the next, so one bad asset does
        // not stop the others from being copied.
        for(String filename : files) {
            System.out.println("File name => "+filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                  in = assetManager.open(assetFolder+"/"+filename);

                String path = assetFolder+"/"+filename;
                Log.e(logTag, "assets Path : " + path);
                out = new FileOutputStream(AdConstants.STORAGE_DIR + filename);
                copyStream(in, out);
                // Each stream is closed and flushed within the same iteration, so no handle is
                // carried over to the next file.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch(Exception e) {
                Log.e(logTag, e.getMessage());
            }

        }
    }

    /**
     * Fetches the image loader singleton, which holds the memory and disk caches that loadSticker
     * clears.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a new full-screen sticker picker each time and dismisses any earlier one first, so
     * two pickers are never stacked. Picking an item opens StikerEdit with the chosen asset path
     * and closes the picker. The back arrow only closes it.
     */
    public void showStickerDialog(final Context context) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }
        stickerDialog = new Dialog(Edit_photo.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerView = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        // Two columns. The recycler gets half of inline_padding on its left and right edges, for
        // example 16 px becomes 8 px per side.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(Edit_photo.this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        int inlinePadding = getResources().getDimensionPixelSize(R.dimen.inline_padding);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(inlinePadding));
        recyclerView.setPadding(inlinePadding / 2, 0, inlinePadding / 2, 0);


        EmojiAdapter emojiadapter = new EmojiAdapter(Edit_photo.this, emojiItems);
        recyclerView.setAdapter(emojiadapter);

        emojiadapter.setOnItemClickListener(new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Builds the path as "/android_asset/" plus the item's relative path, for example
                // "/android_asset/emoji1/a.png", and passes it to StikerEdit as "sticker_path".
                stickerUri = Uri.parse("/android_asset/" + stickerItems.get(position).text);
                String stickerPath = "/android_asset/" + stickerItems.get(position).text;
                System.out.println("stiker_path--------1" + stickerUri.toString());
                try {
                    Intent stickerintent = new Intent(getApplicationContext(), StikerEdit.class);
                    stickerintent.putExtra("sticker_path", stickerPath);
                    startActivity(stickerintent);

                    stickerDialog.dismiss();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        ImageView backButton = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        backButton.setImageResource(R.drawable.ic_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    /**
     * Wraps the loaded bitmap in a StickerView that fills canvasView and is centred in it. The new
     * view is recorded in stickerViews and made the current sticker. A null bitmap adds nothing.
     */
    public void addStickerView(Bitmap photoImg) {
        try {
            if (photoImg != null) {

                final StickerView stickerView = new StickerView(Edit_photo.this);
                stickerView.setBitmap(photoImg);

                // Delete removes the view both from the tracking list and from the canvas. Edit
                // moves edit mode to the touched sticker.
                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView view) {
                        // currentSticker is already set here because addStickerView selects each
                        // sticker right after adding it.
                        currentSticker.setInEdit(false);
                        currentSticker = view;
                        currentSticker.setInEdit(true);
                    }
                });

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(stickerView, layoutParams);
                // stickerViews mirrors the stickers on canvasView, and onDeleteClick removes
                // entries from both.
                stickerViews.add(stickerView);
                selectSticker(stickerView);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void loadSticker(String item) {
        String filePath = "file://" + item;
        LogUtils.debug(logTag, "sticker_path OLD:" + item);
        // Evicting the path from both caches first makes the loader read the file again. Without
        // this, a file rewritten at the same path would come back as the old cached bitmap.
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(filePath, imageLoader.getMemoryCache());

        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(filePath, imageLoader.getDiskCache());
        imageLoader.loadImage(filePath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                toggleProgressView(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                toggleProgressView(false);
                if (loadedImage != null) {
                    LogUtils.debug(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    LogUtils.debug(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addStickerView(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                toggleProgressView(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                toggleProgressView(false);
            }
        });
    }

    /**
     * Extracts each entry of the archive under targetDirectory and recreates subfolders as needed.
     * Any exception, including a bad archive, is logged and stops the extraction, so files written
     * before the failure stay on disk.
     */
    public void unzip(String zipFile, String targetDirectory) {
        try {
            ZipFile zip = new ZipFile(new File(zipFile));
            new File(targetDirectory).mkdir();

            // Extract files
            String targetPath = new File(targetDirectory, "").getCanonicalPath();
            // The trailing separator makes the prefix test below exact. Without it, "/data/app"
            // would also match "/data/app2/x".
            if (!targetPath.endsWith(File.separator)) {
                targetPath = targetPath + File.separator;
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                File entryPath = new File(targetDirectory, entryName);
                // Compares canonical paths so an entry name such as "../x" is skipped. It resolves
                // outside the target folder: "/data/app/../x" becomes "/data/x", which does not
                // start with "/data/app/".
                if (!entryPath.getCanonicalPath().startsWith(targetPath)) {
                    LogUtils.debug(logTag, "Skipping zip entry outside target: " + entryName);
                    continue;
                }
                // Creates the parent folders before writing, because archive entries may not list
                // their directories before the files inside them.
                entryPath.getParentFile().mkdirs();
                // Directory entries need no copy: their folders come from mkdirs, so only file
                // entries are streamed out in 2 KB chunks.
                if (!entry.isDirectory()) {
                    BufferedInputStream bi = new BufferedInputStream(zip.getInputStream(entry));
                    byte[] buffer = new byte[2048];
                    FileOutputStream fos = new FileOutputStream(entryPath);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
                    int size;
                    while ((size = bi.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    bos.flush();
                    bos.close();
                    bi.close();
                }
            }
            zip.close();
        } catch (Exception e) {
            LogUtils.debug(logTag, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Second stage of sticker setup, run only from the copy stage's completion. It extracts
     * zipPath into baseDir in the background. Afterwards it deletes the archive and hides the
     * progress view that the copy stage showed.
     */
    public void unzipStickerArchive() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    unzip(zipPath, baseDir);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // If the plain delete leaves the file in place, it retries through the context's
                // deleteFile with the bare file name, then through the canonical path.
                File file = new File(zipPath);
                file.delete();
                if (file.exists()) {
                    try {
                        getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                toggleProgressView(false);
                LogUtils.debug(logTag, "##extractZIP DONE");
            }
        }.execute();
    }

    /**
     * Keeps currentSticker set and only turns its edit mode off, so a later onEdit can still
     * switch from it.
     */
    public void deselectSticker(){
        if(currentSticker != null){
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Shows the save-or-discard prompt that back opens when hasChanges is set. Any earlier dialog
     * is closed first so only one is kept in alertDialog.
     */
    public void showSaveDialog() {
        try {
            dismissAlertDialog();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            alertDialogBuilder.setTitle(R.string.save_changes);
            alertDialogBuilder.setMessage(R.string.save_changes_msg);
            alertDialogBuilder.setCancelable(true);

            alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Save closes the prompt and keeps hasChanges true, so the screen stays
                        // open and the next back press asks again.
                        hasChanges = true;
                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

            });

            alertDialogBuilder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Discard closes the whole host activity, including any stickers placed on
                        // the canvas.
                        getHostActivity().finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            // Button colours are set after show(), because AlertDialog.getButton returns null
            // until the dialog has been shown. The positive button uses the stored
            // "APP_COLOR_THEME" colour, "#424242" when none is stored.
            int currentAccentColor = Color.parseColor(AppUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(currentAccentColor);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Clears edit mode first. Then either the save prompt or the normal back action runs,
     * depending on hasChanges.
     */
    @Override
    public void onBackPressed(){
        deselectSticker();
        if(hasChanges){
            showSaveDialog();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // These steps run for every button handled here, including mainImage, so any tap counts as
        // a change and may trigger the interstitial and ad rotation.
        hasChanges = true;
        deselectSticker();
        checkInterstitialAd();
        rotateAd();

        switch (v.getId()) {

            // mainImage uses this listener only so its taps take part in the shared steps above.
            case R.id.img_main:
                break;

            case R.id.img_celebrity:
                showStickerDialog(getHostActivity());
                break;

            // StickerList receives a set code in "c" and exactly twenty folder slots "c1" to
            // "c20". Slots this set does not fill hold "NO/NO/NO", so all twenty keys are present.
            case R.id.img_men:
                Intent intentMen = new Intent(getApplicationContext(), StickerList.class);
                intentMen.putExtra("c", "one");
                intentMen.putExtra("c1", "sticker/men/hair_style/");
                intentMen.putExtra("c2", "sticker/men/mustache/");
                intentMen.putExtra("c3", "sticker/men/beard/");
                intentMen.putExtra("c4", "sticker/men/goggles/");
                intentMen.putExtra("c5", "sticker/men/caps/");
                intentMen.putExtra("c6", "sticker/men/turben/");
                intentMen.putExtra("c7", "sticker/men/tie/");
                intentMen.putExtra("c8", "sticker/men/eye_lence/");
                intentMen.putExtra("c9", "sticker/men/suit/");
                intentMen.putExtra("c10", "sticker/men/jacket/");
                intentMen.putExtra("c11", "sticker/men/kurta/");
                intentMen.putExtra("c12", "sticker/men/shirt/");
                intentMen.putExtra("c13", "sticker/men/sherwani/");
                intentMen.putExtra("c14", "sticker/men/tshirt/");
                intentMen.putExtra("c15", "sticker/men/police_suit/");
                intentMen.putExtra("c16", "sticker/men/six_pack/");
                intentMen.putExtra("c17", "NO/NO/NO");
                intentMen.putExtra("c18", "NO/NO/NO");
                intentMen.putExtra("c19", "NO/NO/NO");
                intentMen.putExtra("c20", "NO/NO/NO");
                startActivity(intentMen);

                break;
            case R.id.img_women:
                Intent intentWomen = new Intent(getApplicationContext(), StickerList.class);
                intentWomen.putExtra("c", "two");
                intentWomen.putExtra("c1", "sticker/women/hairstyle/");
                intentWomen.putExtra("c2", "sticker/women/flower_crown/");
                intentWomen.putExtra("c3", "sticker/women/gold_crown/");
                intentWomen.putExtra("c4", "sticker/women/chain/");
                intentWomen.putExtra("c5", "sticker/women/neckless/");
                intentWomen.putExtra("c6", "sticker/women/bindi/");
                intentWomen.putExtra("c7", "sticker/women/eyebrow/");
                intentWomen.putExtra("c8", "sticker/women/eyelashes/");
                intentWomen.putExtra("c9", "sticker/women/earing/");
                intentWomen.putExtra("c10", "sticker/women/piercing/");
                intentWomen.putExtra("c11", "sticker/women/lips/");
                intentWomen.putExtra("c12", "sticker/women/caps/");
                intentWomen.putExtra("c13", "sticker/women/goggles/");
                intentWomen.putExtra("c14", "sticker/women/short_dress/");
                intentWomen.putExtra("c15", "sticker/women/long_dress/");
                intentWomen.putExtra("c16", "sticker/women/shari/");
                intentWomen.putExtra("c17", "sticker/women/sweatshirt/");
                intentWomen.putExtra("c18", "sticker/women/tshirt/");
                intentWomen.putExtra("c19", "NO/NO/NO");
                intentWomen.putExtra("c20", "NO/NO/NO");
                startActivity(intentWomen);
                break;
            // The kids set is passed under a different key, "sticker_type", and none of the "c"
            // slots are sent.
            case R.id.img_kids:
                Intent intentKids = new Intent(getApplicationContext(), StickerList.class);
                intentKids.putExtra("sticker_type", "kid");
                startActivity(intentKids);
                break;
            case R.id.img_other:
                Intent intentOther = new Intent(getApplicationContext(), StickerList.class);
                intentOther.putExtra("c", "three");
                intentOther.putExtra("c1", "sticker/other/birthday/");
                intentOther.putExtra("c2", "sticker/other/love/");
                intentOther.putExtra("c3", "sticker/other/monstar/");
                intentOther.putExtra("c4", "sticker/other/text/");
                intentOther.putExtra("c5", "sticker/other/dogy_face/");
                intentOther.putExtra("c6", "sticker/other/emoji/");
                intentOther.putExtra("c7", "sticker/other/flower/");
                intentOther.putExtra("c8", "sticker/other/creackers/");
                intentOther.putExtra("c9", "sticker/other/animal/");
                intentOther.putExtra("c10", "sticker/other/girl/");
                intentOther.putExtra("c11", "NO/NO/NO");
                intentOther.putExtra("c12", "NO/NO/NO");
                intentOther.putExtra("c13", "NO/NO/NO");
                intentOther.putExtra("c14", "NO/NO/NO");
                intentOther.putExtra("c15", "NO/NO/NO");
                intentOther.putExtra("c16", "NO/NO/NO");
                intentOther.putExtra("c17", "NO/NO/NO");
                intentOther.putExtra("c18", "NO/NO/NO");
                intentOther.putExtra("c19", "NO/NO/NO");
                intentOther.putExtra("c20", "NO/NO/NO");
                startActivity(intentOther);
                break;

            // Saves a snapshot of mainFrame, the photo with its stickers, then opens the crop
            // screen.
            case R.id.img_next:
                try {
                    new SaveImageTask(true, false).execute(mainFrame);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
        }
    }
    /**
     * Views currently placed on canvasView as stickers, kept in step with it by addStickerView and
     * the delete callback.
     */
    ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * The emoji listing starts before the views are bound, but its lists are read only when the
     * picker opens. The receiver is registered before any sticker can be sent back to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);
        loadEmojiLists();
        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        if (bundle != null && bundle.containsKey("image_uri")) {
            imagePath = bundle.getString("image_uri");
            LogUtils.debug(logTag, "file_path:" + imagePath);
        } else {
            // finish() ends the screen but does not leave this method, so the setup below still
            // runs once before it closes.
            finish();
        }

        registerStickerReceiver();
        canvasView = (RelativeLayout)findViewById(R.id.canvasView);

        lockButton = (ImageView)findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);

        baseDir = AdConstants.STORAGE_DIR;
        zipPath = AdConstants.STORAGE_DIR + stickerFolder + ".zip";

        // Makes sure the "sticker" subfolder of storage exists before the asset copy and unzip
        // write there.
        File folder = new File(AdConstants.STORAGE_DIR + stickerFolder);
        if(!folder.isDirectory()) folder.mkdirs();

        mainFrame = (RelativeLayout)findViewById(R.id.layout_main_frame);
        // mainFrame always forwards touches through touchListener, so touching the photo area
        // outside a sticker clears edit mode even while mainImage is locked.
        mainFrame.setOnTouchListener(new LockTouchListener(touchListener));

        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainImage = (ImageView)findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);

        menButton = (ImageView)findViewById(R.id.img_men);
        womenButton = (ImageView)findViewById(R.id.img_women);
        kidsButton = (ImageView)findViewById(R.id.img_kids);
        otherButton = (ImageView)findViewById(R.id.img_other);

        nextButton = (ImageView)findViewById(R.id.img_next);

        // Glide loads the "image_uri" string into mainImage, so the extra can be any source Glide
        // accepts, such as a file path or content URI.
        Glide.with(getHostActivity()).load(imagePath).into(mainImage);

        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        // The same ad setup runs again in onResume, so on first start it happens twice, because
        // onResume follows onCreate.
        if(AppUtils.isAdsEnabled(getHostActivity())) {
            initAdLayout(R.id.adLayout);

            showInterstitialIfNeeded();
        }

        // Starts the copy stage, which runs the unzip stage when it finishes.
        extractStickerAssets();
    }

    /**
     * Unregisters the receiver registered in onCreate, so no sticker broadcast reaches a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStickerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AppUtils.isAdsEnabled(getHostActivity())) {
            initAdLayout(R.id.adLayout);

            showInterstitialIfNeeded();
        }
    }

    /**
     * Captures the given layout into a bitmap off the UI thread, saves it through
     * AppUtils.saveBitmap and returns the saved location as a string. A null or empty result opens
     * nothing. The constructor flags are stored but not read in this class.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean showLoading;
        final boolean cropAfter;

        public SaveImageTask(boolean showLoading, boolean cropAfter) {
            this.showLoading = showLoading;
            this.cropAfter = cropAfter;
        }

        @Override
        protected String doInBackground(RelativeLayout... viewes) {
            String stringUri = null;
            try {
                // Only the first layout passed to execute is captured. A null capture skips saving
                // and returns null.
                Bitmap bitmap = AppUtils.captureView(viewes[0]);
                if (bitmap != null) {
                    stringUri = AppUtils.saveBitmap(getHostActivity(), bitmap, imageName, imageQuality, imageFormat);
                }
            } catch (Exception e) {
                LogUtils.logException(getHostActivity(), "SaveFilesTask", e);
            }
            return stringUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgressView(true);
        }

        /**
         * Hides the progress view shown in onPreExecute. A valid result is passed to CropActivity
         * under the same "image_uri" key this screen reads. An exception here shows the
         * failed_to_save message.
         */
        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            try {
                toggleProgressView(false);
                if (uri != null && uri.length() != 0) {
                    Intent myIntent = new Intent(getApplicationContext(), CropActivity.class);
                    myIntent.putExtra("image_uri", uri);
                    startActivity(myIntent);
                }
            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }
    }

}
