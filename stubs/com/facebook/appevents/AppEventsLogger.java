/** Stand-in for the Facebook SDK's AppEventsLogger: app events are not logged anywhere. */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /** The real SDK reports an app launch; here there is no one to report to. */
    public static void activateApp(Context context) {
    }
}
