package com.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.intrudersphoto.FoolSnooperActivity;
import com.app.magic.MagicScreenLockActivity;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.receiver.AppLockService;
import com.ixnotix.applock.DashboardActivity;
import com.ixnotix.applock.ForgotPasswordActivity;
import com.ixnotix.applock.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What the six lock views share: the locked app's icon and name, the custom or theme background,
 * the "forgot" link, the magic screen shown first, and what follows a right or a wrong entry.
 * <p>
 * Built as (host activity or null, locked package, [theme package,] context, shown in an
 * activity, attrs) and then given the activity's intent with setIntent(Intent). A right entry opens the
 * dashboard for this app's own package, or tells AppLockService that the package is unlocked so
 * its app is back in front; the lock activity is finished either way.
 * <p>
 * A wrong entry shows its message, vibrates (VIBRATE), shows a toast (wrong attempt toast), takes
 * an intruder photo with the front camera at the HINT-th wrong entry (INTRUDER_PHOTO; saved as
 * PrefUtils.getCapturedPhotoFile(package, time), then SHOW_CAPTURE_CARD is ON) and fools the
 * snooper (FOOL_SNOOPER_MODE).
 */
public abstract class BaseLockView extends FrameLayout {

    protected final Context context;
    protected String packageName;
    /** The theme package whose look is used; "" for this app's own look. */
    protected final String themePackage;

    protected ImageView backgroundImage;
    protected ImageView appIcon;
    protected TextView appNameText;
    protected TextView statusText;
    protected FrameLayout inputContainer;
    protected FrameLayout magicContainer;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private int wrongAttempts = 0;
    private boolean photoTaken = false;

    protected BaseLockView(Activity hostActivity, String packageName, String themePackage,
                           Context context, boolean isActivity, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.packageName = packageName;
        this.themePackage = themePackage;

        // Inflated into this view, so the lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.lock_screen_view, this, true);
        backgroundImage = (ImageView) findViewById(R.id.lock_background);
        appIcon = (ImageView) findViewById(R.id.lock_app_icon);
        appNameText = (TextView) findViewById(R.id.lock_app_name);
        statusText = (TextView) findViewById(R.id.lock_status_text);
        inputContainer = (FrameLayout) findViewById(R.id.lock_input_container);
        magicContainer = (FrameLayout) findViewById(R.id.lock_magic_container);
        findViewById(R.id.lock_forgot).setOnClickListener(forgotClickListener);

        // themePackage "" gives this app's own background.
        backgroundImage.setImageDrawable(PrefUtils.getLockBackground(context, themePackage));
        showAppInfo();
        // After the app info, so the magic screen covers a view that is already filled.
        showMagicScreen();
    }

    /**
     * The package colours and drawables are looked up in.
     */
    protected String getStylePackage() {
        return themePackage.length() > 0 ? themePackage : context.getPackageName();
    }

    /**
     * Takes the locked package from the intent LockActivity was started with.
     */
    public void setIntent(Intent intent) {
        // Without "pkg" the constructor's package stays. The icon and name are refreshed either
        // way.
        if (intent != null && intent.hasExtra("pkg")) {
            packageName = intent.getStringExtra("pkg");
        }
        showAppInfo();
    }

