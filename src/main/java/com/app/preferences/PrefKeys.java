/*
 * Holds the key strings under which settings are stored in the preferences file, grouped by area.
 * The string value, not the constant name, is what gets stored, so changing a value leaves
 * settings saved under the old one unread. Each key is read back with one value type, and reading
 * a stored value as another type fails.
 */
package com.app.preferences;

/**
 * Names of the stored settings (PrefUtils). Each setting has one name, used by the screen that
 * writes it and by every screen that reads it.
 */
public class PrefKeys {

    // lock type: "0" PIN, "1" pattern, "2" password, "3" picture, "4" paint
    public static final String LOCK_TYPE = "lock_type";
    /**
     * Any non-empty stored pattern counts as setup done for isAdsReady.
     */
    public static final String PATTERN = "pattern";
    public static final String IS_PATTERN_SAVED = "is_pattern_saved";
    /**
     * The PIN as a digit string. Its length decides how many digits PinLockView takes before
     * checking, and it reads "" when unset.
     */
    public static final String PASSWORD = "password";
    /**
     * A count stored as text and parsed to an int, used only when no picture points are saved; it
     * reads "3" when unset.
     */
    public static final String TOUCH_POINTS = "touch_points";
    public static final String PATTERN_OPTION = "pattern_option";
    /**
     * Compared with Constants.ON; it reads ON when unset, so PIN keys give touch feedback until it
     * is set otherwise.
     */
    public static final String LOCK_OPTION = "lock_option";
    // boolean, unlike the String *_OPTION keys
    public static final String PICTURE_OPTION = "picture_option";

    // recovery
    public static final String SECURITY_EMAIL = "security_email";
    public static final String SECURITY_QUESTION = "security_question";
    public static final String ANSWER = "security_answer";
    public static final String HINT = "hint";
    public static final String emailSaved = "email_saved";
    public static final String deviceToken = "device_token";
    public static final String authToken = "auth_token";

    // service
    public static final String LOCK_ENABLED = "lock_enabled";
    public static final String LOCK_PAUSED = "lock_paused";
    public static final String LOCK_DELAY = "lock_delay";
    public static final String PENDING_PACKAGE = "pending_package";
    public static final String LOCK_MESSAGE_STATE = "lock_message_state";
    public static final String SELECTED_ITEM = "selected_item";
    public static final String SELECTED_PROFILE = "selected_profile";

    // settings switches (Constants.ON / Constants.OFF)
    public static final String VIBRATE = "vibrate";
    public static final String STATUS_BAR = "status_bar";
    public static final String LOCK_NOTIFICATION_PANEL = "lock_notification_panel";
    public static final String WRONG_ATTEMPT_TOAST = "wrong_attempt_toast";
    public static final String LOCK_PACKAGE_INSTALLER = "lock_package_installer";
    public static final String DEVICE_ADMIN = "device_admin";
    public static final String HIDE_APP_ICON = "hide_app_icon";
    public static final String hideIconFlag = "hide_icon_flag";
    public static final String INTRUDER_PHOTO = "intruder_photo";
    public static final String SHOW_CAPTURE_CARD = "show_capture_card";
    public static final String FOOL_SNOOPER = "fool_snooper";
    public static final String FOOL_SNOOPER_MODE = "fool_snooper_mode";
    public static final String MAGIC_SCREEN = "magic_screen";
    public static final String MAGIC_SCREEN_DATA = "magic_screen_data";
    public static final String MAGIC_SCREEN_CHANGED = "magic_screen_changed";
    public static final String STOP_APPLIED = "stop_applied";
    public static final String FINGER_PRINT_APPLIED = "finger_print_applied";
    public static final String PERMISSION_ENABLED = "permission_enabled";
    public static final String SHOW_PERMISSION_SETTING = "show_permission_setting";
    public static final String BATTERY_OPTIMIZE = "battery_optimize";

    // sleep mode
    public static final String SLEEP_MODE = "sleep_mode";
    public static final String SLEEP_MODE_ACTIVE = "sleep_mode_active";
    public static final String SLEEP_MODE_FROM_TIME = "sleep_mode_from_time";
    public static final String SLEEP_MODE_TO_TIME = "sleep_mode_to_time";

    // look
    public static final String SELECTED_THEME = "selected_theme";
    /**
     * A file path; an empty value, a missing file or a file that does not decode gives no custom
     * background.
     */
    public static final String BACKGROUND_FILE = "background_file";
    public static final String BACKGROUND_CHANGED = "background_changed";
    /**
     * Ints in pixels; while they are unset, loadSettings takes the display's size.
     */
    public static final String SCREEN_WIDTH = "screen_width";
    public static final String SCREEN_HEIGHT = "screen_height";

    // dashboard
    public static final String DASHBOARD_STATE = "dashboard_state";
    public static final String PROFILE_IMAGE_URL = "profile_image_url";
    public static final String PROFILE_PACKAGE_NAME = "profile_package_name";

    // ads
    public static final String ADS_ENABLED = "ads_enabled";
    public static final String AD_FREE_PURCHASE = "ad_free_purchase";
    /**
     * Raised by one per counted screen; shouldShowInterstitial resets it to 0 once it reaches 3,
     * so counts of 1, 2 and 3 give true on the third check.
     */
    public static final String INTERSTITIAL_COUNT = "interstitial_count";
}
