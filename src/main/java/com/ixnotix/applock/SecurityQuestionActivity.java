/*
 * Lets the user choose a security question from a list and type its answer, then stores both in
 * preferences. initViews wires the views, fills in any saved question and answer, and applies the
 * theme colour. Saving is refused unless a pattern is stored, a question is chosen and the answer
 * is not empty. A successful save returns RESULT_OK and finishes; the back button finishes without
 * setting a result.
 */
package com.ixnotix.applock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

public class SecurityQuestionActivity extends BaseActivity {

    private EditText answerEdit;
    private TextView questionView, saveButton;
    private ImageView backButton;
    private FrameLayout rootLayout;

    /**
     * Opens a list dialog built from the question array. The chosen item replaces the question
     * text, which is what the save listener later reads.
     */
    View.OnClickListener questionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new MaterialDialog.Builder(getActivity2())
                    .title(R.string.dialog_select_question_title)
                    .items(R.array.security_questions)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            questionView.setText(charSequence.toString());
                        }
                    }).show();
        }
    };

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A security question is only saved once a lock exists (the first-run pattern).
            String passcode = PrefUtils.getString(getApplicationContext(), PrefKeys.PATTERN, "");
            if (passcode.length() == 0) {
                PrefUtils.showToast(getApplicationContext(), R.string.branding_geofence);
                return;
            } else if (questionView.getText().toString().equals(getString(R.string.dialog_select_question_title))) {
                PrefUtils.showToast(getApplicationContext(), R.string.security_question_validation);
                return;
            } else if (answerEdit.getText().toString().length() == 0) {
                PrefUtils.showToast(getActivity2(), R.string.answer_validation);
                return;
            }
            String question = questionView.getText().toString();
            String answer = answerEdit.getText().toString();
            PrefUtils.putString(getApplicationContext(), PrefKeys.SECURITY_QUESTION, question);
            PrefUtils.putString(getApplicationContext(), PrefKeys.ANSWER, answer);
            setResult(Activity.RESULT_OK);
            finish();

        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private void initViews() {
        refreshBannerAd();
        saveButton = (TextView) findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        answerEdit = (EditText) findViewById(R.id.answer_edit);
        answerEdit.clearFocus();
        questionView = (TextView) findViewById(R.id.question_text);
        questionView.setOnClickListener(questionClickListener);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(cancelClickListener);
        // When no question is saved, the default shown is the dialog title, which is the same
        // marker the save listener checks.
        questionView.setText(PrefUtils.getString(getApplicationContext(), PrefKeys.SECURITY_QUESTION,
                getString(R.string.dialog_select_question_title)));
        answerEdit.setText(PrefUtils.getString(getApplicationContext(), PrefKeys.ANSWER, ""));
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        applyTheme();
    }

    private void applyTheme() {
        if (saveButton != null) {
            saveButton.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        }
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(), "bg_theme"));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        initViews();
    }
}
