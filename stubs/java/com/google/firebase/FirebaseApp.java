// Stand-in for Firebase's com.google.firebase.FirebaseApp. A stand-in: initializeApp gives the one
// default app of the process; nothing leaves the machine.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp defaultApp = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return defaultApp;
    }
}
