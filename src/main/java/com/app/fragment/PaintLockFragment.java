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

import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.ChangePaintLockActivity;
import com.ixnotix.applock.CreatePaintLockActivity;
import com.ixnotix.applock.LockTypeActivity;
import com.ixnotix.applock.R;

/**
 * Lock type page 4: the paint (drawn gesture) lock. Applied, its action opens
 * ChangePaintLockActivity; otherwise CreatePaintLockActivity with "apply", which answers with
 * updatePaintApplied.
 */
public class PaintLockFragment extends Fragment {

    private ImageView previewImage;

    private ImageView lockIcon;

    private LinearLayout hintPanel, applyPanel;

    private TextView actionText, titleText, statusText;

    private PaintAppliedReceiver appliedReceiver;

    private boolean applied = false;

    private void initViews(View parent) {

        applyPanel = (LinearLayout) parent.findViewById(R.id.applyPanel);
        applyPanel.setVisibility(View.GONE);
        hintPanel = (LinearLayout) parent.findViewById(R.id.hintPanel);
        hintPanel.setVisibility(View.VISIBLE);
        statusText = (TextView) parent.findViewById(R.id.return_type);
        statusText.setVisibility(View.GONE);

        actionText = (TextView) parent.findViewById(R.id.paint_action_text);
        actionText.setOnClickListener(actionListener);

        previewImage = (ImageView) parent.findViewById(R.id.preview_image);

        lockIcon = (ImageView) parent.findViewById(R.id.lock_icon);

        appliedReceiver = new PaintAppliedReceiver();
        getActivity().registerReceiver(appliedReceiver,
                new IntentFilter("updatePaintApplied"));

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
        if (currentPkg.equals("")) {
            currentPkg = getActivity().getPackageName();
        }

        Drawable drawable = PrefUtils.getThemeDrawable(getActivity(), currentPkg,
                "screenshot_paint");

        if (drawable != null) {
            previewImage.setImageDrawable(drawable);
        } else {
            previewImage.setImageResource(0);
        }

        // lock type "4" is the paint lock
        showApplied(PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE, "1").equals("4"));
    }

    private void showApplied(boolean isApplied) {
        applied = isApplied;
        if (applied) {
            lockIcon.setBackgroundResource(R.drawable.lock);
            actionText.setText(getString(R.string.btn_change_paint));
            applyPanel.setVisibility(View.VISIBLE);
        } else {
            lockIcon.setBackgroundResource(0);
            actionText.setText(getString(R.string.btn_apply_paint));
            applyPanel.setVisibility(View.GONE);
        }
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

            if (actionText.getText().toString().trim()
                    .equals(getString(R.string.btn_purchese))) {
                // theme not installed: open its store page
                try {
                    String currentPackagename = PrefUtils
                            .getSelectedThemePackage(getActivity());

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + currentPackagename)));
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (!applied) {
                Intent gotoPaint = new Intent(getActivity(),
                        CreatePaintLockActivity.class);
                gotoPaint.putExtra("apply", "apply");
                startActivity(gotoPaint);
            } else {
                startActivity(new Intent(getActivity(),
                        ChangePaintLockActivity.class));
            }

        }
    };

    private class PaintAppliedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            PrefUtils.putString(getActivity(),
                    PrefKeys.LOCK_TYPE,
                    "4");

            ((LockTypeActivity) getActivity()).refreshPatternLock();
            ((LockTypeActivity) getActivity()).refreshPinLock();
            ((LockTypeActivity) getActivity()).refreshPictureLock();
            ((LockTypeActivity) getActivity()).refreshPasswordLock();

            showApplied(true);

            getActivity().sendBroadcast(
                    new Intent("updateLockTypeHome"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.paint_view, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(appliedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
