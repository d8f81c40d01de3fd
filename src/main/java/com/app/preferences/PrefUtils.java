package com.app.preferences;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.app.model.AppInfo;
import com.app.model.Wallpaper;
import com.ixnotix.applock.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stored settings (one preferences file, names in PrefKeys), the theme look-ups and small helpers
 * the screens share.
 */
public class PrefUtils {

    /**
     * Every setting lives in this one file, so clearAll empties all of them.
     */
    private static final String PREF_NAME = "app_lock_settings";

    /**
     * Intruder photos: the lock views save each photo as
     * <files dir>/CAPTURED_PHOTO_DIR/<package name>-<time in ms>.jpg (getCapturedPhotoFile gives the
     * file), then put Constants.ON under PrefKeys.SHOW_CAPTURE_CARD. The file name without ".jpg" is
     * the photo's info, which parseAppInfo reads back (package names hold no '-').
     */
    public static final String CAPTURED_PHOTO_DIR = "intruder_photos";
    /**
     * Also cut off when the info is read back, so it must match the ending getCapturedPhotoFile
     * writes.
     */
    private static final String CAPTURED_PHOTO_EXT = ".jpg";

    // every this many counted screens one interstitial is asked for
    public static final int INTERSTITIAL_INTERVAL = 3;

    /**
     * Filled by loadSettings, which prepareBackgroundBitmap calls every time, so the size is read
     * again before each crop.
     */
    private static int screenWidth;
    private static int screenHeight;

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes the file in the background; a read straight after already sees the new
        // value in memory.
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Empties the settings in memory and in their file.
     */
    public static void clearAll(Context context) {
        // commit, unlike the setters' apply, waits until the file is written, so the clear is on
        // disk when this returns.
        getPrefs(context).edit().clear().commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    // ---------------------------------------------------------------- theme

    /**
     * Package of the chosen theme (PrefKeys.SELECTED_THEME); "" is the default theme.
     */
    public static String getSelectedThemePackage(Context context) {
        return getString(context, PrefKeys.SELECTED_THEME, "");
    }

    public static boolean isDefaultTheme(Context context) {
        // Compares the stored value only; an uninstalled selected theme is not default here,
        // though getActiveThemePackage falls back from it.
        return getSelectedThemePackage(context).equals("");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Throws when the package is absent; flags 0 ask only for the basic info.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only for a theme package that is chosen but not (or no longer) installed.
     */
    public static boolean isThemeNotInstalled(Context context, String packageName) {
        // A null or empty name is the default theme, which is never counted as missing.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        return !isPackageInstalled(context, packageName);
    }

    /**
     * An installed package other than this app that holds the theme colour "bg_theme".
     */
    public static boolean isThemePackage(Context context, String packageName) {
        // This app's own package is never counted as a theme.
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return false;
        }
        try {
            // CONTEXT_IGNORE_SECURITY drops the security checks, so another app's resources can be
            // read.
            Context themeContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            // getIdentifier gives 0 when the package has no colour of that name.
            return themeContext.getResources().getIdentifier("bg_theme", "color", packageName) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The chosen theme while it is installed, else "" (this app's own look).
     */
    public static String getActiveThemePackage(Context context) {
        String themePackage = getSelectedThemePackage(context);
        // An uninstalled theme gives "", so callers use this app's resources instead of failing.
        if (themePackage.length() > 0 && isPackageInstalled(context, themePackage)) {
            return themePackage;
        }
        return "";
    }

    // resources of the theme package and the id of the named resource there, or null
    private static Object[] findThemeResource(Context context, String themePackage, String name, String type) {
        // Null here sends callers on to this app's own resource.
        if (themePackage == null || themePackage.length() == 0 || themePackage.equals(context.getPackageName())) {
            return null;
        }
        try {
            Resources res = context.createPackageContext(themePackage, Context.CONTEXT_IGNORE_SECURITY).getResources();
            int id = res.getIdentifier(name, type, themePackage);
            if (id != 0) {
                // The casts in the callers rely on this order: [0] the Resources, [1] the Integer
                // id.
                return new Object[]{res, id};
            }
        } catch (Exception e) {
            // Only logged; the caller then falls back to this app's resource.
            AppLog.log("PrefUtils", "theme " + themePackage + " has no " + type + " " + name);
        }
        return null;
    }

    public static int getThemeColor(Context context, String name) {
        return getThemeColor(context, getActiveThemePackage(context), name);
    }

    /**
     * The named colour of the theme package, else this app's colour of that name (0 when neither
     * has it).
     */
    public static int getThemeColor(Context context, String themePackage, String name) {
        Object[] found = findThemeResource(context, themePackage, name, "color");
        try {
            if (found != null) {
                return ((Resources) found[0]).getColor((Integer) found[1], null);
            }
            // The name is looked up in this app too, so a theme needs to hold only the colours it
            // changes.
            int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
            if (id != 0) {
                return context.getResources().getColor(id, null);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return 0;
    }

    public static Drawable getThemeDrawable(Context context, String name) {
        return getThemeDrawable(context, getActiveThemePackage(context), name);
    }

    /**
     * The named drawable of the theme package, else this app's drawable of that name (null when
     * neither has it).
     */
    public static Drawable getThemeDrawable(Context context, String themePackage, String name) {
        Object[] found = findThemeResource(context, themePackage, name, "drawable");
        try {
            if (found != null) {
                return ((Resources) found[0]).getDrawable((Integer) found[1], null);
            }
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                // This app's drawable is loaded with this app's theme; the theme package's
                // drawable above is loaded without one.
                return context.getResources().getDrawable(id, context.getTheme());
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return null;
    }

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, null);
    }

    /**
     * A context with a light dialog theme for the app's dialogs.
     */
    public static Context getThemedContext(Context context) {
        // Wraps the caller's context, so resources and services still come from it.
        return new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog);
    }

    // ---------------------------------------------------------------- background

    /**
     * The image the user set as background (PrefKeys.BACKGROUND_FILE), or null when none is set or
     * the file cannot be read.
     */
    public static BitmapDrawable getCustomBackground(Context context) {
        String path = getString(context, PrefKeys.BACKGROUND_FILE, "");
        // Checked before decoding, so a deleted file gives null.
        if (path.length() == 0 || !new File(path).exists()) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), path);
        // The bitmap is null when the file is not an image that can be decoded; that counts as no
        // background.
        if (drawable.getBitmap() == null) {
            return null;
        }
        return drawable;
    }

    /**
     * The lock screens' background: the custom background, else the theme package's pattern_bg
     * ("" = this app's own look: none), a picture prepared for the screen size.
     */
    public static Drawable getLockBackground(Context context, String themePackage) {
        Drawable background = getCustomBackground(context);
        // An empty package is this app's own look, which has no lock background, so null can be
        // returned.
        if (background == null && themePackage.length() > 0) {
            background = getThemeDrawable(context, themePackage, "pattern_bg");
        }
        // Only bitmaps are cropped; other drawables of a theme come back as they are.
        if (background instanceof BitmapDrawable) {
            return new BitmapDrawable(context.getResources(),
                    prepareBackgroundBitmap(((BitmapDrawable) background).getBitmap()));
        }
        return background;
    }

    /**
     * Reads the screen size BaseActivity stores (the display's size until it has).
     */
    public static void loadSettings(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A stored size wins; the current display size is only the default.
        screenWidth = getInt(context, PrefKeys.SCREEN_WIDTH, metrics.widthPixels);
        screenHeight = getInt(context, PrefKeys.SCREEN_HEIGHT, metrics.heightPixels);
    }

    /**
     * Scales the image to cover the screen and cuts the middle part of screen size out of it.
     */
    public static Bitmap prepareBackgroundBitmap(Bitmap source) {
        // Without the application instance the size loaded last stays in use.
        if (MyApplication.getInstance() != null) {
            loadSettings(MyApplication.getInstance());
        }
        int width = screenWidth;
        int height = screenHeight;
        // A size of 0 (nothing loaded yet) returns the source uncropped.
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        // The larger ratio makes the image cover both sides. E.g. 1000x1000 on 1080x1920:
        // max(1.08, 1.92) = 1.92, giving 1920x1920.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled image: in the example x moves by (1080 - 1920) / 2 = -420 and y by 0,
        // so 420 px are cut from each side.
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        // ARGB_8888 uses 4 bytes per pixel: 1080x1920 takes about 8.3 MB.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // ---------------------------------------------------------------- intruder photos

    public static File getCapturedPhotoDir(Context context) {
        File dir = new File(context.getFilesDir(), CAPTURED_PHOTO_DIR);
        if (!dir.exists()) {
            // If this fails, listFiles later returns null and no photos are listed.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file an intruder photo taken at time while packageName was locked is saved in.
     */
    public static File getCapturedPhotoFile(Context context, String packageName, long time) {
        // E.g. com.example.app-12345.jpg; parseAppInfo splits at the '-' before the time.
        return new File(getCapturedPhotoDir(context), packageName + "-" + time + CAPTURED_PHOTO_EXT);
    }

    /**
     * The saved intruder photos, newest first when latestFirst, else oldest first.
     */
    public static ArrayList<Wallpaper.CapturedPhoto> getCapturedPhotos(final boolean latestFirst) {
        ArrayList<Wallpaper.CapturedPhoto> photos = new ArrayList<Wallpaper.CapturedPhoto>();
        // Without the application instance there is no folder to read, so an empty list is
        // returned, not null.
        if (MyApplication.getInstance() == null) {
            return photos;
        }
        File[] files = getCapturedPhotoDir(MyApplication.getInstance()).listFiles();
        if (files == null) {
            return photos;
        }
        Wallpaper wallpaper = new Wallpaper();
        for (File file : files) {
            String name = file.getName();
            // Folders and files with another ending are skipped.
            if (!file.isFile() || !name.endsWith(CAPTURED_PHOTO_EXT)) {
                continue;
            }
            String info = name.substring(0, name.length() - CAPTURED_PHOTO_EXT.length());
            AppInfo appInfo = parseAppInfo(info);
            if (appInfo == null) {
                // Files whose name is not of the <package>-<time> form are left out of the list
                // but stay in the folder.
                continue;
            }
            // CapturedPhoto is an inner class and needs a Wallpaper instance; one serves every
            // photo.
            Wallpaper.CapturedPhoto photo = wallpaper.new CapturedPhoto();
            photo.id = appInfo.time;
            photo.name = name;
            photo.path = file.getAbsolutePath();
            photo.url = "file://" + file.getAbsolutePath();
            photo.thumbUrl = photo.url;
            photo.info = info;
            photos.add(photo);
        }
        Collections.sort(photos, new Comparator<Wallpaper.CapturedPhoto>() {
            @Override
            public int compare(Wallpaper.CapturedPhoto a, Wallpaper.CapturedPhoto b) {
                // Long.valueOf compares the times as numbers, so 999 sorts before 1000, unlike a
                // text comparison.
                int order = Long.valueOf(a.id).compareTo(Long.valueOf(b.id));
                return latestFirst ? -order : order;
            }
        });
        return photos;
    }

    /**
     * Reads "<package>-<time>" (a captured photo's info) back; null when it is not of that form.
     */
    public static AppInfo parseAppInfo(String info) {
        if (info == null) {
            return null;
        }
        // Split at the last '-', since the time itself holds none.
        int index = info.lastIndexOf('-');
        // Index 0 would leave an empty package and the last index an empty time; both give null.
        if (index <= 0 || index == info.length() - 1) {
            return null;
        }
        String time = info.substring(index + 1);
        try {
            // Only checks the time; it is kept as text. A value outside the long range also fails
            // here and gives null.
            Long.parseLong(time);
        } catch (NumberFormatException e) {
            return null;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.packageName = info.substring(0, index);
        appInfo.time = time;
        return appInfo;
    }

    /**
     * Names (without extension) of the files in the folder, comma separated.
     */
    public static String getFileNames(String dirPath) {
        StringBuilder names = new StringBuilder();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // dot > 0 keeps a name that starts with a dot, such as .nomedia, whole.
                if (dot > 0) {
                    name = name.substring(0, dot);
                }
                // Commas go only between names; an empty or unreadable folder gives "".
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(name);
            }
        }
        return names.toString();
    }

    public static String formatTime(Context context, long time) {
        Date date = new Date(time);
        // Date and time in the user's locale and 12/24-hour setting.
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    // ---------------------------------------------------------------- ui helpers

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is one instance for the whole process; only the first caller's options take
        // effect.
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .build();
            // The application context, so the loader holds no activity.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        return imageLoader;
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus comes first, because showSoftInput acts on the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(int dp) {
        // System metrics, so no context is needed. E.g. 16 dp at density 2.625 is 42 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- device and state

    public static boolean isLockEnabled(Context context) {
        return getBoolean(context, PrefKeys.LOCK_ENABLED, false);
    }

    public static boolean isWrongAttemptToastEnabled(Context context) {
        // ON by default; any stored value other than ON turns the toast off.
        return getString(context, PrefKeys.WRONG_ATTEMPT_TOAST, Constants.ON).equals(Constants.ON);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Needs a connected network, not one that is still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        // Null is refused before the matcher, which would throw on it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Whether the user has allowed this app to read usage stats (needed to see the app in front).
     */
    public static boolean hasUsageAccess(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    context.getPackageName());
            // Only MODE_ALLOWED counts; every other mode gives false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            AppLog.logException(e);
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the platform reports.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rating opens the store page, so the prompt is offered only while online.
     */
    public static boolean isRateUsEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // "" when the platform gives no id, so callers never get null.
        return id != null ? id : "";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppLog.logException(e);
            return "";
        }
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    // ---------------------------------------------------------------- ads

    /**
     * An ad can only be fetched while online.
     */
    public static boolean isAdsAllowed(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True only once an ad-free purchase is recorded under PrefKeys.AD_FREE_PURCHASE.
     */
    public static boolean isAdFreeUser(Context context) {
        return getBoolean(context, PrefKeys.AD_FREE_PURCHASE, false);
    }

    /**
     * Ads are switched on unless the PrefKeys.ADS_ENABLED setting turns them off.
     */
    public static boolean isAdsEnabled(Context context) {
        return getBoolean(context, PrefKeys.ADS_ENABLED, true);
    }

    /**
     * No ads before the first-run setup has saved the pattern.
     */
    public static boolean isAdsReady(Context context) {
        return getString(context, PrefKeys.PATTERN, "").length() > 0;
    }

    /**
     * Counts one more screen opened since the last interstitial.
     */
    public static void updateInterstitialCounter(Context context) {
        // No upper limit; shouldShowInterstitial sets it back. E.g. after 3 calls the next check
        // shows one.
        putInt(context, PrefKeys.INTERSTITIAL_COUNT, getInt(context, PrefKeys.INTERSTITIAL_COUNT, 0) + 1);
    }

    /**
     * True once INTERSTITIAL_INTERVAL screens are counted; the count then starts again.
     */
    public static boolean shouldShowInterstitial(Context context) {
        // >= rather than == also fires when the count got past 3 between checks, e.g. at 5.
        if (getInt(context, PrefKeys.INTERSTITIAL_COUNT, 0) >= INTERSTITIAL_INTERVAL) {
            // Set back before returning true, so one round of counts asks for one interstitial
            // only.
            putInt(context, PrefKeys.INTERSTITIAL_COUNT, 0);
            return true;
        }
        return false;
    }
}
