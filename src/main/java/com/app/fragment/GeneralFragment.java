/*
 * Builds and drives the app-lock settings screen. onCreateView inflates the layout, and initViews
 * binds each row and toggle, attaches click listeners and registers four broadcast receivers. It
 * then themes the toggles and restores their selected state from preferences. Each toggle keeps
 * its on/off state in its ImageView's selected flag and mirrors it into PrefUtils, mostly as
 * Constants.ON/OFF strings, sometimes also sending an analytics event or calling AppLockService.
 * Rows that need more input open other activities or MaterialDialog pickers. onResume,
 * onActivityResult and the receivers re-read preferences so the switches follow changes made
 * elsewhere, and onDestroyView unregisters the receivers.
 */
package com.app.fragment;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.analytics.AnalyticsTracker;
import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.dialog.AppDialogs;
import com.app.intrudersphoto.FoolSnooperActivity;
import com.app.intrudersphoto.PhotoCaputreShowActivity;
import com.app.magic.MagicScreenLockActivity;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.receiver.AppLockService;
import com.app.receiver.DeviceAdmin;
import com.app.receiver.SleepModeAlarmService;
import com.app.receiver.StepWindowService;
import com.ixnotix.applock.DashboardActivity;
import com.ixnotix.applock.HideAppIconHelpActivity;
import com.ixnotix.applock.LockTypeActivity;
import com.ixnotix.applock.R;
import com.ixnotix.applock.SecurityQuestionActivity;
import com.ixnotix.applock.SleepModeActivity;

/**
 * Meant to be hosted by DashboardActivity: the sleep-mode switch and the intruder-photo row cast
 * getActivity() to it, so any other host would throw ClassCastException on those paths.
 */
public class GeneralFragment extends Fragment {
	

	private ImageView magicScreenSwitch;
	private LinearLayout magicScreenLayout;
	private LinearLayout hintLayout;
	private TextView hintText;
	private LinearLayout intruderPhotoLayout;
	private ImageView intruderSwitch;
	private LinearLayout snooperLayout;
	private ImageView snooperSwitch;
	
	private LinearLayout lockTypeLayout;
	private TextView lockTypeText;
	private ImageView permissionSwitch;
	/**
	 * Receivers are kept in fields so onDestroyView can unregister the same instances that
	 * initViews registered.
	 */
	private LockTypeChangedReceiver lockTypeReceiver;
	private UpdateBatteryOptimize batteryOptimizeReceiver;
	private ImageView batteryOptimizeSwitch;
	
	private ImageView sleepModeSwitch;
	
	private LinearLayout packageInstallerLayout;
	private TextView lockDelayText;
	private ImageView lockDelaySwitch;
	private LinearLayout lockDelayLayout;
	private LinearLayout notificationLayout;
	private LinearLayout vibrateLayout;
	private TextView securityQuestionText;
	private LinearLayout securityQuestionLayout;
	private TextView emailText;
	private LinearLayout emailLayout;
	private NonRemovableAppReceiver nonRemovableAppReceiver;
	private ImageView deviceAdminSwitch;
	private ImageView notificationSwitch;
	private ImageView statusBarSwitch;
	private ImageView vibrateSwitch;
	private ImageView packageInstallerSwitch;
	private ImageView toastSwitch;
	private ImageView hideIconSwitch;
	private LinearLayout hideAppIconLayout;
	private LinearLayout deviceAdminLayout;
	private LinearLayout sleepModeLayout;
	private LinearLayout accessibilityLayout;
	private TextView themeTitleText;
	private TextView settingsTitleText;
	private TextView themeSubtitleText;
	private TextView themeSummaryText;
	private TextView themeFooterText;
	private HideAppIconReceiver hideAppIconReceiver;
	/**
	 * Created at the start of initViews; its dialogs hand their answers back through emailCallback
	 * and lockDelayCallback.
	 */
	private AppDialogs appDialogs;
	
