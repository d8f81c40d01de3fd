package com.app.preferences;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Records an uncaught exception in CRASH_FILE (in the app's files dir), then hands it on to the
 * handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_FILE = "crash.log";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Taken when this handler is built, so it is the handler that was active at that moment.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // a handler set up by an earlier start of the app is replaced, not chained
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previousHandler;
        }
        // May be null; then the crash is only written to the file.
        this.previousHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Append mode, so earlier crashes stay in the file.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), CRASH_FILE), true))) {
            writer.println(new Date() + " thread " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            AppLog.logException(e);
        }
        if (previousHandler != null) {
            // Handing the throwable on keeps the usual crash handling after the file is written.
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
