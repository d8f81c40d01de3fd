// Stand-in for Firebase's com.google.firebase.FirebaseApp, under the name the app calls it by (a_2).
// A stand-in: initializeApp (a) gives the one default app of the process; nothing leaves the machine.
package com.google.firebase;

import android.content.Context;

public class a_2 {

    private static final a_2 defaultApp = new a_2();

    /** initializeApp(context) */
    public static a_2 a(Context context) {
        return defaultApp;
    }
}
