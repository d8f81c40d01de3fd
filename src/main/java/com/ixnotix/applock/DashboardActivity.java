/*
 * Runs the app's home screen: it binds a header, a two-tab pager, a navigation drawer and a
 * captured-photo card, and wires each control to a preference change, a start or stop of
 * AppLockService, or a launch of another screen. The on/off state lives in PrefUtils preferences:
 * LOCK_ENABLED together with LOCK_PAUSED decides whether the service should run. enableAppLock and
 * disableAppLock write that state, start or stop the service, refresh the fragment at pager
 * position 0 and redraw the toggle through showProgress. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, re-run the lock-type selection and the theming when
 * other screens send their actions. onCreate also seeds a default profile row in the database,
 * counts launches for a delayed rate prompt, and starts an AsyncTask that loads captured photos
 * off the main thread before the card is shown.
 */
package com.ixnotix.applock;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.MainPagerAdapter;
import com.app.analytics.AnalyticsTracker;
import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.dialog.AppDialogs;
import com.app.fragment.GeneralFragment;
import com.app.fragment.PrivacyFragment;
import com.app.intrudersphoto.PhotoCaputreShowActivity;
import com.app.model.AppInfo;
import com.app.model.Wallpaper;
import com.app.preferences.AppLockConfig;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.preferences.ThemeHelper;
import com.app.profile.LockProfileList;
import com.app.receiver.Alarm;
import com.app.receiver.AppLockService;
import com.app.views.GifMovieView;
import com.app.views.ProportionalImageView;

