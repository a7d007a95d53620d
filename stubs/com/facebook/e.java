/** Stand-in for the Facebook SDK's AccessTokenTracker (obfuscated name e): hears every change of the current AccessToken. */
package com.facebook;

public abstract class e {

    /** Starts tracking at once, like the real tracker. */
    public e() {
        AccessToken.startTracking(this);
    }

    /** Called with the old and the new current token when the current token changes. */
    protected abstract void a(AccessToken oldToken, AccessToken currentToken);

    /** stopTracking. */
    public void b() {
        AccessToken.stopTracking(this);
    }
}
