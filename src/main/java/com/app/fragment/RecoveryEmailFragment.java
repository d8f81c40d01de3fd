/*
 * Checks the recovery e-mail the user types against the one saved under SECURITY_EMAIL, and on a
 * match asks the hosting ForgotPasswordActivity to go on to setting a new lock. onCreateView
 * inflates the page, tints it with theme colours and attaches the click listener. The listener
 * reads the saved e-mail again on each tap, so the check always uses the current preference value.
 */
package com.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.ForgotPasswordActivity;
import com.ixnotix.applock.R;

/**
 * Recovery page 0: the recovery e-mail given at setup or in the settings; entering it leads on to
 * a new lock.
 */
public class RecoveryEmailFragment extends Fragment {

    private EditText emailInput;
    private TextView verifyButton;

    /**
     * Holds three outcomes. With no e-mail saved (empty or only blanks), the user only gets the
     * "no e-mail" toast and nothing is compared. Otherwise both strings are trimmed and compared
     * ignoring case, so " Name@Host " matches "name@host". A mismatch gives a toast and keeps the
     * typed text for correction.
     */
    View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String savedEmail = PrefUtils.getString(getActivity(), PrefKeys.SECURITY_EMAIL, "");
            if (savedEmail.trim().length() == 0) {
                PrefUtils.showToast(getActivity(), R.string.forgot_no_email);
            } else if (emailInput.getText().toString().trim().equalsIgnoreCase(savedEmail.trim())) {
                ((ForgotPasswordActivity) getActivity()).navigateToLockSetup();
            } else {
                PrefUtils.showToast(getActivity(), R.string.forgot_wrong_email);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recovery_email, container, false);
        TextView hintText = (TextView) rootView.findViewById(R.id.recovery_email_hint);
        emailInput = (EditText) rootView.findViewById(R.id.recovery_email_input);
        verifyButton = (TextView) rootView.findViewById(R.id.recovery_email_verify);
        verifyButton.setOnClickListener(verifyClickListener);

        // The theme colours are looked up by resource name, so the page follows whichever theme is
        // active when the view is created.
        hintText.setTextColor(PrefUtils.getThemeColor(getActivity(), "setting_txt_color"));
        verifyButton.setBackgroundColor(PrefUtils.getThemeColor(getActivity(), "bg_theme"));
        return rootView;
    }
}
