/*
 * Builds one lock type page from the values its constructor receives, and keeps the page's label
 * and lock icon in step with the lock type stored in the preferences. onCreateView inflates the
 * layout, wires the action text and registers a receiver for the page's applied broadcast, which
 * onDestroyView unregisters. If the selected theme package is not installed, the action becomes a
 * store link. Otherwise the theme's screenshot is loaded and the stored type is compared with this
 * page's type. A click opens the create or change screen, and the broadcast reply stores the type,
 * resets every page and marks this one.
 */
package com.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.ChangePasswordActivity;
import com.ixnotix.applock.CreatePasswordActivity;
import com.ixnotix.applock.LockTypeActivity;
import com.ixnotix.applock.R;

/**
 * Lock type page 2: the password lock. Applied, its action opens ChangePasswordActivity;
 * otherwise CreatePasswordActivity with "apply", which answers with updatePasswordApplied.
 * PaintLockFragment (page 4) is the same page with its own values.
 */
public class PasswordLockFragment extends Fragment {

    /**
     * String resources for the title, the hint and both action labels, plus the id that the action
     * view takes on.
     */
    private final int titleRes, hintRes, actionId, changeRes, applyRes;

    /**
     * appliedAction is the broadcast this page waits for, screenshotName is the theme drawable
     * shown as the preview, and lockType is the value stored under LOCK_TYPE while this page's
     * lock is in use.
     */
    private final String appliedAction, screenshotName, lockType;

    /**
     * Opened by the action: createActivity while the lock is not applied, changeActivity once it
     * is.
     */
    private final Class<?> createActivity, changeActivity;

    public PasswordLockFragment() {
        // These are page 2's values; the action id is the layout's own id, so setId leaves it
        // unchanged here.
        this(R.string.password, R.string.hint_password_lock, R.id.password_action_text,
                R.string.btn_change_password, R.string.btn_apply_password, "updatePasswordApplied",
                "screenshot_password", "2", CreatePasswordActivity.class, ChangePasswordActivity.class);
    }

    protected PasswordLockFragment(int titleRes, int hintRes, int actionId, int changeRes,
                                   int applyRes, String appliedAction, String screenshotName,
                                   String lockType, Class<?> createActivity,
                                   Class<?> changeActivity) {
        this.titleRes = titleRes;
        this.hintRes = hintRes;
        this.actionId = actionId;
        this.changeRes = changeRes;
        this.applyRes = applyRes;
        this.appliedAction = appliedAction;
        this.screenshotName = screenshotName;
        this.lockType = lockType;
        this.createActivity = createActivity;
        this.changeActivity = changeActivity;
    }

    private ImageView previewImage;

    private ImageView lockIcon;

    private LinearLayout hintPanel, applyPanel;

    private TextView actionText, titleText, statusText;

    private AppliedReceiver appliedReceiver;

    /**
     * Only showApplied sets this; the click listener reads it to choose between the create screen
     * and the change screen.
     */
    private boolean applied = false;

    private void initViews(View parent) {

        applyPanel = (LinearLayout) parent.findViewById(R.id.applyPanel);
        applyPanel.setVisibility(View.GONE);
        hintPanel = (LinearLayout) parent.findViewById(R.id.hintPanel);
        hintPanel.setVisibility(View.VISIBLE);
        statusText = (TextView) parent.findViewById(R.id.return_type);
        statusText.setVisibility(View.GONE);

        actionText = (TextView) parent.findViewById(R.id.password_action_text);
        // The layout's action view takes this page's id, so on the paint page it ends up with
        // paint_action_text.
        actionText.setId(actionId);
        actionText.setOnClickListener(actionListener);
        ((TextView) parent.findViewById(R.id.hint_text)).setText(hintRes);

        previewImage = (ImageView) parent.findViewById(R.id.preview_image);

        lockIcon = (ImageView) parent.findViewById(R.id.lock_icon);

        appliedReceiver = new AppliedReceiver();
        // Registered here and removed in onDestroyView, so each created view has one receiver;
        // only senders that hold BROADCAST_PERMISSION reach it.
        getActivity().registerReceiver(appliedReceiver,
                new IntentFilter(appliedAction), Constants.BROADCAST_PERMISSION, null);

        // Because of the negation, this branch runs when the selected theme package is installed.
        // Otherwise the action shows the purchase label, which the click listener matches on, and
        // loadPreview never runs, so applied stays false.
        if (!PrefUtils.isThemeNotInstalled(getActivity(),
                PrefUtils.getSelectedThemePackage(getActivity()))) {
            statusText.setVisibility(View.GONE);
            lockIcon.setVisibility(View.VISIBLE);
            loadPreview();
        } else {
            actionText.setText(R.string.btn_purchese);
            statusText.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.INVISIBLE);
        }

