/*
 * Shows the picture lock choice: a themed preview, a lock icon when picture is the active lock
 * type "3", an on/off toggle saved as a boolean, a touch-point count picker, and an action button
 * that opens CreatePictureLockActivity. initViews runs from onCreateView. It binds views and
 * registers two receivers, one for "updatePictureApplied" and one for "UpdateTouchPointText"; both
 * are unregistered in onDestroyView. Picking a different point count while picture is the active
 * lock does not save it directly. Instead it opens the create screen with a "change" extra, and
 * the new count is saved when the point broadcast arrives.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.CreatePictureLockActivity;
import com.ixnotix.applock.LockTypeActivity;
import com.ixnotix.applock.R;

public class PictureLockFragment extends Fragment {

    private ImageView previewImage;

    private ImageView lockIcon;

    private LinearLayout hintPanel, applyPanel, toggleLayout, pointLayout;

    private TextView actionText, titleText, statusText, pointText;

    private ImageView firstToggle;

    private PictureAppliedReceiver appliedReceiver;

    /**
     * True only after loadPreview finds LOCK_TYPE "3" or after an "updatePictureApplied"
     * broadcast. It changes only the button label and the panels, not where the button goes.
     */
    private boolean applied = false;

    /**
     * Keeps the point label and TOUCH_POINTS in step with counts sent back by broadcast.
     */
    private PointTextReceiver pointReceiver;

    private void initViews(View parent) {

        statusText = (TextView) parent.findViewById(R.id.return_type);
        statusText.setVisibility(View.GONE);

        firstToggle = (ImageView) parent.findViewById(R.id.picture_toggle);
        // PICTURE_OPTION is a boolean defaulting to true, unlike the pattern and pin toggles,
        // which store ON/OFF strings.
        if (PrefUtils.getBoolean(getActivity(), PrefKeys.PICTURE_OPTION,
                true)) {
            firstToggle.setSelected(true);
        } else {
            firstToggle.setSelected(false);
        }

        toggleLayout = (LinearLayout) parent.findViewById(R.id.toggle_layout);
        // The listener sits on the whole toggle row rather than the image, so a tap anywhere in
        // the row flips it.
        toggleLayout.setOnClickListener(toggleListener);

        pointReceiver = new PointTextReceiver();
        // Accepts only senders holding Constants.BROADCAST_PERMISSION. It is registered on each
        // view creation and unregistered in onDestroyView.
        getActivity().registerReceiver(pointReceiver,
                new IntentFilter("UpdateTouchPointText"), Constants.BROADCAST_PERMISSION, null);

        pointText = (TextView) parent.findViewById(R.id.triger_point);
        // TOUCH_POINTS is a string defaulting to "3". The label shows it as stored, and the dialog
        // callback later parses it with Integer.parseInt, so it must hold an integer.
        pointText.setText(
                PrefUtils.getString(getActivity(), PrefKeys.TOUCH_POINTS, "3"));

        pointLayout = (LinearLayout) parent.findViewById(R.id.point_layout);
        pointLayout.setOnClickListener(pointDialogListener);

        applyPanel = (LinearLayout) parent.findViewById(R.id.applyPanel);
        applyPanel.setVisibility(View.GONE);
        hintPanel = (LinearLayout) parent.findViewById(R.id.hintPanel);
        hintPanel.setVisibility(View.VISIBLE);
        appliedReceiver = new PictureAppliedReceiver();
        // Registered once per view creation, paired with the unregister in onDestroyView.
        getActivity().registerReceiver(appliedReceiver,
                new IntentFilter(
                        "updatePictureApplied"), Constants.BROADCAST_PERMISSION, null);

        actionText = (TextView) parent.findViewById(R.id.picture_action_text);
        actionText.setOnClickListener(actionListener);

        previewImage = (ImageView) parent.findViewById(R.id.preview_image);

        lockIcon = (ImageView) parent.findViewById(R.id.lock_icon);

        // With the theme installed, the preview state is loaded. Otherwise applied stays false and
        // the button shows the purchase label, which actionListener recognises by its text.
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

        // Runs in both branches, so the toggle always reflects PICTURE_OPTION.
        applyTheme();

    }

    /**
     * Colours the button background and title from "bg_theme" and "setting_txt_color", gives the
     * toggle the "radioonoff" drawable, and selects it from PICTURE_OPTION. The toggle is used
     * without a null check, so it must be bound first.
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

        if (PrefUtils.getBoolean(getActivity(), PrefKeys.PICTURE_OPTION,
                true)) {
            firstToggle.setSelected(true);
        } else {
            firstToggle.setSelected(false);
        }

    }

    /**
     * Loads the "screenshot_picture" preview and derives applied from LOCK_TYPE. Unlike the
     * pattern screen, it leaves the toggle alone, since initViews and applyTheme already set it.
     */
    private void loadPreview() {

        String currentPkg = PrefUtils.getSelectedThemePackage(getActivity());
        // An empty selected theme package falls back to this app's package for the screenshot
        // lookup.
        if (currentPkg.equals("")) {
            currentPkg = getActivity().getPackageName();
        }

        Drawable drawable = PrefUtils.getThemeDrawable(getActivity(), currentPkg,
                "screenshot_picture");

        if (drawable != null) {
            previewImage.setImageDrawable(drawable);
        } else {
            // Resource 0 clears the preview when the theme has no such drawable.
            previewImage.setImageResource(0);
        }

        // lock type "3" is the picture lock
        if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE,
                "1").equals("3")) {
            // LOCK_TYPE defaults to "1", so with nothing saved, picture shows as not applied.
            lockIcon.setBackgroundResource(R.drawable.lock);
            applied = true;
        } else {
            lockIcon.setBackgroundResource(0);
            applied = false;
        }

        // Applied shows the apply panel and btn_apply_picture. Otherwise the panel is hidden and
        // the label is btn_change_picture; the hint panel stays visible.
        if (applied) {
            actionText.setText(getString(R.string.btn_apply_picture));
            applyPanel.setVisibility(View.VISIBLE);
            hintPanel.setVisibility(View.VISIBLE);
        } else {
            actionText.setText(getString(R.string.btn_change_picture));
            applyPanel.setVisibility(View.GONE);
            hintPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows picture as not applied: hidden apply panel, no lock icon, btn_change_picture label.
     * LOCK_TYPE is left unchanged. It needs the views from initViews.
     */
    public void resetState() {
        applyPanel.setVisibility(View.GONE);
        hintPanel.setVisibility(View.VISIBLE);
        lockIcon.setBackgroundResource(0);

        applied = false;
        if (applied) {
            applyPanel.setVisibility(View.VISIBLE);
            hintPanel.setVisibility(View.VISIBLE);
            actionText.setText(getString(R.string.btn_apply_picture));
        } else {
            applyPanel.setVisibility(View.GONE);
            hintPanel.setVisibility(View.VISIBLE);
            actionText.setText(getString(R.string.btn_change_picture));
        }
    }

    View.OnClickListener toggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Writes the opposite of the current selection to PICTURE_OPTION, so the view and the
            // preference change together.
            if (firstToggle.isSelected()) {
                firstToggle.setSelected(false);
                PrefUtils
                        .putBoolean(getActivity(),
                                PrefKeys.PICTURE_OPTION,
                                false);
            } else {
                firstToggle.setSelected(true);
                PrefUtils
                        .putBoolean(getActivity(),
                                PrefKeys.PICTURE_OPTION,
                                true);
            }
        }

    };

    View.OnClickListener actionListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // The purchase case is detected only by the trimmed button text equalling
            // btn_purchese.
            if (actionText.getText().toString().trim()
                    .equals(getString(R.string.btn_purchese))) {
                // theme not installed: open its store page
                try {
                    String currentPackagename = PrefUtils
                            .getSelectedThemePackage(getActivity());

                    // Opens the theme's store page. If no app handles the market URI, the
                    // exception is logged and finish never runs.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + currentPackagename)));
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Both branches open CreatePictureLockActivity with "apply"="apply", so applied
                // does not change the destination.
                if (!applied) {
                    Intent gotoPicture = new Intent(getActivity(),
                            CreatePictureLockActivity.class);
                    gotoPicture.putExtra("apply", "apply");
                    startActivity(gotoPicture);
                } else {
                    Intent gotoPicture = new Intent(getActivity(),
                            CreatePictureLockActivity.class);
                    gotoPicture.putExtra("apply", "apply");
                    startActivity(gotoPicture);
                }
            }

        }
    };

    View.OnClickListener pointDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Lists R.array.touch_points. Each entry must parse as an int, because the callback
            // runs Integer.parseInt on the chosen text and on the saved value.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.textset).items(R.array.touch_points)
                    .itemsCallback(new MaterialDialog.ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView,
                                int which, CharSequence text) {

                            // Saved count, compared with the choice only when picture is the
                            // active lock type.
                            int savedPoints = Integer
                                    .parseInt(PrefUtils
                                            .getString(getActivity(),
                                                    PrefKeys.TOUCH_POINTS,
                                                    "3"));
                            String lockType = PrefUtils
                                    .getString(getActivity(),
                                            PrefKeys.LOCK_TYPE,
                                            "1");
                            // a different point count on the active picture lock needs it recreated
                            if (lockType.equals("3")) {
                                // Example with saved "3" and LOCK_TYPE "3": choosing "3" re-saves
                                // "3" and dismisses. Choosing "5" opens CreatePictureLockActivity
                                // with change="5" and leaves TOUCH_POINTS at "3" until an
                                // "UpdateTouchPointText" broadcast delivers the new value.
                                if (savedPoints == Integer.parseInt(text
                                        .toString())) {
                                    pointText.setText(text.toString());
                                    PrefUtils
                                            .putString(getActivity(),
                                                    PrefKeys.TOUCH_POINTS,
                                                    pointText.getText()
                                                            .toString()
                                                            .trim());
                                    dialog.dismiss();
                                } else {
                                    Intent gotoPicture = new Intent(
                                            getActivity(),
                                            CreatePictureLockActivity.class);
                                    gotoPicture.putExtra("apply", "apply");
                                    gotoPicture.putExtra("change",
                                            text.toString());
                                    startActivity(gotoPicture);
                                }

                            } else {
                                // With another lock type active, the choice is saved at once. For
                                // example, picking "4" with LOCK_TYPE "1" sets the label and
                                // TOUCH_POINTS to "4".
                                pointText.setText(text.toString());
                                PrefUtils
                                        .putString(getActivity(),
                                                PrefKeys.TOUCH_POINTS,
                                                pointText.getText()
                                                        .toString()
                                                        .trim());
                                dialog.dismiss();
                            }

                        }
                    }).show();
        }
    };

    /**
     * Handles "updatePictureApplied". It saves LOCK_TYPE "3", shows the lock icon, and asks the
     * host to refresh the pin, pattern, password and paint screens. It then sets applied and its
     * UI, and broadcasts "updateLockTypeHome". The casts require a LockTypeActivity host.
     */
    private class PictureAppliedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            PrefUtils.putString(getActivity(),
                    PrefKeys.LOCK_TYPE,
                    "3");
            lockIcon.setBackgroundResource(R.drawable.lock);

            ((LockTypeActivity) getActivity()).refreshPinLock();
            ((LockTypeActivity) getActivity()).refreshPatternLock();
            ((LockTypeActivity) getActivity()).refreshPasswordLock();
            ((LockTypeActivity) getActivity()).refreshPaintLock();

            // Set true just before the check, so the apply panel and btn_apply_picture label are
            // shown.
            applied = true;
            if (applied) {
                applyPanel.setVisibility(View.VISIBLE);
                hintPanel.setVisibility(View.VISIBLE);
                actionText.setText(getString(R.string.btn_apply_picture));
            } else {
                applyPanel.setVisibility(View.GONE);
                hintPanel.setVisibility(View.VISIBLE);
                actionText.setText(getString(R.string.btn_change_picture));
            }

            // Sent only after LOCK_TYPE "3" is saved.
            getActivity().sendBroadcast(
                    new Intent("updateLockTypeHome"), Constants.BROADCAST_PERMISSION);
        }

    }

    /**
     * Reads the "point" extra into the label, then saves the label's trimmed text, so the
     * preference always matches what is displayed.
     */
    private class PointTextReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            pointText.setText(intent.getStringExtra("point"));
            PrefUtils.putString(getActivity(),
                    PrefKeys.TOUCH_POINTS,
                    pointText.getText().toString()
                            .trim());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null root ignores the layout root's layout_ attributes. initViews registers both
        // receivers, so it must run here, once per view.
        View RootView = inflater.inflate(R.layout.picture_view, null);
        initViews(RootView);
        return RootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregisters both receivers in this order inside one try; an exception is only
            // printed.
            getActivity().unregisterReceiver(appliedReceiver);
            getActivity().unregisterReceiver(pointReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