import java.io.File;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class DashboardActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Log tag for the activity-result logging and for the theme receiver's "fragment not found"
     * messages.
     */
    private String logTag = DashboardActivity.class.getSimpleName();
    /**
     * Receives "updateLockTypeHome" broadcasts; it is registered with
     * Constants.BROADCAST_PERMISSION in onCreate and released in onDestroy.
     */
    private LockTypeReceiver lockTypeReceiver;
    /**
     * Receives "Update_Change_Theme" broadcasts and re-themes both the activity and its fragments;
     * its lifecycle matches lockTypeReceiver.
     */
    private ThemeChangeReceiver themeReceiver;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private MainPagerAdapter pagerAdapter;
    /**
     * onCreate cancels this alarm and then sets it again, each time the activity is created.
     */
    private Alarm alarm = new Alarm();
    private AppDialogs appDialogs;
    private ImageView serviceButton, serviceToggle, rateButton, shareButton, moreAppsButton, aboutButton, profileImage;
    private GifMovieView serviceGif;
    private FrameLayout profileImageContainer;
    private LinearLayout themeLayout, backgroundLayout, lockType1Layout, lockType0Layout, lockType2Layout,
            lockType3Layout, lockType4Layout, capturePhotoLayout, headerLayout, footerLayout;
    private AutofitTextView themeLabel, backgroundLabel;
    private ImageView themeArrow, backgroundArrow, themeIcon, lockType1Icon, lockType0Icon, lockType2Icon, lockType3Icon,
            lockType4Icon, dismissButton, appIcon, capturePhotoImage;
    private TextView titleText, appNameText, captureTimeText;
    private TabLayout tabLayout;
    private ViewPager pager;
    /**
     * Filled in onCreate with the privacy title first and the general title second. The rest of
     * the class assumes position 0 holds a PrivacyFragment and position 1 a GeneralFragment, so
     * the order must not change.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private Toolbar toolbar;

    /**
     * Slides the card out and, only once the animation has ended, stores SHOW_CAPTURE_CARD as OFF.
     * refreshCapturePhotos then skips loading the card on later launches until that preference is
     * turned back on.
     */
    View.OnClickListener dismissCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Animation animation = AnimationUtils.loadAnimation(getActivity2(),
                    R.anim.card_right_move);
            // The fill settings keep the card at the animation's end position until
            // hideCapturedPhotoCard sets it to GONE, so it does not jump back before disappearing.
            animation.setFillAfter(true);
            animation.setFillBefore(false);
            animation.setFillEnabled(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The preference is written before the card is hidden, so the dismissal is
                    // kept even if the activity is torn down right after.
                    PrefUtils.putString(getActivity2(),
                            PrefKeys.SHOW_CAPTURE_CARD,
                            Constants.OFF);
                    hideCapturedPhotoCard();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            capturePhotoLayout.startAnimation(animation);
        }
    };
    /**
     * Replaced with a fresh list in the task's onPreExecute, filled on the worker thread by
     * collectCapturedPhotos, and read on the main thread by showCapturedPhotoCard. Only the entry
     * at index 0 is ever displayed.
     */
    private ArrayList<Wallpaper.CapturedPhoto> capturedPhotos = new ArrayList<>();
    /**
     * If locking is on, the profile list opens, but on API 21 and up without usage access the
     * usage-access screen comes first. If locking is off, a dialog asks the user to turn it on and
     * reports back through enableCallback.
     */
    View.OnClickListener lockServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PrefUtils.isLockEnabled(getActivity2()) == true) {
                // Usage access is only checked from Lollipop on, because the check is skipped
                // entirely on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PrefUtils.hasUsageAccess(getActivity2()) == false) {
                    Intent intent = new Intent(getActivity2(), UsageAccessActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity2(), LockProfileList.class);
                    startActivity(intent);
                }
            } else {
                appDialogs.showUnlockAllDialog(getActivity2(), enableCallback);
            }
        }
    };
    /**
     * Handed to showUnlockAllDialog from the service button. Only the enable confirmation does
     * anything here.
     */
    private DashboardCallback enableCallback = new DashboardCallback() {
        @Override
        public void onEnableConfirmed() {
            enableAppLock();
        }

        @Override
        public void onDisableConfirmed() {

        }
    };
    /**
     * Each of the five lock-type rows opens LockTypeActivity with its own "lock_type" string
     * extra. These are the same strings updateLockTypeSelection compares against, so a new type
     * needs a row, a listener and a branch there.
     */
    View.OnClickListener lockType4Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity2(), LockTypeActivity.class);
            intent.putExtra("lock_type", "4");
            startActivity(intent);
        }
    };
    View.OnClickListener lockType3Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity2(), LockTypeActivity.class);
            intent.putExtra("lock_type", "3");
            startActivity(intent);
        }
    };
    View.OnClickListener lockType2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity2(), LockTypeActivity.class);
            intent.putExtra("lock_type", "2");
            startActivity(intent);
        }
    };
    View.OnClickListener lockType0Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity2(), LockTypeActivity.class);
            intent.putExtra("lock_type", "0");
            startActivity(intent);
        }
    };
    View.OnClickListener lockType1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity2(), LockTypeActivity.class);
            intent.putExtra("lock_type", "1");
            startActivity(intent);
        }
    };
    View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openBackgroundThemeActivity();
        }
    };
    /**
     * The tag is set only in loadProfileImage's success callback, so a click before the image has
     * loaded does nothing. The tag holds a package name, which is put into a market details URI.
     * Any failure to start the activity, such as when no store app is installed, is caught and
     * printed.
     */
    View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                AnalyticsTracker.trackEvent(getActivity2(), getString(R.string.Home_Page), getString(R.string.Profile_Card_Clicked), getString(R.string.Profile_Card_Clicked));

                String packageName = (String) v.getTag();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + packageName)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openThemeActivity();
        }
    };
    /**
     * Created during field initialisation on the main thread, so the rate runnable it posts runs
     * on the UI thread and can show a dialog.
     */
    private Handler rateUsHandler = new Handler();
    /**
     * A stored "rateus_count" of -1 stops both counting and prompting. Otherwise the dialog shows
     * once the count reaches 5 and the rate-us preference is on. For example, on the fifth
     * creation scheduleRateUsPrompt raises the count from 4 to 5, and this runs 3 s later and
     * shows the dialog.
     */
    Runnable rateUsRunnable = new Runnable() {
        @Override
        public void run() {
            if (PrefUtils.getInt(getApplicationContext(), "rateus_count", 0) != -1) {
                if (PrefUtils.isRateUsEnabled(getApplicationContext())) {
                    if (PrefUtils.getInt(getApplicationContext(), "rateus_count", 0) >= 5) {
                        appDialogs.showRateDialog(DashboardActivity.this);
                    }
                }
            }
        }
    };
    /**
     * services toggle click listener
     */
    private View.OnClickListener serviceToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored while the privacy fragment reports itself locked. In debug mode
            // every click enables the lock. Otherwise an enabled lock asks for confirmation
            // through disableCallback, and a disabled lock is enabled straight away.
            if (!isPrivacyLocked()) {
                if (AppLockConfig.debugMode) {
                    enableAppLock();
                    AnalyticsTracker.trackEvent(getActivity2(), getString(R.string.Home_Page), getString(R.string.app_activated), getString(R.string.app_activated));
                } else if (PrefUtils.isLockEnabled(getApplicationContext())) {
                    appDialogs.showLockAllDialog(DashboardActivity.this, disableCallback);
                } else {
                    enableAppLock();
                    AnalyticsTracker.trackEvent(getActivity2(), getString(R.string.Home_Page), getString(R.string.app_activated), getString(R.string.app_activated));
                }
            }
        }
    };
    /**
     * Same as the toggle's listener minus the debug branch; it is attached to the animated view
     * that showProgress shows only in debug mode.
     */
    View.OnClickListener gifClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isPrivacyLocked()) {
                if (PrefUtils.isLockEnabled(getApplicationContext())) {
                    appDialogs.showLockAllDialog(DashboardActivity.this, disableCallback);
                } else {
                    enableAppLock();
                    AnalyticsTracker.trackEvent(getActivity2(), getString(R.string.Home_Page), getString(R.string.app_activated), getString(R.string.app_activated));
                }
            }
        }
    };
    private DashboardCallback disableCallback = new DashboardCallback() {
        @Override
        public void onEnableConfirmed() {

        }

        // This callback goes to the turn-off dialog: only its confirmation is used.
        @Override
        public void onDisableConfirmed() {
            // The lock is turned off first, and the deactivation event is tracked only after that.
            disableAppLock();
            AnalyticsTracker.trackEvent(getActivity2(), getString(R.string.Home_Page), getString(R.string.app_deactivated), getString(R.string.app_deactivated));
        }
    };
    View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity2(), AboutActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Shares the subject and the text resource followed by a space and AppLockConfig.storeUrl. The
     * chooser lets the user pick any app that accepts plain text.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.trackEvent(getActivity2(), getString(R.string.Home_Page), getString(R.string.ER_Share_Clicked), getString(R.string.ER_Share_Clicked));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)
                        + " " + AppLockConfig.storeUrl);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener moreAppsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.trackEvent(getActivity2(), getString(R.string.Home_Page), getString(R.string.ER_More_App_Clicked), getString(R.string.ER_More_App_Clicked));

                // Opens a store search for one publisher; a missing store handler is caught like
                // in the other store links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Opens this app's own store details page, built from its runtime package name.
     */
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.trackEvent(getActivity2(), getString(R.string.Home_Page), getString(R.string.ER_Rate_Clicked), getString(R.string.ER_Rate_Clicked));

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + getActivity2().getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Updated by pageChangeListener on every page selection; onBackPressed reads it to decide
     * between going back to page 0 and the exit logic.
     */
    private int currentPage = 0;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            currentPage = i;
            showTitleForPage(i);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Set by the first back press on page 0 and cleared by a runnable posted 2000 ms later; only
     * while it is true does back finish the activity.
     */
    private boolean backPressedOnce = false;
    /**
     * Used to check for storage permission, and to request it, before the theme or background
     * screens open.
     */
    private ThemeHelper themeHelper = new ThemeHelper();

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Only page 0 sets a title; selecting any other page leaves the current title text unchanged.
     */
    private void showTitleForPage(int position) {
        if (position == 0) {
            titleText.setText(getResources().getString(R.string.app_name));
        }
    }

    /**
     * The URL and package are saved to preferences first, so restoreProfileImage can reload the
     * same image on the next launch. The image loader runs asynchronously and reports through the
     * listener below.
     */
    private void loadProfileImage(String url, final String packageName) {
        PrefUtils.putString(getActivity2(),
                PrefKeys.PROFILE_IMAGE_URL,
                url);
        PrefUtils.putString(getActivity2(),
                PrefKeys.PROFILE_PACKAGE_NAME,
                packageName);
        imageLoader.displayImage("" + url,
                profileImage,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s,
                                  View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String s,
                                  View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s,
                                  View view,
                                  com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s,
                                  View view,
                                  Bitmap loadedImage) {
                        // Only a completed load makes the container visible and sets the click
                        // tag; a failed or cancelled load leaves the container as hidden as
                        // onCreate left it.
                        profileImageContainer.setVisibility(View.VISIBLE);
                        profileImage.setImageBitmap(loadedImage);
                        profileImage.setTag(packageName);
                    }
                });
    }

    /**
     * The argument means "lock is running". Outside debug mode the animated view stays hidden and
     * the toggle's selected state shows the running state. In debug mode the animated view
     * replaces the toggle while running and the toggle comes back when stopped.
     */
    private void showProgress(boolean visibility) {
        if (AppLockConfig.debugMode == false) {
            serviceGif.setVisibility(View.GONE);
            if (visibility) {
                serviceToggle.setSelected(true);
            } else {
                serviceToggle.setSelected(false);
            }
        } else {
            if (visibility) {
                serviceToggle.setVisibility(View.GONE);
                serviceGif.setVisibility(View.VISIBLE);
            } else {
                serviceToggle.setVisibility(View.VISIBLE);
                serviceGif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears all five icons, then selects the one whose string matches LOCK_TYPE, which defaults
     * to "1". A stored value outside "0" to "4" leaves no icon selected.
     */
    private void updateLockTypeSelection() {
        String lockType = PrefUtils.getString(getActivity2(),
                PrefKeys.LOCK_TYPE,
                "1");
        lockType1Icon.setSelected(false);
        lockType0Icon.setSelected(false);
        lockType2Icon.setSelected(false);
        lockType3Icon.setSelected(false);
        lockType4Icon.setSelected(false);
        if (lockType.equals("1")) {
            lockType1Icon.setSelected(true);
        } else if (lockType.equals("0")) {
            lockType0Icon.setSelected(true);
        } else if (lockType.equals("2")) {
            lockType2Icon.setSelected(true);
        } else if (lockType.equals("3")) {
            lockType3Icon.setSelected(true);
        } else if (lockType.equals("4")) {
            lockType4Icon.setSelected(true);
        }
    }

    /**
     * Each view is checked for null because findViewById returns null for an id the inflated
     * layout lacks. This lets the same method serve onCreate and the theme receiver. All colours
     * and drawables are fetched by name from PrefUtils' current theme.
     */
    private void applyTheme() {
        if (headerLayout != null) {
            // The header, toolbar, tabs and footer all take the same "bg_theme" colour, so they
            // change together.
            headerLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        }

        if (toolbar != null) {
            toolbar.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        }

        if (tabLayout != null) {
            tabLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        }

        if (footerLayout != null) {
            footerLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        }

        if (themeLabel != null) {
            themeLabel.setTextColor(PrefUtils.getThemeColor(getActivity2(), "setting_txt_color"));
        }

        if (backgroundLabel != null) {
            backgroundLabel.setTextColor(PrefUtils.getThemeColor(getActivity2(), "setting_txt_color"));
        }

        if (themeArrow != null) {
            themeArrow.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "ic_arr_right"));
        }

        if (backgroundArrow != null) {
            backgroundArrow.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "ic_arr_right"));
        }

        if (themeIcon != null) {
            themeIcon.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "ic_themes"));
        }

        if (themeLayout != null) {
            themeLayout.setBackground(PrefUtils.getThemeDrawable(getActivity2(), "layout_bg"));
        }

        if (backgroundLayout != null) {
            backgroundLayout.setBackground(PrefUtils.getThemeDrawable(getActivity2(), "layout_bg"));
        }

        if (serviceToggle != null) {
            // The toggle's drawable is swapped for the themed one while its selected state is
            // kept, so the on/off look survives a theme change.
            serviceToggle.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "serviceonoff"));
            if (serviceToggle.isSelected()) {
                serviceToggle.setSelected(true);
            } else {
                serviceToggle.setSelected(false);
            }
        }

    }

    /**
     * The card is loaded only when both INTRUDER_PHOTO and SHOW_CAPTURE_CARD are ON, and each
     * defaults to OFF. In any other case the card is hidden without starting the task.
     */
    private void refreshCapturePhotos() {
        if (PrefUtils.getString(getActivity2(), PrefKeys.INTRUDER_PHOTO, Constants.OFF).equals(Constants.ON)) {
            if (PrefUtils.getString(getActivity2(), PrefKeys.SHOW_CAPTURE_CARD, Constants.OFF).equals(Constants.ON)) {
                new LoadCapturedPhotosTask().execute();
            } else hidecapturePhotoLayout();
        } else {
            hidecapturePhotoLayout();
        }
    }

    /**
     * Runs on the task's worker thread. It appends to the list that onPreExecute has just
     * replaced, so each run starts empty and photos do not pile up across runs.
     */
    private void collectCapturedPhotos() {
        capturedPhotos.addAll(PrefUtils.getCapturedPhotos(true));
        AppLog.log("capturephotolist", "capturephotolist " + capturedPhotos.size());
    }

    /**
     * show the card
     */
    private void showCapturedPhotoCard() {
        // Called only when the list is non-empty. The first entry's info string is parsed into a
        // package name and a time, and the card is filled only if both are non-empty; otherwise it
        // stays hidden.
        AppInfo appInfo = PrefUtils.parseAppInfo(capturedPhotos.get(0).info);

        if (appInfo != null && appInfo.packageName.length() > 0 && appInfo.time.length() > 0) {
            try {
                // Throws NameNotFoundException if the package is no longer installed; the catch
                // below then leaves the card hidden.
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(appInfo.packageName, 0);
                String appName = (String) getPackageManager().getApplicationLabel(applicationInfo);
                appNameText.setText(appName);

                Drawable icon = getPackageManager().getApplicationIcon(
                        appInfo.packageName);
                appIcon.setImageDrawable(icon);
                // The time string is parsed with Long.parseLong, so it must hold a decimal long;
                // the catch below handles only NameNotFoundException.
                captureTimeText.setText(PrefUtils.formatTime(getActivity2(), Long.parseLong(appInfo.time)));

                // The photo is loaded only if its file still exists, but the card is shown either
                // way with the app name, icon and time already filled.
                File file = new File(capturedPhotos.get(0).path);
                if (file.exists()) {
                    imageLoader.displayImage("file:///" + capturedPhotos.get(0).path, capturePhotoImage);
                }
                showCapturedPhotoLayout();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void showCapturedPhotoLayout() {
        capturePhotoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * restore
     */
    private void restoreProfileImage() {
        // Runs only when a URL was saved by an earlier loadProfileImage. An empty stored package
        // name still loads the image and then makes the click tag an empty string.
        if (PrefUtils.getString(getActivity2(), PrefKeys.PROFILE_IMAGE_URL, "").length() > 0) {
            loadProfileImage(PrefUtils.getString(getActivity2(), PrefKeys.PROFILE_IMAGE_URL, ""), PrefUtils.getString(getActivity2(), PrefKeys.PROFILE_PACKAGE_NAME, ""));
        }
    }

    /**
     * The counter is raised on every call unless it is -1. Any pending prompt is removed before
     * posting, so at most one is queued, and the prompt runs 3000 ms later.
     */
    private void scheduleRateUsPrompt() {
        if (PrefUtils.getInt(getApplicationContext(), "rateus_count", 0) != -1) {
            PrefUtils.putInt(getApplicationContext(), "rateus_count",
                    PrefUtils.getInt(getApplicationContext(), "rateus_count", 0) + 1);
        }

        rateUsHandler.removeCallbacks(rateUsRunnable);
        rateUsHandler.postDelayed(rateUsRunnable, 3000L);
    }

    /**
     * LOCK_ENABLED is written false before the service is stopped; LOCK_PAUSED is left as it is.
     * The fragment is then refreshed and the toggle is drawn as off.
     */
    private void disableAppLock() {
        PrefUtils.putBoolean(getApplicationContext(),
                PrefKeys.LOCK_ENABLED,
                false);
        stopService(new Intent(getApplicationContext(), AppLockService.class));
        PrefUtils.showToast(getApplicationContext(), R.string.app_locker_disabled);
        refreshPrivacyFragment();
        showProgress(false);
    }

    /**
     * Finds the fragment under the pager's tag for position 0. If that fragment is not found, this
     * returns false, so the toggle and animated view still act on clicks.
     */
    private boolean isPrivacyLocked() {
        boolean isLocked = false;
        PrivacyFragment privacyFragment = (PrivacyFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.homeViewPager + ":0");
        if (privacyFragment != null) {
            isLocked = privacyFragment.isLocked();
        } else {
            AppLog.log("privacyFragment", "privacyFragment null");
        }
        return isLocked;
    }

    /**
     * refresh the fragment
     */
    private void refreshPrivacyFragment() {
        // Uses the same position-0 tag as isPrivacyLocked; a missing fragment is only logged, so
        // the lock state still changes without a refresh.
        PrivacyFragment privacyFragment = (PrivacyFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.homeViewPager + ":0");
        if (privacyFragment != null) {
            privacyFragment.refresh();
        } else {
            AppLog.log("privacyFragment", "privacyFragment null");
        }
    }

    private void openThemeActivity() {
        // The drawer is closed first in both branches. Without storage permission the request is
        // made and ThemeActivity does not open from this click.
        closeDrawer();
        if (themeHelper.hasStoragePermission(this)) {
            startActivity(new Intent(getActivity2(), ThemeActivity.class));
        } else {
            themeHelper.requestStoragePermission(this);
        }
    }

    private void openBackgroundThemeActivity() {
        // Same permission gate as openThemeActivity, leading to BackgroundThemeActivity instead.
        closeDrawer();
        if (themeHelper.hasStoragePermission(this)) {
            startActivity(new Intent(getActivity2(), BackgroundThemeActivity.class));
        } else {
            themeHelper.requestStoragePermission(this);
        }
    }

    private void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Every drawer menu item just closes the drawer; returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        closeDrawer();
        return true;
    }

    /**
     * Makes the service match the stored state: it runs only when LOCK_ENABLED is true and
     * LOCK_PAUSED is false. In both branches the fragment is refreshed and the toggle redrawn. Any
     * exception from starting or stopping the service is printed and the views are left unchanged.
     */
    public void updateServiceState() {
        try {
            if (PrefUtils.isLockEnabled(getApplicationContext()) && !PrefUtils.getBoolean(getApplicationContext(),
                    PrefKeys.LOCK_PAUSED,
                    false)) {
                startService(new Intent(getApplicationContext(), AppLockService.class));
                refreshPrivacyFragment();
                showProgress(true);
            } else {
                stopService(new Intent(getApplicationContext(), AppLockService.class));
                refreshPrivacyFragment();
                showProgress(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update
     */
    public void updateLockServiceButton() {
        // The button is selected whenever a profile name is stored; an empty string, the default,
        // means no profile is chosen.
        if (PrefUtils.getString(getActivity2(), PrefKeys.SELECTED_PROFILE, "").equals("")) {
            serviceButton.setSelected(false);
        } else {
            serviceButton.setSelected(true);
        }
    }

    /**
     * hide card
     */
    public void hideCapturedPhotoCard() {
        hidecapturePhotoLayout();
    }

    private void hidecapturePhotoLayout() {
        capturePhotoLayout.setVisibility(View.GONE);
    }

    /**
     * startService returns at once and the service is created later on the main thread, so
     * LOCK_ENABLED and the cleared LOCK_PAUSED are written before the service runs. Clearing
     * LOCK_PAUSED is needed because updateServiceState treats a paused lock as stopped.
     */
    public void enableAppLock() {
        startService(new Intent(getApplicationContext(), AppLockService.class));
        PrefUtils.putBoolean(getApplicationContext(),
                PrefKeys.LOCK_ENABLED,
                true);
        if (PrefUtils.getBoolean(getActivity2(), PrefKeys.LOCK_PAUSED, false)) {
            PrefUtils.putBoolean(getActivity2(), PrefKeys.LOCK_PAUSED, false);
        }
        PrefUtils.showToast(getApplicationContext(), R.string.app_locker_enabled);
        refreshPrivacyFragment();
        showProgress(true);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode,
                resultCode,
                data);
        AppLog.log(logTag, "onActivityResult requestCode:" + requestCode);
        AppLog.log(logTag, "onActivityResult resultCode:" + resultCode);
        // Only request code 1010 is acted on: it re-syncs the service and toggle with the stored
        // lock state. Every other result is only logged.
        if (requestCode == 1010) {
            updateServiceState();
        }
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up again into a local variable that shadows the field of the same name.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // From any page but the first, back returns to page 0 without animation instead of
            // exiting.
            if (currentPage != 0) {
                currentPage = 0;
                pager.setCurrentItem(currentPage,
                        false);
            } else {
                if (backPressedOnce) {
                    super.onBackPressed();
                } else {
                    // a second back press within two seconds exits
                    backPressedOnce = true;
                    PrefUtils.showToast(getApplicationContext(), R.string.doubleClickToExit);
                    // A fresh Handler on the main thread clears the flag after 2000 ms, so a press
                    // after that counts as a first press again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    },
                            2000);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations removes the transition animation when this screen opens.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_home);

        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDrawer();
                }
            });
        }

        try {
            lockTypeReceiver = new LockTypeReceiver();
            // Only senders that hold Constants.BROADCAST_PERMISSION can deliver to this receiver.
            // A failed registration is logged so the rest of the screen still builds, but
            // onDestroy will then hit an exception when it unregisters.
            registerReceiver(lockTypeReceiver, new IntentFilter("updateLockTypeHome"), Constants.BROADCAST_PERMISSION, null);
        } catch (Exception e) {
            AppLog.logException(e);
        }

        try {
            themeReceiver = new ThemeChangeReceiver();
            getActivity2().registerReceiver(themeReceiver, new IntentFilter("Update_Change_Theme"), Constants.BROADCAST_PERMISSION, null);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        refreshBannerAd();
        tabTitles.add(getString(R.string.privacy));
        tabTitles.add(getString(R.string.general));
        tabLayout = (TabLayout) findViewById(R.id.homeTabLayout);
        serviceButton = (ImageView) findViewById(R.id.serviceButton);
        serviceButton.setOnClickListener(lockServiceClickListener);
        updateLockServiceButton();
        pager = (ViewPager) findViewById(R.id.homeViewPager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),
                tabTitles);
        pager.setAdapter(pagerAdapter);
        // Keeping every page off-screen alive means both fragments stay attached, so the tag
        // lookups for positions 0 and 1 find them even when they are not on screen.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setCurrentItem(0,
                false);
        tabLayout.setupWithViewPager(pager);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Each tab gets a custom view whose title is at least half the screen width, so the two
        // tabs fill the bar. For example, at 1080 px each title is at least 540 px.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.home_tab_view, tabLayout, false);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.item_tab_title);
            tabTitle.setMinWidth(width / 2);
            tabTitle.setText(tab.getText());
            tab.setCustomView(tabView);
        }

        lockType1Layout = (LinearLayout) findViewById(R.id.lockType1Layout);
        lockType1Layout.setOnClickListener(lockType1Listener);
        lockType0Layout = (LinearLayout) findViewById(R.id.lockType0Layout);
        lockType0Layout.setOnClickListener(lockType0Listener);
        lockType2Layout = (LinearLayout) findViewById(R.id.lockType2Layout);
        lockType2Layout.setOnClickListener(lockType2Listener);
        lockType3Layout = (LinearLayout) findViewById(R.id.lockType3Layout);
        lockType3Layout.setOnClickListener(lockType3Listener);
        lockType4Layout = (LinearLayout) findViewById(R.id.lockType4Layout);
        lockType4Layout.setOnClickListener(lockType4Listener);
        lockType1Icon = (ImageView) findViewById(R.id.lockType1Icon);
        lockType0Icon = (ImageView) findViewById(R.id.lockType0Icon);
        lockType2Icon = (ImageView) findViewById(R.id.lockType2Icon);
        lockType3Icon = (ImageView) findViewById(R.id.lockType3Icon);
        lockType4Icon = (ImageView) findViewById(R.id.lockType4Icon);
        updateLockTypeSelection();
        // Cancelling before setting runs on every creation of the activity.
        alarm.cancelAlarm(getActivity2());
        alarm.setAlarm(getActivity2());
        AnalyticsTracker.trackScreen(getActivity2(),
                getString(R.string.Home_Page));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                null,
                R.string.drawer_open,
                R.string.drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        // syncState aligns the toggle with the drawer's current open or closed state after the
        // listener is attached.
        drawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navdrawer);
        navigationView.setNavigationItemSelectedListener(this);
        profileImageContainer = (FrameLayout) navigationView.findViewById(R.id.profileImageContainer);
        // Hidden until loadProfileImage's success callback makes it visible.
        profileImageContainer.setVisibility(View.GONE);
        profileImage = (ProportionalImageView) navigationView.findViewById(R.id.profileImage);
        profileImage.setOnClickListener(profileClickListener);
        themeLayout = (LinearLayout) navigationView.findViewById(R.id.themeLayout);
        themeLabel = (me.grantland.widget.AutofitTextView) navigationView.findViewById(R.id.themeLabel);
        themeArrow = (ImageView) navigationView.findViewById(R.id.themeArrow);
        themeIcon = (ImageView) navigationView.findViewById(R.id.themeIcon);
        themeLayout.setOnClickListener(themeClickListener);
        appDialogs = new AppDialogs();

        serviceToggle = (ImageView) findViewById(R.id.serviceToggle);
        if (serviceToggle != null) {
            serviceToggle.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "serviceonoff"));
            serviceToggle.setSelected(false);
            serviceToggle.setOnClickListener(serviceToggleListener);
        }

        serviceGif = (GifMovieView) findViewById(R.id.serviceGif);
        if (serviceGif != null) {

            serviceGif.setMovieResource(R.drawable.gif5);
            serviceGif.setOnClickListener(gifClickListener);
        }
        // Outside debug mode the animated view is hidden here; showProgress below keeps it hidden.
        if (AppLockConfig.debugMode == false) {
            serviceGif.setVisibility(View.GONE);
        }
        // DASHBOARD_STATE is reset to the default both here and in onStop.
        PrefUtils.putString(getApplicationContext(),
                PrefKeys.DASHBOARD_STATE,
                Constants.STATE_DEFAULT);
        backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
        backgroundLabel = (me.grantland.widget.AutofitTextView) navigationView.findViewById(R.id.backgroundLabel);
        backgroundArrow = (ImageView) navigationView.findViewById(R.id.backgroundArrow);
        backgroundLayout.setOnClickListener(backgroundClickListener);
        navigationView.setItemIconTintList(null);
        rateButton = (ImageView) navigationView.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(rateClickListener);
        shareButton = (ImageView) navigationView.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(shareClickListener);
        moreAppsButton = (ImageView) navigationView.findViewById(R.id.moreAppsButton);
        moreAppsButton.setOnClickListener(moreAppsClickListener);
        aboutButton = (ImageView) navigationView.findViewById(R.id.aboutButton);
        aboutButton.setOnClickListener(aboutClickListener);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.app_name));
        AppLog.log("isMyServiceRunning",
                "isMyServiceRunning " + PrefUtils.isServiceRunning(getApplicationContext(),
                        AppLockService.class));
        // Sets the toggle's initial look using the same rule as updateServiceState, but without
        // starting or stopping the service.
        if (PrefUtils.isLockEnabled(getApplicationContext()) && !PrefUtils.getBoolean(getApplicationContext(),
                PrefKeys.LOCK_PAUSED,
                false)) {
            showProgress(true);
        } else {
            showProgress(false);
        }

        // Seeds a default profile: the table is queried for a row with the localized default name.
        // Only when no such row exists is one inserted, with the same fixed comma-separated
        // package list used for both the locked apps and the profile apps.
        DatabaseHelper db = new DatabaseHelper(getActivity2());
        db.open();

        String defaultProfileName = getString(R.string.default_profile_name);
        Cursor cursor = db.query("local_lock_app_list_profile",
                DbContract.COLUMN_PROFILE_NAME + " == '" + defaultProfileName + "'");
        // A null cursor skips the insert, so the seed is tried again on the next launch.
        if (cursor != null && cursor.getCount() == 0) {
            ContentValues insertValues = new ContentValues();
            insertValues.put(DbContract.COLUMN_PROFILE_NAME,
                    defaultProfileName);
            insertValues.put(DbContract.COLUMN_LOCKED_APPS,
                    "com.whatsapp"
                            + "," + "com.facebook.katana"
                            + "," + "com.facebook.orca"
                            + "," + "com.google.android.gm"
                            + "," + "com.google.android.talk"
                            + "," + "com.google.android.apps.photos"
                            + "," + "com.android.mms"
                            + "," + "com.android.vending");
            insertValues.put(DbContract.COLUMN_PROFILE_APPS,
                    "com.whatsapp"
                            + "," + "com.facebook.katana"
                            + "," + "com.facebook.orca"
                            + "," + "com.google.android.gm"
                            + "," + "com.google.android.talk"
                            + "," + "com.google.android.apps.photos"
                            + "," + "com.android.mms"
                            + "," + "com.android.vending");

            AppLog.log("LOCAL_LOCK_APP_LIST_PROFILE",
                    "LOCAL_LOCK_APP_LIST_PROFILE insert " + db.insert("local_lock_app_list_profile",
                            insertValues));
        }
        if (cursor != null) {
            cursor.close();
        }
        // The database is opened and closed within onCreate; nothing else here keeps it open.
        db.close();
        scheduleRateUsPrompt();
        restoreProfileImage();

        // A "theme" extra makes the screen open the theme settings at once, going through
        // themeClickListener's permission check.
        if (getIntent().hasExtra("theme")) {
            themeLayout.performClick();
        }

        // UI
        capturePhotoImage = (ImageView) findViewById(R.id.capture_photo_image);
        appIcon = (ImageView) findViewById(R.id.capture_photo_app_logo);
        appNameText = (TextView) findViewById(R.id.capture_photo_app_name);
        captureTimeText = (TextView) findViewById(R.id.capture_photo_capture_time);
        capturePhotoLayout = (LinearLayout) findViewById(R.id.capture_photo_layout);
        // Hidden until the task finds a photo that can be shown.
        hidecapturePhotoLayout();
        // Tapping the card hides it and opens the photo screen. Unlike the dismiss button, it does
        // not store SHOW_CAPTURE_CARD as OFF, so the card can appear again on the next launch.
        capturePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidecapturePhotoLayout();
                Intent intent = new Intent(getActivity2(), PhotoCaputreShowActivity.class);
                startActivity(intent);
            }
        });
        dismissButton = (ImageView) findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(dismissCardListener);
        // Called only after every card view has been found, because the task's completion fills
        // and shows those views.
        refreshCapturePhotos();
        // Runs last so every view found above receives the current theme.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home,
                menu);
        // The menu is inflated, but returning false means it is not displayed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes the pending rate prompt so it cannot try to show a dialog for a destroyed
            // activity.
            rateUsHandler.removeCallbacks(rateUsRunnable);
            try {
                // Both receivers share one try, so if the first unregister throws, the second is
                // skipped and so is the service restart below.
                unregisterReceiver(lockTypeReceiver);
                getActivity2().unregisterReceiver(themeReceiver);
                // When locking should be active, the service is started again as the screen is
                // destroyed.
                if (PrefUtils.isLockEnabled(getApplicationContext()) && !PrefUtils.getBoolean(getActivity2(), PrefKeys.LOCK_PAUSED, false)) {
                    startService(new Intent(getApplicationContext(), AppLockService.class));
                    Runtime.getRuntime().gc();
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the selected profile on every return, since LockProfileList may have changed
        // it.
        updateLockServiceButton();
    }

    @Override
    protected void onStop() {
        // Resets DASHBOARD_STATE each time the screen stops being visible.
        super.onStop();
        PrefUtils.putString(getApplicationContext(),
                PrefKeys.DASHBOARD_STATE,
                Constants.STATE_DEFAULT);
    }

    /**
     * AppDialogs reports the user's confirmation through one of these methods; each instance in
     * this class acts on only one of them.
     */
    public interface DashboardCallback {
        public void onEnableConfirmed();

        public void onDisableConfirmed();
    }

    private class LockTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads LOCK_TYPE so the selected icon follows a change made in LockTypeActivity.
            updateLockTypeSelection();
        }
    }

    private class ThemeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-themes the activity's own views first, then each fragment found under its pager
            // tag. A missing fragment is only logged and keeps its old colours.
            applyTheme();
            PrivacyFragment privacyFragment = (PrivacyFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.homeViewPager + ":0");
            if (privacyFragment != null) {
                privacyFragment.applyThemeColors();
            } else {
                AppLog.log(logTag, "privacyFragment null");
            }
            GeneralFragment generalFragment = (GeneralFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.homeViewPager + ":1");
            if (generalFragment != null) {
                generalFragment.applyThemeColors();
            } else {
                AppLog.log(logTag, "generalFragment null");
            }
        }
    }

    // async tasks
    public class LoadCapturedPhotosTask extends AsyncTask<String,
            String,
            String> {
        /**
         * Runs on the main thread before the background step, replacing the list so the worker
         * starts from an empty one.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            capturedPhotos = new ArrayList<>();
        }

        /**
         * Called from doInBackground on the worker thread; the null it returns is not used by
         * showPhotoIfAny.
         */
        protected String loadPhotos(String... strings) {
            collectCapturedPhotos();
            return null;
        }

        /**
         * Called from onPostExecute on the main thread. The card is filled and shown only when at
         * least one photo was loaded; otherwise it stays hidden as onCreate left it.
         */
        protected void showPhotoIfAny(String s) {
            super.onPostExecute(s);
            if (capturedPhotos.size() > 0) {
                showCapturedPhotoCard();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return loadPhotos(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showPhotoIfAny(s);
        }
    }
}