	/**
	 * Must run before any listener, receiver or refresh method is used, since they all dereference
	 * the fields assigned here.
	 */
	private void initViews(View v) {
		
		appDialogs = new AppDialogs();
		
		
		permissionSwitch = (ImageView) v.findViewById(R.id.permission_toggle);
		permissionSwitch.setOnClickListener(new View.OnClickListener() {
			  @Override
			public void onClick(View v) {
			    // Turning off always succeeds; turning on is allowed only when
			    // FingerprintManagerCompat reports fingerprint hardware, otherwise a dialog is
			    // shown and neither the switch nor PERMISSION_ENABLED changes.
			    if (permissionSwitch.isSelected()) {
			      permissionSwitch.setSelected(false);
			      PrefUtils.putBoolean(getActivity(), PrefKeys.PERMISSION_ENABLED, permissionSwitch.isSelected());
			    } else if (FingerprintManagerCompat.from(getActivity()).isHardwareDetected()) {
			      // In this branch the switch is known to be unselected, so the negation selects
			      // it and true is stored.
			      permissionSwitch.setSelected(!permissionSwitch.isSelected());
			      PrefUtils.putBoolean(getActivity(), PrefKeys.PERMISSION_ENABLED, permissionSwitch.isSelected());
			    } else {
			      showPermissionDialog();
			    }
			  }
			});
		
        // The row opens MagicScreenLockActivity whatever the current state; only the switch can
        // turn the feature off.
        magicScreenLayout = (LinearLayout) v.findViewById(R.id.magic_screen_layout);
        magicScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MagicScreenLockActivity.class);
                startActivity(i);
            }
        });
        magicScreenSwitch = (ImageView) v.findViewById(R.id.magic_screen_toggle);
        magicScreenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching off clears the stored screen data and raises MAGIC_SCREEN_CHANGED.
                // Switching on does not select the switch here; it opens MagicScreenLockActivity,
                // and onResume later selects the switch only if MAGIC_SCREEN then holds something
                // other than OFF.
                if (magicScreenSwitch.isSelected()) {
                    magicScreenSwitch.setSelected(false);
                    PrefUtils.putString(getActivity(), PrefKeys.MAGIC_SCREEN, Constants.OFF);
                    PrefUtils.putString(getActivity(), PrefKeys.MAGIC_SCREEN_DATA, "");
                    PrefUtils.putBoolean(getActivity(), PrefKeys.MAGIC_SCREEN_CHANGED,true);
                 
                    
                } else {
                    Intent i = new Intent(getActivity(), MagicScreenLockActivity.class);
                    startActivity(i);
                }
            }
        });
        // The row and the switch share one launch path: the switch calls performClick on this row
        // when it is off.
        snooperLayout = (LinearLayout) v.findViewById(R.id.snooper_layout);
        snooperLayout.setOnClickListener(snooperActivityClickListener);
        snooperSwitch = (ImageView) v.findViewById(R.id.snooper_toggle);
        snooperSwitch.setOnClickListener(snooperClickListener);
       
        // The intruder switch and the intruder row have separate listeners: the switch toggles
        // capture, the row opens the captured photos.
        intruderSwitch = (ImageView) v.findViewById(R.id.intruder_toggle);
        intruderSwitch.setOnClickListener(intruderSwitchClickListener);
 
        hintText = (TextView) v.findViewById(R.id.hint_txt);
        intruderPhotoLayout = (LinearLayout) v.findViewById(R.id.intruder_layout);
        intruderPhotoLayout.setOnClickListener(intruderPhotoClickListener);
        hintLayout = (LinearLayout) v.findViewById(R.id.hint_layout);
        hintLayout.setOnClickListener(hintClickListener);
        // Row and switch share deviceAdminClickListener, so tapping either one opens the same
        // system screen.
        deviceAdminLayout = (LinearLayout) v.findViewById(R.id.device_admin_layout);
        deviceAdminLayout.setOnClickListener(deviceAdminClickListener);
        hideAppIconLayout = (LinearLayout) v.findViewById(R.id.hide_app_icon_layout);
        hideAppIconLayout.setOnClickListener(hideAppIconClickListener);
        packageInstallerLayout = (LinearLayout) v.findViewById(R.id.package_installer_layout);
        packageInstallerLayout.setOnClickListener(packageInstallerClickListener);
        lockDelayLayout = (LinearLayout) v.findViewById(R.id.lock_delay_layout);
        // Row and switch share lockDelayClickListener, so both follow the same off-or-choose
        // logic.
        lockDelayLayout.setOnClickListener(lockDelayClickListener);
        notificationLayout = (LinearLayout) v.findViewById(R.id.notification_layout);
        notificationLayout.setOnClickListener(notificationToggleClickListener);
        vibrateLayout = (LinearLayout) v.findViewById(R.id.vibrate_layout);
        vibrateLayout.setOnClickListener(vibrateToggleClickListener);
        sleepModeLayout = (LinearLayout) v.findViewById(R.id.sleep_mode_layout);
        sleepModeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Launched through the host activity with request code 1010, so the result goes to
				// the activity's onActivityResult rather than directly to this fragment's.
				Intent sleepModeIntent = new Intent(getActivity(),
						  SleepModeActivity.class);
						getActivity().startActivityForResult(
						  sleepModeIntent, 1010);
			}
		});
        accessibilityLayout = (LinearLayout) v.findViewById(R.id.accessibility_layout);
        accessibilityLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Opens the system accessibility settings and starts StepWindowService at the same
				// moment; request code 0 is not handled in this fragment's onActivityResult.
				Intent intent = new Intent(
				    Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivityForResult(intent, 0);
				getActivity().startService(
				    new Intent(getActivity(), StepWindowService.class));
			
			
			}
		});
        // Same on/off rule as the permission switch's own listener, so tapping the row or the
        // switch behaves alike.
        LinearLayout settingPermissionLayout = (LinearLayout) v.findViewById(R.id.setting_permission_layout);
        settingPermissionLayout.setOnClickListener(new View.OnClickListener() {
		  @Override
		public void onClick(View v) {
		    if (permissionSwitch.isSelected()) {
		      permissionSwitch.setSelected(false);
		      PrefUtils.putBoolean(getActivity(), PrefKeys.PERMISSION_ENABLED, permissionSwitch.isSelected());
		    } else if (FingerprintManagerCompat.from(getActivity()).isHardwareDetected()) {
		      permissionSwitch.setSelected(!permissionSwitch.isSelected());
		      PrefUtils.putBoolean(getActivity(), PrefKeys.PERMISSION_ENABLED, permissionSwitch.isSelected());
		    } else {
		      showPermissionDialog();
		    }
		  }
		});
        // The row stays hidden unless SHOW_PERMISSION_SETTING is stored as true; a missing key
        // counts as false.
        if(!PrefUtils.getBoolean(getActivity(),PrefKeys.SHOW_PERMISSION_SETTING, false))
        {
        	settingPermissionLayout.setVisibility(View.GONE);
        }
        lockTypeLayout = (LinearLayout) v.findViewById(R.id.lock_type_layout);
        lockTypeLayout.setOnClickListener(lockTypeClickListener);
        batteryOptimizeSwitch = (ImageView) v.findViewById(R.id.battery_optimize_er_toggle);
        // This listener never flips the switch; its selected state comes only from
        // BATTERY_OPTIMIZE through restoreToggleStates and UpdateBatteryOptimize.
        batteryOptimizeSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
				    Settings.ACTION_ACCESSIBILITY_SETTINGS);
				startActivityForResult(intent, 0);
				getActivity().startService(
				    new Intent(getActivity(), StepWindowService.class));
			}
		});
        lockTypeText = (TextView) v.findViewById(R.id.lock_type_txt);
        // Needs lockTypeText assigned on the line before, or setText would hit null.
        updateLockTypeText();
        
        hideAppIconReceiver = new HideAppIconReceiver();
		// Every receiver is registered with Constants.BROADCAST_PERMISSION, so only senders
		// holding that permission reach it; the action strings must match exactly what senders
		// broadcast.
		getActivity().registerReceiver(hideAppIconReceiver, new IntentFilter("updateHideApp"), Constants.BROADCAST_PERMISSION, null);
		
		lockTypeReceiver = new LockTypeChangedReceiver();
		getActivity().registerReceiver(lockTypeReceiver, new IntentFilter("updateLockType"), Constants.BROADCAST_PERMISSION, null);
		
		batteryOptimizeReceiver = new UpdateBatteryOptimize();
		getActivity().registerReceiver(batteryOptimizeReceiver, new IntentFilter("batteryoptimize"), Constants.BROADCAST_PERMISSION, null);
		
		
		nonRemovableAppReceiver = new NonRemovableAppReceiver();
		getActivity().registerReceiver(nonRemovableAppReceiver,new IntentFilter("non_remo_app_receiver"), Constants.BROADCAST_PERMISSION, null);
		
		lockDelayText = (TextView) v.findViewById(R.id.lock_delay_txt);
        lockDelaySwitch = (ImageView) v.findViewById(R.id.lock_delay_toggle);
        lockDelaySwitch.setOnClickListener(lockDelayClickListener);
        // securityQuestionText is bound to recovery_email_txt and later shows the stored
        // SECURITY_QUESTION, or not_set when that is empty.
        securityQuestionText = (TextView) v.findViewById(R.id.recovery_email_txt);
        securityQuestionLayout = (LinearLayout) v.findViewById(R.id.secuity_question_layout);
        securityQuestionLayout.setOnClickListener(securityQuestionClickListener);
        emailLayout = (LinearLayout) v.findViewById(R.id.email_layout);
        emailLayout.setOnClickListener(emailClickListener);
        emailText = (TextView) v.findViewById(R.id.email_text);
        deviceAdminSwitch = (ImageView) v.findViewById(R.id.device_admin_toggle);
        deviceAdminSwitch.setOnClickListener(deviceAdminClickListener);
        notificationSwitch = (ImageView) v.findViewById(R.id.notification_toggle);
        notificationSwitch.setOnClickListener(notificationToggleClickListener);
        statusBarSwitch = (ImageView) v.findViewById(R.id.status_bar_toggle);
        statusBarSwitch.setOnClickListener(statusBarToggleClickListener);
        vibrateSwitch = (ImageView) v.findViewById(R.id.vibrate_toggle);
        vibrateSwitch.setOnClickListener(vibrateToggleClickListener);
        packageInstallerSwitch = (ImageView) v.findViewById(R.id.package_installer_toggle);
        packageInstallerSwitch.setOnClickListener(packageInstallerClickListener);
        toastSwitch = (ImageView) v.findViewById(R.id.toast_toggle);
        toastSwitch.setOnClickListener(toastToggleClickListener);
        hideIconSwitch = (ImageView) v.findViewById(R.id.hide_icon_toggle);
        hideIconSwitch.setOnClickListener(hideAppIconClickListener);
        sleepModeSwitch = (ImageView) v.findViewById(R.id.sleep_mode_toggle);
        sleepModeSwitch.setOnClickListener(sleepModeClickListener);
        
        settingsTitleText = (TextView) v.findViewById(R.id.settings_txt);
        themeTitleText = (TextView) v.findViewById(R.id.magic_screen_txt);
        themeSubtitleText = (TextView) v.findViewById(R.id.hint_title_txt);
        themeSummaryText = (TextView) v.findViewById(R.id.sleep_title_txt);
        themeFooterText = (TextView) v.findViewById(R.id.setting_permission_txt);
        // Called last because it reads every switch field assigned above and, through
        // restoreToggleStates, most of the text views.
        applyThemeColors();
	}
	
	
	/**
	 * Maps the LOCK_TYPE string to a label: "1" (also the default when unset) is pattern, "0"
	 * smart detector, "2" numeric, "3" text PIN, "4" fingerprint. Any other value leaves the
	 * previous text in place. The preference is read again in each branch, so a stored "4" is read
	 * five times.
	 */
	private void updateLockTypeText(){
		if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE, "1")
				.equals("1")) {
			lockTypeText.setText(getString(R.string.pattern));
		} else if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE, "1")
				.equals("0")) {
			lockTypeText.setText(getString(R.string.smart_detector));
		}
		else if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE, "1")
				.equals("2")) {
			lockTypeText.setText(getString(R.string.new_numeric_lock));
		}
		else if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE, "1")
				.equals("3")) {
			lockTypeText.setText(getString(R.string.text_pin));
		}
		else if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_TYPE, "1")
				.equals("4")) {
			lockTypeText.setText(getString(R.string.fingerprint));
		}
	}
	
	/**
	 * Shows information only, with a single OK button; it changes no preference and leaves the
	 * switch unselected.
	 */
	private void showPermissionDialog() {
		new MaterialDialog.Builder(getActivity()).title(R.string.dialog_allow_permissions).content(R.string.content_permission_service).positiveText(R.string.action_ok).build().show();
	}

	/**
	 * Row and dialog only; the address itself is handled in emailCallback below.
	 */
	View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            appDialogs.showPasswordDialog(getActivity(), emailCallback);
        }
    };
    /**
     * Stores SECURITY_EMAIL and shows it only when PrefUtils.isValidEmail accepts the input;
     * otherwise a toast appears and the previous address stays stored and displayed.
     */
    private OnEmailEnteredListener emailCallback = new OnEmailEnteredListener() {
        @Override public void onEmailEntered(String email) {
            AppLog.log("email","email "+email);
            if (PrefUtils.isValidEmail(email)) {
                PrefUtils.putString(getActivity(), PrefKeys.SECURITY_EMAIL, email);
                emailText.setText(""+email);
            } else {
                PrefUtils.showToast(getActivity(), R.string.invalid_email);
            }
        }
    };


    /**
     * Started through the host activity with request code 101. onActivityResult below refreshes
     * all toggles for 101 with RESULT_OK, and onResume re-reads SECURITY_QUESTION in any case.
     */
    View.OnClickListener securityQuestionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent securityIntent = new Intent(getActivity(), SecurityQuestionActivity.class);
            getActivity().startActivityForResult(securityIntent, 101);
        }

    };
    View.OnClickListener snooperClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Off clears both FOOL_SNOOPER and FOOL_SNOOPER_MODE ("0"); on does not select the
            // switch but opens FoolSnooperActivity through the row, and onResume syncs the switch
            // afterwards.
            if (snooperSwitch.isSelected()) {
                snooperSwitch.setSelected(false);
                PrefUtils.putString(getActivity(), PrefKeys.FOOL_SNOOPER, Constants.OFF);
                PrefUtils.putString(getActivity(), PrefKeys.FOOL_SNOOPER_MODE, "0");     
            } else {
                snooperLayout.performClick();
            }

        }
    };
    View.OnClickListener snooperActivityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            	
            	
       	 	Intent foolSnooperIntent = new Intent(getActivity(),FoolSnooperActivity.class);
       	 	
       	 	startActivity(foolSnooperIntent);
               
        }
    };

    View.OnClickListener intruderSwitchClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without a front camera neither INTRUDER_PHOTO nor the switch changes; only a toast
            // is shown.
            if (PrefUtils.hasFrontCamera(getActivity())) {
                if (intruderSwitch.isSelected()) {
                    PrefUtils.putString(getActivity(), PrefKeys.INTRUDER_PHOTO, Constants.OFF);
                    intruderSwitch.setSelected(false);
                } else {
                	PrefUtils.putString(getActivity(), PrefKeys.INTRUDER_PHOTO, Constants.ON);
                    intruderSwitch.setSelected(true);
                }
            } else {
                PrefUtils.showToast(getActivity(), R.string.front_camera_not);
            }

        }
    };
    View.OnClickListener intruderPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Hides the dashboard's captured-photo card before opening the photo list, and does
            // neither when there is no front camera.
            if (PrefUtils.hasFrontCamera(getActivity())) {
            	((DashboardActivity) getActivity()).hideCapturedPhotoCard();
           	 Intent i = new Intent(getActivity(), PhotoCaputreShowActivity.class);
                
                startActivity(i);
            } else {
                PrefUtils.showToast(getActivity(), R.string.front_camera_not);
            }
        }
    };


    View.OnClickListener hintClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chosen item's own text is both shown and stored as HINT; restoreToggleStates
            // shows "3" when no HINT has been stored.
            new MaterialDialog.Builder(getActivity()).title(R.string.pick_hint_title).items(R.array.hint).itemsCallback(new MaterialDialog.ListCallback() {
                @Override public void onSelection(MaterialDialog dialog, View view, int index, CharSequence text) {
                    hintText.setText(""+text.toString());
                    PrefUtils.putString(getActivity(), PrefKeys.HINT, ""+text.toString());
                }
            }).build().show();
        }
    };

    View.OnClickListener sleepModeClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Turning off also clears SLEEP_MODE_ACTIVE. Both branches end by asking
            // DashboardActivity to update its service state.
            if (sleepModeSwitch.isSelected()) {
                sleepModeSwitch.setSelected(false);
                PrefUtils.putString(getActivity(), PrefKeys.SLEEP_MODE, Constants.OFF);
                PrefUtils.putBoolean(getActivity(), PrefKeys.SLEEP_MODE_ACTIVE,false);
                // When app lock is enabled, the service is started if it is not running, or told
                // to reload its settings if it is, so leaving sleep mode takes effect at once.
                if(PrefUtils.isLockEnabled(getActivity()))
                {
                	if(!PrefUtils.isServiceRunning(getActivity(),AppLockService.class))
        			{
        				 Intent intentForService = new Intent(getActivity(), AppLockService.class);
        				 getActivity().startService(intentForService);
        				}
        				else
        				{
        					AppLockService.reloadSettings();
        				}
                }
            } else {
                // Turning on stores ON and schedules the sleep-mode alarm; it does not touch
                // AppLockService directly.
                sleepModeSwitch.setSelected(true);
                PrefUtils.putString(getActivity(), PrefKeys.SLEEP_MODE, Constants.ON);

                SleepModeAlarmService alarmService = new SleepModeAlarmService();
                alarmService.scheduleAlarm(getActivity(), true);
            }
            ((DashboardActivity) getActivity()).updateServiceState();
        }
    };
    /**
     * The label is not refreshed here; it changes when an updateLockType broadcast reaches
     * LockTypeChangedReceiver.
     */
    View.OnClickListener lockTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                 Intent lockIntent = new Intent(getActivity(),
                 LockTypeActivity.class);
                 startActivity(lockIntent);
        }
    };
    View.OnClickListener lockDelayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turning off stores 0, which updateLockDelayText reads as disabled, and clears any
            // pending delay in AppLockService. Turning on only opens the choice dialog;
            // lockDelayCallback selects the switch.
            if (lockDelaySwitch.isSelected()) {
                PrefUtils.putLong(getActivity(), PrefKeys.LOCK_DELAY, 0l);
                lockDelaySwitch.setSelected(false);
                lockDelayText.setText(getString(R.string.disables));
	      		AppLockService.clearLockDelay();
            } else {
                appDialogs.showChoiceDialog(getActivity(), lockDelayCallback);
            }
        }
    };

    /**
     * which indexes the dialog choices: 0 stores 15000 ms, 1 stores 30000, 2 stores 60000, 3
     * stores 180000 and 4 stores 300000. For example, which 3 gives 3 × 60 × 1000 = 180000. For
     * any other index the title is still shown, but nothing is stored and the switch stays as it
     * was. These five values must match the branches in updateLockDelayText.
     */
    private OnLockDelaySelectedListener lockDelayCallback = new OnLockDelaySelectedListener() {
        @Override public void onLockDelaySelected(String title, int which) {
            lockDelayText.setText(title);
            if (which == 0) {
                PrefUtils.putLong(getActivity(), PrefKeys.LOCK_DELAY, 15000l);
                lockDelaySwitch.setSelected(true);
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_sleep_delay),"15 Sec");
            } else if (which == 1) {
                PrefUtils.putLong(getActivity(), PrefKeys.LOCK_DELAY, 30000l);
                lockDelaySwitch.setSelected(true);
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_sleep_delay),"30 Sec");

            } else if (which == 2) {
                PrefUtils.putLong(getActivity(), PrefKeys.LOCK_DELAY, 60000l);
                lockDelaySwitch.setSelected(true);

                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_sleep_delay),"1 Minute");

            } else if (which ==3) {
                PrefUtils.putLong(getActivity(), PrefKeys.LOCK_DELAY, 180000l);
                lockDelaySwitch.setSelected(true);
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_sleep_delay),"3 Minute");

            }
            else if (which == 4) {
                PrefUtils.putLong(getActivity(), PrefKeys.LOCK_DELAY, 300000l);
                lockDelaySwitch.setSelected(true);
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_sleep_delay),"5 Minute");

            }
        }
    };
    View.OnClickListener deviceAdminClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
       	 	ComponentName mDeviceAdmin;
       	 	mDeviceAdmin = new ComponentName(getActivity(), DeviceAdmin.class);
       	 
       	 	// The switch is not changed here. DEVICE_ADMIN and the switch are updated when a
       	 	// non_remo_app_receiver broadcast with an OnOrOff extra arrives, and any exception
       	 	// from startActivity is only printed.
       	 	try {
    		    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
    		    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
    		    startActivity(intent);
           		                

    		} catch (Exception e) {
    		    e.printStackTrace();
       	 	}
        }
    };
    

    View.OnClickListener notificationToggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Flips first and then persists the new state, so one tap toggles both the view and
            // LOCK_NOTIFICATION_PANEL; restoreToggleStates treats an unset key as ON.
            notificationSwitch.setSelected(!notificationSwitch.isSelected());
            if (notificationSwitch.isSelected()) {
                PrefUtils.putString(getActivity(), PrefKeys.LOCK_NOTIFICATION_PANEL, Constants.ON);
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_notification_panel),"ON");

            } else {
                PrefUtils.putString(getActivity(), PrefKeys.LOCK_NOTIFICATION_PANEL, Constants.OFF);
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_notification_panel),"OFF");

            }
        }
    };

    View.OnClickListener packageInstallerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {



            // The flip must come before updatePackageInstallerLock, which reads the switch to
            // decide between locking and unlocking.
            packageInstallerSwitch.setSelected(!packageInstallerSwitch.isSelected());
            updatePackageInstallerLock();


        }
    };
    View.OnClickListener vibrateToggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flip-then-store pattern; VIBRATE counts as ON when unset.
            vibrateSwitch.setSelected(!vibrateSwitch.isSelected());
            if (vibrateSwitch.isSelected()) {
                PrefUtils.putString(getActivity(), PrefKeys.VIBRATE, Constants.ON);
            } else {
                PrefUtils.putString(getActivity(), PrefKeys.VIBRATE, Constants.OFF);
            }
        }
    };

    View.OnClickListener statusBarToggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flip-then-store pattern; STATUS_BAR counts as ON when unset.
            statusBarSwitch.setSelected(!statusBarSwitch.isSelected());
            if (statusBarSwitch.isSelected()) {
                PrefUtils.putString(getActivity(), PrefKeys.STATUS_BAR, Constants.ON);
            } else {
                PrefUtils.putString(getActivity(), PrefKeys.STATUS_BAR, Constants.OFF);
            }
        }
    };

    View.OnClickListener toastToggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics event is sent before the preference is written, both taken from the
            // just-flipped state.
            toastSwitch.setSelected(!toastSwitch.isSelected());
            if (toastSwitch.isSelected()) {
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.wrong_attempt_toast),"ON");
                PrefUtils.putString(getActivity(), PrefKeys.WRONG_ATTEMPT_TOAST, Constants.ON);
            } else {
                AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.wrong_attempt_toast),"OFF");
                PrefUtils.putString(getActivity(), PrefKeys.WRONG_ATTEMPT_TOAST, Constants.OFF);
            }
        }
    };

    View.OnClickListener hideAppIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing HideAppIconHelpActivity in the task
                // instead of stacking a new one. The switch follows HIDE_APP_ICON through
                // HideAppIconReceiver, not through this listener.
                Intent i =  new Intent(getActivity(), HideAppIconHelpActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
        }
    };


    
    


	/**
	 * Public so the host can re-theme the screen. The text views are null-checked but the switches
	 * are not, so a call before initViews fails inside the try and is only logged.
	 * restoreToggleStates sits in the same try after the drawables, so it runs only if every
	 * drawable call succeeds.
	 */
	public void applyThemeColors() {// Apply selected theme on views
		if (themeTitleText != null)
			themeTitleText.setTextColor(PrefUtils.getThemeColor(getActivity(), "bg_theme"));
		if (settingsTitleText != null)
			settingsTitleText.setTextColor(PrefUtils.getThemeColor(getActivity(),"setting_txt_color"));
		if (themeSubtitleText != null)
			themeSubtitleText.setTextColor(PrefUtils.getThemeColor(getActivity(), "bg_theme"));
		if (themeSummaryText != null)
			themeSummaryText.setTextColor(PrefUtils.getThemeColor(getActivity(), "bg_theme"));
		if (themeFooterText != null)
			themeFooterText.setTextColor(PrefUtils.getThemeColor(getActivity(), "bg_theme"));
		try {
			statusBarSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
			vibrateSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
			toastSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
			notificationSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
			lockDelaySwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
			packageInstallerSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
	        magicScreenSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
	        snooperSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
	        intruderSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
	        hideIconSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
	        deviceAdminSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
	        permissionSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
	        batteryOptimizeSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
	        sleepModeSwitch.setImageDrawable(PrefUtils.getThemeDrawable(getActivity(),"radioonoff"));
			restoreToggleStates();
		} catch (Exception e) {
			AppLog.logException(e);
		}

	}

	/**
	 * Re-reads the persisted settings into the views. Notification panel, status bar and vibrate
	 * count as on when unset, and most others as off. For INTRUDER_PHOTO, MAGIC_SCREEN and
	 * SLEEP_MODE, any value other than OFF selects the switch, while FOOL_SNOOPER, DEVICE_ADMIN,
	 * the package installer and the hidden icon need exactly ON.
	 */
	private void restoreToggleStates()
	{
		 if(PrefUtils.getString(getActivity(),PrefKeys.FOOL_SNOOPER, Constants.OFF).equals(Constants.ON)){
	        	snooperSwitch.setSelected(true);
	        }else{
	        	snooperSwitch.setSelected(false);
	        }
	        hintText.setText(PrefUtils.getString(getActivity(),PrefKeys.HINT, "3"));
		 
		 if (PrefUtils.getString(getActivity(), PrefKeys.INTRUDER_PHOTO, Constants.OFF).equals(Constants.OFF)) {
	            intruderSwitch.setSelected(false);
	        } else {
	            intruderSwitch.setSelected(true);
	        }
		 
		 if(PrefUtils.getString(getActivity(),PrefKeys.MAGIC_SCREEN, Constants.OFF).equals(Constants.OFF)){
	        	magicScreenSwitch.setSelected(false);
	        }else{
	        	magicScreenSwitch.setSelected(true);
	        }
		 if(PrefUtils.getString(getActivity(),PrefKeys.SLEEP_MODE, Constants.OFF).equals(Constants.OFF)){
	        	sleepModeSwitch.setSelected(false);
	       }else{
	        	sleepModeSwitch.setSelected(true);
	       }
		 // An empty or missing question shows not_set instead of a blank line.
		 if(!PrefUtils.getString(getActivity(),PrefKeys.SECURITY_QUESTION, "").equals("")){
		        securityQuestionText.setText(""+PrefUtils.getString(getActivity(),PrefKeys.SECURITY_QUESTION, ""));
		  }else{
			  securityQuestionText.setText(getResources().getString(R.string.not_set));
		 }
		 
		 // Boolean preferences are copied straight into the switch, with false when unset.
		 permissionSwitch.setSelected(PrefUtils.getBoolean(getActivity(), PrefKeys.PERMISSION_ENABLED, false));
		 
		 if(PrefUtils.getBoolean(getActivity(), PrefKeys.BATTERY_OPTIMIZE, false))
		 {
			 batteryOptimizeSwitch.setSelected(true);
		 }
		 else
		 {
			 batteryOptimizeSwitch.setSelected(false);
		 }
		 if(!PrefUtils.getString(getActivity(),PrefKeys.SECURITY_EMAIL, "").equals("")){
			   emailText.setText(""+PrefUtils.getString(getActivity(),PrefKeys.SECURITY_EMAIL, ""));
		 }else{
			 emailText.setText(getResources().getString(R.string.email_not_set));
		 }
		 // Whether the toast counts as enabled is decided by PrefUtils.isWrongAttemptToastEnabled,
		 // not by a default here.
		 if(PrefUtils.isWrongAttemptToastEnabled(getActivity())){
			 toastSwitch.setSelected(true);
		 }else{
			 toastSwitch.setSelected(false);
		 }
		 
		 if (PrefUtils.getString(getActivity(), PrefKeys.DEVICE_ADMIN, Constants.OFF).equals(Constants.ON)) {
	            deviceAdminSwitch.setSelected(true);
	        } else {
	            deviceAdminSwitch.setSelected(false);
	        }
	        if (PrefUtils.getString(getActivity(), PrefKeys.LOCK_NOTIFICATION_PANEL, Constants.ON).equals(Constants.ON)) {
	            notificationSwitch.setSelected(true);
	        } else {
	            notificationSwitch.setSelected(false);
	        }
	        if (PrefUtils.getString(getActivity(), PrefKeys.STATUS_BAR, Constants.ON).equals(Constants.ON)) {
	            statusBarSwitch.setSelected(true);
	        } else {
	            statusBarSwitch.setSelected(false);
	        }
	        
	        if (PrefUtils.getString(getActivity(), PrefKeys.VIBRATE, Constants.ON).equals(Constants.ON)) {
	            vibrateSwitch.setSelected(true);
	        } else {
	            vibrateSwitch.setSelected(false);
	        }
	        
	        if(PrefUtils.getString(getActivity(),PrefKeys.LOCK_PACKAGE_INSTALLER, Constants.OFF).equals(Constants.ON)){
	        	packageInstallerSwitch.setSelected(true);
	        }else{
	        	packageInstallerSwitch.setSelected(false);
	        }
	        
	        if (PrefUtils.getString(getActivity(), PrefKeys.HIDE_APP_ICON, Constants.OFF).equals(Constants.ON)) {
	            hideIconSwitch.setSelected(true);
	        } else {
	            hideIconSwitch.setSelected(false);
	        }
	        // The lock-delay row uses its own value-to-label mapping, so it is refreshed through
	        // updateLockDelayText.
	        updateLockDelayText();
	}
	
	
	/**
	 * Assumes packageInstallerSwitch already holds the new state. Writes LOCK_PACKAGE_INSTALLER
	 * and an analytics event, then adds or removes both installer package names in
	 * local_lock_app_list and informs AppLockService of each name, passing false when adding and
	 * true when removing.
	 */
	private void updatePackageInstallerLock()
	{
		   if (packageInstallerSwitch.isSelected()) {
	            PrefUtils.putString(getActivity(), PrefKeys.LOCK_PACKAGE_INSTALLER, Constants.ON);
	            AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.package_installer),"ON");
	        } else {
	            PrefUtils.putString(getActivity(), PrefKeys.LOCK_PACKAGE_INSTALLER, Constants.OFF);
	            AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.package_installer),"OFF");
	        }
		 DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
	       // One database connection serves every insert or delete below and is closed only after
	       // the service reload.
	       dbHelper.open();
	       
	       if(packageInstallerSwitch.isSelected())
			{
	    	   	ContentValues cv1 = new ContentValues();
	   			cv1.put(DbContract.COLUMN_PACKAGE_NAME, "com.google.android.packageinstaller");
	   			dbHelper.insert("local_lock_app_list",cv1);
	        	
	   			AppLockService.updateLockedApp("com.google.android.packageinstaller", false);
	   			
	   			ContentValues	cv = new ContentValues();
	   			cv.put(DbContract.COLUMN_PACKAGE_NAME, "com.android.packageinstaller");
	   			dbHelper.insert("local_lock_app_list",cv);
	        	
	        	AppLockService.updateLockedApp("com.android.packageinstaller", false);
	        	
			}
			else
			{
				dbHelper.delete("local_lock_app_list",DbContract.COLUMN_PACKAGE_NAME+" == 'com.google.android.packageinstaller'");
				AppLockService.updateLockedApp("com.google.android.packageinstaller", true);
				
				
				dbHelper.delete("local_lock_app_list",DbContract.COLUMN_PACKAGE_NAME+" == 'com.android.packageinstaller'");
				AppLockService.updateLockedApp("com.android.packageinstaller", true);
			}
			
			// Runs after the table change in either branch, so the service reloads its list with
			// both names added or both removed.
			AppLockService.reloadLockedApps();
			dbHelper.close();	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 // Inflated without a parent, then wired by initViews. Each new view registers the
		 // receivers again, and onDestroyView balances that.
		 final View v = inflater.inflate(R.layout.fragment_setting, null);
		 initViews(v);
		 return v;
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.log("requestCode","requestCode "+requestCode);
	    AppLog.log("resultCode","resultCode "+resultCode);
		Activity activity = getActivity();
		// Only request 101 with RESULT_OK triggers a full refresh; other codes and results are
		// only logged.
		if (resultCode == activity.RESULT_OK) {
			if (requestCode == 101) {
				restoreToggleStates();
			}
		}
	}
	
	/**
	 * Persists DEVICE_ADMIN from the OnOrOff extra: ON selects the switch, and any other value
	 * clears it. Without the extra nothing changes. It writes through the receiving context but
	 * takes analytics strings from this fragment.
	 */
	public class NonRemovableAppReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("OnOrOff","OnOrOff"+intent.hasExtra("OnOrOff"));
			if(intent.hasExtra("OnOrOff")){
				if(intent.getStringExtra("OnOrOff").equals(Constants.ON)){
						PrefUtils.putString(context,PrefKeys.DEVICE_ADMIN,Constants.ON);
						deviceAdminSwitch.setSelected(true);
	      			    AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_device_admin),"ON"); 	
				}else{
						PrefUtils.putString(context,PrefKeys.DEVICE_ADMIN,Constants.OFF);
		      			AnalyticsTracker.trackEvent(getActivity(),getString(R.string.settings),getString(R.string.lock_device_admin),"OFF");
						deviceAdminSwitch.setSelected(false);
				}
			}
		}
	}
	@Override
	public void onDestroyView() {
		// Unregisters the four receivers from initViews so they stop updating views of a destroyed
		// layout; any exception is printed.
		super.onDestroyView();
		try{
			getActivity().unregisterReceiver(nonRemovableAppReceiver);
			getActivity().unregisterReceiver(lockTypeReceiver);
			getActivity().unregisterReceiver(batteryOptimizeReceiver);
			getActivity().unregisterReceiver(hideAppIconReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		
	}
	/**
	 * On updateHideApp it re-reads HIDE_APP_ICON and ignores the intent content, so senders must
	 * store the preference before broadcasting.
	 */
	private class HideAppIconReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PrefUtils.getString(getActivity(), PrefKeys.HIDE_APP_ICON, Constants.OFF).equals(Constants.ON)) {
	            hideIconSwitch.setSelected(true);
	        } else {
	            hideIconSwitch.setSelected(false);
	        }
		}
	}
	
	/**
	 * Inverse of lockDelayCallback. A value of 0 (also when unset) shows disables and clears the
	 * switch. 15000, 30000, 60000, 180000 and 300000 ms show the matching label and select it; for
	 * example, 60000 gives delay_1_min. Any other stored value leaves the text and switch as they
	 * were.
	 */
	private void updateLockDelayText() {
		
		
		long timer = PrefUtils.getLong(getActivity(),PrefKeys.LOCK_DELAY, 0L);
		if(timer == 0){
			lockDelayText.setText(getString(R.string.disables));
			lockDelaySwitch.setSelected(false);
		}else if(timer == 15000){
			lockDelayText.setText(getString(R.string.delay_15_sec));
			lockDelaySwitch.setSelected(true);
		}else if(timer == 30000){
			lockDelayText.setText(getString(R.string.delay_30_sec));
			lockDelaySwitch.setSelected(true);
		}else if(timer == 60000){
	        lockDelayText.setText(getString(R.string.delay_1_min));
	        lockDelaySwitch.setSelected(true);
		}
		else if(timer == 180000){
	        lockDelayText.setText(getString(R.string.delay_3_min));
	        lockDelaySwitch.setSelected(true);
		}else if(timer == 300000){
			lockDelayText.setText(getString(R.string.delay_5_min));
			lockDelaySwitch.setSelected(true);
		}
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
       // Re-syncs the settings that the activities launched from this screen can change: sleep
       // mode, intruder photo, fool snooper, magic screen and the security-question text.
       // Everything else is refreshed only by restoreToggleStates or the receivers.
       if(PrefUtils.getString(getActivity(),PrefKeys.SLEEP_MODE, Constants.OFF).equals(Constants.OFF)){
        	sleepModeSwitch.setSelected(false);
       }else{
        	sleepModeSwitch.setSelected(true);
       }
       if(PrefUtils.getString(getActivity(),PrefKeys.INTRUDER_PHOTO, Constants.OFF).equals(Constants.ON)){
        	intruderSwitch.setSelected(true);
        }else{
        	intruderSwitch.setSelected(false);
       }
       if(PrefUtils.getString(getActivity(),PrefKeys.FOOL_SNOOPER, Constants.OFF).equals(Constants.ON)){
        	snooperSwitch.setSelected(true);
        }else{
        	snooperSwitch.setSelected(false);
        }
       if(PrefUtils.getString(getActivity(),PrefKeys.MAGIC_SCREEN, Constants.OFF).equals(Constants.OFF)){
        	magicScreenSwitch.setSelected(false);
       }else{
        	magicScreenSwitch.setSelected(true);
       }
       
       if(!PrefUtils.getString(getActivity(),PrefKeys.SECURITY_QUESTION, "").equals("")){
	        securityQuestionText.setText(""+PrefUtils.getString(getActivity(),PrefKeys.SECURITY_QUESTION, ""));
       }else{
    	   securityQuestionText.setText(getResources().getString(R.string.not_set));
       }
       
    }
	
	/**
	 * On updateLockType it rebuilds the lock-type label from LOCK_TYPE and ignores intent extras.
	 */
	private class LockTypeChangedReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			updateLockTypeText();
			
		}
		
		
	}
	
	/**
	 * On batteryoptimize it copies BATTERY_OPTIMIZE, false when unset, into the battery switch.
	 */
	public class UpdateBatteryOptimize extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

          if(PrefUtils.getBoolean(getActivity(),PrefKeys.BATTERY_OPTIMIZE, false))
          {
        	  batteryOptimizeSwitch.setSelected(true);
          }
          else
          {
        	  batteryOptimizeSwitch.setSelected(false);
          }
          
        }
    }
	
	/**
	 * Implemented by lockDelayCallback: title is shown as given, and which selects the stored
	 * delay.
	 */
	public interface OnLockDelaySelectedListener {
		void onLockDelaySelected(String title, int which);
	}
	
	/**
	 * Implemented by emailCallback, which validates the string before storing it.
	 */
	public interface OnEmailEnteredListener {
		void onEmailEntered(String email);
	}
	
}
