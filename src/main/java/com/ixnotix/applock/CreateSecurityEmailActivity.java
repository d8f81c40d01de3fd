/*
 * Collects a recovery e-mail address and an optional security question and answer, saves them to
 * preferences and then opens the dashboard. onCreate finds the views, prefills the e-mail field
 * from a device account and applies theme colors. The save listener checks the input and stores
 * the values. When the network is up it posts them to the save-email endpoint, and
 * UpdateResponseHandler opens the dashboard in onFinish whether the post succeeds or fails. When
 * offline it opens the dashboard at once and nothing is sent.
 */
package com.ixnotix.applock;

import cz.msebera.android.httpclient.Header;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.preferences.AppLockConfig;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.preferences.Urls;
import com.app.views.LoadingIndicator;

import java.util.regex.Pattern;

public class CreateSecurityEmailActivity extends BaseActivity {

	private TextView saveButton;
	private TextView hintLabel;
	private TextView subtitleText;
	private FrameLayout container;
	private TextView questionText;
	private EditText emailInput;
	private EditText answerInput;

	/**
	 * Endpoint is the shared base URL with the save-email path appended; submitEmailToServer posts
	 * here.
	 */
	public static String getSaveEmailUrl() {
		return Urls.getBaseUrl() + "awsaveemail";
	}