        titleText = (TextView) parent.findViewById(R.id.title_text);
        titleText.setText(titleRes);

        // Runs after titleText is found, because applyTheme skips any view that is still null.
        applyTheme();
    }

    private void applyTheme() {
        if (actionText != null) {
            actionText.setBackgroundColor(PrefUtils.getThemeColor(getActivity(),
                    "bg_theme"));
        }

        if (titleText != null) {
            titleText.setTextColor(PrefUtils.getThemeColor(getActivity(), "setting_txt_color"));
        }
    }

    private void loadPreview() {
        String currentPkg = PrefUtils.getSelectedThemePackage(getActivity());
        // An empty selected package stands for this app's default theme, whose drawables are in
        // this app's own package.
        if (currentPkg.equals("")) {
            currentPkg = getActivity().getPackageName();
        }

        Drawable drawable = PrefUtils.getThemeDrawable(getActivity(), currentPkg,
                screenshotName);

        if (drawable != null) {
            previewImage.setImageDrawable(drawable);
        } else {
            previewImage.setImageResource(0);
        }

        // With no stored type, the default "1" is compared, so neither this page ("2") nor the
        // paint page ("4") shows as applied.
        showApplied(PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE, "1").equals(lockType));
    }

    private void showApplied(boolean isApplied) {
        applied = isApplied;
        if (applied) {
            lockIcon.setBackgroundResource(R.drawable.lock);
            actionText.setText(getString(changeRes));
            applyPanel.setVisibility(View.VISIBLE);
        } else {
            lockIcon.setBackgroundResource(0);
            actionText.setText(getString(applyRes));
            applyPanel.setVisibility(View.GONE);
        }
        // The hint stays visible in both states; only the apply panel follows the state.
        hintPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Another lock type was applied: this page shows as not applied.
     */
    public void resetState() {
        showApplied(false);
    }

    View.OnClickListener actionListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // The label decides the mode: only the purchase text set in initViews matches, after
            // trimming.
            if (actionText.getText().toString().trim()
                    .equals(getString(R.string.btn_purchese))) {
                // theme not installed: open its store page
                try {
                    String currentPackagename = PrefUtils
                            .getSelectedThemePackage(getActivity());

                    // Opens the store entry of the selected theme package and then closes the
                    // screen; if nothing can open it, the exception is caught and the screen stays
                    // open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + currentPackagename)));
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (!applied) {
                Intent gotoCreate = new Intent(getActivity(), createActivity);
                gotoCreate.putExtra("apply", "apply");
                startActivity(gotoCreate);
            } else {
                startActivity(new Intent(getActivity(), changeActivity));
            }

        }
    };

    private class AppliedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Stores this page's type first, so the stored value already matches when the pages
            // are reset below.
            PrefUtils.putString(getActivity(),
                    PrefKeys.LOCK_TYPE,
                    lockType);

            // every page shows as not applied, then this one as applied
            ((LockTypeActivity) getActivity()).refreshPatternLock();
            ((LockTypeActivity) getActivity()).refreshPinLock();
            ((LockTypeActivity) getActivity()).refreshPasswordLock();
            ((LockTypeActivity) getActivity()).refreshPictureLock();
            ((LockTypeActivity) getActivity()).refreshPaintLock();

            // This call has to follow the refresh calls, which would otherwise clear this page's
            // applied state again.
            showApplied(true);

            // Tells receivers of updateLockTypeHome that the lock type changed, under the same
            // permission.
            getActivity().sendBroadcast(
                    new Intent("updateLockTypeHome"), Constants.BROADCAST_PERMISSION);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters on the XML root are not applied.
        View rootView = inflater.inflate(R.layout.password_view, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering a receiver that is not registered throws; the catch stops that from
            // failing onDestroyView.
            getActivity().unregisterReceiver(appliedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