    private String getAppLabel() {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            // Falls back to the package name, e.g. for an app no longer installed.
            return packageName;
        }
    }

    private void showAppInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appIcon.setImageDrawable(pm.getApplicationIcon(info));
            appNameText.setText(pm.getApplicationLabel(info));
        } catch (Exception e) {
            AppLog.log("LockView", "no app info for " + packageName);
        }
    }

    protected View.OnClickListener forgotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ForgotPasswordActivity closes the lock activity ("closeactivity") once it is proven
            startActivityFromView(new Intent(context, ForgotPasswordActivity.class));
        }
    };

    private void startActivityFromView(Intent intent) {
        // A context that is not an activity needs a new task to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- right and wrong

    protected void onUnlockSuccess() {
        // Passing the app's own lock, or one with no package, opens the dashboard.
        if (packageName == null || packageName.equals(context.getPackageName())) {
            startActivityFromView(new Intent(context, DashboardActivity.class));
        } else {
            // Marked unlocked before closing, so the next poll does not lock the app again when it
            // returns to the front.
            AppLockService.unlockApp(packageName);
        }
        closeLock();
    }

    /**
     * Finishes the lock activity (the locked app underneath comes back to the front); built on the
     * application context, the view asks LockActivity to close ("closeactivity").
     */
    private void closeLock() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        } else {
            context.sendBroadcast(new Intent("closeactivity"), Constants.BROADCAST_PERMISSION);
        }
    }

    private void goHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The home screen starts first, then the lock closes.
        context.startActivity(home);
        closeLock();
    }

    protected boolean isVibrateOn() {
        return PrefUtils.getString(context, PrefKeys.VIBRATE, Constants.ON).equals(Constants.ON);
    }

    protected void vibrate(long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    protected void onWrongAttempt(int messageRes) {
        statusText.setText(messageRes);
        if (isVibrateOn()) {
            vibrate(300);
        }
        if (PrefUtils.isWrongAttemptToastEnabled(context)) {
            PrefUtils.showToast(context, messageRes);
        }

        // Counted per view, so a new lock view starts at 0. At most one photo per view.
        wrongAttempts++;
        if (PrefUtils.getString(context, PrefKeys.INTRUDER_PHOTO, Constants.OFF).equals(Constants.ON) && !photoTaken) {
            // Defaults to 3, and a HINT that is not a number keeps 3. HINT "2" takes the photo at
            // the second wrong entry.
            int attemptsBeforePhoto = 3;
            try {
                attemptsBeforePhoto = Integer.parseInt(PrefUtils.getString(context, PrefKeys.HINT, "3"));
            } catch (NumberFormatException e) {
                AppLog.logException(e);
            }
            if (wrongAttempts >= attemptsBeforePhoto) {
                // Set before capturing, so a failed capture is not tried again on later entries.
                photoTaken = true;
                captureIntruderPhoto();
            }
        }

        // Runs on every wrong entry, after the photo step.
        if (PrefUtils.getString(context, PrefKeys.FOOL_SNOOPER, Constants.OFF).equals(Constants.ON)) {
            String mode = PrefUtils.getString(context, PrefKeys.FOOL_SNOOPER_MODE, FoolSnooperActivity.MODE_OFF);
            if (mode.equals(FoolSnooperActivity.MODE_CRASH)) {
                showStoppedScreen();
            } else if (mode.equals(FoolSnooperActivity.MODE_HOME)) {
                goHome();
            }
        }
    }

    // ---------------------------------------------------------------- intruder photo

    private void captureIntruderPhoto() {
        if (!PrefUtils.hasFrontCamera(context)) {
            return;
        }
        try {
            int frontId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Takes the first front-facing camera.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontId = i;
                    break;
                }
            }
            if (frontId < 0) {
                return;
            }
            final Camera camera = Camera.open(frontId);
            // Kept now, so a later setIntent does not change whose photo this is.
            final String lockedPackage = packageName;
            // a picture needs a running preview; nothing shows it
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    saveIntruderPhoto(data, lockedPackage);
                    // Released only after saving, so the picture data is handled first.
                    camera.release();
                }
            });
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    private void saveIntruderPhoto(byte[] data, String lockedPackage) {
        if (data == null) {
            return;
        }
        // Named by the locked package and the time.
        File file = PrefUtils.getCapturedPhotoFile(context, lockedPackage, System.currentTimeMillis());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            // Set only after a full write.
            PrefUtils.putString(context, PrefKeys.SHOW_CAPTURE_CARD, Constants.ON);
            AppLog.log("IntruderPhoto", "saved " + file.getAbsolutePath());
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    // ---------------------------------------------------------------- magic screen

    private void showMagicScreen() {
        if (!PrefUtils.getString(context, PrefKeys.MAGIC_SCREEN, Constants.OFF).equals(Constants.ON)) {
            return;
        }
        String which = PrefUtils.getString(context, PrefKeys.MAGIC_SCREEN_DATA, "");
        // Any other value shows no magic screen.
        if (which.equals(MagicScreenLockActivity.STOPPED)) {
            showStoppedScreen();
        } else if (which.equals(MagicScreenLockActivity.FINGERPRINT)) {
            showFingerprintScreen();
        }
    }

    private void hideMagicScreen() {
        magicContainer.setVisibility(View.GONE);
        // Emptied so the next show inflates afresh.
        magicContainer.removeAllViews();
    }

    /**
     * Shared by both magic screens: a long press uncovers the lock underneath.
     */
    private final View.OnLongClickListener revealLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            hideMagicScreen();
            return true;
        }
    };

    /**
     * "<app> has stopped": OK leaves for the home screen, a long press opens the lock.
     */
    private void showStoppedScreen() {
        magicContainer.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.lock_magic_stopped, magicContainer, true);
        TextView message = (TextView) magicContainer.findViewById(R.id.lock_stopped_message);
        // "@replace" in the message becomes the locked app's label.
        message.setText(context.getString(R.string.stop_mode_message).replace("@replace", getAppLabel()));
        message.setOnLongClickListener(revealLongClickListener);
        TextView okButton = (TextView) magicContainer.findViewById(R.id.lock_stopped_ok);
        // A long press on OK also uncovers the lock, while a tap goes home.
        okButton.setOnLongClickListener(revealLongClickListener);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        magicContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A fingerprint card: a finger held on the circle opens the lock, a tap is not recognised.
     */
    private void showFingerprintScreen() {
        magicContainer.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.lock_magic_fingerprint, magicContainer, true);
        final TextView status = (TextView) magicContainer.findViewById(R.id.lock_finger_status);
        final ImageView circle = (ImageView) magicContainer.findViewById(R.id.lock_finger_circle);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only shows the rejected look; it never uncovers the lock.
                circle.setImageResource(R.drawable.finger_print_card_circle_red);
                status.setText(R.string.finger_unauthorized);
            }
        });
        circle.setOnLongClickListener(revealLongClickListener);
        magicContainer.setVisibility(View.VISIBLE);
    }
}
