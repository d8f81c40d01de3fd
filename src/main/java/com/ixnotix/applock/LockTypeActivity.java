/*
 * Lets the user pick one of five lock types, each shown as a tabbed page in a ViewPager. The
 * screen opens on the page that matches either a "lock_type" intent extra or the stored LOCK_TYPE
 * preference. onCreate inflates the layout and calls setupViews, which builds the titles, the
 * adapter, the custom tab views, the starting page and the theme colours in that order. The
 * refresh methods let other code reset one page's fragment by finding it through its pager
 * position. When the screen is destroyed it broadcasts "updateLockType" so that receivers can
 * react to a changed choice.
 */
package com.ixnotix.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.TabPagerAdapter;
import com.app.analytics.AnalyticsTracker;
import com.app.fragment.PaintLockFragment;
import com.app.fragment.PasswordLockFragment;
import com.app.fragment.PatternLockFragment;
import com.app.fragment.PictureLockFragment;
import com.app.fragment.PinLockFragment;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.util.ArrayList;

public class LockTypeActivity extends BaseActivity {

    /**
     * Tag passed to AppLog when a fragment lookup in a refresh method finds nothing.
     */
    private String className = LockTypeActivity.class.getSimpleName();
    private LinearLayout themeLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The order of these titles fixes the page positions 0 to 4: pattern, PIN, password, picture,
     * paint. The lock_type mapping and the position used by each refresh method depend on this
     * order.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    private void setupViews() {
        refreshBannerAd();
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.lock_type_text));

        titles.add(getString(R.string.pattern));
        titles.add(getString(R.string.pin));
        titles.add(getString(R.string.password));
        titles.add(getString(R.string.picture_text));
        titles.add(getString(R.string.paint_text));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), titles);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The limit equals the page count, so every page stays alive even when it is off-screen,
        // and the refresh methods can still find a fragment by its position tag.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page, so the loop below can only replace
        // each tab's view after this call.
        tabLayout.setupWithViewPager(viewPager);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item, tabLayout, false);
            TextView titleView = (TextView) tabView.findViewById(R.id.title);
            // Each title is at least a third of the screen width. On a screen 1080px wide that is
            // 360px per title, so the five tabs together (1800px) are wider than the screen.
            titleView.setMinWidth(width / 3);
            // getTabAt can return null; such a tab keeps its default view and the inflated view is
            // dropped.
            if (tab != null) {
                titleView.setText(tab.getText());
                tab.setCustomView(tabView);
            }
        }
        // Lock type values map to pages: "1" pattern, "0" pin, "2" password, "3" picture, "4" paint
        if (getIntent().hasExtra("lock_type")) {
            // A value outside "0" to "4" matches no branch, so the pager stays on page 0.
            String type = getIntent().getStringExtra("lock_type");
            if (type.equals("1")) {
                viewPager.setCurrentItem(0);
            } else if (type.equals("0")) {
                viewPager.setCurrentItem(1);
            } else if (type.equals("2")) {
                viewPager.setCurrentItem(2);
            } else if (type.equals("3")) {
                viewPager.setCurrentItem(3);
            } else if (type.equals("4")) {
                viewPager.setCurrentItem(4);
            }
        } else {
            // With no extra, the stored preference decides. A missing preference defaults to "1",
            // which selects the pattern page. Each branch reads the preference again.
            if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1").equals("1")) {
                viewPager.setCurrentItem(0);
            } else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1").equals("0")) {
                viewPager.setCurrentItem(1);
            } else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1").equals("2")) {
                viewPager.setCurrentItem(2);
            } else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1").equals("3")) {
                viewPager.setCurrentItem(3);
            } else if (PrefUtils.getString(getActivity2(), PrefKeys.LOCK_TYPE, "1").equals("4")) {
                viewPager.setCurrentItem(4);
            }
        }
        themeLayout = (LinearLayout) findViewById(R.id.theme_layout);
        applyTheme();
    }

    /**
     * Paints the theme layout and the tab strip with the theme's "bg_theme" colour. The null
     * checks skip any view that was not found.
     */
    private void applyTheme() {

        if (themeLayout != null) {
            themeLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        }
        if (tabLayout != null)
            tabLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
    }

    /**
     * Every callback is empty, so changing the page alters no state in this activity.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {

        }

    };

    /**
     * Finds the fragment by the tag form "android:switcher:<pager id>:<position>", which is the
     * name FragmentPagerAdapter gives its pages. Position 1 is the PIN page. If no fragment with
     * that tag is attached, it only logs.
     */
    public void refreshPinLock() {
        PinLockFragment pinLockFragment = (PinLockFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 1);
        if (pinLockFragment != null) {
            pinLockFragment.resetState();
        } else {
            AppLog.log(className, "pinLockFragment null");
        }
    }

    public void refreshPaintLock() {
        // Same lookup for position 4, the paint page.
        PaintLockFragment paintLockFragment = (PaintLockFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 4);
        if (paintLockFragment != null) {
            paintLockFragment.resetState();
        } else {
            AppLog.log(className, "paintLockFragment null");
        }
    }

    public void refreshPatternLock() {
        // Same lookup for position 0, the pattern page.
        PatternLockFragment patternLockFragment = (PatternLockFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 0);
        if (patternLockFragment != null) {
            patternLockFragment.resetState();
        } else {
            AppLog.log(className, "patternLockFragment null");
        }
    }

    public void refreshPasswordLock() {
        // Same lookup for position 2, the password page.
        PasswordLockFragment passwordLockFragment = (PasswordLockFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 2);
        if (passwordLockFragment != null) {
            passwordLockFragment.resetState();
        } else {
            AppLog.log(className, "passwordLockFragment null");
        }
    }

    public void refreshPictureLock() {
        // Same lookup for position 3, the picture page.
        PictureLockFragment pictureLockFragment = (PictureLockFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + 3);
        if (pictureLockFragment != null) {
            pictureLockFragment.resetState();
        } else {
            AppLog.log(className, "passwordLockFragment null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_type);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Sent with the permission, so only receivers that hold Constants.BROADCAST_PERMISSION
            // get it. Any exception is printed, and the activity is still destroyed.
            getActivity2().sendBroadcast(new Intent("updateLockType"), Constants.BROADCAST_PERMISSION);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
