/*
 * Runs the whole test from main through JUnitCore, so the class works as a program, and exits with
 * 1 when it fails. The test launches the app's launcher activity against a local ContentServer and
 * follows at most five activity starts. It then draws the last activity's decor view into a
 * bitmap, saves it, and walks the view tree for text. The server is stopped in finally, whether or
 * not any of this succeeds.
 */
package com.ixnotix.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import contentserver.ContentServer;

/**
 * Starts the app as a launcher would, under Robolectric: the content-server stand-in on this machine,
 * then the manifest's MAIN/LAUNCHER activity, following the screens it hands on to. Leaves a PNG of the
 * screen it reaches (target/start-screen.png) and prints the texts on it.
 * Run with: mvn -q test-compile exec:java@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The data directory is a relative path, so it resolves against the process's working
        // directory.
        ContentServer server = ContentServer.start(0, new File("stubs/server/data"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            // Takes the first matching activity. If the package has no launcher activity, the list
            // is empty and get(0) throws IndexOutOfBoundsException.
            Class<?> cls = Class.forName(found.get(0).activityInfo.name);
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
            // Idling runs what the activity posted to the main thread during setup, so a start
            // made from a posted task is recorded before the loop looks for it.
            shadowOf(Looper.getMainLooper()).idle();
            // The five-hop limit keeps two screens that start each other from looping forever. An
            // implicit intent has no component to build, so it also ends the walk.
            for (int hop = 0; hop < 5; hop++) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                Class<?> nextCls = Class.forName(next.getComponent().getClassName());
                // Each screen is built from the intent that started it, so its extras reach it.
                // The previous activity is not finished or destroyed.
                activity = Robolectric.buildActivity(nextCls.asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            // The decor view's size after setup sets the bitmap's size. A zero width or height
            // would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            // FileOutputStream does not create parent directories, so target is created first when
            // it does not exist.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + activity.getClass().getName() + " -> " + png.getPath());
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    /**
     * Depth first, in child order. An invisible or gone view is skipped along with all its
     * children. Buttons and edit fields are TextView subclasses, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
