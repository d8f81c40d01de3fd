package com.app.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

/** Started activities, touches on the lock views and an installed theme package, for the tests. */
public class LockTestSupport {

    /**
     * Drains the started-activity queue until an intent for the target class turns up. Intents for
     * other activities that come before it are consumed, so a second call cannot find them.
     */
    public static Intent started(Activity activity, Class<?> target) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking the root before its children. Returns null when nothing in the
        // tree matches.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A stroke through the points (x, y pairs); with one point, a tap. */
    public static void stroke(View view, float... xy) {
        // Every event shares one down time. There must be an even number of values and at least
        // one pair, or the indexing runs past the array.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
        // The up event repeats the last point, so a single pair gives a down and an up at the same
        // spot, which is a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        // Runs the work posted by the touch handling, so callers can assert right after the
        // stroke.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws through the cells (0..8, row by row) of a 3x3 pattern view. */
    public static void draw(View patternView, int... cells) {
        float[] xy = new float[cells.length * 2];
        for (int i = 0; i < cells.length; i++) {
            // Aims at the centre of the cell: row is cell / 3 and column is cell % 3. On a 300x300
            // view, cell 5 is row 1, column 2, so (250, 150). The view needs a laid-out size, or
            // every point lands at 0.
            xy[2 * i] = (cells[i] % 3 + 0.5f) * patternView.getWidth() / 3f;
            xy[2 * i + 1] = (cells[i] / 3 + 0.5f) * patternView.getHeight() / 3f;
        }
        stroke(patternView, xy);
    }

    /** Sends the broadcast as another installed app, which holds none of this app's permissions. */
    public static void sendFromAnotherApp(Context context, Intent intent) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package must be installed first, or createPackageContext cannot resolve it.
        shadowOf(context.getPackageManager()).installPackage(info);
        context.createPackageContext(info.packageName, 0).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs a theme package whose resources (as a theme apk, built with aapt like the app's own)
     * hold bg_theme 0xff123456 and pattern_bg 0xff0000ff.
     */
    public static void installTheme(Context context, String pkg) throws Exception {
        // Needs aapt on the PATH. A non-zero exit fails the test at the assertEquals below.
        File dir = Files.createTempDirectory("theme").toFile();
        File values = new File(dir, "res/values");
        values.mkdirs();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest package=\"" + pkg + "\"/>");
        Files.writeString(new File(values, "theme.xml").toPath(), "<resources><color name=\"bg_theme\">#ff123456</color>"
                + "<drawable name=\"pattern_bg\">#ff0000ff</drawable></resources>");
        File apk = new File(dir, "theme.apk");
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml",
                "-S", dir + "/res", "-F", apk.getPath()).inheritIO().start().waitFor());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Ocean";
        // Points the installed package at the built apk, so its resources load from that file.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
