/*
 * Unlocks when the typed text matches the password stored under PASSWORD. The check runs from the
 * keyboard's Done action or from the OK button. The layout is inflated into the base lock view's
 * input area and styled from the active theme's pass_input_bg drawable and pass_color colour.
 */
package com.app.passwordlockview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.BaseLockView;
import com.ixnotix.applock.R;

/**
 * The password lock: the text entered (done on the keyboard, or OK) is checked against the
 * password CreatePasswordActivity saved (PASSWORD).
 */
public class PasswordLockView extends BaseLockView {

    private EditText passwordInput;

    public PasswordLockView(Activity hostActivity, String packageName, Context context,
                            boolean isActivity, AttributeSet attrs) {
        super(hostActivity, packageName, PrefUtils.getActiveThemePackage(context), context, isActivity, attrs);
        LayoutInflater.from(context).inflate(R.layout.lock_password_view, inputContainer, true);
        passwordInput = (EditText) findViewById(R.id.lock_password_input);
        Drawable inputBackground = PrefUtils.getThemeDrawable(context, getStylePackage(), "pass_input_bg");
        // A theme without pass_input_bg keeps the layout's own background.
        if (inputBackground != null) {
            passwordInput.setBackground(inputBackground);
        }
        passwordInput.setTextColor(PrefUtils.getThemeColor(context, getStylePackage(), "pass_color"));
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action checks. Returning true consumes every editor action, so
                // other actions do nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPassword();
                }
                return true;
            }
        });
        findViewById(R.id.lock_password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
        statusText.setText(R.string.lock_enter_password);
    }

    private void checkPassword() {
        // With no saved password the check cannot pass, so every entry is a wrong attempt.
        String savedPassword = PrefUtils.getString(context, PrefKeys.PASSWORD, "");
        // Only the typed text is trimmed, and the comparison is case-sensitive. For example, "abc
        // " matches a saved "abc", but "ABC" does not.
        String entered = passwordInput.getText().toString().trim();
        if (savedPassword.length() > 0 && entered.equals(savedPassword)) {
            onUnlockSuccess();
        } else {
            // The field is emptied before onWrongAttempt, so the next try starts blank.
            passwordInput.setText("");
            onWrongAttempt(R.string.wrong_password);
        }
    }
}
