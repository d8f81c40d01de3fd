/*
 * Previews a stopped-mode screen: both header layouts start hidden, then the modern one is shown
 * on API 21 (Lollipop) and above, otherwise the legacy one, and help tooltips are pinned to the
 * views of whichever layout is visible. A long press on either the stop button or the message text
 * records STOP_APPLIED, sends a permission-guarded broadcast and closes the activity. Tapping
 * either OK button shows the help tooltip again, over the view that matches the running API level.
 */
package com.app.magic;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.preferences.Constants;
import com.app.preferences.AppLog;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.BaseActivity;

import it.sephiroth.android.library.Tooltip;

public class PreviewStoppedActivity extends BaseActivity {


    private TextView messageText;
    private TextView stopButton;
    private LinearLayout modernLayout;
    private LinearLayout legacyLayout;
/*
* Show a help tooltip anchored above or below the given view.
*/

    private void showToolTip(View view, String message, boolean isTop) {
        // Both branches build the same tooltip with id 101 and differ only in whether it sits
        // above or below the anchor; exceptions are logged so setup continues.
        if (isTop) {
            try {
                Tooltip.make(this, new Tooltip.Builder(101).anchor(view, Tooltip.Gravity.TOP).closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 10000000L).activateDelay(500L).showDelay(300L).text(message).maxWidth(PrefUtils.dpToPx(285)).withArrow(true).withOverlay(false).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            } catch (Exception e) {
                AppLog.logException(PreviewStoppedActivity.this, "ShowToolTip", e);
            }
        } else {
            try {
                Tooltip.make(this, new Tooltip.Builder(101).anchor(view, Tooltip.Gravity.BOTTOM).closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 10000000L).activateDelay(500L).showDelay(300L).text(message).maxWidth(PrefUtils.dpToPx(285)).withArrow(true).withOverlay(false).floatingAnimation(Tooltip.AnimationBuilder.DEFAULT).build()).show();

            } catch (Exception e) {
                AppLog.logException(PreviewStoppedActivity.this, "ShowToolTip", e);
            }
        }
    }

    /*
     * Initialize Views
     */
    private void initViews() {
        legacyLayout = (LinearLayout) findViewById(R.id.top_container_layout_legacy);

        // Both layouts are hidden here and exactly one is made visible again at the end of setup,
        // chosen by API level.
        legacyLayout.setVisibility(View.GONE);
        modernLayout = (LinearLayout) findViewById(R.id.top_container_layout);

        modernLayout.setVisibility(View.GONE);

        messageText = (TextView) findViewById(R.id.store_mode_message);
        // The "@replace" marker in the stop-mode text is swapped for the application name.
        messageText.setText(getString(R.string.stop_mode_message).replace("@replace", getString(R.string.aplication_name) + ""));
        stopButton = (TextView) findViewById(R.id.stop_drawable_button);

        // The stop button and the message text share the same long-press action, so either one
        // records STOP_APPLIED, broadcasts to holders of Constants.BROADCAST_PERMISSION and
        // finishes.
        stopButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                PrefUtils.putString(getActivity2(), PrefKeys.STOP_APPLIED, Constants.APPLIED_VALUE);
                sendBroadcast(new Intent("updateStopAppLied"), Constants.BROADCAST_PERMISSION);
                finish();
                return true;
            }
        });
        messageText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                PrefUtils.putString(getActivity2(), PrefKeys.STOP_APPLIED, Constants.APPLIED_VALUE);
                sendBroadcast(new Intent("updateStopAppLied"), Constants.BROADCAST_PERMISSION);
                finish();
                return true;
            }
        });
        final TextView okButtonNormal = (TextView) findViewById(R.id.ok_button_normal);
        final TextView okButtonLollipop = (TextView) findViewById(R.id.ok_button_lollipop);
        if (okButtonLollipop != null) {
            // The Lollipop OK button takes its text color from the "setting_txt_color" theme
            // value.
            okButtonLollipop.setTextColor(PrefUtils.getThemeColor(getActivity2(), "setting_txt_color"));
        }
        okButtonLollipop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help tooltip is anchored to the stop button on API 21 and above, otherwise
                // to the message text, matching the layout that is visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showToolTip(stopButton, getString(R.string.help_message), true);
                } else {
                    showToolTip(messageText, getString(R.string.help_message), true);
                }


            }
        });
        okButtonNormal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showToolTip(stopButton, getString(R.string.help_message), true);
                } else {
                    showToolTip(messageText, getString(R.string.help_message), true);
                }

            }
        });


        // Shows the layout for this API level, with the general help above its main view and the
        // stop-mode help below its OK button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            modernLayout.setVisibility(View.VISIBLE);
            showToolTip(stopButton, getString(R.string.help_message), true);
            showToolTip(okButtonLollipop, getString(R.string.help_message_stop), false);
        } else {
            legacyLayout.setVisibility(View.VISIBLE);
            showToolTip(messageText, getString(R.string.help_message), true);
            showToolTip(okButtonNormal, getString(R.string.help_message_stop), false);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stop-mode layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_mode);
        initViews();
    }

}
