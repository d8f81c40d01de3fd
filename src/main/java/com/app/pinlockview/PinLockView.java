/*
 * Builds a ten-digit keypad into the inherited input area and collects digits into enteredPin.
 * Once the entry has as many digits as the saved PIN, it compares the two in one go. Each change
 * shows one bullet per digit, so the length is visible but the digits are not. A finished attempt
 * blocks both digits and delete, and only a wrong attempt posts a delayed runnable that empties
 * the entry and unblocks input.
 */
package com.app.pinlockview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.views.BaseLockView;
import com.ixnotix.applock.R;

/**
 * The PIN lock: a keypad; the digits are checked against the PIN CreatePinActivity saved
 * (PASSWORD) once as many are entered. Each key gives touch feedback while LOCK_OPTION is on.
 */
public class PinLockView extends BaseLockView {

    /**
     * Position in the array is the digit the key enters; for example, KEY_IDS[7] types 7.
     */
    private static final int[] KEY_IDS = {R.id.lock_pin_0, R.id.lock_pin_1, R.id.lock_pin_2,
            R.id.lock_pin_3, R.id.lock_pin_4, R.id.lock_pin_5, R.id.lock_pin_6, R.id.lock_pin_7,
            R.id.lock_pin_8, R.id.lock_pin_9};

    private final StringBuilder enteredPin = new StringBuilder();
    private TextView pinDots;
    private boolean inputEnabled = true;

    private final Runnable clearPinRunnable = new Runnable() {
        @Override
        public void run() {
            enteredPin.setLength(0);
            showDots();
            inputEnabled = true;
        }
    };

    public PinLockView(Activity hostActivity, String packageName, Context context,
                       boolean isActivity, AttributeSet attrs) {
        super(hostActivity, packageName, PrefUtils.getActiveThemePackage(context), context, isActivity, attrs);
        // Must come before the findViewById calls, because the keypad views exist only once they
        // are inflated into inputContainer.
        LayoutInflater.from(context).inflate(R.layout.lock_pin_view, inputContainer, true);
        pinDots = (TextView) findViewById(R.id.lock_pin_dots);
        int keyColor = PrefUtils.getThemeColor(context, getStylePackage(), "pass_color");
        pinDots.setTextColor(keyColor);
        for (int digit = 0; digit < KEY_IDS.length; digit++) {
            TextView key = (TextView) findViewById(KEY_IDS[digit]);
            key.setTextColor(keyColor);
            // A final copy per key, since the listener keeps it after the loop has moved on.
            final int value = digit;
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PrefUtils.getString(getContext(), PrefKeys.LOCK_OPTION, Constants.ON).equals(Constants.ON)) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                    onDigit(value);
                }
            });
        }
        TextView deleteKey = (TextView) findViewById(R.id.lock_pin_delete);
        deleteKey.setTextColor(keyColor);
        deleteKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while an attempt is being checked or reset, so the entry cannot shrink
                // in the 500 ms before it is cleared.
                if (inputEnabled && enteredPin.length() > 0) {
                    enteredPin.setLength(enteredPin.length() - 1);
                    showDots();
                }
            }
        });
        statusText.setText(R.string.lock_enter_pin);
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < enteredPin.length(); i++) {
            dots.append('\u2022');
        }
        pinDots.setText(dots.toString());
    }

    private void onDigit(int digit) {
        if (!inputEnabled) {
            return;
        }
        if (isVibrateOn()) {
            vibrate(15);
        }
        enteredPin.append(digit);
        showDots();
        String savedPin = PrefUtils.getString(context, PrefKeys.PASSWORD, "");
        // Length, not a terminator, ends the entry: with a saved "1234", the fourth digit triggers
        // the check. With no saved PIN, the first digit already triggers it and is compared
        // against "".
        if (enteredPin.length() < savedPin.length()) {
            return;
        }
        inputEnabled = false;
        if (enteredPin.toString().equals(savedPin)) {
            onUnlockSuccess();
        } else {
            onWrongAttempt(R.string.lock_wrong_pin);
            handler.postDelayed(clearPinRunnable, 500);
        }
    }
}
