// Stand-in for the Firebase SDK: there is no Firebase project to connect to, so initializing
// only hands back the one app of the process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
