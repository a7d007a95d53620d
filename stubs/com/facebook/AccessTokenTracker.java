/** Stand-in for the Facebook SDK's AccessTokenTracker: hears every change of the current AccessToken. */
package com.facebook;

public abstract class AccessTokenTracker {

    /** Starts tracking at once, like the real tracker. */
    public AccessTokenTracker() {
        AccessToken.startTracking(this);
    }

    /** Called with the old and the new current token when the current token changes. */
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken);

    public void stopTracking() {
        AccessToken.stopTracking(this);
    }
}
