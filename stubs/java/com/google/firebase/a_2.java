// Stand-in for Firebase's com.google.firebase.FirebaseApp, under the name the app calls it by (a_2).
// A stand-in: initializeApp (a) makes the one default app of the process; nothing leaves the machine.
package com.google.firebase;

import android.content.Context;

public class a_2 {

    private static a_2 defaultApp;

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    /** initializeApp(context): the default app, made on the first call. */
    public static synchronized a_2 a(Context context) {
        if (defaultApp == null) {
            Context app = context.getApplicationContext();
            defaultApp = new a_2(app != null ? app : context);
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
