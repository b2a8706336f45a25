/*
 * Application subclass that holds helpers for the whole process: one reusable Toast, one shared
 * banner AdView with its load state, media-scanner calls that index saved files, and the image
 * loader setup. onCreate stores a user-agent string, configures the image loader and creates the
 * Toast before any activity calls in. The adView and adLoaded fields are the shared state. loadAd
 * creates the view and clears the flag, and its listener sets the flag on success. getAdView hands
 * the view out, detaching it from any old parent or starting a load. pauseAd and resumeAd act only
 * once loaded, and destroyAd resets both fields.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;

import java.io.File;

public class MyApplication extends Application
{

    /**
     * getSimpleName is read from the runtime class, so a subclass would log under its own name.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * A single Toast is reused so a new message replaces the text of the one on screen instead of
     * queueing another; onCreate creates it and showToast recreates it if it is still null.
     */
    Toast toast;

    /**
     * Posts to the activity's UI thread because a Toast must be shown from a looper thread.
     * Duration follows message length: 41 characters gets LENGTH_LONG, while 40 stays
     * LENGTH_SHORT. Any exception, including a null msg failing at length(), is only logged.
     */
    public void showToast(final Activity activity,final String msg)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(toast == null)
                    {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(msg);
                    toast.setDuration(msg.length()>40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                }catch(Exception e)
                {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Replaces adView with a new smart-banner view and starts a request marked with the three test
     * devices from AdConstants. adLoaded is cleared first, so isAdLoaded reports false until
     * onAdLoaded fires. The listener writes to the shared fields, so its callbacks change what
     * getAdView, pauseAd and resumeAd see.
     */
    public void loadAd(final Context c)
    {
        try
        {
            //load the ad !
            final AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(AdConstants.primaryTestDevice);
            builder.addTestDevice(AdConstants.secondaryTestDevice);
            builder.addTestDevice(AdConstants.tertiaryTestDevice);

            adLoaded = false;
            adView = new AdView(c);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.loadAd(builder.build());
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int i)
                {
                    super.onAdFailedToLoad(i);
                    try
                    {
                        // On failure the view is destroyed and the reload_ad_view preference is
                        // stored as true; adView is not nulled here, so hasAdView still returns
                        // true until destroyAd runs.
                        adLoaded = false;

                        try
                        {
                            if(adView != null)
                                adView.destroy();
                            AppUtils.putBoolean(c, "reload_ad_view", true);
                        }catch(Exception e)
                        {
                            LogUtils.logException(e);
                        }
                    }catch(Exception e)
                    {
                        LogUtils.logException(e);
                    }

                }

                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    // Only a successful load sets the flag that isAdLoaded, pauseAd and resumeAd
                    // depend on.
                    adLoaded = true;
                }

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication()
                {
                    super.onAdLeftApplication();
                }
            });
        }catch(Exception e)
        {
            LogUtils.logException(e);
        }
    }

    /**
     * The media scanner indexes the one file asynchronously so it appears to gallery apps; the
     * callback only logs path and uri, each only when non-null. A null file throws at
     * getAbsolutePath, and that is caught and logged.
     */
    public void refreshGallery(File file)
    {
        try
        {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener()
                    {
                        public void onScanCompleted(final String path, final Uri uri)
                        {

                            LogUtils.log(logTag, "Gallery Refreshed Successfully");

                            try
                            {
                                if(path != null)
                                    LogUtils.log(logTag, "Gallery Refreshed path:"+path);
                                if(uri != null)
                                {
                                    LogUtils.log(logTag, "Gallery Refreshed uri:"+uri);
                                }
                            }catch(Exception e)
                            {
                                LogUtils.logException(e);
                            }
                        }

                    });
        }catch(Exception e)
        {
            LogUtils.logException(e);
        }
    }

    /**
     * Same scan as refreshGallery; the callback only logs and leaves the media store entry alone.
     */
    public void notifyGallery(File file)
    {
        try
        {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener()
                    {
                        public void onScanCompleted(final String path, final Uri uri)
                        {

                            LogUtils.log(logTag, "Gallery Refreshed Successfully");

                            try
                            {
                                if(uri != null)
                                    LogUtils.log(logTag, "Gallery Refreshed uri:"+uri);
                                if(path != null)
                                    LogUtils.log(logTag, "Gallery Refreshed path:"+path);
                            }catch(Exception e)
                            {
                                LogUtils.logException(e);
                            }
                        }

                    });
        }catch(Exception e)
        {
            LogUtils.logException(e);
        }
    }

    /**
     * Shared banner view; null means none exists, and only loadAd and destroyAd reassign it.
     */
    public AdView adView;
    /**
     * A View can have only one parent, so the existing view is first removed from whatever
     * ViewGroup holds it before the caller adds it elsewhere. When none exists, loadAd builds one
     * with context c, so the first call returns a view whose ad may still be loading.
     */
    public AdView getAdView(Context c)
    {
        if(adView != null)
        {
            LogUtils.log(logTag, "getAdView:!null");
            try
            {
                if(adView.getParent() != null)
                {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            }catch(Exception e)
            {
                LogUtils.logException(e);
            }
        }else
        {
            LogUtils.log(logTag, "getAdView:null");
            loadAd(c);
        }
        return adView;
    }
    public boolean hasAdView()
    {
        return adView != null;
    }

    /**
     * Detaches the view before destroying it, then nulls adView and clears adLoaded so the next
     * getAdView starts a fresh load; with no view it only resets the two fields.
     */
    public void destroyAd(Context c)
    {
        try
        {
            LogUtils.log(logTag, "call:addDestory");
            if(adView != null)
            {
                try
                {
                    if(adView.getParent() != null)
                    {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }catch(Exception e)
                {
                    LogUtils.logException(e);
                }
                adView.destroy();
            }
            adView = null;
            adLoaded = false;
        }catch(Exception e)
        {LogUtils.logException(e);}
    }


    public boolean adLoaded = false;
    /**
     * Returns true both when the ad has loaded and while a request is still in progress. It
     * returns false only when there is no view, or when the view is neither loaded nor loading.
     */
    public boolean isAdLoading()
    {
        boolean isLoading = false;
        if(adView != null && adLoaded)
        {
            LogUtils.log(logTag, "isAdloading:true");
            isLoading = true;
        }else if(adView != null && adView.isLoading())
        {
            LogUtils.log(logTag, "isAdloading:true");
            isLoading = true;
        }else
        {
            LogUtils.log(logTag, "isAdloading:false");
            isLoading = false;
        }
        return isLoading;
    }
    public boolean isAdLoaded()
    {
        return adLoaded;
    }

    /**
     * Forwarded only for a view whose ad has loaded; otherwise it does nothing, and resumeAd
     * follows the same rule.
     */
    public void pauseAd()
    {
        if(adView != null && adLoaded)
            adView.pause();
    }

    public void resumeAd()
    {
        if(adView != null && adLoaded)
            adView.resume();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        AppUtils.setLoggingEnabled(true, getApplicationContext());

        try
        {
            // Builds "(versionCode;versionName)" from this package's info and appends it directly
            // to the system http.agent value with no space. With versionCode 5 and versionName 1.2
            // the suffix is "(5;1.2)". The result is stored under User_Agent.
            String useragent = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            useragent = System.getProperty("http.agent") + useragent;
            AppUtils.putString(getApplicationContext(), "User_Agent", useragent);
            LogUtils.log("onCreate", "http.agent:" + AppUtils.getStringPref(getApplicationContext(), "User_Agent", ""));
        }catch(PackageManager.NameNotFoundException e)
        {
            LogUtils.logException(e);
        }

        //Init ImageLoader
        initImageLoader();

        // Pre-creates the Toast that showToast reuses.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
    /**
     * Sets up the singleton ImageLoader, which must be initialised before it displays anything; an
     * exception here is logged and leaves it uninitialised. Images are cached both in a
     * weak-reference memory cache, keeping one size per URI, and in an unbounded disk cache under
     * the app cache directory. Bitmaps are decoded as ARGB_8888, follow EXIF orientation and are
     * scaled exactly to the target view.
     */
    public void initImageLoader()
    {
        try
        {
            File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(getApplicationContext(), true);
            LogUtils.log(logTag, "cacheDir:" + cacheDir.getAbsolutePath());

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .build();

            // Get the image loader instance
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Thread priority 3 is below the normal 5, so image loading threads compete less with
            // the UI thread.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            imageLoader.init(config);
        }catch(Exception e)
        {
            LogUtils.logException(e);
        }
    }

}
