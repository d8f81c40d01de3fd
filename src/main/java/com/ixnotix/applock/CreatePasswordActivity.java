/*
 * Asks for a password twice and stores it once both entries match. setupViews wires the keyboard
 * Done action, which runs a two-step flow with firstPassword as the stage flag: empty means the
 * entry is the first one, non-empty means it is the confirmation. A mismatch disables the field
 * and, through resetHandler, starts over after two seconds. A match saves the trimmed text under
 * PrefKeys.PASSWORD and navigates on after 500 ms. The background and the field's look come from a
 * custom background, the selected installed theme, or the app's own resources.
 */
package com.ixnotix.applock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

public class CreatePasswordActivity extends BaseActivity {

    private EditText passwordInput;
    private TextView statusText;
    /**
     * Holds the first trimmed entry; whether it is empty decides if the next Done counts as a
     * first entry or as a confirmation.
     */
    private String firstPassword = "";
    private FrameLayout backgroundLayout;
    private ImageView backgroundImage;
    private int passColor;
    /**
     * Bound to the main looper so the delayed reset can touch the views; message code 3 is the
     * only one it handles.
     */
    private Handler resetHandler;
    private String themePackageName = "";

    private void showStatus(String statusText) {
        this.statusText.setText(statusText);
    }

    private void setupViews() {
        AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.al_CreatePassword_screen_text));
        backgroundImage=(ImageView)findViewById(R.id.backgroundImage);
        resetHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Full reset after a mismatch: clearing firstPassword returns the flow to the
                // first entry, and the field, disabled while the mismatch message was shown, takes
                // input again with the keyboard raised.
                if (msg.what == 3) {
                    firstPassword = "";
                    passwordInput.setEnabled(true);
                    PrefUtils.showKeyboard(getActivity2(), passwordInput);
                    showStatus(getString(R.string.pl_password_baby));
                }
            }
        };
        statusText = (TextView) findViewById(R.id.passwordStatusText);
        showStatus(getString(R.string.pl_password_baby));
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        PrefUtils.showKeyboard(getActivity2(), passwordInput);
        // Only IME_ACTION_DONE does any work here.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // once the user hits done
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // see if the password meets criteria
                    if (passwordInput.getText().toString().trim().length() < 4) {

                        // Length is measured after trimming: "ab12 " counts as 4 and passes, while
                        // "abc " counts as 3 and is rejected. This check also runs during
                        // confirmation and keeps firstPassword, so a short confirmation only asks
                        // again.
                        passwordInput.setText("");
                        showStatus(getString(R.string.pl_password_too_short));
                    } else if (firstPassword.length() == 0) {

                        // if this is their first time through, take them
                        // to the confirmation step
                        firstPassword = passwordInput.getText().toString().trim();
                        // The stored first entry is trimmed, as is the later comparison, so
                        // surrounding spaces never cause a mismatch.
                        passwordInput.setText("");
                        showStatus(getString(R.string.pl_password_password_confirm));
                    } else if (!firstPassword.equals(passwordInput.getText().toString().trim())) {

                        /*
                         * the confirmation does not match the first
                         * password, report that to them
                         */
                        showStatus(getString(R.string.pl_password_do_not_match));

                        passwordInput.setText("");

                        // Stays disabled until resetHandler handles message 3, so nothing typed
                        // during the two-second wait can count as another confirmation.
                        passwordInput.setEnabled(false);
                        // start over again in 2 seconds
                        Message msg = new Message();
                        msg.what = 3;
                        resetHandler.sendMessageDelayed(msg, 2000);
                    } else {
                        // Both entries matched, so the saved trimmed text is identical to
                        // firstPassword.
                        showStatus(getString(R.string.pl_valid_password));
                        // Save the password
                        PrefUtils.putString(getActivity2(), PrefKeys.PASSWORD,
                                passwordInput.getText().toString().trim());

                        // Disabled before the 500 ms delay so a second Done cannot save or
                        // navigate again.
                        passwordInput.setEnabled(false);
                        passwordInput.setText("");

                        //Go to next screen
                        new Handler().postDelayed(new Runnable() {
                            // An "apply" extra broadcasts "updatePasswordApplied" under the app
                            // permission and closes; otherwise a stored security email leads to
                            // the dashboard and a missing one to the security-email setup.
                            @Override
                            public void run() {

                                //Check coming from new password apply screen from menu
                                if (getIntent().hasExtra("apply")) {
                                    //Send broadcast to apply new password
                                    sendBroadcast(new Intent("updatePasswordApplied"), Constants.BROADCAST_PERMISSION);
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

                // Returns true for every action, including ones other than Done, so the editor's
                // default handling never runs.
                return true;
            }
        });

        //Background Image
        backgroundLayout=(FrameLayout)findViewById(R.id.backgroundLayout);
        //Theme is not default but user selected theme
        if (!PrefUtils.isDefaultTheme(getActivity2()) && PrefUtils.isPackageInstalled(getActivity2(), PrefUtils.getSelectedThemePackage(getActivity2())))
        {
            // Set only when a non-default theme is selected and its package is installed.
            // applyInputStyle relies on this value, so it must run after this step.
            themePackageName = PrefUtils.getSelectedThemePackage(getActivity2());
        }
        // A custom background wins over the theme's "pattern_bg" drawable; with neither, the
        // layout keeps its own background.
        BitmapDrawable customBackground = PrefUtils.getCustomBackground(getActivity2());
        if (customBackground == null) {
            //No custom background
            if(themePackageName.length() > 0)
            {
                //Custom Theme
                themePackageName = PrefUtils.getSelectedThemePackage(getActivity2());
                AppLog.log("SelectedThemePackageName","SelectedThemePackageName "+themePackageName);
                if (backgroundLayout != null) {
                    BitmapDrawable bitmapDrawableBg = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), themePackageName, "pattern_bg");
                    if(bitmapDrawableBg != null){
                        backgroundImage.setImageBitmap(PrefUtils.prepareBackgroundBitmap(bitmapDrawableBg.getBitmap()));}
                } else {
                    AppLog.log("imgview","imgview null");
                }
            }
            else
            {
                AppLog.log("Default Theme","Default Theme");
            }
        } else {
            //BackgroundImage
            Bitmap bitmap = customBackground.getBitmap();
            if (bitmap !=null) {
                backgroundImage.setImageBitmap(PrefUtils.prepareBackgroundBitmap(bitmap));}
        }

        applyInputStyle();
    }

    /**
     * Reads "pass_input_bg" and "pass_color" from the chosen theme package, or from this app's
     * package when none was chosen. setBackground exists from Jelly Bean on, so older releases use
     * setBackgroundDrawable; a missing drawable leaves the field's default background.
     */
    private void applyInputStyle() {

        if(themePackageName.length() > 0)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), themePackageName, "pass_input_bg");
            if(bitmapDrawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    passwordInput.setBackground(bitmapDrawable);
                } else {
                    passwordInput.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        else
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), getPackageName(), "pass_input_bg");
            if(bitmapDrawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    passwordInput.setBackground(bitmapDrawable);
                } else {
                    passwordInput.setBackgroundDrawable(bitmapDrawable);
                }
            }
        }
        if(themePackageName.length() > 0) {
            passColor = PrefUtils.getThemeColor(getActivity2(), themePackageName, "pass_color");
        }
        else{
            passColor = PrefUtils.getThemeColor(getActivity2(),getPackageName(),"pass_color");
        }
        passwordInput.setTextColor(passColor);

        passwordInput.setCursorVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_password_lock_view);
        setupViews();
    }


}
