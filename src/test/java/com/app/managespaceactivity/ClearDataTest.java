package com.app.managespaceactivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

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

        System.out.println("DBG cache=" + app.getCacheDir() + " files=" + app.getFilesDir() + " data=" + app.getDataDir());
        Activity clear = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        System.out.println("DBG dialog=" + ShadowDialog.getLatestDialog() + " btn=" + ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) + " tree=" + java.util.Arrays.toString(app.getFilesDir().list()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        System.out.println("DBG after list=" + java.util.Arrays.toString(app.getFilesDir().getParentFile().list()));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(kept.exists());
        assertFalse(app.getFilesDir().exists());
        assertTrue(clear.isFinishing());
    }
}
