/*
 * Shows the pin lock choice: a themed preview, a lock icon when pin is the active lock type "0",
 * one on/off toggle, and an action button that opens CreatePinActivity. initViews runs from
 * onCreateView. It binds views, registers a receiver for "updatePinApplied", and either loads the
 * preview state or switches the button to a store link when the selected theme is not installed.
 * The receiver records pin as the lock type, has the host refresh the other lock screens, and is
 * unregistered in onDestroyView.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.CreatePinActivity;
import com.ixnotix.applock.LockTypeActivity;
import com.ixnotix.applock.R;

public class PinLockFragment extends Fragment {

    private FrameLayout pinFrame;

    private ImageView previewImage;

    private ImageView lockIcon;

    private LinearLayout hintPanel, applyPanel;

    private TextView actionText, titleText, statusText;

    private ImageView firstToggle;

    private PinAppliedReceiver appliedReceiver;

    /**
     * True only after loadPreview finds LOCK_TYPE "0" or after an "updatePinApplied" broadcast. It
     * picks the button label and panel visibility.
     */
    private boolean applied = false;

    private void initViews(View parent) {

        applyPanel = (LinearLayout) parent.findViewById(R.id.applyPanel);
        applyPanel.setVisibility(View.GONE);
        hintPanel = (LinearLayout) parent.findViewById(R.id.hintPanel);
        hintPanel.setVisibility(View.VISIBLE);
        statusText = (TextView) parent.findViewById(R.id.return_type);
        statusText.setVisibility(View.GONE);

        // This toggle is bound from id second_toggle and saves to LOCK_OPTION, the same key as the
        // pattern screen's second toggle, so changing one changes what the other loads.
        firstToggle = (ImageView) parent.findViewById(R.id.second_toggle);
        firstToggle.setOnClickListener(toggleListener);

        pinFrame = (FrameLayout) parent.findViewById(R.id.pinframe);

        actionText = (TextView) parent.findViewById(R.id.pin_action_text);
        actionText.setOnClickListener(actionListener);

        previewImage = (ImageView) parent.findViewById(R.id.preview_image);

        lockIcon = (ImageView) parent.findViewById(R.id.lock_icon);

        appliedReceiver = new PinAppliedReceiver();
        // Accepts only senders holding Constants.BROADCAST_PERMISSION. It is registered per view
        // creation and paired with the unregister in onDestroyView.
        getActivity().registerReceiver(appliedReceiver,
                new IntentFilter(
                        "updatePinApplied"), Constants.BROADCAST_PERMISSION, null);

        // With the theme installed, the preview state is loaded. Otherwise applied stays false and
        // the button takes the purchase label that actionListener detects.
        if (!PrefUtils.isThemeNotInstalled(getActivity(),
                PrefUtils
                        .getSelectedThemePackage(getActivity()))) {
            statusText.setVisibility(View.GONE);
            lockIcon.setVisibility(View.VISIBLE);
            loadPreview();
        } else {
            actionText.setText(R.string.btn_purchese);
            statusText.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.INVISIBLE);
        }

        titleText = (TextView) parent.findViewById(R.id.title_text);

        // Runs in both branches, so the toggle always reflects LOCK_OPTION.
        applyTheme();

    }

    /**
     * Colours the button and title from "bg_theme" and "setting_txt_color", gives the toggle the
     * "radioonoff" drawable, and selects it when LOCK_OPTION is ON or unset.
     */
    private void applyTheme() {
        if (actionText != null) {
            actionText.setBackgroundColor(PrefUtils.getThemeColor(getActivity(),
                    "bg_theme"));
        }

        if (titleText != null) {
            titleText.setTextColor(PrefUtils.getThemeColor(getActivity(), "setting_txt_color"));
        }

        firstToggle
                .setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),
                        "radioonoff"));

        if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_OPTION, Constants.ON)
                .equals(Constants.ON)) {
            firstToggle.setSelected(true);
        } else {
            firstToggle.setSelected(false);
        }

    }

    /**
     * Loads the "screenshot_pin" preview, falling back to this app's package when no theme package
     * is selected. It sets the toggle and derives applied from LOCK_TYPE.
     */
    private void loadPreview() {
        String currentPkg = PrefUtils.getSelectedThemePackage(getActivity());
        if (currentPkg.equals("")) {
            currentPkg = getActivity().getPackageName();
        }

        if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_OPTION,
                Constants.ON)
                .equals(Constants.ON)) {
            firstToggle.setSelected(true);
        } else {
            firstToggle.setSelected(false);
        }

        Drawable drawable = PrefUtils.getThemeDrawable(getActivity(), currentPkg,
                "screenshot_pin");

        if (drawable != null) {
            previewImage.setImageDrawable(drawable);
        } else {
            // Resource 0 clears the preview when the drawable is missing.
            previewImage.setImageResource(0);
        }

        // lock type "0" is the pin lock
        if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE,
                "1")
                .equals("0")) {
            // LOCK_TYPE defaults to "1", so pin shows as applied only when "0" was saved.
            lockIcon.setBackgroundResource(R.drawable.lock);
            applied = true;
        } else {
            applied = false;
            lockIcon.setBackgroundResource(0);
        }

        // Applied shows the apply panel with btn_apply_pin. Otherwise the panel is hidden and the
        // label is btn_change_pin.
        if (applied) {
            actionText.setText(getString(R.string.btn_apply_pin));
            applyPanel.setVisibility(View.VISIBLE);
            hintPanel.setVisibility(View.VISIBLE);
        } else {
            actionText.setText(getString(R.string.btn_change_pin));
            applyPanel.setVisibility(View.GONE);
            hintPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows pin as not applied (no lock icon, hidden apply panel, btn_change_pin label) without
     * changing LOCK_TYPE. It uses views from initViews.
     */
    public void resetState() {
        lockIcon.setBackgroundResource(0);

        applied = false;
        if (applied) {
            actionText.setText(getString(R.string.btn_apply_pin));
            applyPanel.setVisibility(View.VISIBLE);
            hintPanel.setVisibility(View.VISIBLE);
        } else {
            actionText.setText(getString(R.string.btn_change_pin));
            applyPanel.setVisibility(View.GONE);
            hintPanel.setVisibility(View.VISIBLE);
        }
    }

    View.OnClickListener toggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Flips the selection, then stores ON or OFF under LOCK_OPTION to match.
            firstToggle.setSelected(!firstToggle.isSelected());

            if (firstToggle.isSelected()) {
                PrefUtils.putString(getActivity(),
                        PrefKeys.LOCK_OPTION, Constants.ON);
            } else {
                PrefUtils.putString(getActivity(),
                        PrefKeys.LOCK_OPTION, Constants.OFF);
            }
        }

    };

    View.OnClickListener actionListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // The purchase case is recognised by the trimmed button text equalling btn_purchese.
            if (actionText.getText().toString().trim()
                    .equals(getString(R.string.btn_purchese))) {
                // theme not installed: open its store page
                try {
                    String currentPackagename = PrefUtils
                            .getSelectedThemePackage(getActivity());

                    // Opens the theme's store page. If the launch throws, the exception is logged
                    // and finish never runs.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + currentPackagename)));
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Both branches open CreatePinActivity with "apply"="apply".
                if (!applied) {
                    Intent gotoPin = new Intent(getActivity(),
                            CreatePinActivity.class);
                    gotoPin.putExtra("apply", "apply");
                    startActivity(gotoPin);
                } else {
                    Intent gotoPin = new Intent(getActivity(),
                            CreatePinActivity.class);
                    gotoPin.putExtra("apply", "apply");
                    startActivity(gotoPin);
                }

            }

        }
    };

    /**
     * Handles "updatePinApplied". It saves LOCK_TYPE "0", shows the lock icon, and asks the host
     * to refresh the pattern, password, picture and paint screens. It then sets applied and its
     * UI. The casts require a LockTypeActivity host.
     */
    private class PinAppliedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            PrefUtils.putString(getActivity(),
                    PrefKeys.LOCK_TYPE,
                    "0");
            lockIcon.setBackgroundResource(R.drawable.lock);

            ((LockTypeActivity) getActivity()).refreshPatternLock();
            ((LockTypeActivity) getActivity()).refreshPasswordLock();
            ((LockTypeActivity) getActivity()).refreshPictureLock();
            ((LockTypeActivity) getActivity()).refreshPaintLock();

            // Set true just before the check, so the apply panel and btn_apply_pin label are
            // shown.
            applied = true;
            if (applied) {
                actionText.setText(getString(R.string.btn_apply_pin));
                applyPanel.setVisibility(View.VISIBLE);
                hintPanel.setVisibility(View.VISIBLE);
            } else {
                actionText.setText(getString(R.string.btn_change_pin));
                applyPanel.setVisibility(View.GONE);
                hintPanel.setVisibility(View.VISIBLE);
            }

            // Sent only after LOCK_TYPE "0" is saved.
            getActivity().sendBroadcast(
                    new Intent("updateLockTypeHome"), Constants.BROADCAST_PERMISSION);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null root ignores the layout root's layout_ attributes. initViews registers the
        // receiver and listeners before the view is returned.
        View RootView = inflater.inflate(R.layout.pin_view, null);
        initViews(RootView);
        return RootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The try keeps onDestroyView from failing if the receiver is not registered; the
            // exception is only printed.
            getActivity().unregisterReceiver(appliedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
