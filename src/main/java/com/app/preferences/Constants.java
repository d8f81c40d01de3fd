package com.app.preferences;

/**
 * Fixed values shared by the screens. ON and OFF are the strings written for every switch
 * (vibrate, intruder photo, sleep mode, hide icon, lock options ...); the readers compare against
 * the same two values.
 */
public class Constants {

    /**
     * Readers that test equals(ON) count any other stored value, OFF or not, as off.
     */
    public static final String ON = "ON";
    public static final String OFF = "OFF";

    // DASHBOARD_STATE when the dashboard is not in a special flow
    public static final String STATE_DEFAULT = "default";

    // written under STOP_APPLIED / FINGER_PRINT_APPLIED when that magic screen is applied
    public static final String APPLIED_VALUE = "applied";

    // LOCK_MESSAGE_STATE: the new-app prompt is not shown again
    public static final int MESSAGE_HIDDEN = 1;

    // request code of the app settings screen opened for a permission
    public static final int REQUEST_APP_SETTINGS = 1001;

    // radius in pixels of a touch point of the picture lock
    public static final float CIRCLE_RADIUS = 40f;

    // sent as the API key header to the content server
    public static final String API_KEY = "applock-android";

    // signature permission that the app's own broadcasts are sent and received with, so that
    // another app can neither send them nor hear them
    public static final String BROADCAST_PERMISSION = "com.ixnotix.applock.permission.BROADCAST";
}
