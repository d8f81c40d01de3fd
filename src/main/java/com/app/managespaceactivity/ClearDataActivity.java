package com.app.managespaceactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.dialog.AppDialogs;
import com.app.preferences.AppLog;
import com.app.preferences.PrefUtils;
import com.app.receiver.AppLockService;
import com.ixnotix.applock.BaseActivity;
import com.ixnotix.applock.MyApplication;
import com.ixnotix.applock.R;

/**
 * The manifest's manageSpaceActivity: the system's "Manage space" button of this app opens it. It
 * asks first (AppDialogs.showClearDataDialog); on OK everything the app keeps (settings, locks,
 * locked apps, photos) is deleted through MyApplication.clearAppData().
 */
public class ClearDataActivity extends BaseActivity {

    /**
     * One instance is kept so dismissCurrent can reach the dialog this activity showed.
     */
    private AppDialogs appDialogs = new AppDialogs();

    public interface ClearDataCallback {
        void onClearConfirmed();
    }

    private ClearDataCallback clearCallback = new ClearDataCallback() {
        @Override
        public void onClearConfirmed() {
            AppLog.log("ClearDataActivity", "clearAppData");
            // the running app holds its settings and locked apps in memory too: a first run after this
            PrefUtils.clearAll(getApplicationContext());
            // The lock service is stopped before the app's data is cleared.
            stopService(new Intent(getApplicationContext(), AppLockService.class));
            ((MyApplication) getApplication()).clearAppData();
            // The locked-app list is reloaded after the clear, so memory matches the emptied
            // storage.
            AppLockService.reloadLockedApps();
            finish();
        }
    };

    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            appDialogs.showClearDataDialog(getActivity2(), clearCallback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_data);
        TextView clearButton = (TextView) findViewById(R.id.clear_data_button);
        clearButton.setOnClickListener(clearClickListener);
        // The dialog opens as soon as the page opens. The button brings it back after it is
        // dismissed.
        appDialogs.showClearDataDialog(getActivity2(), clearCallback);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity's window goes away, so it does not outlive
        // it.
        appDialogs.dismissCurrent();
        super.onDestroy();
    }
}
