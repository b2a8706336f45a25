/*
 * Recolors one sticker image and hands the result back to the rest of the app. onCreate loads the
 * file named by the "sticker_path" extra into originalBitmap. Each colour choice (the transparent
 * default, ten preset swatches or a wheel colour) tints originalBitmap afresh into editedBitmap.
 * The opacity bar derives adjustedBitmap from editedBitmap, and the hue bar only sets a colour
 * filter on the preview view. Tapping OK captures the preview in a background task, saves it,
 * broadcasts the saved path and closes the screen. Every click first updates a shared counter and
 * runs the ad checks.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StikerEdit extends BaseAdActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * The starting colour of the wheel dialog; it is replaced by each colour confirmed there, so
     * the dialog reopens on the last choice.
     */
    private int selectedColor = Color.WHITE;
    String stickerPath;
    ImageView previewImage, defaultSwatch, colorSwatch1, colorSwatch2, colorSwatch3, colorSwatch4,
            colorSwatch5, colorSwatch6, colorSwatch7, colorSwatch8, colorSwatch9, colorSwatch10,
            colorPickButton, defaultSelected, swatch1Selected, swatch2Selected, swatch3Selected,
            swatch4Selected, swatch5Selected, swatch6Selected, swatch7Selected,
            swatch8Selected, swatch9Selected, swatch10Selected, colorPickSelected;
    SeekBar opacitySeekBar, hueSeekBar;
    Button okButton, backButton;
    ImageLoader imageLoader;

    /**
     * Hex colour strings for the default entry and the ten swatches. They are parsed with
     * Color.parseColor on each tap. The two flags hold "0" or "1": loadedFlag records whether the
     * temp copy has been written, and adjustedFlag whether the opacity bar has changed the
     * preview.
     */
    String defaultColor, adjustedFlag, swatchColor1, swatchColor2, swatchColor3, swatchColor4,
            swatchColor5, swatchColor6, swatchColor7, swatchColor8, swatchColor9, swatchColor10,
            loadedFlag;
    /**
     * originalBitmap is the untinted source that every tint starts from. editedBitmap is the
     * current tint. adjustedBitmap is editedBitmap with the opacity bar's alpha applied.
     */
    Bitmap originalBitmap, editedBitmap, adjustedBitmap;

    /**
     * tempFile is assigned by saveBitmapToFile and stays null until the first load completes.
     */
    File storageDir, tempFile;

    /**
     * Hue bar listener. It changes only the ImageView's colour filter, so editedBitmap and
     * adjustedBitmap keep their pixels.
     */
    SeekBar.OnSeekBarChangeListener hueSeekListener =
            new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    LogUtils.debug(logTag, "Hue Adjust Seekbar");

                    int adjustProgress;

                    // progress 100 is the neutral middle of the hue range
                    if (progress == 100) {
                        adjustProgress = 0;
                    } else {
                        // Centres the bar on zero: progress 150 gives +50, progress 30 gives -70.
                        // The branch above gives the same 0 that this formula gives at 100.
                        adjustProgress = progress - 100;
                    }
                    previewImage.setColorFilter(ColorFilterUtils
                            .hue(adjustProgress));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };

    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the input untouched. bitmap must
     * be non-null, so a swatch tapped before the sticker has loaded throws here. Each pixel takes
     * the tint color and keeps the sticker's own alpha. A fully transparent tint such as
     * "#00000000" leaves every pixel as it was.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tinted);
        // SRC_ATOP draws the tint colour only where the sticker has pixels. Transparent areas of
        // the sticker stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return tinted;
    }

    /**
     * Both fields are used only by SaveFilesTask. saveBitmapToFile uses its own PNG settings.
     */
    private int compressQuality = 100;
    private String imageFormat = "png";

    /**
     * Writes bitmapImage as PNG to the fixed temp path. Each call overwrites the previous copy.
     * Open or write failures are only logged, and tempFile keeps the path even then.
     */
    private void saveBitmapToFile(Bitmap bitmapImage) {
        tempFile = getTempImageFile();
        if (tempFile == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(logTag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Called from the wheel dialog's OK button, where the parameter name hides the field; the
     * explicit this assignment updates the field.
     */
    private void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Returns a new ARGB_8888 copy of bitmap with every pixel's alpha scaled by alpha/255. For
     * example, alpha 128 roughly halves the opacity, and 0 gives a fully transparent image. The
     * input bitmap is not modified.
     */
    public Bitmap applyAlpha(Bitmap bitmap, int alpha) {
        Bitmap bmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmap);
        // Clears the new canvas to fully transparent, so areas the sticker leaves blank stay
        // see-through after the faded draw.
        c.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmap;
    }

    /**
     * Always the same file, img.png in a hidden ".TEMP" folder at the root of external storage. An
     * existing folder is reused; otherwise it is created. Returns null only when the folder is
     * missing and mkdirs fails.
     */
    private File getTempImageFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        if (file.exists())
            return new File(file.getPath() + File.separator + "img.png");
        else if (file.mkdirs())
            return new File(file.getPath() + File.separator + "img.png");
        return null;
    }

    /**
     * Hides the twelve selection markers (default, ten swatches, wheel) so that a caller can then
     * show exactly one of them.
     */
    public void hideSelectionMarkers() {
        defaultSelected.setVisibility(View.GONE);
        swatch1Selected.setVisibility(View.GONE);
        swatch2Selected.setVisibility(View.GONE);
        swatch3Selected.setVisibility(View.GONE);
        swatch4Selected.setVisibility(View.GONE);
        swatch5Selected.setVisibility(View.GONE);
        swatch6Selected.setVisibility(View.GONE);
        swatch7Selected.setVisibility(View.GONE);
        swatch8Selected.setVisibility(View.GONE);
        swatch9Selected.setVisibility(View.GONE);
        swatch10Selected.setVisibility(View.GONE);
        colorPickSelected.setVisibility(View.GONE);
    }

    /**
     * Handles every tap on the buttons and swatches registered in onCreate.
     */
    @Override
    public void onClick(View view) {
        // Resets "Common_Counter" to 0 and then increments it through AppUtils. Any exception is
        // logged, and the tap is still handled.
        try {
            AppUtils.putInt(getHostActivity(), "Common_Counter", 0);
            AppUtils.incrementCommonCounter(getHostActivity());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The ad checks run on every tap, including back, before the switch decides what the tap
        // does.
        checkInterstitialAd();
        rotateAd();
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                try {
                    LogUtils.log(logTag, tempFile.getAbsolutePath());
                    // Broadcasts the saved path and then finishes, because the task is built with
                    // broadcastOnSave true and finishOnSave false.
                    new SaveFilesTask(true, false).execute(previewImage);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
            case R.id.img_default:
                adjustedFlag = "0";
                // Tints from originalBitmap, not editedBitmap, so successive choices never stack.
                // The transparent default colour brings the sticker back to its loaded colours.
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                defaultSelected.setVisibility(View.VISIBLE);
                // Resets opacity to full. If the bar was below 255, this triggers
                // onProgressChanged, which sets adjustedFlag back to "1" and shows a full-alpha
                // copy of the new tint. If the bar was already at 255, no callback fires and
                // adjustedFlag stays "0".
                opacitySeekBar.setProgress(255);
                break;
            // The ten swatch cases follow the default case step for step and differ only in the
            // colour string and the marker they show.
            case R.id.c1:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor1));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch1Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c2:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor2));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch2Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c3:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor3));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch3Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c4:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor4));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch4Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c5:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor5));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch5Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c6:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor6));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch6Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c7:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor7));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch7Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c8:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor8));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch8Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c9:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor9));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch9Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.c10:
                adjustedFlag = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor10));
                previewImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                swatch10Selected.setVisibility(View.VISIBLE);
                opacitySeekBar.setProgress(255);
                break;
            case R.id.img_color_pk:
                // Opens a flower-style wheel dialog without alpha or hex-entry controls, so the
                // colour's alpha comes only from the wheel. Live changes are just logged. Nothing
                // is applied until OK is pressed, and Cancel does nothing.
                com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(
                                new com.flask.colorpicker.OnColorChangedListener() {
                                    @Override
                                    public void onColorChanged(int color) {
                                        Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(color));
                                    }
                                })
                        .setOnColorSelectedListener(
                                new OnColorSelectedListener() {
                                    @Override
                                    public void onColorSelected(int selectedColor) {
                                    }
                                })
                        .setPositiveButton(
                                "ok",
                                new com.flask.colorpicker.builder.ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                        // Stores the chosen colour even when no tint follows, so
                                        // the next dialog opens on it.
                                        setSelectedColor(selectedColor);
                                        // The tint, marker and opacity reset happen only when the
                                        // dialog reports a non-null colour array.
                                        if (allColors != null) {
                                            editedBitmap = tintBitmap(originalBitmap, selectedColor);
                                            previewImage.setImageBitmap(editedBitmap);
                                            hideSelectionMarkers();
                                            colorPickSelected.setVisibility(View.VISIBLE);
                                            adjustedFlag = "0";
                                            // As with the swatches, adjustedFlag is set to "0"
                                            // first; a change of the bar's value may then set it
                                            // back to "1".
                                            opacitySeekBar.setProgress(255);
                                        }
                                    }
                                })
                        .setNegativeButton(
                                "cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build()
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Wires the screen: binds views, paints the swatches, registers listeners, then starts loading
     * the sticker. The preview and the colour taps depend on that load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, because those calls return views
        // from this layout.
        setContentView(R.layout.stiker_edit);

        // The ad banner and interstitial are set up only when AppUtils reports ads as enabled.
        if (AppUtils.isAdEnabled(getHostActivity())) {
            initAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }

        loadedFlag = "0";
        adjustedFlag = "0";

        storageDir = Environment.getExternalStorageDirectory();

        // The default entry is fully transparent, which makes tintBitmap leave pixels unchanged.
        // The ten swatch strings use the six-digit form, which Color.parseColor treats as fully
        // opaque.
        defaultColor = "#00000000";
        swatchColor1 = "#ffe0bd";
        swatchColor2 = "#ffcd94";
        swatchColor3 = "#eac086";
        swatchColor4 = "#ffad60";
        swatchColor5 = "#ffe39f";
        swatchColor6 = "#8d5524";
        swatchColor7 = "#c68642";
        swatchColor8 = "#e0ac69";
        swatchColor9 = "#f1c27d";
        swatchColor10 = "#ffdbac";

        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);
        previewImage = (ImageView) findViewById(R.id.img_stiker);
        defaultSwatch = (ImageView) findViewById(R.id.img_default);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        colorSwatch1 = (ImageView) findViewById(R.id.c1);
        colorSwatch2 = (ImageView) findViewById(R.id.c2);
        colorSwatch3 = (ImageView) findViewById(R.id.c3);
        colorSwatch4 = (ImageView) findViewById(R.id.c4);
        colorSwatch5 = (ImageView) findViewById(R.id.c5);
        colorSwatch6 = (ImageView) findViewById(R.id.c6);
        colorSwatch7 = (ImageView) findViewById(R.id.c7);
        colorSwatch8 = (ImageView) findViewById(R.id.c8);
        colorSwatch9 = (ImageView) findViewById(R.id.c9);
        colorSwatch10 = (ImageView) findViewById(R.id.c10);
        colorPickButton = (ImageView) findViewById(R.id.img_color_pk);
        defaultSelected = (ImageView) findViewById(R.id.img_default_r);
        swatch1Selected = (ImageView) findViewById(R.id.c1_r);
        swatch2Selected = (ImageView) findViewById(R.id.c2_r);
        swatch3Selected = (ImageView) findViewById(R.id.c3_r);
        swatch4Selected = (ImageView) findViewById(R.id.c4_r);
        swatch5Selected = (ImageView) findViewById(R.id.c5_r);
        swatch6Selected = (ImageView) findViewById(R.id.c6_r);
        swatch7Selected = (ImageView) findViewById(R.id.c7_r);
        swatch8Selected = (ImageView) findViewById(R.id.c8_r);
        swatch9Selected = (ImageView) findViewById(R.id.c9_r);
        swatch10Selected = (ImageView) findViewById(R.id.c10_r);
        colorPickSelected = (ImageView) findViewById(R.id.img_color_pk_r);

        // Called only after all markers are bound, because hideSelectionMarkers touches every one
        // of them. The default marker starts selected to match the untinted first preview.
        hideSelectionMarkers();
        defaultSelected.setVisibility(View.VISIBLE);

        try {
            // Applies the saved theme colour, or "#424242" if none is stored, to the wheel button
            // by multiplying. A stored string that cannot be parsed is logged, and the button is
            // left unfiltered.
            int color = Color.parseColor(AppUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            colorPickButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Each swatch shows its colour as a solid rounded rectangle with a 5-pixel corner radius.
        // The default entry gets no drawable here.
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setColor(Color.parseColor(swatchColor1));
        gd1.setCornerRadius(5);
        colorSwatch1.setImageDrawable(gd1);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(Color.parseColor(swatchColor2));
        gd2.setCornerRadius(5);
        colorSwatch2.setImageDrawable(gd2);

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setColor(Color.parseColor(swatchColor3));
        gd3.setCornerRadius(5);
        colorSwatch3.setImageDrawable(gd3);

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setColor(Color.parseColor(swatchColor4));
        gd4.setCornerRadius(5);
        colorSwatch4.setImageDrawable(gd4);

        GradientDrawable gd5 = new GradientDrawable();
        gd5.setColor(Color.parseColor(swatchColor5));
        gd5.setCornerRadius(5);
        colorSwatch5.setImageDrawable(gd5);

        GradientDrawable gd6 = new GradientDrawable();
        gd6.setColor(Color.parseColor(swatchColor6));
        gd6.setCornerRadius(5);
        colorSwatch6.setImageDrawable(gd6);

        GradientDrawable gd7 = new GradientDrawable();
        gd7.setColor(Color.parseColor(swatchColor7));
        gd7.setCornerRadius(5);
        colorSwatch7.setImageDrawable(gd7);

        GradientDrawable gd8 = new GradientDrawable();
        gd8.setColor(Color.parseColor(swatchColor8));
        gd8.setCornerRadius(5);
        colorSwatch8.setImageDrawable(gd8);

        GradientDrawable gd9 = new GradientDrawable();
        gd9.setColor(Color.parseColor(swatchColor9));
        gd9.setCornerRadius(5);
        colorSwatch9.setImageDrawable(gd9);

        GradientDrawable gd10 = new GradientDrawable();
        gd10.setColor(Color.parseColor(swatchColor10));
        gd10.setCornerRadius(5);
        colorSwatch10.setImageDrawable(gd10);

        // One shared listener, onClick, handles every tap and tells them apart by view id.
        defaultSwatch.setOnClickListener(this);
        colorSwatch1.setOnClickListener(this);
        colorSwatch2.setOnClickListener(this);
        colorSwatch3.setOnClickListener(this);
        colorSwatch4.setOnClickListener(this);
        colorSwatch5.setOnClickListener(this);
        colorSwatch6.setOnClickListener(this);
        colorSwatch7.setOnClickListener(this);
        colorSwatch8.setOnClickListener(this);
        colorSwatch9.setOnClickListener(this);
        colorSwatch10.setOnClickListener(this);
        colorPickButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        stickerPath = getIntent().getStringExtra("sticker_path");
        LogUtils.log(logTag, "stiker_path--------" + stickerPath);

        // Both Glide and the image loader load the same file. Each completion replaces
        // originalBitmap and resets the preview to the untinted default.
        Glide.with(getApplicationContext()).load(stickerPath).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                originalBitmap = resource;
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                previewImage.setImageBitmap(editedBitmap);
                // keep a temporary copy of the original sticker only on the first load
                if (loadedFlag.equals("0")) {
                    loadedFlag = "1";
                    saveBitmapToFile(originalBitmap);
                }
            }
        });

        // The failure and cancel callbacks are empty, so if this load fails, only the Glide result
        // reaches the screen.
        imageLoader.loadImage("file://" + stickerPath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                          com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                originalBitmap = loadedImage;
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                previewImage.setImageBitmap(editedBitmap);
                // The shared loadedFlag means that whichever loader finishes first writes the temp
                // copy. The other loader skips the write.
                if (loadedFlag.equals("0")) {
                    loadedFlag = "1";
                    saveBitmapToFile(originalBitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        // The hue bar is wired last, after the loaders start, and uses its own listener instead of
        // this activity.
        hueSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        hueSeekBar.setOnSeekBarChangeListener(hueSeekListener);
    }

    /**
     * Opacity bar callback. It also fires when the code calls setProgress(255) with a different
     * value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        adjustedFlag = "1";
        // Always starts from editedBitmap, so alpha never compounds. Moving the bar 255 → 128 →
        // 200 shows alpha 200 over the tint, not a further reduction.
        adjustedBitmap = applyAlpha(editedBitmap, progress);
        previewImage.setImageBitmap(adjustedBitmap);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // Saves the preview image and hands the saved path back via broadcasts
    private class SaveFilesTask extends AsyncTask<ImageView, Void, String> {
        /**
         * The two flags are fixed at construction. finishOnSave takes precedence in onPostExecute.
         */
        final boolean broadcastOnSave, finishOnSave;

        /**
         * Must be created and executed anew for each save, because an AsyncTask runs only once.
         */
        public SaveFilesTask(boolean broadcastOnSave, boolean finishOnSave) {
            super();
            this.broadcastOnSave = broadcastOnSave;
            this.finishOnSave = finishOnSave;
        }

        @Override
        protected String doInBackground(ImageView... imageViews) {
            // Stays null when the capture returns null or any step throws. onPostExecute then
            // neither broadcasts nor finishes.
            String outImgPath = null;
            try {
                // Captures what the preview ImageView shows, so the saved image is the view's
                // rendering rather than one of the bitmap fields.
                Bitmap finalImg = AppUtils.captureView(imageViews[0]);
                if (finalImg != null) {
                    // Saves under the name "temp" with quality 100 in PNG format, using the fields
                    // defined on the activity. The resulting path becomes the task's result.
                    outImgPath = AppUtils.saveBitmap(getHostActivity(), finalImg, "temp", compressQuality, imageFormat);
                }
            } catch (Exception e) {
                LogUtils.logException(getHostActivity(), "SaveFilesTask", e);
            }
            return outImgPath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The progress view is hidden first, whatever the outcome. After a failed save,
                // the screen stays open with no spinner.
                toggleProgressView(false);
                // Only a non-empty path counts as success.
                if (result != null && result.length() != 0) {
                    if (finishOnSave) {
                        getHostActivity().finish();
                    } else if (broadcastOnSave) {
                        // First broadcast: "ACTION_LIST" carrying FINISHLIST set to "FINISH".
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LIST");
                        Bundle listExtras = new Bundle();
                        listExtras.putString("FINISHLIST", "FINISH");
                        intent.putExtras(listExtras);
                        sendBroadcast(intent);

                        // Second broadcast: "ACTION_DASH" carrying the saved file's path under
                        // "sticker_path", the same key this activity reads its input from.
                        Intent dashIntent = new Intent();
                        dashIntent.setAction("ACTION_DASH");
                        Bundle dashExtras = new Bundle();
                        dashExtras.putString("sticker_path", result);
                        dashIntent.putExtras(dashExtras);
                        sendBroadcast(dashIntent);

                        // The activity closes only after both broadcasts have been sent.
                        finish();
                    }
                }
            } catch (Exception e) {
                // Any exception while finishing or broadcasting shows the failed_to_save message
                // and is logged. The activity stays open.
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress view appears before
            // the capture starts.
            toggleProgressView(true);
        }
    }

}
