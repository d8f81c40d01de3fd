/*
 * Shows the app's confirmation, input and rating dialogs with the MaterialDialogs library,
 * tracking the last one shown in the dialog field. Each show method first calls dismissCurrent,
 * usually stores the passed callback in a field, then builds and shows a new dialog. Most positive
 * buttons dismiss the dialog and then call the stored callback. The permission, app-lock and rate
 * dialogs instead open settings, write the database or open the store. Negative buttons only
 * dismiss, except in the app-lock and rate dialogs, which also write preferences. Failures inside
 * button handlers and most show methods are logged and not rethrown.
 */
package com.app.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.database.DatabaseHelper;
import com.app.database.DbContract;
import com.app.fragment.GeneralFragment;
import com.app.managespaceactivity.ClearDataActivity;
import com.app.photovault.PhotoDetailAddVaultActivity;
import com.app.preferences.AppLockConfig;
import com.app.preferences.AppLog;
import com.app.preferences.Constants;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.app.receiver.AppLockService;
import com.ixnotix.applock.DashboardActivity;
import com.ixnotix.applock.R;

import java.util.ArrayList;

public class AppDialogs {

	/**
	 * Holds the dialog this instance showed last. Every show method calls dismissCurrent before
	 * replacing it, so one instance shows one dialog at a time.
	 */
	MaterialDialog dialog;
	private PhotoDetailAddVaultActivity.VaultCallback vaultCallback;
	private GeneralFragment.OnEmailEnteredListener passwordCallback;
	private GeneralFragment.OnLockDelaySelectedListener choiceCallback;
	private ClearDataActivity.ClearDataCallback clearCallback;
	private DashboardActivity.DashboardCallback dashboardCallback;
	private ActionCallback messageCallback;
	
