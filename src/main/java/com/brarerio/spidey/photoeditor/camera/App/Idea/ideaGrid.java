/*
 * Shows a paged grid of six remote images for one category, taken from the "url_path" extra, and
 * opens a single-image screen for the tapped cell. onCreate turns the category into a URL prefix
 * and a last image number, binds the views, and triggers the first page. onClick shifts the six
 * shared position fields by one page, wrapping at either end, then calls loadImages. loadImages
 * fetches each image with Glide and hides that cell's spinner when its request ends. Every fourth
 * call to loadImages also requests a Facebook interstitial, which shows itself once loaded.
 */
package com.brarerio.spidey.photoeditor.camera.App.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.Activity.BaseAdActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;

public class ideaGrid extends BaseAdActivity  implements View.OnClickListener {

    /**
     * Image numbers shown in the six cells, always kept one apart and moved together; they start
     * at 1 to 6 and become the file numbers in the image URLs.
     */
    int position1, position2, position3, position4, position5, position6;                             //position image frm url
    /**
     * maxPosition is the number of the category's last image (90 unless onCreate picks another),
     * and startIndex is the first image number. pageStep is the number of cells per page; it is
     * used both to move a page and as the bound for going back.
     */
    int maxPosition = 90,startIndex=1,pageStep=6;
    /**
     * Replaced on each showInterstitialAd call and read by that call's listener to show the ad.
     */
    public InterstitialAd facebookInterstitialAd;
    private TextView noMediaText;
    ProgressBar mainProgress;
    ProgressBar progress1, progress2, progress3, progress4, progress5, progress6;
    FrameLayout nextFrame, previousFrame;
    FrameLayout frameImage1, frameImage2, frameImage3, frameImage4, frameImage5, frameImage6;
    ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6;
    /**
     * Holds the category name from the intent until onCreate rewrites it into the URL up to the
     * image number. loadImages appends the number and the closing ").jpg", and the same prefix is
     * passed on to IdeaWall.
     */
    String urlPrefix;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);
        // The category comes from the "url_path" extra, and without it the activity is finished.
        // Each known category sets its own last image number; any other value keeps the default of
        // 90.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("url_path")) {
            urlPrefix = getIntent().getExtras().getString("url_path");
        /*url path for image*/
            if (urlPrefix.equals("English")) {
                maxPosition = 144;
            }else if (urlPrefix.equals("Hindi")) {
                maxPosition = 60;
            }else if (urlPrefix.equals("hug")) {
                maxPosition = 144;
            }else if (urlPrefix.equals("love")) {
                maxPosition = 90;
            }
            // Builds the shared start of every image URL for this category, ending just before the
            // image number. The file name pattern is "1 (n).jpg" with the space percent-encoded,
            // so image 7 becomes this prefix followed by "7).jpg".
            urlPrefix = "http://images.example/idea/"+urlPrefix+"/1%20(";
        }else {
            finish();
        }
        // The first page covers images 1 to 6, and the pager logic relies on the six positions
        // staying consecutive.
        position1 = 1;
        position2 = 2;
        position3 = 3;
        position4 = 4;
        position5 = 5;
        position6 = 6;


        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        frameImage1 = (FrameLayout) findViewById(R.id.frmImage01);
        frameImage2 = (FrameLayout) findViewById(R.id.frmImage02);
        frameImage3 = (FrameLayout) findViewById(R.id.frmImage03);
        frameImage4 = (FrameLayout) findViewById(R.id.frmImage04);
        frameImage5 = (FrameLayout) findViewById(R.id.frmImage05);
        frameImage6 = (FrameLayout) findViewById(R.id.frmImage06);

        mainProgress = (ProgressBar) findViewById(R.id.progressBar00);
        progress1 = (ProgressBar) findViewById(R.id.progressBar01);
        progress2 = (ProgressBar) findViewById(R.id.progressBar02);
        progress3 = (ProgressBar) findViewById(R.id.progressBar03);
        progress4 = (ProgressBar) findViewById(R.id.progressBar04);
        progress5 = (ProgressBar) findViewById(R.id.progressBar05);
        progress6 = (ProgressBar) findViewById(R.id.progressBar06);
        imageView1 = (ImageView) findViewById(R.id.image01);
        imageView2 = (ImageView) findViewById(R.id.image02);
        imageView3 = (ImageView) findViewById(R.id.image03);
        imageView4 = (ImageView) findViewById(R.id.image04);
        imageView5 = (ImageView) findViewById(R.id.image05);
        imageView6 = (ImageView) findViewById(R.id.image06);
        /*click listener*/
        nextFrame.setOnClickListener(this);
        previousFrame.setOnClickListener(this);
        frameImage1.setOnClickListener(this);
        frameImage2.setOnClickListener(this);
        frameImage3.setOnClickListener(this);
        frameImage4.setOnClickListener(this);
        frameImage5.setOnClickListener(this);
        frameImage6.setOnClickListener(this);

        // Images are requested here only when a network is available; otherwise a connection
        // message is shown. Paging later calls loadImages without this check.
        if(AppUtils.isNetworkAvailable(getHostActivity())) {
            loadImages(position1, position2, position3, position4, position5, position6);
        }else{
            permissionDialog.show(getHostActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
        /*progress bar for main image*/
        mainProgress.setVisibility(View.GONE);
        // Ad layout setup and the base class's interstitial check also run only with a network
        // connection.
        if(AppUtils.isNetworkAvailable(getHostActivity())) {
            initAdLayout(R.id.adLayout);
           showInterstitialIfNeeded();
        }
    }

    /**
     * Counts loadImages calls over the activity's life, the first page included. It is never
     * reset, so ads follow the total number of page loads.
     */
    int refreshCount = 0; /*refresh counter*/

    /**
     * Shows the given six image numbers in cell order by starting one Glide request per cell. The
     * numbers are used as given, with no range check, so callers must keep them between startIndex
     * and maxPosition.
     */
    private void loadImages(int im1, int im2, int im3, int im4, int im5, int im6) {
/*show an interstitial on every fourth load*/
        refreshCount = refreshCount + 1;
        // Worked example: the initial load makes the count 1, so the third page change makes it 4
        // and requests an interstitial. The eighth, twelfth and later loads do the same.
        if (refreshCount % 4 == 0) {
            showInterstitialAd();
        }
/*progress bar visible when load the image*/
        progress1.setVisibility(View.VISIBLE);
        // All spinners are shown before the requests start, so each cell's own listener can hide
        // its spinner independently when that image finishes.
        progress2.setVisibility(View.VISIBLE);
        progress3.setVisibility(View.VISIBLE);
        progress4.setVisibility(View.VISIBLE);
        progress5.setVisibility(View.VISIBLE);
        progress6.setVisibility(View.VISIBLE);
/*load the image*/
    /*imageView1*/
        Glide.with(getApplicationContext()).load(urlPrefix + im1 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            // Both callbacks hide the cell's spinner, so it disappears on success and on failure.
            // Returning false lets Glide put the image, or its normal error handling, into the
            // view as usual.
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                progress1.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onException(Exception exception, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                progress1.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView1);
/*imageView2*/
        Glide.with(getApplicationContext()).load(urlPrefix + im2 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            // Same pattern for cell two; the remaining cells below differ only in the image
            // number, progress bar and image view.
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                progress2.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onException(Exception exception, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                progress2.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView2);
   /*imageView3*/
        Glide.with(getApplicationContext()).load(urlPrefix + im3 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                progress3.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onException(Exception exception, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                progress3.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView3);
  /*imageView4*/
        Glide.with(getApplicationContext()).load(urlPrefix + im4 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                progress4.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onException(Exception exception, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                progress4.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView4);
    /*imageView5*/
        Glide.with(getApplicationContext()).load(urlPrefix + im5 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                progress5.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onException(Exception exception, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                progress5.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView5);
        /*imageView6*/
        Glide.with(getApplicationContext()).load(urlPrefix + im6 + ").jpg").centerCrop().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                progress6.setVisibility(View.GONE);
                return false;
            }
            @Override
            public boolean onException(Exception exception, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                progress6.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView6);
    }


    /**
     * Clears Glide's in-memory cache after the normal back handling, dropping the grid's decoded
     * images. This runs on the main thread, which Glide requires for clearMemory.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    /**
     * The pager buttons move all six positions by one page and reload. An image cell opens
     * IdeaWall for the image number currently in that cell.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frm_next:
                // Moves forward while the last cell is below the category's last image. Example
                // with maxPosition 60: from 49 to 54 the next page is 55 to 60, and from 55 to 60
                // the next tap wraps to 1 to 6.
                if (position6 < maxPosition) {
                    position1 = position1 + pageStep;
                    position2 = position2 + pageStep;
                    position3 = position3 + pageStep;
                    position4 = position4 + pageStep;
                    position5 = position5 + pageStep;
                    position6 = position6 + pageStep;
                    loadImages(position1, position2, position3, position4, position5, position6);
                } else {
                    position1 = startIndex;
                    position2 = startIndex+1;
                    position3 = startIndex+2;
                    position4 = startIndex+3;
                    position5 = startIndex+4;
                    position6 = startIndex+5;
                    loadImages(position1, position2, position3, position4, position5, position6);

                }
                break;
            case R.id.frm_previous:
                LogUtils.log(logTag,"im1ooo-->" + position1);
                // Moves back while the first cell is past the first page. Example with maxPosition
                // 90: from 7 to 12 the previous page is 1 to 6, and from 1 to 6 it wraps to the
                // last page, 85 to 90.
                if (position1 > pageStep) {
                    position1 = position1 - pageStep;
                    position2 = position2 - pageStep;
                    position3 = position3 - pageStep;
                    position4 = position4 - pageStep;
                    position5 = position5 - pageStep;
                    position6 = position6 - pageStep;
                    loadImages(position1, position2, position3, position4, position5, position6);
                    LogUtils.log(logTag,"im1OUT-->" + position1);
                } else {
                    // The wrap target is the last six images. It lines up with the forward pages
                    // because every maxPosition set here (144, 60, 90) is a multiple of six.
                    position1 = maxPosition-5;
                    position2 = maxPosition-4;
                    position3 = maxPosition-3;
                    position4 = maxPosition-2;
                    position5 = maxPosition-1;
                    position6 = maxPosition ;
                    loadImages(position1, position2, position3, position4, position5, position6);
                    LogUtils.log(logTag,"im1IN-->" + position1);

                }
                break;
         /*start idea wall activity on item click with relative postion*/
            case R.id.frmImage01:
                // Passes the cell's image number and the full URL prefix, not the category name,
                // to IdeaWall.
                Intent intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", position1);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                break;
            case R.id.frmImage02:
                Intent intent1 = new Intent(getBaseContext(), IdeaWall.class);
                intent1.putExtra("imgposition", position2);
                intent1.putExtra("imgurl_name", urlPrefix);
                startActivity(intent1);
                break;
            case R.id.frmImage03:
                Intent intent3 = new Intent(getBaseContext(), IdeaWall.class);
                intent3.putExtra("imgposition", position3);
                intent3.putExtra("imgurl_name", urlPrefix);
                startActivity(intent3);
                break;
            case R.id.frmImage04:
                Intent intent4 = new Intent(getBaseContext(), IdeaWall.class);
                intent4.putExtra("imgposition", position4);
                intent4.putExtra("imgurl_name", urlPrefix);
                startActivity(intent4);
                break;
            case R.id.frmImage05:
                Intent intent5 = new Intent(getBaseContext(), IdeaWall.class);
                intent5.putExtra("imgposition", position5);
                intent5.putExtra("imgurl_name", urlPrefix);
                startActivity(intent5);
                break;
            case R.id.frmImage06:
                Intent intent6 = new Intent(getBaseContext(), IdeaWall.class);
                intent6.putExtra("imgposition", position6);
                intent6.putExtra("imgurl_name", urlPrefix);
                startActivity(intent6);
                break;
        }
    }
    /**
     * Overrides the base class's ad hook: each call builds a new interstitial, registers a
     * listener and starts loading. The ad is shown only from onAdLoaded, so a failed load shows
     * nothing.
     */
    @Override
    public void showInterstitialAd() {
    /*Facebook interstitial ad*/
        facebookInterstitialAd = new InterstitialAd(this, "");
        // The ad is displayed as soon as its asynchronous load completes; load errors, clicks,
        // impressions and dismissal are all ignored.
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
          /*facebookInterstitialAd display*/
                facebookInterstitialAd.show();
            }
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
     /*facebookInterstitialAd request*/
        facebookInterstitialAd.loadAd();
    }
}
