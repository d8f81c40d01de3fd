package com.app.model;

/**
 * The app and time (milliseconds, as text) an intruder photo was taken for.
 */
public class AppInfo {
    /**
     * Both fields start empty, never null. The photo list parses time as a long.
     */
    public String packageName = "";
    public String time = "";
}