	/**
	 * Does nothing when no dialog has been shown yet. Any exception from dismiss is logged and
	 * ignored.
	 */
	public void dismissCurrent(){
		try{
			if(dialog != null){
				dialog.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showPermissionDialog(final Activity activity){
		try{
			dismissCurrent();
			// Built on PrefUtils.getThemedContext rather than on the activity itself. The choice
			// and password dialogs are the two built on the activity directly.
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.content(String.format(activity.getString(R.string.dialog_permission_content),activity.getString(R.string.app_name)))
			.positiveText(R.string.dialog_permission_btn_ok)
			.negativeText(R.string.dialog_permission_btn_cancel)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
							settingsIntent.setData(uri);
							// Opens the system app-details screen for this package and starts it
							// for result with REQUEST_APP_SETTINGS, so the activity gets the
							// return in onActivityResult.
							activity.startActivityForResult(settingsIntent, Constants.REQUEST_APP_SETTINGS);
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss();
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * This method has no try block, so errors while building or showing the dialog reach the
	 * caller. {@code which} is the index of the chosen entry in lock_delay_array.
	 */
	public void showChoiceDialog(final Activity activity, GeneralFragment.OnLockDelaySelectedListener choiceCallback){
		dismissCurrent();
		this.choiceCallback = choiceCallback;
			dialog = new MaterialDialog.Builder(activity).title( R.string.lock_delay_title)
			.items(R.array.lock_delay_array)
			.itemsCallback(new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					// The listener is read from the field when the user taps, so it is the one
					// passed to the most recent showChoiceDialog call. It receives both the label
					// and its index.
					AppDialogs.this.choiceCallback.onLockDelaySelected( text.toString(), which);
				}
			}) 
			.build();
			dialog.show();
	}
	
	/**
	 * Prefills the input with the email saved under SECURITY_EMAIL, and the title string doubles
	 * as the input hint. The two branches build the same dialog and differ only in the button
	 * label. The confirm label is used when an email is saved, and the create label when the
	 * stored value has length zero. On confirm, the entered text is handed to onEmailEntered.
	 */
	public void showPasswordDialog(final Activity activity, GeneralFragment.OnEmailEnteredListener passwordCallback){
		try{
			this.passwordCallback = passwordCallback;
			dismissCurrent();
			String userPass = PrefUtils.getString(activity, PrefKeys.SECURITY_EMAIL, "");
			String tmp = activity.getString(R.string.password_enter_title);
			if(userPass != null && userPass.length() > 0){
			dialog = new MaterialDialog.Builder(activity)
			.title(R.string.password_enter_title)
				.content(R.string.password_enter_content)
				.inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
				.positiveText(R.string.password_enter_btn_confirm)
				.input(tmp, userPass, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence password) {
						AppDialogs.this.passwordCallback.onEmailEntered(password.toString());
					}
				})
				.build();
			}
			else{
				dialog = new MaterialDialog.Builder(activity)
				.title(R.string.password_enter_title)
					.content(R.string.password_enter_content)
					.inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
					.positiveText(R.string.password_enter_btn_confirm_create)
					.input(tmp, userPass, new MaterialDialog.InputCallback() {
						@Override
						public void onInput(MaterialDialog dialog, CharSequence password) {
							AppDialogs.this.passwordCallback.onEmailEntered(password.toString());
						}
					})
					.build();
			}
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the positive button reaches onClearConfirmed, and only after the dialog is dismissed.
	 * Cancel just closes the dialog.
	 */
	public void showClearDataDialog(final Activity activity, ClearDataActivity.ClearDataCallback clearCallback){
		try{
			dismissCurrent();
			this.clearCallback = clearCallback;
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.title(activity.getString(R.string.dialog_clear_data_title))
			.content(activity.getString(R.string.dialog_clear_data_content))
			.positiveText(R.string.dialog_message_btn_ok)
			.negativeText(R.string.dialog_message_btn_cancel)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							AppDialogs.this.clearCallback.onClearConfirmed();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss();
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The paths list is captured by reference, not copied. addToVault on confirm receives it with
	 * any changes the caller made while the dialog was open.
	 */
	public void showAddVaultDialog(final Activity activity, final PhotoDetailAddVaultActivity.VaultCallback vaultCallback, final ArrayList<String> paths){
		try{
			this.vaultCallback = vaultCallback;
			dismissCurrent();
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.title(activity.getString(R.string.dialog_vault_title))
			.content(activity.getString(R.string.dialog_vault_content))
			.positiveText(R.string.dialog_message_btn_ok)
			.negativeText(R.string.dialog_message_btn_cancel)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							AppDialogs.this.vaultCallback.addToVault(paths);
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss();
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirming calls the dashboard's onDisableConfirmed. Cancel only dismisses the dialog.
	 */
	public void showLockAllDialog(final Activity activity, DashboardActivity.DashboardCallback dashboardCallback){
		try{
			dismissCurrent();
			this.dashboardCallback = dashboardCallback;
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.title(activity.getString(R.string.lock_all_dialog_title))
			.content(activity.getString(R.string.lock_all_dialog_content))
			.positiveText(R.string.dialog_message_btn_ok)
			.negativeText(R.string.dialog_message_btn_cancel)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							AppDialogs.this.dashboardCallback.onDisableConfirmed();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss();
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showAppLockDialog(final Activity activity, String appName, final String packageName){
		try{
			dismissCurrent();
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.title(activity.getString(R.string.app_name))
			.customView(R.layout.dialog_message, true)
			.positiveText(R.string.dialog_message_btn_ok)
			.negativeText(R.string.dialog_message_btn_cancel)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							DatabaseHelper dbHelper = new DatabaseHelper(activity);
							dbHelper.open();
                        	ContentValues values = new ContentValues();
                        	values.put(DbContract.COLUMN_PACKAGE_NAME, ""+packageName);
                        	// The row id returned by insert is only logged, and nothing else reads
                        	// it.
                        	long rowId = dbHelper.insert("local_lock_app_list", values);
                        	AppLog.log("insert", "insert "+rowId);
			            	
			            	dbHelper.close();
			            	
			            	AppLockService.updateLockedApp(packageName, false);
			            	PrefUtils.putString(activity, PrefKeys.PENDING_PACKAGE, "");
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss(); 
							PrefUtils.putString(activity, PrefKeys.PENDING_PACKAGE, "");
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			// The custom view exists only after build, so the message text and the checkbox are
			// looked up here and not in the builder.
			TextView dialogText = (TextView) dialog.getCustomView().findViewById(R.id.text);
			
			dialogText.setText(activity.getString(R.string.dialog_message_content).replace("@replace", appName));
			final CheckBox checkBox = (CheckBox) dialog.getCustomView().findViewById(R.id.checkbox);
            
			// Cancelling, such as with the back key, finishes the host activity.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	           
				@Override
				public void onCancel(DialogInterface arg0) {
					activity.finish();
				}
	        });

			// Runs on every close, whether by a button or by cancel. A ticked checkbox stores
			// MESSAGE_HIDDEN under LOCK_MESSAGE_STATE, and the activity is finished in every case.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					boolean isChecked = checkBox.isChecked();
					 if(isChecked){
						 AppLog.log("insert", "isChecked "+isChecked);
						 PrefUtils.putInt(activity, PrefKeys.LOCK_MESSAGE_STATE, Constants.MESSAGE_HIDDEN);
					 }
					 activity.finish();
				}
			});
			
			dialog.setCancelable(true);
			// Back can still cancel the dialog, but a touch outside it does not.
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * General confirm dialog with a title and text supplied by the caller. onAction runs only from
	 * the positive button, after dismissal, and cancel does nothing further.
	 */
	public void showMessageDialog(final Activity activity, String title, String content, ActionCallback messageCallback){
		try{
			dismissCurrent();
			this.messageCallback = messageCallback;
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.title(title)
			.content(content)
			.positiveText(R.string.dialog_message_btn_ok)
			.negativeText(R.string.dialog_message_btn_cancel)
			.negativeColorRes(R.color.dialog_negative_color)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							AppDialogs.this.messageCallback.onAction();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss();
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes 0 to rateus_count each time the dialog is shown, before it is built. The texts are
	 * format strings filled with the app name, and the content is also filled with
	 * AppLockConfig.storeName.
	 */
	public void showRateDialog(final Activity activity){
		try{
			PrefUtils.putInt(activity, "rateus_count", 0);
			dismissCurrent();
			String headText = String.format(activity.getString(R.string.application_rate_us_popup_head_text), ""+activity.getString(R.string.app_name));
			
			String contentText = String.format(activity.getString(R.string.app_rate_popup_content), ""+activity.getString(R.string.app_name), AppLockConfig.storeName);
			
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.title(headText)
			.content(contentText)
			.positiveText(R.string.application_rate_us_popup_btn_rate)
			.negativeText(R.string.application_rate_us_popup_btn_later)
			.positiveColorRes(R.color.bg_theme)
			.negativeColorRes(R.color.dialog_negative_color)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							
							// -1 marks that the user already went to rate the app
							PrefUtils.putInt(activity, "rateus_count", -1);
							
							// Opens a market details URI built from this app's package name. If no
							// activity can handle it, the exception is only logged.
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + activity.getPackageName())));
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							// A stored -1 is left untouched, and any other value is reset to 0.
							if(PrefUtils.getInt(activity, "rateus_count", 0) != -1){
								PrefUtils.putInt(activity, "rateus_count", 0);
							}
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as showAddVaultDialog. The captured paths list goes to removeFromVault on confirm,
	 * and cancel only dismisses.
	 */
	public void showRemoveFromVaultDialog(final Activity activity, final PhotoDetailAddVaultActivity.VaultCallback vaultCallback, final ArrayList<String> paths){
		try{
			this.vaultCallback = vaultCallback;
			dismissCurrent();
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.title(activity.getString(R.string.remove_vault_title))
			.content(activity.getString(R.string.remove_vault_content))
			.positiveText(R.string.dialog_message_btn_ok)
			.negativeText(R.string.dialog_message_btn_cancel)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							AppDialogs.this.vaultCallback.removeFromVault(paths);
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss();
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirming calls the dashboard's onEnableConfirmed. Cancel only dismisses the dialog.
	 */
	public void showUnlockAllDialog(final Activity activity, DashboardActivity.DashboardCallback dashboardCallback){
		try{
			dismissCurrent();
			this.dashboardCallback = dashboardCallback;
			dialog = new MaterialDialog.Builder(PrefUtils.getThemedContext(activity))
			.title(activity.getString(R.string.unlock_all_dialog_title))
			.content(activity.getString(R.string.unlock_all_dialog_content))
			.positiveText(R.string.lock_all_dialog_confirm_btn)
			.negativeText(R.string.dialog_message_btn_cancel)
			.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						try{
							dialog.dismiss();
							AppDialogs.this.dashboardCallback.onEnableConfirmed();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						try{
							dialog.dismiss();
						}catch(Exception e){e.printStackTrace();}
					}
			})
			.build();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
