/*
 * Runs the app's home screen. It sizes and places image buttons as fractions of the screen, sends
 * taps to a photo-pick dialog, an idea-category dialog, the saved-works screen or a popup menu,
 * and loads ads plus a horizontal list of other apps fetched with Volley. A photo moves along this
 * path: pick dialog, then openCameraIfAllowed or openGalleryIfAllowed, then a storage-permission
 * check that onRequestPermissionsResult resumes, then the camera or gallery activity, then
 * onActivityResult resolving photoFile, then openEditorWithPhotoFile and openEditor, which starts
 * the editor under request 9824. photoFile is the state shared along that path, and
 * interstitialFbAd is replaced by each new Facebook interstitial and destroyed in onDestroy.
 * onCreate must bind views before layoutViews uses them, and must find recyclerView and
 * advertisingText before loadMoreApps, whose response writes into them.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdManager;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.ExitHelper;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.ExitTimer;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.brarerio.spidey.photoeditor.camera.App.Idea.AppItem;
import com.brarerio.spidey.photoeditor.camera.App.Idea.ideaGrid;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.adapter.MoreAppAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before any other work. loadNativeAd, loadMoreApps and
     * setupMoreAppsAdapter use it as their context, so they must not run before that assignment.
     */
    private Activity activityRef;

    /**
     * Set to true by openEditor at the moment the editor activity is launched.
     */
    boolean editorStarted = false;
    ImageView imgMenu;
    ImageView imgStart;
    ImageView imgWhatsDp;
    ImageView imgSavedPhoto;
    ImageView imgLetsStart, imgIdeas, imgSavePhoto, imgMoreApp, imgRateUs, menuLogo;
    /**
     * Pixel size of the default display, filled by layoutViews and used there for every size and
     * offset.
     */
    int screenWidth;
    int screenHeight;
    private TextView advertisingText;

    /**
     * The image handed to the editor. openCamera creates it as the camera's output target, and
     * onActivityResult may replace it with a file resolved from a returned URI.
     * openEditorWithPhotoFile requires it to be non-null and present on disk.
     */
    File photoFile;
    RecyclerView recyclerView;
    /**
     * Replaced with an empty list on every loadMoreApps call and filled in the response callback.
     * The adapter and the item click handler read this same list, so a clicked position indexes
     * the item the adapter shows.
     */
    private ArrayList<AppItem> moreApps;

    /**
     * Reassigned by showInterstitialAd and by every ideas tap in onClick. Only the object held
     * here when the activity is destroyed gets destroy() called on it.
     */
    public InterstitialAd interstitialFbAd;
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAdView;
    /**
     * A new Google interstitial is built on each loadInterstitialAd call, replacing the previous
     * reference.
     */
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;

    // Runs once the user returns from the connection settings screen
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Connectivity is checked again when the runnable fires. If the device is still
            // offline nothing happens, and nothing here posts the runnable again.
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                onNetworkAvailable();
            }
        }
    };

    /**
     * The Universal Image Loader singleton, set by initImageLoader. It stays null if getInstance
     * throws.
     */
    ImageLoader imageLoader;

    // The network is back: the home screen's network work runs as it does in onCreate when online.
    private void onNetworkAvailable() {
        loadMoreApps();
        advertisingText.setVisibility(View.VISIBLE);
    }

    /**
     * Writes 1 under "notification_open" when the launch intent carries the "notify_open" extra
     * and 0 when it has other extras. When the intent has no extras at all, the stored value is
     * left as it was, so a 1 from an earlier launch can remain.
     */
    private void recordNotificationOpen() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.putInt(getHostActivity(), "notification_open", 1);
            } else {
                AppUtils.putInt(getHostActivity(), "notification_open", 0);
            }
        }
    }

    /**
     * Must run before layoutViews, which dereferences every view found here. imgMoreApp, imgRateUs
     * and menuLogo get no click listener in this method.
     */
    private void bindViews() {
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);

        imgLetsStart = (ImageView) findViewById(R.id.img_lets_start);
        imgLetsStart.setOnClickListener(this);

        imgStart = (ImageView) findViewById(R.id.imgStart);
        imgStart.setOnClickListener(this);

        imgWhatsDp = (ImageView) findViewById(R.id.imgWhatsDp);
        imgWhatsDp.setOnClickListener(this);

        imgSavedPhoto = (ImageView) findViewById(R.id.imgSavedPhoto);
        imgSavedPhoto.setOnClickListener(this);

        imgIdeas = (ImageView) findViewById(R.id.img_ideas);
        imgIdeas.setOnClickListener(this);

        imgSavePhoto = (ImageView) findViewById(R.id.img_save_photo);
        imgSavePhoto.setOnClickListener(this);

        imgMoreApp = (ImageView) findViewById(R.id.img_more_app);
        imgRateUs = (ImageView) findViewById(R.id.img_rate_us);

        menuLogo = (ImageView) findViewById(R.id.menu_logo);
    }

    // Sizes and positions the home screen buttons relative to the screen size
    private void layoutViews() {

        // getWidth and getHeight return the display size in pixels, and every size and offset
        // below is integer arithmetic on them.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The logo is 20% of the width by 20% of the height. On a 1080 x 1920 screen it is 216 x
        // 384 px.
        RelativeLayout.LayoutParams menuLogoParams = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        menuLogo.setLayoutParams(menuLogoParams);

        // The multiplication happens before the division, so the fraction is not truncated to
        // zero; 1080 * 30 / 100 gives 324 px. The X and Y offsets in this method are both scaled
        // from screenWidth.
        menuLogo.setX(screenWidth * 30 / 100);
        menuLogo.setY(screenWidth * 30 / 100);

        // imgLetsStart and imgIdeas share one LayoutParams instance. On 1080 x 1920 that is 108 x
        // 134 px, because 1920 * 7 / 100 = 134.4 is truncated.
        RelativeLayout.LayoutParams startAndIdeasParams = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenHeight * 7 / 100);
        RelativeLayout.LayoutParams savePhotoParams = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 6 / 100);
        RelativeLayout.LayoutParams rateUsParams = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 8 / 100);
        RelativeLayout.LayoutParams moreAppParams = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 7 / 100);

        imgLetsStart.setLayoutParams(startAndIdeasParams);
        imgIdeas.setLayoutParams(startAndIdeasParams);
        imgSavePhoto.setLayoutParams(savePhotoParams);
        imgMoreApp.setLayoutParams(moreAppParams);
        imgRateUs.setLayoutParams(rateUsParams);

        // On a 1080-px-wide screen, rate-us lands at x = 302 (302.4 truncated) and y = 1155
        // (1155.6 truncated).
        imgRateUs.setX(screenWidth * 28 / 100);
        imgRateUs.setY(screenWidth * 107 / 100);

        imgSavePhoto.setX(screenWidth * 18 / 100);
        imgSavePhoto.setY(screenWidth * 78 / 100);

        imgIdeas.setX(screenWidth * 71 / 100);
        imgIdeas.setY(screenWidth * 77 / 100);

        imgLetsStart.setX(screenWidth * 45 / 100);
        imgLetsStart.setY(screenWidth * 57 / 100);

        imgMoreApp.setX(screenWidth * 60 / 100);
        imgMoreApp.setY(screenWidth * 108 / 100);
    }

    /**
     * Sends a plain-text share through a chooser. The subject is the app name and the body is a
     * Play Store listing address built from this package name.
     */
    private void shareApp() {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        startActivity(Intent.createChooser(i, "Share via"));
    }

    /**
     * Opens the store app through the market scheme for this package. With no app able to handle
     * it, startActivity throws ActivityNotFoundException, which becomes a long toast.
     */
    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any failure while getting the singleton is logged, and imageLoader then stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows a full-screen, untitled dialog with a transparent background and four category rows.
     * Each row dismisses the dialog and, when storage permission is held, starts ideaGrid under
     * REQUEST_IDEAS with the category in "url_path". Without permission it requests it;
     * onRequestPermissionsResult then calls showIdeaDialogIfAllowed, which reopens this dialog
     * rather than the chosen category.
     */
    private void showIdeaDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When the dialog has no window, nothing is inflated or shown and the call returns
        // silently.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_idea, null);

            ImageView iv_close_dialog = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_love = (LinearLayout) dialogView.findViewById(R.id.ll_love);
            LinearLayout ll_english = (LinearLayout) dialogView.findViewById(R.id.ll_english);
            LinearLayout ll_hug = (LinearLayout) dialogView.findViewById(R.id.ll_hug);
            LinearLayout ll_hindi = (LinearLayout) dialogView.findViewById(R.id.ll_hindi);

            dialog.setContentView(dialogView);
            dialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ll_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The love and English rows also start a Google interstitial that shows itself
                    // once loaded, over the grid. The hug and Hindi rows do not.
                    loadInterstitialAd();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getHostActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "love");
                            startActivityForResult(intent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });

            ll_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadInterstitialAd();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getHostActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "English");
                            startActivityForResult(intent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });

            ll_hug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getHostActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "hug");
                            startActivityForResult(intent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });


            ll_hindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getHostActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "Hindi");
                            startActivityForResult(intent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });

        }
    }

    /**
     * POSTs to the more-apps endpoint and reads the "FontView" array from the JSON reply. Each
     * entry becomes AppItem(name, logo, package, image), and optString gives an empty string for
     * missing keys. The adapter is attached only after every entry parses. Malformed JSON, or a
     * missing array (optJSONArray returns null, so length() throws), is caught and printed, and no
     * adapter is set.
     */
    private void loadMoreApps() {
        // A fresh list on every call, so a second call from onNetworkAvailable does not append
        // duplicates to the first result.
        moreApps = new ArrayList<>();

        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://moreapps.example/moreapps/apps.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.optJSONArray("FontView");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        moreApps.add(new AppItem(
                                object.optString("name"),
                                object.optString("logo"),
                                object.optString("package"),
                                object.optString("image")));
                    }
                    setupMoreAppsAdapter();

                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };

        // Timeout of 60000 ms, one retry and a backoff multiplier of 1.0. Volley adds timeout *
        // multiplier on retry, so the second attempt waits up to 120000 ms.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0F));
        // Each call builds a new request queue with activityRef as its context.
        Volley.newRequestQueue(activityRef).add(request);
    }

    /**
     * Called from the Volley response callback, which Volley delivers on the main thread, so
     * touching views here is allowed.
     */
    private void setupMoreAppsAdapter() {
        advertisingText.setVisibility(View.VISIBLE);
        MoreAppAdapter moreAppAdapter = new MoreAppAdapter(activityRef, moreApps);

        recyclerView.setAdapter(moreAppAdapter);
        moreAppAdapter.setOnItemClickListener(new MoreAppAdapter.OnMoreAppClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // The clicked position indexes moreApps directly, and the app's Play Store web
                // listing opens through ACTION_VIEW.
                String packageName = moreApps.get(position).getPackageName();
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });
    }

    /**
     * The menu is always anchored on imgMenu, whatever view is passed in. Returning true marks
     * every item click as handled, including ids with no case.
     */
    private void showPopupMenu(final View view) {
        PopupMenu popup = new PopupMenu(this, imgMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.m_share:
                        shareApp();
                        break;

                    case R.id.m_rate:
                        openMarket();
                        break;

                    case R.id.m_more:
                        try {
                            // Shows progress before AdConstants.openMoreApps.
                            // toggleProgressView(false) is called at the start of onActivityResult
                            // and in onBackPressed.
                            toggleProgressView(true);
                            AdConstants.openMoreApps(getHostActivity());
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * A null or empty path shows the not-found dialog. Otherwise Edit_photo starts with the path
     * in "image_uri" under request 9824. In onActivityResult, RESULT_OK from the editor finishes
     * this activity and any other result calls checkInterstitialAd.
     */
    private void openEditor(String path) {

        if (path == null || path.length() == 0) {
            permissionDialog.show(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            LogUtils.debug(logTag, "cropp_path::" + path);

            editorStarted = true;
            Intent intent = new Intent(getHostActivity(), Edit_photo.class);
            intent.putExtra("image_uri", path);
            startActivityForResult(intent, 9824);
        }
    }

    /**
     * The permission gate for the idea dialog, used by both ad callbacks in onClick and by
     * onRequestPermissionsResult for REQUEST_IDEAS.
     */
    public void showIdeaDialogIfAllowed() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_IDEAS);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * The listener is attached after loadAd is called, and it shows the ad as soon as it loads.
     * Each call replaces googleInterstitialAd with a new object.
     */
    public void loadInterstitialAd() {
        googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        googleInterstitialAd.loadAd(adRequest);
        googleInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                googleInterstitialAd.show();
            }
        });
    }

    public void openCamera() {
        try {
            toggleProgressView(true);

            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera_intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            camera_intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            // Assigned before the camera starts so that onActivityResult for request 191 can find
            // the file the camera wrote.
            photoFile = AppUtils.createImageFile();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtils.debug(logTag, "SDK >= N 24");
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                LogUtils.debug(logTag, "SDK: " + Build.VERSION.SDK_INT);
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            // Request 191 is the camera branch of onActivityResult.
            startActivityForResult(camera_intent, 191);

        } catch (Exception e) {
            LogUtils.logException(e);
            toggleProgressView(false);
            permissionDialog.show(getHostActivity(), getString(R.string.no_service_available));
        }
    }

    /**
     * Asks any content picker for an image under request 292. On failure the exception is only
     * logged, without the dialog openCamera shows.
     */
    public void openGallery() {

        try {
            toggleProgressView(true);
            Intent gallery_intent = new Intent();

            gallery_intent.setType("image/*");
            gallery_intent.setAction(Intent.ACTION_GET_CONTENT);
            gallery_intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(gallery_intent, 292);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * For example, a gallery URI that resolves to a path whose file no longer exists fails
     * exists() and shows the not-found dialog instead of starting the editor.
     */
    public void openEditorWithPhotoFile() {

        if (photoFile == null || !photoFile.exists()) {
            permissionDialog.show(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            String file_path = photoFile.getAbsolutePath();
            LogUtils.debug(logTag, "file_path::" + file_path);
            openEditor(file_path);
        }
    }

    /**
     * Requests up to 5 native ads with all media cached. On load, a horizontally scrolling native
     * ad view of the HEIGHT_120 type replaces whatever the native_ad container held. Load errors
     * are ignored.
     */
    public void loadNativeAd() {
        nativeAdsManager = new NativeAdsManager(activityRef, "", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {

            @Override
            public void onAdsLoaded() {

                nativeAdView = new NativeAdScrollView(activityRef, nativeAdsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad);

                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }

            @Override
            public void onAdError(com.facebook.ads.AdError error) {
            }
        });

        nativeAdsManager.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Shows a full-screen dialog with camera and gallery rows in the app's typefaces. Each row
     * dismisses the dialog before continuing.
     */
    public void showPickPhotoDialog() {

        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View dialogView = getLayoutInflater()
                    .inflate(R.layout.dialog_pick_photo, null);

            TextView tvTitleText = (TextView) dialogView.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.getTitleTypeface(getHostActivity()));

            ImageView iv_close_dialog = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_select_from_camera = (LinearLayout) dialogView.findViewById(R.id.ll_select_from_camera);
            LinearLayout ll_select_from_gallery = (LinearLayout) dialogView.findViewById(R.id.ll_select_from_gallery);

            TextView tvcamera = (TextView) dialogView.findViewById(R.id.tvcamera);
            TextView tvgallery = (TextView) dialogView.findViewById(R.id.tvgallery);
            tvcamera.setTypeface(AppUtils.getTextTypeface(getHostActivity()));
            tvgallery.setTypeface(AppUtils.getTextTypeface(getHostActivity()));

            dialog.setContentView(dialogView);
            dialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openGalleryIfAllowed();
                }
            });

            ll_select_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // The camera row checks for camera hardware before any permission request, so
                    // a device without one gets the camera-not-found dialog and no permission
                    // prompt.
                    if (!AppUtils.hasCamera(getHostActivity())) {
                        permissionDialog.show(getHostActivity(), getString(R.string.camera_not_found));
                    } else {

                        openCameraIfAllowed();
                    }
                }
            });

        }
    }

    // Clears the image loader caches when the last clear is more than a week old
    public void refreshDataIfStale() {
        // With no stored value, the fallback date makes the day difference exceed 7, so caches are
        // cleared on the first run.
        String last_update_date = AppUtils.getStringPref(getApplicationContext(), "last_user_update", "01-01-2016");
        String todays_date = AppUtils.formatDate((new Date()).getTime(), "dd-MM-yyyy");
        // Both dates are reformatted from dd-MM-yyyy to yyyy-MM-dd before daysBetween. A last
        // clear 8 days ago gives 8 and clears; exactly 7 days ago gives 7 and does not.
        int day_different = AppUtils.daysBetween(AppUtils.convertDate(last_update_date, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDate(todays_date, "dd-MM-yyyy", "yyyy-MM-dd"));

        LogUtils.debug(logTag, "last_update:" + last_update_date);
        LogUtils.debug(logTag, "current_update:" + todays_date);
        LogUtils.debug(logTag, "day_different:" + day_different);

        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {

                    // Clears the in-memory cache, the disk cache, and clearDiscCache, the
                    // library's older name for the disk cache call.
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    // The date is saved only after all three calls return. If getInstance() returns null
                    // or anything throws, the date stays old and the block runs again on the next
                    // launch.
                    AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate((new Date()).getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        toggleProgressView(false);
        try {
            // 9824 is the editor request started by openEditor.
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getHostActivity().finish();
                } else {
                    checkInterstitialAd();
                }
            } else if (requestCode == 111) {
                // Removing any pending post before posting again leaves a single check, which runs
                // 2000 ms after the return.
                handler.removeCallbacks(checkRunnable);
                handler.postDelayed(checkRunnable, 2000);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {
                    // A camera result falls back to the returned data URI only when the file
                    // prepared in openCamera is null or absent; if that URI resolves to a
                    // non-empty path, it replaces photoFile. With neither,
                    // openEditorWithPhotoFile shows the not-found message.
                    if (photoFile == null || !photoFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri fileUri = data.getData();
                            LogUtils.debug(logTag, "fileUri Temp : " + fileUri.getPath());
                            String selectedImagePath = UriUtils.getPathFromUri(getHostActivity(), fileUri);
                            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                                photoFile = new File(selectedImagePath);
                                LogUtils.debug(logTag, "fileUri : " + photoFile.getAbsolutePath());
                            }
                        }
                    }

                    // A result other than RESULT_OK from the camera does nothing beyond hiding
                    // progress.
                    openEditorWithPhotoFile();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // photoFile is set only when the returned URI resolves to a non-empty path;
                    // otherwise it is null and the editor is not opened.
                    photoFile = null;
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        LogUtils.debug(logTag, "tmp_fileUri : " + fileUri.getPath());
                        String selectedImagePath = UriUtils.getPathFromUri(getHostActivity(), fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            LogUtils.debug(logTag, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            LogUtils.debug(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    openEditorWithPhotoFile();
                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        toggleProgressView(false);
        if (ExitTimer.isActive()) {


            if (ExitHelper.isNetworkAvailable(this)) {

                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }

        } else {
            ExitTimer.start(3000L);


            if (ExitHelper.isNetworkAvailable(this)) {

                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        }
    }

    @Override
    public void onClick(View v) {

        try {

            AppUtils.putInt(getHostActivity(), "Common_Counter", 0);
            AppUtils.hideKeyboard(getHostActivity());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        switch (v.getId()) {

            // Both start buttons open the same photo-pick dialog.
            case R.id.imgStart:
            case R.id.img_lets_start:
                showPickPhotoDialog();
                break;

            case R.id.imgWhatsDp:
            case R.id.img_ideas:

                // Each tap makes a new ad object, replacing the one from showInterstitialAd;
                // onDestroy releases only the latest. The idea dialog opens from the error
                // callback or from onInterstitialDismissed(), so it waits for the ad's outcome.
                interstitialFbAd = new InterstitialAd(this, "");
                interstitialFbAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        interstitialFbAd.show();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                        showIdeaDialogIfAllowed();
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        showIdeaDialogIfAllowed();
                    }
                });

                interstitialFbAd.loadAd();

                break;


            // The popup menu offers share, rate and more apps.
            case R.id.imgMenu:
                showPopupMenu(v);
                break;

            // Both saved-photo buttons go through the same permission gate to MyWorksActivity.
            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openMyWorks();
                break;

        }
    }

    /**
     * Offline, only a connection toast appears. Online, progress is shown before AdConstants takes
     * over.
     */
    public void onClickMoreApps(View v) {

        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.showToast(getHostActivity(), getString(R.string.connection_not_available));
            } else {

                toggleProgressView(true);
                AdConstants.openMoreApps(getHostActivity());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onClickRateUs(View v) {
        try {

            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.showToast(getHostActivity(), getString(R.string.connection_not_available));
            } else {
                // Stores -1 under "app_open_count" before the rating flow starts.
                AppUtils.putInt(getHostActivity(), "app_open_count", -1);

                toggleProgressView(true);
                AdConstants.rateApp(getHostActivity());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Goes through AdConstants, unlike the popup menu's share item, which builds its own share
     * intent in shareApp.
     */
    public void onClickShareApp(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.showToast(getHostActivity(), getString(R.string.connection_not_available));
            } else {

                toggleProgressView(true);
                AdConstants.shareApp(getHostActivity());
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        activityRef = SplashActivity.this;

        // The native ad callback looks up native_ad only when ads arrive, which is after
        // setContentView has run.
        loadNativeAd();
        showInterstitialAd();

        recordNotificationOpen();

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The stored string looks like " (1080 X 1920 Dpi-480)".
            String screen_info = " (" + metrics.widthPixels + " X "
                    + metrics.heightPixels + " Dpi-"
                    + metrics.densityDpi + ")";
            AppUtils.putString(getHostActivity(), "screen_information",
                    screen_info);


            String lastUserAdUpdateDate = AppUtils.getStringPref(getHostActivity(),
                    "last_user_ad_update_date", "");
            // Written only when no value exists, so the date from the first launch is kept on all
            // later launches.
            if (lastUserAdUpdateDate.length() == 0) {
                AppUtils.putString(getApplicationContext(),
                        "last_user_ad_update_date",
                        AppUtils.formatDate((new Date()).getTime(),
                                "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        initImageLoader();

        bindViews();
        layoutViews();

        // The app folder is set up here only when permission is already granted; no permission is
        // requested at this point.
        if (hasStoragePermission()) {
            AppUtils.setupAppFolder(getHostActivity(), false);
        }

        refreshDataIfStale();

        AppUtils.putBoolean(getHostActivity(), "show_progress", true);
        AppUtils.putInt(getHostActivity(), "direct_position", 5);

        // These views must be found before loadMoreApps below, because its response callback sets
        // the adapter and the label's visibility.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);


        LinearLayoutManager llViewManager = new LinearLayoutManager(this);
        llViewManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llViewManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // When offline, the label is hidden and nothing retries from here; checkRunnable loads the
        // list later after a return with request 111.
        if (ExitHelper.isNetworkAvailable(activityRef)) {

            loadMoreApps();
            advertisingText.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(activityRef, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);


        }
    }

    @Override
    public void onDestroy() {
        try {
            AdManager.destroyAd(getHostActivity());
            handler.removeCallbacks(checkRunnable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (interstitialFbAd != null)
            interstitialFbAd.destroy();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == AppConstants.REQUEST_MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == AppConstants.REQUEST_GALLERY) {
            if (hasStoragePermission()) {
                openGalleryIfAllowed();
            }
        } else if (requestCode == AppConstants.REQUEST_CAMERA) {
            if (hasStoragePermission()) {
                openCameraIfAllowed();
            }
        } else if (requestCode == AppConstants.REQUEST_IDEAS) {
            if (hasStoragePermission()) {
                showIdeaDialogIfAllowed();
            }
        }
    }

    @Override
    public void showInterstitialAd() {
        interstitialFbAd = new InterstitialAd(this, "");
        interstitialFbAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                interstitialFbAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }
        });
        interstitialFbAd.loadAd();

    }

    /**
     * The permission gate for the camera. A missing permission is requested under REQUEST_CAMERA,
     * and the result handler calls this method again.
     */
    public void openCameraIfAllowed() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_CAMERA);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * The permission gate for the gallery. A request under REQUEST_GALLERY returns here through
     * onRequestPermissionsResult.
     */
    public void openGalleryIfAllowed() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_GALLERY);
        } else {
            try {
                openGallery();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Starts MyWorksActivity under REQUEST_MY_WORKS, the same code used for its permission
     * request. That request code is not handled in onActivityResult.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_MY_WORKS);
        } else {
            try {
                Intent launchMyWorks = new Intent(getHostActivity(), MyWorksActivity.class);
                startActivityForResult(launchMyWorks, AppConstants.REQUEST_MY_WORKS);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
