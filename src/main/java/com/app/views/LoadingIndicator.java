/*
 * Wraps one lazily built indeterminate ProgressDialog that carries a please-wait message. run
 * shows the dialog, and dismiss hides it. Both methods catch and print any exception the dialog
 * throws.
 */
package com.app.views;

import android.app.ProgressDialog;
import android.content.Context;

import com.app.preferences.PrefUtils;
import com.ixnotix.applock.R;

/**
 * A "please wait" spinner shown over the screen while work runs: run() shows it, dismiss() takes
 * it away.
 */
public class LoadingIndicator {

    private final Context context;
    private final boolean cancelable;
    private ProgressDialog dialog;

    public LoadingIndicator(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void run() {
        try {
            // Built once, on the first run, with a themed context, then reused, so repeated run
            // calls show the same dialog.
            if (dialog == null) {
                dialog = new ProgressDialog(PrefUtils.getThemedContext(context));
                dialog.setMessage(context.getString(R.string.please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(cancelable);
            }
            // Calling run while the dialog is already showing does nothing.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Dismissing before any run, or while hidden, does nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
