package com.app.managespaceactivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The system's "manage space" opens ClearDataActivity, which clears the app's data on OK. */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {

    @Test
    public void confirmingDeletesTheAppData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File kept = new File(app.getFilesDir(), "vault/Camera/a.jpg");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        PrefUtils.putString(app, PrefKeys.LOCK_TYPE, "2");

        Activity clear = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(kept.exists());
        assertFalse(new File(app.getDataDir(), "shared_prefs").exists());
        assertTrue(clear.isFinishing());
    }
}
