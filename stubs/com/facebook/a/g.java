/** Stand-in for the Facebook SDK's AppEventsLogger (obfuscated name g): app events are not logged anywhere. */
package com.facebook.a;

import android.content.Context;

public final class g {

    private g() {
    }

    /** activateApp: the real SDK reports an app launch; here there is no one to report to. */
    public static void a(Context context) {
    }
}
