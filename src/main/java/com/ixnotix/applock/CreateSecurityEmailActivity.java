package com.ixnotix.applock;

import a.a.a.a.e_2;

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

import com.a.a.a.q;
import com.afollestad.materialdialogs.f;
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

	public static String getSaveEmailUrl() {
		return Urls.getBaseUrl() + "awsaveemail";
	}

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
			new f.a_2(getActivity2())
					.a(R.string.security_question_title)
					.c(R.array.clue)
					.a(new f.e() {

						@Override
						public void a(f dialog, View view, int which,
								CharSequence text) {
							questionText.setText(text.toString());
						}
					}).c();

		}
	};

	public q buildRequestParams(Context context) {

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

		q params = new q();
		params.a("id", AppLockConfig.token);
		params.a("device_id", deviceId + "");
		params.a("app_version", packageVersionName + "");
		params.a("os_version", androidVersion + "");
		params.a("app_store", AppLockConfig.storeName + "");

		if (PrefUtils.getPref(getActivity2(), PrefKeys.securityEmail, "")
				.length() > 0) {
			params.a("email_id", ""
					+ PrefUtils.getPref(getActivity2(), PrefKeys.securityEmail,
							""));
		}
		if (PrefUtils.getPref(getActivity2(), PrefKeys.deviceToken, "")
				.length() > 0) {
			params.a("device_token", ""
					+ PrefUtils.getPref(getActivity2(), PrefKeys.deviceToken,
							""));
		}

		return params;

	}

	public void submitEmailToServer() {

		if (PrefUtils.isNetworkAvailable(getApplicationContext())) {

			try {

				q params = buildRequestParams(getApplicationContext());
				com.a.a.a.a_2 client = new com.a.a.a.a_2();
				client.a(Constants.API_KEY);
				client.a(PrefUtils.getPref(getApplicationContext(),
						PrefKeys.authToken, ""));

				client.b(getApplicationContext(), getSaveEmailUrl(),
						params, new UpdateResponseHandler());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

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

				String question = questionText.getText().toString();

				String answer = answerInput.getText().toString();

				PrefUtils.putValue(getApplicationContext(),
						PrefKeys.securityQuestion, question);

				PrefUtils.putValue(getApplicationContext(),
						PrefKeys.securityAnswer, answer);

				PrefUtils.putValue(getApplicationContext(),
						PrefKeys.emailSaved, Boolean.valueOf(true));

				PrefUtils.putValue(getApplicationContext(),
						PrefKeys.securityEmail, emailInput.getText().toString()
								.trim());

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

	private class UpdateResponseHandler extends com.a.a.a.c {

		LoadingIndicator progressHelper;

		@Override
		public void a() {
			super.a();
			progressHelper = new LoadingIndicator(getActivity2(), true);
			progressHelper.run();
		}

		@Override
		public void a(int statusCode, e_2[] h, byte[] responseBody) {

			try {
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
		public void a(int statusCode, e_2[] h, byte[] responseBody,
				Throwable error) {

			AppLog.log("UpdateAppData", "error:" + error.getMessage());

		}

		@Override
		public void b() {
			super.b();
			progressHelper.dismiss();
			Intent dashboard_intent = new Intent(
					CreateSecurityEmailActivity.this, DashboardActivity.class);
			startActivity(dashboard_intent);
			finish();
			CreateSecurityEmailActivity.this.overridePendingTransition(0, 0);
		}

	}
}