	/**
	 * Background, button and input hints all use bg_theme, and the two labels use
	 * setting_txt_color. Each view is null-checked, so a layout that lacks one is skipped rather
	 * than crashing; it runs last in onCreate, once every view has been looked up.
	 */
	private void applyTheme() {
		if (container != null) {
			container
					.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(),
							"bg_theme"));
		}
		if (saveButton != null) {
			saveButton
					.setBackgroundColor(PrefUtils.getThemeColor(getActivity2(),
							"bg_theme"));
		}
		if (emailInput != null) {
			emailInput.setHintTextColor(PrefUtils.getThemeColor(getActivity2(),
					"bg_theme"));
		}

		if (answerInput != null) {
			answerInput
					.setHintTextColor(PrefUtils.getThemeColor(getActivity2(),
							"bg_theme"));
		}

		if (hintLabel != null) {
			hintLabel.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"setting_txt_color"));
		}

		if (subtitleText != null) {
			subtitleText.setTextColor(PrefUtils.getThemeColor(getActivity2(),
					"setting_txt_color"));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_security_email);

		container = (FrameLayout) findViewById(R.id.container);

		emailInput = (EditText) findViewById(R.id.email_addr_val);
		hintLabel = (TextView) findViewById(R.id.settings_clue_label);
		subtitleText = (TextView) findViewById(R.id.remind_email_addr_txt);
		saveButton = (TextView) findViewById(R.id.email_save_btn);
		if (saveButton != null) {
			saveButton.setOnClickListener(saveClickListener);
		}
		answerInput = (EditText) findViewById(R.id.clue_val);
		questionText = (TextView) findViewById(R.id.clue_spinner);
		if (questionText != null) {
			questionText.setOnClickListener(questionClickListener);
		}

		// prefill the first device account that looks like an e-mail address
		Pattern pattern;
		pattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(getApplicationContext())
				.getAccounts();
		for (Account account : accounts) {
			if (pattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				emailInput.setText(possibleEmail);
				break;
			}
		}

		applyTheme();

	}

	View.OnClickListener questionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Items come from R.array.clue, and the chosen text replaces the label. The save
			// listener reads a label still equal to security_question_title as meaning that no
			// question was chosen.
			new MaterialDialog.Builder(getActivity2())
					.title(R.string.security_question_title)
					.items(R.array.clue)
					.itemsCallback(new MaterialDialog.ListCallback() {

						@Override
						public void onSelection(MaterialDialog dialog, View view, int which,
								CharSequence text) {
							questionText.setText(text.toString());
						}
					}).show();

		}
	};

	/**
	 * A version or device lookup that throws leaves its field as an empty string, so every key is
	 * still sent. email_id and device_token are added only when their stored preference is
	 * non-empty. The e-mail is read from preferences, not from the field, so the save listener
	 * stores it before this runs.
	 */
	public RequestParams buildRequestParams(Context context) {

		String packageVersionName = "";
		String deviceId = "";
		String androidVersion = "";

		try {
			packageVersionName = packageVersionName
					+ context
							.getPackageManager()
							.getPackageInfo(context.getPackageName(),
									0).versionName;

		} catch (Exception e) {

			e.printStackTrace();
		}

		try {

			deviceId = deviceId + PrefUtils.getDeviceId(context);
			androidVersion = androidVersion + Build.VERSION.RELEASE;

		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("id", AppLockConfig.token);
		params.put("device_id", deviceId + "");
		params.put("app_version", packageVersionName + "");
		params.put("os_version", androidVersion + "");
		params.put("app_store", AppLockConfig.storeName + "");

		if (PrefUtils.getString(getActivity2(), PrefKeys.SECURITY_EMAIL, "")
				.length() > 0) {
			params.put("email_id", ""
					+ PrefUtils.getString(getActivity2(), PrefKeys.SECURITY_EMAIL,
							""));
		}
		if (PrefUtils.getString(getActivity2(), PrefKeys.deviceToken, "")
				.length() > 0) {
			params.put("device_token", ""
					+ PrefUtils.getString(getActivity2(), PrefKeys.deviceToken,
							""));
		}

		return params;

	}

	public void submitEmailToServer() {

		// When this check fails, no handler is created, so nothing here leaves the screen.
		if (PrefUtils.isNetworkAvailable(getApplicationContext())) {

			try {

				RequestParams params = buildRequestParams(getApplicationContext());
				com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
				client.setUserAgent(Constants.API_KEY);
				client.setUserAgent(PrefUtils.getString(getApplicationContext(),
						PrefKeys.authToken, ""));

				client.post(getApplicationContext(), getSaveEmailUrl(),
						params, new UpdateResponseHandler());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The checks run in order and only the first one that fails shows its toast: empty
			// e-mail, malformed e-mail, a chosen question with a blank answer, then an answer
			// typed with no question chosen. With no question and a blank answer, every check
			// passes, so the question and answer are optional.
			if (emailInput.getText().toString().trim().length() == 0) {

				PrefUtils.showToast(getApplicationContext(),
						R.string.enter_valid_email_address);

			} else if (!PrefUtils.isValidEmail(emailInput.getText().toString()
					.trim())) {

				PrefUtils.showToast(getApplicationContext(),
						R.string.enter_valid_email_address);

			} else if (!questionText
					.getText()
					.toString()
					.equals(getString(R.string.security_question_title))
					&& answerInput.getText().toString().trim().length() == 0) {

				PrefUtils.showToast(getActivity2(), R.string.enter_valid_answer);

			} else if (questionText
					.getText()
					.toString()
					.equals(getString(R.string.security_question_title))
					&& answerInput.getText().toString().trim().length() != 0) {

				PrefUtils.showToast(getApplicationContext(),
						R.string.select_question_type);

			} else {

				// With no question chosen, the stored question is the placeholder title text and
				// the answer is empty. The answer is stored untrimmed, while the e-mail is
				// trimmed.
				String question = questionText.getText().toString();

				String answer = answerInput.getText().toString();

				PrefUtils.putString(getApplicationContext(),
						PrefKeys.SECURITY_QUESTION, question);

				PrefUtils.putString(getApplicationContext(),
						PrefKeys.ANSWER, answer);

				// The flag is set before any request is made, so it stays true even if the post
				// later fails.
				PrefUtils.putBoolean(getApplicationContext(),
						PrefKeys.emailSaved, true);

				PrefUtils.putString(getApplicationContext(),
						PrefKeys.SECURITY_EMAIL, emailInput.getText().toString()
								.trim());

				// The offline branch finishes this screen and suppresses the transition animation,
				// the same as onFinish does on the online path.
				if (PrefUtils.isNetworkAvailable(getActivity2())) {

					submitEmailToServer();
				} else {

					Intent dashboard_intent = new Intent(
							CreateSecurityEmailActivity.this,
							DashboardActivity.class);

					startActivity(dashboard_intent);
					finish();
					CreateSecurityEmailActivity.this.overridePendingTransition(
							0, 0);
				}

			}

		}
	};

	/**
	 * Per the loopj client contract, onStart runs before the request, then either onSuccess or
	 * onFailure, then onFinish.
	 */
	private class UpdateResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

		/**
		 * Created in onStart and dismissed in onFinish.
		 */
		LoadingIndicator progressHelper;

		@Override
		public void onStart() {
			super.onStart();
			progressHelper = new LoadingIndicator(getActivity2(), true);
			progressHelper.run();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			try {
				// The body is only decoded and logged; its content has no effect on what happens
				// next.
				String response = new String(responseBody, "UTF-8");
				if (response != null && response.length() > 0) {
					AppLog.log("UpdateAppData", "UpdateAppData response:"
							+ response);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {

			// A failure is only logged; onFinish still runs and opens the dashboard.
			AppLog.log("UpdateAppData", "error:" + error.getMessage());

		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The indicator is dismissed before the screen closes, on success and failure alike.
			progressHelper.dismiss();
			Intent dashboard_intent = new Intent(
					CreateSecurityEmailActivity.this, DashboardActivity.class);
			startActivity(dashboard_intent);
			finish();
			CreateSecurityEmailActivity.this.overridePendingTransition(0, 0);
		}

	}
}
