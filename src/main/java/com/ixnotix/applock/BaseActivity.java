/*
 * Base for the app's screens: it runs ads around the activity lifecycle and saves screen metrics
 * and sleep-mode defaults to preferences. onCreate writes the display size and default sleep
 * times. Then, for most subclasses, it calls maybeShowInterstitial, which passes four preference
 * checks, bumps a counter and may load and show a full-screen ad. Banner ads are requested through
 * refreshBannerAd or loadBannerAd. The shared bannerAdListener puts the view into the container on
 * success, or retries once and then hides the container. onPause, onResume and onDestroy forward
 * to the current banner view and tear down the dialog, the handler task and the ads.
 */
package com.ixnotix.applock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.AppLockConfig;
import com.app.preferences.AppLog;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BaseActivity extends AppCompatActivity  {
    /**
     * Replaced by a new instance on each request in loadInterstitialAd, and cleared in onDestroy.
     */
    private InterstitialAd interstitialAd;
    /**
     * Bound to the creating thread's looper and used only to schedule bannerFlipTask, whose
     * pending runs onDestroy removes.
     */
    private Handler handler = new Handler();
    /**
     * Loading dialog created lazily by showProgress and set back to null once it is dismissed.
     */
    private ProgressDialog progressDialog;
    /**
     * Public so subclasses can use it; filled from PrefUtils in onCreate.
     */
    public ImageLoader imageLoader;
    boolean adEnabled = true;
    /**
     * Looked up once, on the first loadBannerAd call, and kept. If the layout has no view with
     * that id it stays null, and the listener callbacks skip all container work.
     */
    private LinearLayout bannerContainer;
    private AdView bannerAdView;
    /**
     * Set on the first failed banner load so the retry happens just once; nothing in this class
     * resets it.
     */
    boolean bannerRetried = false;
    /**
     * Shared by every AdView that loadBannerAd creates, so its callbacks act on whatever
     * bannerAdView holds at that moment.
     */
    AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                AnalyticsTracker.trackEvent(getActivity2(),"Banner Failed To ReceiveAd");

                // The failed view is destroyed and dropped before the retry, because loadBannerAd
                // builds a fresh AdView rather than reusing this one.
                bannerLoaded = false;
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }

                if (bannerRetried == false) {
                    AnalyticsTracker.trackEvent(getActivity2(),"Banner Add Retry");

                    bannerRetried = true;
                    // The retry passes true, which requests the fixed BANNER size instead of
                    // SMART_BANNER.
                    loadBannerAd(true);

                } else {
                    // After the second failure the container is emptied and set to GONE so it
                    // takes no layout space.
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();

                        if (bannerContainer.getVisibility() == View.VISIBLE) {
                            bannerContainer.setVisibility(View.GONE);
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            try {
                bannerLoaded = true;

                AnalyticsTracker.trackEvent(getActivity2(),"Banner Add Displayed");

                if (bannerContainer != null) {
                    // The AdView is attached only here, after a fill, so an unfilled view never
                    // occupies the container. removeAllViews runs first so the container holds at
                    // most one banner.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerAdView);

                    if (bannerContainer.getVisibility() == View.GONE) {
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {

                AnalyticsTracker.trackEvent(getActivity2(),"Banner Add Clicked");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * False from the start of every load until onAdLoaded, and set false again on failure.
     */
    boolean bannerLoaded = false;
    /**
     * Phase of the flip cycle: true while bannerFlipTask has hidden the container and a repost is
     * pending to show it again.
     */
    private boolean bannerFlipState = true;
    /**
     * Taken from the rotate_data preference in refreshBannerAd; true until then.
     */
    private boolean bannerFlipEnabled = true;
    /**
     * When flipping is enabled, a run just makes the container visible. When disabled, runs
     * alternate. A run that finds the state false hides the container and reposts itself 3000 ms
     * later, and the next run shows it again without reposting, so that post gives one
     * three-second hide followed by a show.
     */
    protected Runnable bannerFlipTask = new Runnable() {
        @Override
        public void run() {
            if (bannerFlipEnabled == true) {
                bannerFlipState = false;

                if (bannerContainer != null) {
                    if (bannerContainer.getVisibility() == View.GONE) {
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (bannerFlipState == false) {
                    bannerFlipState = true;
                    if (bannerContainer != null) {
                        if (bannerContainer.getVisibility() == View.VISIBLE) {
                            bannerContainer.setVisibility(View.GONE);
                        }
                    }

                    handler.postDelayed(bannerFlipTask, 3000);

                } else {
                    bannerFlipState = false;

                    if (bannerContainer != null) {
                        if (bannerContainer.getVisibility() == View.GONE) {
                            bannerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Showing depends on the show_progress preference, which defaults to false, so by default a
     * true call does nothing; hiding is not gated.
     */
    private void showProgress(boolean status) {
        try {
            if (status == true) {
                if(PrefUtils.getBoolean(getActivity2(), "show_progress", false)) {
                    try {
                        if (progressDialog == null) {

                            // Created once and reused by later show calls until a hide dismisses
                            // it.
                            progressDialog = new ProgressDialog(PrefUtils.getThemedContext(getActivity2()));

                            progressDialog.setMessage(getString(R.string.loading));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);

                            // With rotate_data at its default of true, the back key cannot dismiss
                            // the dialog and it stays up until showProgress(false).
                            if (PrefUtils.getBoolean(getActivity2(), "rotate_data", true) == true) {
                                progressDialog.setCancelable(false);
                            } else {
                                progressDialog.setCancelable(true);
                            }
                        }
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The reference is cleared only when the dialog was showing; a dialog that was
                // built but not shown stays cached for the next call.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdEnabled(boolean status) {
        adEnabled = status;
    }

    /**
     * Each call sends a new request on a new AdView that replaces the previous reference; the
     * result arrives later through bannerAdListener.
     */
    public void loadBannerAd(boolean is_high_priority) {
        bannerLoaded = false;
        if (bannerContainer == null) {
            bannerContainer = (LinearLayout) findViewById(R.id.banner_ads_container2);

            try {
                boolean is_software_layer = false;
                // Software rendering is forced only on API level 21 exactly, or on a device whose
                // model name contains nexus in any letter case.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    is_software_layer = true;
                }

                boolean is_nexus = false;
                if (Build.MODEL.toLowerCase().contains("nexus")) {
                    is_nexus = true;
                }

                if (is_software_layer == true || is_nexus) {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The new view is not added to the container here; onAdLoaded inserts it.
        bannerAdView = new AdView(getActivity2());
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        AdSize adSize;
        // true gives the fixed 320x50 BANNER size; false gives SMART_BANNER, whose width follows
        // the screen.
        if (is_high_priority) {
            adSize = AdSize.BANNER;
        } else {
            adSize = AdSize.SMART_BANNER;
        }

        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdListener(bannerAdListener);

        // The three ids from AppLockConfig are registered as test devices, so requests from those
        // devices are served as test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AppLockConfig.testDevice1)
                .addTestDevice(AppLockConfig.testDevice2)
                .addTestDevice(AppLockConfig.testDevice3)
                .build();


        bannerAdView.loadAd(adRequest);
    }

    public void setBannerFlipEnabled(boolean status) {
        bannerFlipEnabled = status;
    }

    /**
     * All four preference gates must pass. The counter is incremented before
     * shouldShowInterstitial is asked, so each call that passes the gates counts toward the
     * decision even when no ad is shown.
     */
    public void maybeShowInterstitial() {
        if (PrefUtils.isAdsAllowed(getActivity2())) {

            if (PrefUtils.isAdFreeUser(getActivity2()) == false) {

                if (PrefUtils.isAdsEnabled(getActivity2()) == true) {
                    if (PrefUtils.isAdsReady(getActivity2()) == true) {
                        PrefUtils.updateInterstitialCounter(getActivity2());

                        boolean showInterstitial = PrefUtils.shouldShowInterstitial(getActivity2());

                        if (showInterstitial) {
                            loadInterstitialAd();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns this activity; used as the Context everywhere so inner listeners and runnables reach
     * the outer instance.
     */
    public Activity getActivity2() {
        return BaseActivity.this;
    }

    /**
     * If the previous interstitial has finished loading, it is shown at once. Otherwise a new one
     * is requested with the progress dialog up, and onAdLoaded shows it as soon as it arrives.
     */
    public void loadInterstitialAd() {
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            AppLog.log("loadGoogleInterstitialAd", "interstitialAd Loaded");

            try {

                AnalyticsTracker.trackEvent(getActivity2(),"Interstitial Add Loaded Displayed");

            } catch (Exception e) {
                e.printStackTrace();
            }

            interstitialAd.show();
        } else {

            AppLog.log("loadGoogleInterstitialAd", "interstitialAd Load");

            showProgress(true);

            interstitialAd = new InterstitialAd(getActivity2());
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AppLockConfig.testDevice1)
                    .addTestDevice(AppLockConfig.testDevice2)
                    .addTestDevice(AppLockConfig.testDevice3)
                    .build();
            interstitialAd.loadAd(adRequest);



            // Attached right after loadAd is called; the failure, load and open callbacks each
            // take the progress dialog down.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    AppLog.log("loadGoogleInterstitialAd", "onAdClosed");

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    AppLog.log("loadGoogleInterstitialAd", "onAdFailedToLoad");

                    try {

                        showProgress(false);

                        AnalyticsTracker.trackEvent(getActivity2(),"Interstitial Failed To ReceiveAd");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    AppLog.log("loadGoogleInterstitialAd", "onAdLeftApplication");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    AppLog.log("loadGoogleInterstitialAd", "onAdLoaded");

                    try {

                        showProgress(false);
                        if (interstitialAd.isLoaded()) {

                            try {

                                AnalyticsTracker.trackEvent(getActivity2(),"Interstitial Add Displayed");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    AppLog.log("loadGoogleInterstitialAd", "onAdOpened");

                    try {

                        showProgress(false);

                        AnalyticsTracker.trackEvent(getActivity2(),"Interstitial Add Clicked");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Copies rotate_data into the flip flag, then loads a SMART_BANNER only if the same four gates
     * as in maybeShowInterstitial pass. Unlike that method, it does not touch the interstitial
     * counter.
     */
    public void refreshBannerAd() {
        try {
            setBannerFlipEnabled(PrefUtils.getBoolean(getActivity2(), "rotate_data", Boolean.valueOf(true)));

            AppLog.log("loadBannerAdd" ,"isRotateDataStop:" + PrefUtils.getBoolean(getActivity2(), "rotate_data", Boolean.valueOf(true)));

            if (PrefUtils.isAdsAllowed(getActivity2())) {

                if (PrefUtils.isAdFreeUser(getActivity2()) == false) {

                    if (PrefUtils.isAdsEnabled(getActivity2()) == true) {
                        if (PrefUtils.isAdsReady(getActivity2()) == true) {
                            loadBannerAd(false);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty string means the value is not set yet, so the defaults 00:01 and 06:00 are
        // written only once and later user choices are kept.
        if(PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE_FROM_TIME, "").equals("")) {
            PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE_FROM_TIME, "00:01");
        }

        if(PrefUtils.getString(getActivity2(), PrefKeys.SLEEP_MODE_TO_TIME, "").equals("")) {
            PrefUtils.putString(getActivity2(), PrefKeys.SLEEP_MODE_TO_TIME, "06:00");
        }


        // The screen size in pixels for the current orientation is saved on every creation,
        // overwriting earlier values.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity2().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        PrefUtils.putInt(getActivity2(), PrefKeys.SCREEN_HEIGHT, metrics.heightPixels);
        PrefUtils.putInt(getActivity2(), PrefKeys.SCREEN_WIDTH, metrics.widthPixels);
        imageLoader = PrefUtils.getImageLoader(getActivity2());


        try {
            // Splash, lock and new-install dialog screens are left out; every other subclass may
            // show an interstitial as soon as it is created.
            if (getActivity2() instanceof SplashActivity) {


            } else if (getActivity2() instanceof LockActivity) {

            } else if (getActivity2() instanceof NewInstallAppLockDialogActivity) {

            } else {
                maybeShowInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {

            // Teardown runs before super.onDestroy. The dialog is closed so its window does not
            // outlive the activity, pending flip runs are removed so they cannot touch the views
            // afterwards, and the banner is detached and destroyed.
            showProgress(false);
            this.interstitialAd = null;
            handler.removeCallbacks(bannerFlipTask);
            if(bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if(bannerAdView != null) {
                bannerAdView.destroyDrawingCache();
                bannerAdView.destroy();
                bannerAdView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        try {
            // This only requests a collection; the runtime may ignore it.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            // The current banner is paused here and resumed in onResume, keeping it in step with
            // the activity's visibility.
            if(bannerAdView != null) {
                bannerAdView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if(bannerAdView != null) {
                bannerAdView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
