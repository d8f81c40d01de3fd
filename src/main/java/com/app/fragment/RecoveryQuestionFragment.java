/*
 * Checks the answer to the saved security question and, if it is right, asks the hosting
 * ForgotPasswordActivity to go on to setting a new lock. onCreateView shows the question only when
 * an answer is stored, and otherwise shows the "no question" text. The click listener reads the
 * stored answer again on each tap and compares it to the input.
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
 * Recovery page 1: the saved security question; the right answer leads on to a new lock.
 */
public class RecoveryQuestionFragment extends Fragment {

    private TextView questionText;
    private EditText answerInput;
    private TextView verifyButton;

    View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An answer made only of blanks counts as none. In that case no comparison is made and
            // the same "no question" message the page already shows comes up as a toast.
            String savedAnswer = PrefUtils.getString(getActivity(), PrefKeys.ANSWER, "");
            if (savedAnswer.trim().length() == 0) {
                PrefUtils.showToast(getActivity(), R.string.forgot_no_question);
            } else if (answerInput.getText().toString().trim().equalsIgnoreCase(savedAnswer.trim())) {
                ((ForgotPasswordActivity) getActivity()).navigateToLockSetup();
            } else {
                // A wrong answer clears the field so the next try starts empty. The e-mail page,
                // by contrast, keeps its text after a miss.
                answerInput.setText("");
                PrefUtils.showToast(getActivity(), R.string.forgot_wrong_answer);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recovery_question, container, false);
        questionText = (TextView) rootView.findViewById(R.id.recovery_question_text);
        answerInput = (EditText) rootView.findViewById(R.id.recovery_answer_input);
        verifyButton = (TextView) rootView.findViewById(R.id.recovery_question_verify);
        verifyButton.setOnClickListener(verifyClickListener);

        // The question is shown only when an answer exists. A stored question without an answer
        // could never be passed, so the "no question" text takes its place.
        if (PrefUtils.getString(getActivity(), PrefKeys.ANSWER, "").trim().length() > 0) {
            questionText.setText(PrefUtils.getString(getActivity(), PrefKeys.SECURITY_QUESTION, ""));
        } else {
            questionText.setText(R.string.forgot_no_question);
        }
        questionText.setTextColor(PrefUtils.getThemeColor(getActivity(), "setting_txt_color"));
        verifyButton.setBackgroundColor(PrefUtils.getThemeColor(getActivity(), "bg_theme"));
        return rootView;
    }
}
