/*
 * Previews the image file from the "file" extra behind a password-lock layout, and stores its path
 * as the background when confirmed. initViews wires the confirm button, shows the keyboard for the
 * password field, and decodes and prepares the image. It then styles the field and the confirm
 * icon. applyPasswordTheme takes drawables and colours from the selected theme package when one is
 * installed, and otherwise from this app's own package.
 */
package com.ixnotix.applock;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.preferences.AppLog;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import java.io.File;

public class ShowBackgroundPasswordActivity extends BaseActivity {

    private EditText passwordEdit;
    private ImageView confirmButton;
    private ImageView previewView;
    private TextView hintView;
    private int textColor;
    /**
     * An empty value means theme resources are read from this app's package. Only
     * applyPasswordTheme sets it.
     */
    private String themePackage = "";
    Bitmap background;

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same rule as on the paint preview: it saves, flags the change, shows a toast and
            // finishes only when the path differs from the stored one.
            if (!PrefUtils.getString(getActivity2(), PrefKeys.BACKGROUND_FILE, "").equals(getIntent().getStringExtra("file"))) {
                PrefUtils.putString(getActivity2(), PrefKeys.BACKGROUND_FILE, getIntent().getStringExtra("file"));
                PrefUtils.putBoolean(getActivity2(), PrefKeys.BACKGROUND_CHANGED, true);
                PrefUtils.showToast(getActivity2(), R.string.button_change_background);
                finish();
            }
        }
    };

    private void initViews() {
        confirmButton = (ImageView) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(confirmClickListener);
        hintView = (TextView) findViewById(R.id.hint_view);
        hintView.setVisibility(View.INVISIBLE);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Together with the soft-input mode set in onCreate, this brings up the keyboard for the
        // password field.
        PrefUtils.showKeyboard(getActivity2(), passwordEdit);
        previewView = (ImageView) findViewById(R.id.background_preview);

        File file = new File(getIntent().getStringExtra("file"));
        AppLog.log("file.getAbsolutePath", "file " + file.getAbsolutePath());

        if (file.exists()) {
            if (file.exists()) {
                background = new BitmapDrawable(getResources(), file.getAbsolutePath()).getBitmap();
                if (background != null) {
                    background = PrefUtils.prepareBackgroundBitmap(background);
                    previewView.setImageBitmap(background);
                }

            }
        }
        applyPasswordTheme();
        applyConfirmIcon();
    }

    private void applyConfirmIcon() {
        if (confirmButton != null)
            confirmButton.setImageDrawable(PrefUtils.getThemeDrawable(getActivity2(), "btn_check_floating"));
    }

    private void applyPasswordTheme() {
        // The selected theme package is used only when the theme is not the default and that
        // package is installed; otherwise themePackage stays empty.
        if (!PrefUtils.isDefaultTheme(getActivity2()) && PrefUtils.isPackageInstalled(getActivity2(), PrefUtils.getSelectedThemePackage(getActivity2())))
            themePackage = PrefUtils.getSelectedThemePackage(getActivity2());
        else
            AppLog.log("Default Theme", "Default Theme");

        if (themePackage.length() > 0) {
            // Looks up "pass_input_bg" in the chosen package. The result is cast to
            // BitmapDrawable, and a null result leaves the field's existing background.
            BitmapDrawable inputBgDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), themePackage, "pass_input_bg");
            if (inputBgDrawable != null) {
                // setBackground exists from API 16 (Jelly Bean); older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    passwordEdit.setBackground(inputBgDrawable);
                } else {
                    passwordEdit.setBackgroundDrawable(inputBgDrawable);
                }
            }
        } else {
            BitmapDrawable inputBgDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), getPackageName(), "pass_input_bg");
            if (inputBgDrawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    passwordEdit.setBackground(inputBgDrawable);
                } else {
                    passwordEdit.setBackgroundDrawable(inputBgDrawable);
                }
            }
        }
        // The "pass_color" text colour comes from the same package that supplied the input
        // background.
        if (themePackage.length() > 0) {
            textColor = PrefUtils.getThemeColor(getActivity2(), themePackage, "pass_color");
        } else {
            textColor = PrefUtils.getThemeColor(getActivity2(), getPackageName(), "pass_color");
        }
        passwordEdit.setTextColor(textColor);
        passwordEdit.setCursorVisible(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content view, so the window opens with the keyboard showing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_show_background_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded bitmap's pixel memory when the preview closes; the isRecycled check
        // prevents recycling it twice.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            Runtime.getRuntime().gc();
        }
    }
}
