/*
 * Shows the app-lock dialog for one app, taking its name and package from the "aname" and "pname"
 * extras, over a transparent window.
 */
package com.ixnotix.applock;

import android.os.Bundle;

import com.app.dialog.AppDialogs;
import com.app.preferences.AppLog;

public class NewInstallAppLockDialogActivity extends BaseActivity {

    private String className = NewInstallAppLockDialogActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_applock);
        // A transparent background lets only the dialog show over the screen behind it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (getIntent() != null) {
            String appName = getIntent().getStringExtra("aname");
            String packageName = getIntent().getStringExtra("pname");
            AppLog.log(className, "aname " + appName);
            new AppDialogs().showAppLockDialog(NewInstallAppLockDialogActivity.this, appName, packageName);
        }
    }
}
