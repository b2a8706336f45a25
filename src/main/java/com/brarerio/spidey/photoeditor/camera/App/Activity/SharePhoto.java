/*
 * Screen that shows a finished image passed in the image_uri extra and lets the user share it
 * through installed apps. onCreate reads the URI, wires the back and home buttons, loads the image
 * with Glide, and runs the inherited ad setup only when the network is available. It then adds a
 * separate banner. Each target button passes the same URI and the app name to
 * AdConstants.shareToApp along with one fixed package name. A button is hidden when its package is
 * not installed, and a last button calls the overload that takes no package.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.R;

public class SharePhoto extends BaseAdActivity {

    ImageView imgHome;

    ImageView imgBack;
    ImageView imgShare;
    /**
     * Image location as a string from the launching intent; it is passed unchanged to Glide and to
     * every share call.
     */
    private String imageUri;

    /**
     * Creates a 50dp-high banner from the com.facebook.ads package, appends it to banner_container
     * and loads it. The listener shows a long Toast for load, error, click and impression events.
     * It runs regardless of network state, unlike the ad setup guarded in onCreate.
     */
    public void addFacebookBanner()
    {
        AdView adView = new AdView(this, "", AdSize.BANNER_HEIGHT_50);

// Find the Ad Container
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);

// Add the ad view to your activity layout
        bannerContainer.addView(adView);

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded(Ad ad)
            {
                // Ad loaded callback
                Toast.makeText(getHostActivity(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                // Ad error callback
                Toast.makeText(getHostActivity(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                // Ad clicked callback
                Toast.makeText(getHostActivity(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                // Ad impression logged callback
                Toast.makeText(getHostActivity(), "Impression logged!", Toast.LENGTH_LONG).show();
            }
        });

        // The listener is attached before the load starts, so no callback from this request is
        // missed.
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);

        // The image_uri extra is required; the activity finishes when the intent, its extras or
        // that key is missing.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK discards the whole back stack, so home restarts from
                // SplashActivity instead of returning to earlier screens.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SharePhoto.this.startActivity(i);
                SharePhoto.this.finish();
            }
        });

        imgShare = (ImageView) findViewById(R.id.img_share);
        Glide.with(getHostActivity()).load(imageUri).into(imgShare);

        // Both calls are skipped when offline, so no banner layout or interstitial request is set
        // up without a connection.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }

        addFacebookBanner();

        // This and the next four buttons differ only in the package name passed to shareToApp;
        // each catches and logs any exception from the share.
        final ImageView share_facebook = (ImageView) findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    AdConstants.shareToApp(getHostActivity(),imageUri,getString(R.string.app_name),"com.facebook.katana");
                } catch (Exception e)
                {
                    LogUtils.logException(e);
                }
            }
        });

        final ImageView share_whatup = (ImageView) findViewById(R.id.share_whatup);
        share_whatup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    AdConstants.shareToApp(getHostActivity(),imageUri,getString(R.string.app_name),"com.whatsapp");
                } catch (Exception e)
                {
                    LogUtils.logException(e);
                }

            }
        });

        final ImageView share_instagram = (ImageView) findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    AdConstants.shareToApp(getHostActivity(),imageUri,getString(R.string.app_name),"com.instagram.android");
                } catch (Exception e)
                {
                    LogUtils.logException(e);
                }

            }
        });

        final ImageView share_gplus = (ImageView) findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    AdConstants.shareToApp(getHostActivity(),imageUri,getString(R.string.app_name),"com.google.android.apps.plus");
                } catch (Exception e)
                {
                    LogUtils.logException(e);
                }

            }
        });


        final ImageView share_twitter = (ImageView) findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    AdConstants.shareToApp(getHostActivity(),imageUri,getString(R.string.app_name),"com.twitter.android");
                } catch (Exception e)
                {
                    LogUtils.logException(e);
                }

            }
        });

        // Uses the overload without a package and, unlike the other buttons, turns on the progress
        // view first and has no try/catch around the call.
        ImageView share_other = (ImageView) findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePhoto.this.toggleProgressView(true);
                AdConstants.shareToApp(getHostActivity(),imageUri,getString(R.string.app_name));
            }
        });

        // Buttons for apps that are not installed are set GONE, so they take no space in the
        // layout; their listeners were attached above either way.
        if (AppUtils.isPackageInstalled(getHostActivity(), "com.facebook.katana")) {
            share_facebook.setVisibility(View.VISIBLE);
        } else {
            share_facebook.setVisibility(View.GONE);
        }

        if (AppUtils.isPackageInstalled(getHostActivity(), "com.whatsapp")) {
            share_whatup.setVisibility(View.VISIBLE);
        } else {
            share_whatup.setVisibility(View.GONE);
        }

        if (AppUtils.isPackageInstalled(getHostActivity(), "com.instagram.android")) {
            share_instagram.setVisibility(View.VISIBLE);
        } else {
            share_instagram.setVisibility(View.GONE);
        }

        if (AppUtils.isPackageInstalled(getHostActivity(), "com.google.android.apps.plus")) {
            share_gplus.setVisibility(View.VISIBLE);
        } else {
            share_gplus.setVisibility(View.GONE);
        }

        if (AppUtils.isPackageInstalled(getHostActivity(), "com.twitter.android")) {
            share_twitter.setVisibility(View.VISIBLE);
        } else {
            share_twitter.setVisibility(View.GONE);
        }
    }
}
