/*
 * Replaces the stored password through one text field driven by the keyboard's Done action. The
 * listener first compares the input with the password read from preferences in initViews. It then
 * takes a new value of at least four characters, asks for it again, and saves it under
 * PrefKeys.PASSWORD when both entries match. On a wrong entry the field is cleared and disabled,
 * and messageHandler re-enables it two seconds later with the prompt for the current step. The
 * rest of initViews, plus applyInputStyle, picks the backgrounds and text colour from a custom
 * image, a selected theme package or the app's own resources.
 */
package com.ixnotix.applock;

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
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

public class ChangePasswordActivity extends BaseActivity {
	private EditText passwordInput;
	private int passColor;
	private TextView statusText;
	/**
	 * First entry of the new password; while it is empty, the next valid entry is treated as the
	 * first.
	 */
	private String newPassword = "";
	/**
	 * Read once in initViews; a change made elsewhere after that is not seen here.
	 */
	private String savedPassword =  "";
	private Handler messageHandler;
	private boolean currentPasswordVerified = false;
	private FrameLayout themeBackground;
	private ImageView backgroundImage;
	private String selectedThemePackage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.change_password);

		initViews();
	}
	
	private void setStatusText(String string) {
    	statusText.setText(string);
    }
	
	private void initViews() {
		backgroundImage = (ImageView) findViewById(R.id.img_bg);

		savedPassword = PrefUtils.getString(getActivity2(), PrefKeys.PASSWORD, "");

		AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.change_pass_screen));

		// Message 3 re-enables the field after a mismatched repeat, and message 4 after a wrong
		// current password; both bring the keyboard back and restore the prompt for that step.
		messageHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {

					passwordInput.setEnabled(true);
					PrefUtils.showKeyboard(getActivity2(), passwordInput);
					setStatusText(getString(R.string.enter_password_again));

				} else if (msg.what == 4) {

					passwordInput.setEnabled(true);
					PrefUtils.showKeyboard(getActivity2(), passwordInput);
					setStatusText(getString(R.string.enter_current_password));
				}
			}

		};

		statusText = (TextView) findViewById(R.id.tv);
		setStatusText(getString(R.string.enter_current_password));

		passwordInput = (EditText) findViewById(R.id.df);
		PrefUtils.showKeyboard(getActivity2(), passwordInput);

		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {

					if(currentPasswordVerified == false) {

						AppLog.log("CurrentPin","CurrentPin check");

						// The input is trimmed before each comparison, so leading or trailing
						// spaces never count.
						if (savedPassword.equals(passwordInput.getText().toString().trim()) == false) {

							setStatusText(getString(R.string.wrong_password_try_again));

							passwordInput.setEnabled(false);
							passwordInput.setText("");

							Message message = new Message();
							message.what = 4;
							messageHandler.sendMessageDelayed(message, 2000);

						} else if (savedPassword.equals(passwordInput.getText().toString().trim()) == true) {

							setStatusText(getString(R.string.enter_new_password));
							passwordInput.setText("");

							currentPasswordVerified = true;
						}

					} else {
						// The length check runs before both the first entry and the repeat, so a
						// 3-character repeat, for example, is rejected as too short rather than as
						// a mismatch.
						if (passwordInput.getText().toString().trim().length() < 4) {
							passwordInput.setText("");

							setStatusText(getString(R.string.insert_four_digit_or_more));

						} else if (newPassword.length() == 0) {
							newPassword = passwordInput.getText().toString().trim();
							passwordInput.setText("");

							setStatusText(getString(R.string.enter_password_again));

						} else if (newPassword.equals(passwordInput.getText().toString().trim()) == false) {

							// newPassword is kept, so after the delay the user retries the repeat
							// against the same first entry instead of starting over.
							setStatusText(getString(R.string.wrong_password));

							passwordInput.setText("");

							passwordInput.setEnabled(false);

							Message message = new Message();
							message.what = 3;
							messageHandler.sendMessageDelayed(message, 2000);

						} else if (newPassword.equals(passwordInput.getText().toString().trim()) == true) {

							setStatusText(getString(R.string.password_set));

							// Saved as the trimmed input under the same key that initViews read
							// from.
							PrefUtils.putString(getActivity2(), PrefKeys.PASSWORD, passwordInput.getText().toString().trim());

							passwordInput.setText("");

							// The field stays disabled for the 500 ms before finish, so no further
							// Done action can run.
							passwordInput.setEnabled(false);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							}, 500);
						}
					}
				}

				// Returns true for every action, so the editor's default handling of the action
				// never runs.
				return true;
			}
		});

		themeBackground = (FrameLayout) findViewById(R.id.lock_screen_background);
        statusText = (TextView) findViewById(R.id.tv);
        
        // Same background rule as the pattern screen: a custom image first, otherwise the
        // installed theme's pattern_bg.
        if(PrefUtils.isDefaultTheme(getActivity2()) == false) {
        	if(PrefUtils.isPackageInstalled(getActivity2(), PrefUtils.getSelectedThemePackage(getActivity2())) == true) {
        		selectedThemePackage = PrefUtils.getSelectedThemePackage(getActivity2());
        	}
        }  
        
        BitmapDrawable bitmapDrawable = PrefUtils.getCustomBackground(getActivity2());
        if(bitmapDrawable == null) {
        	if(selectedThemePackage.length() > 0) {

    			selectedThemePackage = PrefUtils.getSelectedThemePackage(getActivity2());
    			
        		AppLog.log("SelectedThemePackageName", "SelectedThemePackageName " + selectedThemePackage);
        		
        		if(themeBackground != null) {
        			BitmapDrawable bgDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), selectedThemePackage, "pattern_bg");
    				if(bgDrawable != null) {
    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        			        	themeBackground.setBackground(bgDrawable);
						} else{
							themeBackground.setBackgroundDrawable(bgDrawable);
						}
    				}
        		} else {
        			AppLog.log("imgview", "imgview null");
        		}
        		
        	} else {
				AppLog.log("Default Theme", "Default Theme");
        	}    	
        } else {        	
        	Bitmap bmap = bitmapDrawable.getBitmap();

            if (bmap != null)
                backgroundImage.setImageBitmap(PrefUtils.prepareBackgroundBitmap(bmap));			
        }
        
        applyInputStyle();
	}
	
	/**
	 * Without a theme package, the app's own package supplies pass_input_bg and pass_color, so the
	 * field is styled either way; the colour is applied even when no background drawable was
	 * found.
	 */
	private void applyInputStyle() {
    	if(selectedThemePackage.length() > 0) {
    		BitmapDrawable bgDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), selectedThemePackage, "pass_input_bg");
    		if(bgDrawable != null) {
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		        	this.passwordInput.setBackground(bgDrawable);
				} else{
					this.passwordInput.setBackgroundDrawable(bgDrawable);
				}
    		}
    	} else {
    		BitmapDrawable bgDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), getPackageName(), "pass_input_bg");
    		if(bgDrawable != null) {
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	        	this.passwordInput.setBackground(bgDrawable);
    			} else{
    				this.passwordInput.setBackgroundDrawable(bgDrawable);
    			}
    		}      		
    	}
    	
    	if(selectedThemePackage.length() > 0) {
    		this.passColor = PrefUtils.getThemeColor(getActivity2(), selectedThemePackage, "pass_color");
    	} else {
    		this.passColor = PrefUtils.getThemeColor(getActivity2(), getPackageName(), "pass_color");
    	}
    	
    	this.passwordInput.setTextColor(this.passColor);
    	this.passwordInput.setCursorVisible(true);
    }
}
