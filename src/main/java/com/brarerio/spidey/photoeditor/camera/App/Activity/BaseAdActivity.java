/*
 * Base activity that runs banner and interstitial ads, a progress dialog and progress view, and
 * storage-permission checks for the screens that extend it. Banner setup starts in initAdLayout,
 * which posts checkAndLoadAdRunnable; refreshAd then either loads this activity's own Google or
 * Facebook banner through loadAdView, or inserts the AdManager shared view, polling every 1.5 s
 * with rotateAdRunnable until that view is ready. The two banner listeners share adLoaded and
 * isRetry, so a failed banner loaded with isRetry set falls back once to the other network.
 * Interstitials come either from the static preload shown by startActivityWithAd, or from
 * pendingInterstitialAd, which checkInterstitialAd loads and shows on demand. hideAds, clearAds
 * and onDestroy each cancel the three handler runnables.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdManager;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.dialog.DialogHelper;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.progressview.StickerProgressView;

public class BaseAdActivity extends AppCompatActivity {


    /**
     * Google banner owned by this activity. It is destroyed and nulled on load failure, in
     * clearAds and in onDestroy, and loadAdView treats null as "request a new banner".
     */
    private AdView adView;
    /**
     * Facebook banner owned by this activity. It is destroyed and nulled in the error callback and
     * in onDestroy.
     */
    private com.facebook.ads.AdView facebookAdView;
    /**
     * Built lazily by toggleProgressDialog and set back to null after dismissal, so the next show
     * builds a fresh dialog.
     */
    private ProgressDialog progressDialog;


    public String logTag = "LocalBaseActivity";
    public DialogHelper permissionDialog = new DialogHelper();
    /**
     * Static, so one preloaded interstitial is shared by every instance of this class and its
     * subclasses. An ad preloaded on one screen can therefore be shown when leaving another.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on that thread and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * Looked up lazily by whichever of initAdLayout, loadGoogleBannerAd or loadFacebookBannerAd
     * runs first. After that, the lookups are skipped.
     */
    protected LinearLayout adContainer;
    /**
     * Per-activity interstitial used by loadAndShowInterstitial. Unlike the static one, it is
     * shown as soon as it loads.
     */
    protected InterstitialAd pendingInterstitialAd;
    StickerProgressView progressView;
    /**
     * Set from isActivityAd by each banner loader and cleared by a listener before it falls back.
     * The fallback call passes false, so it cannot fall back again: Google fails with isRetry
     * true, Facebook is tried once, and a second failure stops there.
     */
    private boolean isRetry = false;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // Clears adLoaded so loadAdView and rotateAd treat the banner as absent.
            super.onAdFailedToLoad(i);
            try {
                adLoaded = false;
                if (adView != null) {
                    // Nulling after destroy lets loadAdView's adView == null test request a new
                    // banner on the next refresh.
                    adView.destroy();
                    adView = null;
                }
                LogUtils.log("LocalBaseActivity", "isRetry: " + isRetry);
                // Only activity-ad requests fall back to Facebook. The flag is cleared first so
                // the Facebook attempt gets no retry of its own.
                if (isRetry) {
                    isRetry = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                // Lets rotateAd act and stops loadAdView from requesting another banner while this
                // one is shown.
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                // Mirrors the Google failure path: the view is released and adLoaded cleared, so a
                // later refresh requests again.
                adLoaded = false;
                if (facebookAdView != null) {
                    facebookAdView.destroy();
                    facebookAdView = null;
                }
                if (isRetry) {
                    isRetry = false;
                    // One-time fallback to Google. It passes false, so a Google failure here ends
                    // the chain.
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };


    /**
     * Builds a new Google banner and puts it in the ad container. isActivityAd chooses the fixed
     * BANNER size over SMART_BANNER and arms the one-time Facebook fallback through isRetry.
     * adLoaded is reset until the listener reports a result.
     */
    private void loadGoogleBannerAd(boolean isActivityAd) {

        LogUtils.log(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;

        isRetry = isActivityAd;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // Software layer only on exactly API 21 or on models whose name contains "nexus".
                // initAdLayout uses >= for the same check.
                boolean isAndroid5 = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isAndroid5 || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
        }
        // A new view is built on each call. removeAllViews below makes it the only child of the
        // container.
        adView = new AdView(getHostActivity());
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        if (isActivityAd) {
            // Activity ads and other ads use different banner sizes from AdSize.
            adView.setAdSize(AdSize.BANNER);
        } else {
            adView.setAdSize(AdSize.SMART_BANNER);
        }
        adView.setAdListener(adListener);
        adView.loadAd(new AdRequest.Builder().build());
        // If the layout has no adLayout view, the container stays null; the request still runs but
        // the banner is never attached.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            // A container hidden with GONE by hideAds or clearAds is shown again once a banner is
            // attached.
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or dismisses the progress dialog. Showing happens only when the "show_progress" pref
     * is true; when "rotate_data" is true, the user cannot cancel the dialog.
     */
    protected void toggleProgressDialog(boolean show) {
        if (show) {
            try {
                if (AppUtils.getBooleanPref(getHostActivity(), "show_progress", false)) {
                    // Reuses an existing undismissed dialog. Its message and cancelable flag are
                    // fixed when it is created.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getHostActivity()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);
                        if (AppUtils.getBooleanPref(getHostActivity(), "rotate_data", false)) {
                            progressDialog.setCancelable(false);
                        } else {
                            progressDialog.setCancelable(true);
                        }
                    }
                    progressDialog.show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Nulling forces a rebuild next time, which picks up any change to the
                    // "rotate_data" pref.
                    progressDialog = null;
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Replaces the static interstitial with a new instance and starts loading it with the
     * AdConstants test devices. Whatever the previous instance held is dropped. Its listener only
     * logs, so a failed preload leaves a non-loading ad that startActivityWithAd will request
     * again.
     */
    private void preloadInterstitialAd() {
        LogUtils.log(logTag, "preloadGoogleInterstitialAd  Call");

        interstitialAd = new InterstitialAd(getHostActivity());
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    LogUtils.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        LogUtils.log(logTag, "preloadGoogleInterstitialAd  New Request");
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AdConstants.primaryTestDevice)
                .addTestDevice(AdConstants.secondaryTestDevice)
                .addTestDevice(AdConstants.tertiaryTestDevice).build());
    }

    /**
     * Starts the intent for a result, sometimes after an interstitial. Each branch launches the
     * intent when it is non-null, except that the ad branch defers the launch to onAdClosed.
     * Example with "direct_position" at its default of 5: each call increments the activity-ad
     * counter; once shouldShowActivityAd allows it and the static ad is loaded, the counter
     * resets, the ad is shown, and the activity starts when the user closes it.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            // With "show_progress" on, this path never shows an ad and launches at once.
            if (AppUtils.getBooleanPref(getHostActivity(), "show_progress", false)) {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else if (AppUtils.isAdsEnabled(getHostActivity())) {
                // Ads removed, a premium user, or no network: launch without an ad.
                if (AppUtils.isAdsRemoved(getHostActivity()) ||
                        AppUtils.isPremiumUser(getHostActivity()) ||
                        !AppUtils.isNetworkAvailable(getHostActivity())) {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                } else if (AppUtils.getIntPref(getHostActivity(), "direct_position", 5) != 0) {
                    // The counter is incremented before the threshold check, so this navigation
                    // itself counts toward the next ad.
                    AppUtils.incrementActivityAdCount(getHostActivity());
                    if (AppUtils.shouldShowActivityAd(getHostActivity()) && interstitialAd != null &&
                            interstitialAd.isLoaded()) {
                        LogUtils.log(logTag, "interstitialAd Already Loaded");
                        // Reset before show so the count starts over from this ad.
                        AppUtils.resetActivityAdCount(getHostActivity());
                        interstitialAd.show();
                        // When the interstitial is shown, the activity launch is deferred to
                        // this onAdClosed() callback rather than made here. The next interstitial is
                        // requested at the same moment, so one is ready for a later
                        // navigation.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                preloadInterstitialAd();
                                if (intent != null) {
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }
                        });
                    } else {
                        // Below the threshold, or at it with no interstitial ready, the activity
                        // starts at once. A new preload is requested only when the shared ad reports false for
                        // both isLoaded() and isLoading(), or when none exists. This avoids stacking requests on
                        // every navigation.
                        if (interstitialAd != null && !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {

                            preloadInterstitialAd();
                        } else if (interstitialAd == null) {
                            preloadInterstitialAd();
                        }
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                } else if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else if (intent != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e2) {
            LogUtils.logException(e2);
        }
    }


    /**
     * Facebook counterpart of loadGoogleBannerAd, with the same container lookup, adLoaded reset
     * and isRetry handling. It uses one 50 dp banner size whatever isActivityAd is. The listener
     * falls back to Google once when isRetry was set.
     */
    public void loadFacebookBannerAd(boolean isActivityAd) {
        LogUtils.log(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;

        isRetry = isActivityAd;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isAndroid5 = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isAndroid5 || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
        }
        LogUtils.log("LocalBaseActivity", "isRetry: " + isActivityAd);
        facebookAdView = new com.facebook.ads.AdView(getHostActivity(), "", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        facebookAdView.setAdListener(facebookAdListener);
        facebookAdView.loadAd();
        // The banner replaces any previous child, such as a Google banner from a failed attempt.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookAdView);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Read by adVisibilityRunnable. When true, the banner is only ever shown; when false, the
     * banner is hidden for 3 s before reappearing.
     */
    private boolean rotateEnabled = false;

    protected void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * Entry point subclasses call with the id of their ad LinearLayout. It loads the rotate
     * setting, finds the container once, then either schedules the first ad check or clears all
     * ads when ads are off, removed, premium, or offline.
     */
    public void initAdLayout(int adId) {
        setRotateEnabled(AppUtils.getBooleanPref(getHostActivity(), "rotate_data", false));

        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(adId);
            try {
                // Unlike the banner loaders, this check is >= API 21, so every device from
                // Lollipop on gets a software layer, as does any Nexus model.
                boolean isAndroid5 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isAndroid5 || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
        }
        try {
            if (AppUtils.isAdsEnabled(getHostActivity())) {
                if (!AppUtils.isAdsRemoved(getHostActivity()) && !AppUtils.isPremiumUser(getHostActivity()) && AppUtils.isNetworkAvailable(getHostActivity())) {
                    // Removing before posting keeps at most one pending check when initAdLayout is
                    // called repeatedly. The check runs 1.5 s later.
                    handler.removeCallbacks(checkAndLoadAdRunnable);
                    handler.postDelayed(checkAndLoadAdRunnable, 1500);
                }else{
                    clearAds();
                }
            } else {
                clearAds();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Cancels all pending ad runnables and, unless "reload_ad_view" is on, empties the container.
     * isActivityAd true uses GONE, which frees the layout space; false uses INVISIBLE, which keeps
     * the space so the layout does not jump.
     */
    public void hideAds(boolean isActivityAd) {
        try {
            handler.removeCallbacks(checkAndLoadAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            handler.removeCallbacks(adVisibilityRunnable);
        } catch (Exception e2) {
            LogUtils.logException(e2);
        }
        try {
            // With "reload_ad_view" on, the container and its banner are left as they are; only
            // the timers stop.
            if (!AppUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false) && adContainer != null) {
                adContainer.removeAllViews();
                if (isActivityAd) {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                } else if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @TargetApi(16)
    public void requestStoragePermission(int requestCode) {
        boolean firstTimePermission = AppUtils.getBooleanPref(getHostActivity(), "firstTimePermission", true);

        if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            if (firstTimePermission) {
                // Cleared before the request, so every later call without a rationale goes to the
                // dialog.
                AppUtils.putBoolean(getHostActivity(), "firstTimePermission", false);
                ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            } else {
                permissionDialog.showPermissionDialog(getHostActivity());
            }
        }
    }

    /**
     * Starts or stops the sticker progress view, created once and reused. Its colour comes from
     * the "APP_COLOR_THEME" pref, default "#424242". A value Color.parseColor rejects throws, gets
     * logged, and the view is not started.
     */
    public void toggleProgressView(boolean toggle) {
        if (toggle) {
            try {
                if (progressView == null) {
                    progressView = new StickerProgressView(getHostActivity());
                }
                String color = AppUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242");
                int primaryColor = Color.parseColor(color);
                progressView.setColor(primaryColor);
                progressView.run();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            try {
                if (progressView != null) {
                    progressView.stop();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Helpers receive this activity through this method, typed as FragmentActivity.
     */
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * Puts a banner in the container, or does nothing when offline or before a container exists.
     * With "reload_ad_view" on, it requests this activity's own banner only when none exists or
     * the last one has not loaded. Otherwise it shows the AdManager shared view.
     */
    protected void loadAdView() {

        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            return;
        }
        if (adContainer == null) {
            return;
        }

        try {
            if (AppUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false)) {
                if (adView == null || !adLoaded) {
                    // Banner type 1 and any unknown value use Google; 2 uses Facebook. Passing
                    // true arms the one-time fallback to the other network.
                    if (AppUtils.getBannerAdType(getApplicationContext()) == 1) {
                        loadGoogleBannerAd(true);
                    } else if (AppUtils.getBannerAdType(getApplicationContext()) == 2) {
                        loadFacebookBannerAd(true);
                    } else {
                        loadGoogleBannerAd(true);
                    }
                }
            } else {
                LogUtils.log(logTag, "AddUtils.getAdView Call");
                // Empties the container first so it holds only the shared view, and makes it
                // visible, undoing any earlier GONE.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(AdManager.getAdView(this.getHostActivity()));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    //**************** ADS *******************//
    protected Runnable checkAndLoadAdRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by initAdLayout 1.5 s after setup. Offline, it stops here and nothing is
            // reposted until initAdLayout runs again.
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                refreshAd();
            }
        }
    };

    protected Runnable rotateAdRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposted by refreshAd every 1.5 s while the shared ad is still loading. This forms a
            // polling loop that ends once the ad is loaded or the network is lost, or when
            // hideAds, clearAds or onDestroy removes it.
            refreshAd();
        }
    };


    /**
     * Shared by both banner listeners, refreshAd, rotateAd and clearAds. It is true only while
     * some banner is reported ready.
     */
    protected boolean adLoaded = false;

    /**
     * Chooses how to show a banner. With "reload_ad_view" on, it defers to loadAdView. Otherwise
     * it polls the shared ad: first pass not loaded, so the container is hidden, AdManager.loadAd
     * is called and the method reposts itself 1.5 s later; a later pass finds it loaded, inserts
     * it, sets adLoaded and schedules the visibility check 3 s later.
     */
    protected void refreshAd() {
        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            return;
        }
        // Cleared first so a self-repost below never leaves two polls pending.
        handler.removeCallbacks(rotateAdRunnable);
        if (AppUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false)) {
            loadAdView();
        } else if (AdManager.isAdLoaded(getHostActivity())) {
            loadAdView();
            adLoaded = true;
            handler.removeCallbacks(adVisibilityRunnable);
            // The shared ad is inserted now, and the visibility toggle in adVisibilityRunnable starts
            // 3 s later.
            handler.postDelayed(adVisibilityRunnable, 3000);
        } else {
            adLoaded = false;
            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.GONE);
            }
            // Called on each polling pass until AdManager reports the ad loaded.
            AdManager.loadAd(getHostActivity());
            handler.postDelayed(rotateAdRunnable, 1500);
        }
    }


    /**
     * Callbacks are removed before the views are destroyed, so no queued runnable touches this
     * activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(checkAndLoadAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            handler.removeCallbacks(adVisibilityRunnable);

            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (facebookAdView != null) {
                facebookAdView.destroy();
                facebookAdView = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // super runs last, after the ad views are released.
        super.onDestroy();
    }

    /**
     * Pauses the shared ad only when AdManager reports it initialized and loaded, and pauses this
     * activity's Google banner. The Facebook view gets no pause call here.
     */
    @Override
    protected void onPause() {
        try {
            if (AdManager.isAdInitialized(getHostActivity())) {
                if (AdManager.isAdLoaded(getHostActivity())) {
                    AdManager.pauseAd(getHostActivity());
                }
            }
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // super first, then the same shared-ad and Google banner checks as onPause, in reverse.
        super.onResume();
        try {
            if (AdManager.isAdInitialized(getHostActivity())) {
                if (AdManager.isAdLoaded(getHostActivity())) {
                    AdManager.resumeAd(getHostActivity());
                }
            }
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //******************* ROTATE AD *****************//
    protected boolean rotateAdHidden = true;

    /**
     * Shows or briefly hides the banner. With rotation enabled it only shows. Otherwise it flips
     * rotateAdHidden: a visible banner is hidden and the runnable reposts itself after 3 s; a
     * hidden one is shown with no repost. From refreshAd, rotateAdHidden starts true, so the
     * single run just shows the shared ad.
     */
    protected Runnable adVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateEnabled) {
                rotateAdHidden = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (!rotateAdHidden) {
                    rotateAdHidden = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    // Only the hide step schedules another run, so each cycle is one 3 s hide
                    // followed by a show.
                    handler.postDelayed(adVisibilityRunnable, 3000);
                } else {
                    rotateAdHidden = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Called by subclasses to count a rotate event. It acts only with a container and a loaded
     * banner. Once AppUtils.canShowRotateAd allows it, it rereads "rotate_data", marks the banner
     * shown and runs the visibility toggle now; with rotation off, that hides the banner for 3 s
     * and then shows it again.
     */
    public void rotateAd() {
        try {
            LogUtils.log(logTag, "rotateAd Call");
            if (adContainer == null) {
                return;
            }
            if (adLoaded) {
                LogUtils.log(logTag, "rotateAd Call with add loaded");
                AppUtils.incrementRotateCount(getHostActivity());
                if (AppUtils.canShowRotateAd(getHostActivity())) {
                    setRotateEnabled(AppUtils.getBooleanPref(getHostActivity(), "rotate_data", false));
                    LogUtils.log(logTag, "canShowRotateAd Now");
                    // Forcing false makes the immediate run take the hide branch when rotation is
                    // off.
                    rotateAdHidden = false;
                    handler.removeCallbacks(adVisibilityRunnable);
                    handler.post(adVisibilityRunnable);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Stops all ad timers, empties and collapses the container, destroys the shared ad if it is
     * loaded, resets adLoaded and releases the Google banner. initAdLayout calls it when ads must
     * not show.
     */
    public void clearAds() {
        try {
            handler.removeCallbacks(checkAndLoadAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            handler.removeCallbacks(adVisibilityRunnable);

            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            try {
                // An exception here is logged by the inner catch; the adLoaded reset and banner
                // release after it are then skipped.
                if (AdManager.isAdInitialized(getHostActivity())) {
                    if (AdManager.isAdLoaded(getHostActivity())) {
                        AdManager.destroyAd(getHostActivity());
                    }
                }
                adLoaded = false;
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Counterpart to startActivityWithAd for screens that show interstitials in place. With
     * "show_progress" on, it goes straight to checkInterstitialAd. Otherwise it acts only when
     * "direct_position" is 0 and ads are allowed, online and not removed.
     */
    public void showInterstitialIfNeeded() {
        if (AppUtils.getBooleanPref(getHostActivity(), "show_progress", false)) {
            checkInterstitialAd();
        } else if (AppUtils.isAdsEnabled(getHostActivity())) {
            if (AppUtils.isAdsRemoved(getHostActivity()) ||
                    AppUtils.isPremiumUser(getHostActivity()) ||
                    !AppUtils.isNetworkAvailable(getHostActivity())) {
                return;
            }
            if (AppUtils.getIntPref(getHostActivity(), "direct_position", 5) == 0) {
                checkInterstitialAd();
            }
        }
    }

    /**
     * Preloads the static interstitial only in the mode startActivityWithAd uses: ads allowed,
     * online, and "direct_position" not 0. It does nothing when "show_progress" is on.
     */
    public void preloadInterstitialIfNeeded() {
        if (AppUtils.getBooleanPref(getHostActivity(), "show_progress", false)) {
            return;
        }
        if (AppUtils.isAdsEnabled(getHostActivity())) {
            if (AppUtils.isAdsRemoved(getHostActivity()) ||
                    AppUtils.isPremiumUser(getHostActivity()) ||
                    !AppUtils.isNetworkAvailable(getHostActivity())) {
                return;
            }
            if (AppUtils.getIntPref(getHostActivity(), "direct_position", 5) == 0) {
                return;
            }
            preloadInterstitialAd();
        }

    }

    /**
     * Counts one interstitial opportunity and shows an ad when AppUtils.shouldShowInterstitial
     * allows it. The counter is initialised before each increment.
     */
    public void checkInterstitialAd() {
        try {
            if (AppUtils.isAdsEnabled(getHostActivity())) {
                if (AppUtils.isAdsRemoved(getHostActivity()) ||
                        AppUtils.isPremiumUser(getHostActivity()) ||
                        !AppUtils.isNetworkAvailable(getHostActivity())) {
                    return;
                }
                AppUtils.initInterstitialCounter(getHostActivity());
                AppUtils.incrementInterstitialCount(getHostActivity());
                if (AppUtils.shouldShowInterstitial(getHostActivity())) {
                    showInterstitialAd();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    protected void showInterstitialAd() {
        try {
            loadAndShowInterstitial();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows pendingInterstitialAd at once if it already loaded. Otherwise it shows the progress
     * dialog (only when "show_progress" allows it), creates a new per-activity ad and loads it
     * with the AdConstants test devices. The listener dismisses the dialog on open, failure or
     * load, and shows the ad as soon as it loads.
     */
    protected void loadAndShowInterstitial() {
        if (this.pendingInterstitialAd != null && this.pendingInterstitialAd.isLoaded()) {
            LogUtils.log(logTag, "interstitialAd Loaded");
            this.pendingInterstitialAd.show();
            return;
        }
        LogUtils.log(logTag, "interstitialAd Load");
        toggleProgressDialog(true);
        // Unlike the static preload, this ad belongs to this activity and is shown from its own
        // onAdLoaded() callback.
        pendingInterstitialAd = new InterstitialAd(this);
        pendingInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        pendingInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AdConstants.primaryTestDevice)
                .addTestDevice(AdConstants.secondaryTestDevice)
                .addTestDevice(AdConstants.tertiaryTestDevice).build());
        pendingInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    toggleProgressDialog(false);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                try {
                    toggleProgressDialog(false);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    toggleProgressDialog(false);
                    if (pendingInterstitialAd.isLoaded()) {
                        pendingInterstitialAd.show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

        });
    }


    /**
     * Below API 23, permissions are granted at install time, so the method returns true. From 23
     * on, it returns true only when both write and read storage are granted.
     */
    public boolean hasStoragePermission() {
        boolean isStorageGranted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isStorageGranted = false;
            } else if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isStorageGranted = false;
            }
        }
        return isStorageGranted;
    }

}
