package com.ixnotix.applock;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

/**
 * Creates the PIN lock: a PIN of at least 4 digits, entered twice.
 * <p>
 * The PIN is saved as its digit string under {@link PrefKeys#PASSWORD}, the key the password lock
 * uses too (only one of the two is ever the applied lock type, and applying either one writes it
 * anew). The PIN lock view checks the digits entered against it.
 * <p>
 * With the "apply" extra (from the lock type screen) it sends updatePinApplied and closes;
 * otherwise it goes on as the other Create screens do.
 */
public class CreatePinActivity extends BaseActivity {

    private EditText pinInput;
    private TextView statusText;
    /**
     * This is empty until a valid first entry. While it is empty, the next DONE is treated as a
     * first entry, not a confirmation.
     */
    private String firstPin = "";
    private ImageView backgroundImage;
    private int passColor;
    private Handler resetHandler;
    private String themePackageName = "";

    private void showStatus(String statusText) {
        this.statusText.setText(statusText);
    }

    private void setupViews() {
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.al_CreatePin_screen_text));
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        // Only message 3 is handled, and only the mismatch branch sends it. It clears the first
        // PIN and re-enables input after the 2-second pause.
        resetHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    firstPin = "";
                    pinInput.setEnabled(true);
                    PrefUtils.showKeyboard(getActivity2(), pinInput);
                    showStatus(getString(R.string.pl_pin_enter));
                }
            }
        };
        statusText = (TextView) findViewById(R.id.pinStatusText);
        showStatus(getString(R.string.pl_pin_enter));
        pinInput = (EditText) findViewById(R.id.pinInput);
        PrefUtils.showKeyboard(getActivity2(), pinInput);
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // once the user hits done
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The text is trimmed first, so spaces around the digits count against neither
                    // the length nor the digit check.
                    String pin = pinInput.getText().toString().trim();

                    // a PIN is 4 digits or more
                    if (pin.length() < 4 || !TextUtils.isDigitsOnly(pin)) {

                        pinInput.setText("");
                        showStatus(getString(R.string.pl_pin_too_short));
                    } else if (firstPin.length() == 0) {

                        // first time through: ask for it again
                        firstPin = pin;
                        pinInput.setText("");
                        showStatus(getString(R.string.pl_pin_confirm));
                    } else if (!firstPin.equals(pin)) {

                        // the confirmation does not match: start over again in 2 seconds
                        showStatus(getString(R.string.pl_pin_do_not_match));

                        pinInput.setText("");

                        // Input is disabled until the reset message arrives. firstPin keeps its
                        // value until then, so nothing can be entered against it meanwhile.
                        pinInput.setEnabled(false);
                        Message msg = new Message();
                        msg.what = 3;
                        resetHandler.sendMessageDelayed(msg, 2000);
                    } else {
                        showStatus(getString(R.string.pl_valid_pin));
                        // Save the PIN
                        PrefUtils.putString(getActivity2(), PrefKeys.PASSWORD, pin);

                        // Input is left disabled after saving, since the activity closes or moves
                        // on 500 ms later.
                        pinInput.setEnabled(false);
                        pinInput.setText("");

                        //Go to next screen
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //Check coming from the lock type screen
                                if (getIntent().hasExtra("apply")) {
                                    //Send broadcast to apply the new PIN
                                    sendBroadcast(new Intent("updatePinApplied"), Constants.BROADCAST_PERMISSION);
                                    finish();
                                } else {
                                    if (PrefUtils.getString(getApplicationContext(), PrefKeys.SECURITY_EMAIL, "").length() > 0) {
                                        Intent intent = new Intent(getActivity2(), DashboardActivity.class);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    } else {
                                        Intent intent = new Intent(getActivity2(), CreateSecurityEmailActivity.class);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }
                            }
                        }, 500);
                    }
                }

                // Returning true for every action, DONE or not, keeps the editor's default
                // handling from running.
                return true;
            }
        });

        themePackageName = PrefUtils.getActiveThemePackage(getActivity2());
        backgroundImage.setImageDrawable(PrefUtils.getLockBackground(getActivity2(), themePackageName));

        applyInputStyle();
    }

    private void applyInputStyle() {
        // With no active theme, the colour and the input background come from this app's own
        // package.
        String stylePackage = themePackageName.length() > 0 ? themePackageName : getPackageName();

        Drawable inputBg = PrefUtils.getThemeDrawable(getActivity2(), stylePackage, "pass_input_bg");
        // Without the theme drawable, the layout's input background is kept.
        if (inputBg != null) {
            pinInput.setBackground(inputBg);
        }
        passColor = PrefUtils.getThemeColor(getActivity2(), stylePackage, "pass_color");
        pinInput.setTextColor(passColor);

        pinInput.setCursorVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_pin_lock_view);
        setupViews();
    }

}
