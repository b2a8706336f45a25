/*
 * Lets the user crop one image file, given as a path in the "image_uri" extra, and passes the
 * result on to MagicActivity. onCreate reads the path, then builds the views, and building them
 * starts the load. The file is scanned into the media store, and the content uri that comes back
 * is loaded into the CropImageView on the UI thread. The six ratio buttons and the done button
 * share one click listener, which first checks storage permission. Done writes the crop as a PNG
 * into app-private storage on a background thread, copies it under the public Pictures folder, and
 * starts the next screen with the chosen path.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CropActivity extends BaseAdActivity {

  private CropImageView cropImageView;
  private TextView freeCropButton;
  private TextView crop11Button;
  private TextView crop43Button;
  private TextView crop169Button;
  private TextView crop34Button;
  private TextView crop916Button;
  /**
   * Holds a filesystem path, not a uri string. loadImage wraps it in a File and checks isFile, so
   * a uri string would end in showLoadFailure.
   */
  private String imagePath;
  Button doneButton;
  /**
   * Set by the done handler just before saveCroppedImage runs, because saveCroppedImage writes to
   * whatever file this holds.
   */
  File croppedFile;
  /**
   * Sent to MagicActivity. saveCroppedImage sets it to the public copy, or to croppedFile's path
   * when the copy throws.
   */
  String savedImagePath;
  String tag = getClass().getSimpleName();


  // Reads the image path from the intent extras and finishes when none was given.
  private void readImagePathExtra() {
    final Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("image_uri")) {
      imagePath = extras.getString("image_uri");
      LogUtils.log(tag , "file_path:" + imagePath);
    }
    // An empty string counts as missing too. finish() only schedules the close, so onCreate still
    // goes on to initViews. A null path then makes new File throw inside loadImage's catch, and an
    // empty one fails isFile; both end in showLoadFailure.
    if (imagePath == null || imagePath.length() == 0) {
      LogUtils.log(tag, "finish!!!");
      finish();
    }
  }

  /**
   * Starts in SQUARE mode, which matches the 1:1 button, and hands all seven buttons the same
   * listener, which tells them apart by reference. loadImage runs last because its callbacks use
   * cropImageView.
   */
  private void initViews() {

    doneButton = (Button) findViewById(R.id.btn_done);
    doneButton.setOnClickListener(cropClickListener);
    cropImageView = (CropImageView) findViewById(R.id.cropimageview);
    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
    cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
    cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
    cropImageView.setFrameColor(ContextCompat.getColor(getHostActivity(), R.color.frame));
    cropImageView.setHandleColor(ContextCompat.getColor(getHostActivity(), R.color.handle));
    cropImageView.setGuideColor(ContextCompat.getColor(getHostActivity(), R.color.guide));

    freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
    crop11Button = (TextView) findViewById(R.id.crop_11_btn);
    crop43Button = (TextView) findViewById(R.id.crop_43_btn);
    crop169Button = (TextView) findViewById(R.id.crop_169_btn);
    crop34Button = (TextView) findViewById(R.id.crop_34_btn);
    crop916Button = (TextView) findViewById(R.id.crop_916_btn);

    freeCropButton.setOnClickListener(cropClickListener);
    crop11Button.setOnClickListener(cropClickListener);
    crop43Button.setOnClickListener(cropClickListener);
    crop169Button.setOnClickListener(cropClickListener);
    crop34Button.setOnClickListener(cropClickListener);
    crop916Button.setOnClickListener(cropClickListener);

    loadImage();
  }

  /**
   * Runs on the AsyncTask worker thread. It writes the cropped bitmap to croppedFile, adds that
   * file to the gallery, then copies it to a timestamped name under Pictures/Spidey Photo Editor.
   * It returns the private path, but the done handler ignores the return value and reads
   * savedImagePath instead.
   */
  private String saveCroppedImage() {
    Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
    try {
      FileOutputStream out = new FileOutputStream(croppedFile);
      // PNG is lossless, so the quality argument of 100 has no effect here.
      croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    AppUtils.addToGallery(getHostActivity(), croppedFile);
    LogUtils.log(tag , "crop_path:" + croppedFile.getAbsolutePath());
    // The name uses seconds, not milliseconds: at 1700000000123 ms it becomes
    // cropped_1700000000.png. Two crops within the same second therefore map to the same public
    // file, and the second copy replaces the first.
    savedImagePath = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES) + "/Spidey Photo Editor/cropped_"
        + System.currentTimeMillis() / 1000L + ".png";
    File saveFile = new File(savedImagePath);

    try {
      // If the copy fails, savedImagePath falls back to the private file, which the caller passes
      // on.
      copyFile(croppedFile, saveFile);
    } catch (IOException e) {
      e.printStackTrace();
      savedImagePath = croppedFile.getAbsolutePath();
    }
    return croppedFile.getAbsolutePath();
  }

  /**
   * Scans the file so the media store returns a content uri, then loads that uri into
   * cropImageView, posting the work to the UI thread with runOnUiThread.
   */
  private void loadImage() {
    LogUtils.log(tag , "file_path:" + imagePath);

    try {
      // The progress view stays visible until a load callback or a catch hides it. If the file is
      // not a regular file, or the scan returns no uri, it is hidden and the failure shown.
      toggleProgressView(true);
      final File loadingFile = new File(imagePath);
      if (loadingFile.isFile()) {
        MediaScannerConnection.scanFile(getHostActivity(), new String[]{loadingFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
          @Override
          public void onScanCompleted(final String path, final Uri uri) {
            /**
             * Code to load your picture.
             */
            if (uri != null) {
              try {
                getHostActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        LogUtils.log(tag , "picUri : " + uri);
                        try {
                          // Library load errors arrive in onError and show the failure dialog.
                          // Success only hides the progress view, leaving the crop mode that
                          // initViews set.
                          cropImageView.startLoad(uri, new com.isseiaoki.simplecropview.callback.LoadCallback() {
                            @Override public void onError() {
                              showLoadFailure();
                            }

                            @Override public void onSuccess() {
                              toggleProgressView(false);
                            }
                          });
                        } catch (final Exception e) {
                          LogUtils.logException(getHostActivity(), tag, e);
                        }
                      }
                    }
                );
              } catch (final Exception e) {
                LogUtils.logException(getHostActivity(), tag, e);
                showLoadFailure();
              }
            } else {
              // A null uri means the scan gave nothing to load. The dialog is posted to the UI
              // thread because it touches views.
              getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  showLoadFailure();
                }
              });
            }
          }
        });
      } else {
        showLoadFailure();
      }
    } catch (Exception e) {
      LogUtils.logException(getHostActivity(), tag, e);
      showLoadFailure();
    }
  }

  /**
   * Hides the progress view before the dialog opens so the spinner is not left behind it.
   * permissionDialog belongs to the base activity.
   */
  private void showLoadFailure() {
    toggleProgressView(false);
    permissionDialog.show(getHostActivity() , getString(R.string.Fail_to_load_image));
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any returning result clears the progress view, whatever its requestCode.
    toggleProgressView(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_crop);
    readImagePathExtra();

    initViews();

    if (AppUtils.shouldShowAds(getHostActivity())) {
      initAdLayout(R.id.adLayout);
      showInterstitialIfNeeded();
    }
  }

  /**
   * Creates any missing parent folders and the target file, then copies the whole source with one
   * transferFrom call starting at offset 0. Both channels are closed in finally. Opening the
   * FileOutputStream truncates an existing target, so the target ends up holding only the new
   * bytes.
   */
  public static void copyFile(File sourceFile, File destFile) throws IOException {
    FileChannel source = null;
    FileChannel destination = null;

    // The results of mkdirs and createNewFile are not checked. A folder that cannot be made shows
    // up as an IOException when the output stream opens.
    if (!destFile.getParentFile().exists())
      destFile.getParentFile().mkdirs();

    if (!destFile.exists()) {
      destFile.createNewFile();
    }

    try {
      source = new FileInputStream(sourceFile).getChannel();
      destination = new FileOutputStream(destFile).getChannel();
      destination.transferFrom(source, 0, source.size());
    } finally {
      if (source != null) {
        source.close();
      }
      if (destination != null) {
        destination.close();
      }
    }
  }

  /**
   * Without storage permission, a click only requests the permission and does nothing else, so the
   * user taps again after granting it.
   */
  View.OnClickListener cropClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      boolean permissionMissing = false;
      /**
       * Asking for runtime permissions.
       */
      if (!hasStoragePermission()) {
        permissionMissing = true;
        requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
      }
      if (!permissionMissing) {
        if (v == doneButton) {
          try {
            new AsyncTask<Void, Void, Void>() {
              @Override
              protected Void doInBackground(final Void... voids) {
                try {
                  // Saved in getFilesDir() under a seconds-based name; for example, 1700000000
                  // gives cropped_1700000000.png. It is assigned on the worker thread that then
                  // reads it in saveCroppedImage.
                  croppedFile = new File(getFilesDir(), "cropped_"
                      + System.currentTimeMillis() / 1000 + ".png");
                  saveCroppedImage();

                  Intent intent = new Intent(getApplicationContext(), MagicActivity.class);

                  // The value sent on is savedImagePath, not saveCroppedImage's return value: the
                  // public copy, or the private file when copying failed.
                  intent.putExtra("image_uri", savedImagePath);

                  startActivity(intent);
                  // onPostExecute also calls finish, so the crop screen closes even when saving
                  // throws and MagicActivity never starts.
                  finish();

                } catch (Exception e) {
                  LogUtils.logException(getHostActivity(), "cropped_", e);
                }
                return null;
              }

              @Override
              protected void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);
                toggleProgressView(false);
                finish();
              }

              @Override
              protected void onPreExecute() {
                super.onPreExecute();
                // The progress view shows on the UI thread before the worker starts, and
                // onPostExecute hides it again.
                toggleProgressView(true);
              }
            }.execute();
          } catch (Exception e) {
            LogUtils.logException(getHostActivity(), "cropped_", e);
          }
        }
        /**
         * Set crop mode
         */
        else if (v == freeCropButton) {
          try {
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        } else if (v == crop11Button) {
          try {
            cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        } else if (v == crop43Button) {
          try {
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        } else if (v == crop169Button) {
          try {
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        } else if (v == crop34Button) {
          try {
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        } else if (v == crop916Button) {
          try {
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        }
      }
    }
  };

  @Override
  public void onDestroy() {
    // hideAds is wrapped so that any exception it throws is only logged and super.onDestroy still
    // runs.
    try {
      hideAds(true);
    } catch (Exception e) {
      LogUtils.logException(e);
    }
    super.onDestroy();
  }
}
