// Stand-in for Firebase Crash Reporting: messages go to the error log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private FirebaseCrash() {
    }

    /**
     * Unlike Firebase, nothing is reported.
     */
    public static void log(String message) {
        Log.e("FirebaseCrash", message);
    }
}
