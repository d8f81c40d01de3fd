package com.app.database;

/**
 * Tables and columns of the app's database.
 */
public class DbContract {

    public static final String DATABASE_NAME = "app_lock.db";
    /**
     * Raising this runs onUpgrade, which drops both tables with all their rows.
     */
    public static final int DATABASE_VERSION = 1;

    // the locked apps, one row per package
    public static final String TABLE_LOCK_APP_LIST = "local_lock_app_list";
    // lock profiles: name, the apps it locks and the apps it holds (comma-separated packages)
    public static final String TABLE_LOCK_APP_LIST_PROFILE = "local_lock_app_list_profile";

    /**
     * Cursor adapters on Android expect the row id column to be named _id.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_PROFILE_NAME = "profile_name";
    public static final String COLUMN_LOCKED_APPS = "locked_apps";
    public static final String COLUMN_PROFILE_APPS = "profile_apps";
}
