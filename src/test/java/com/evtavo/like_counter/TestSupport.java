package com.evtavo.like_counter;

import android.os.StrictMode;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test-side setup the app needs under Robolectric (app code stays unchanged). */
final class TestSupport {
    private TestSupport() {}

    /**
     * ShadowMediaPlayer.create(ctx, resId) uses the data source
     * "android.resource://<package>/<resId>" and returns null unless media info is registered.
     */
    static void registerMedia() {
        // The URI must use the app's package and the clap resource id to match what create(ctx,
        // resId) looks up; the media is 100 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.evtavo.like_counter/" + R.raw.clap),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Android refuses the network on the main thread from the app's start (targetSdk 11 and up); Robolectric does not. */
    static void refuseNetworkOnMainThread() {
        // Under this policy, network use on the thread throws NetworkOnMainThreadException, which
        // GraphRequest.executeAndWait turns into an error response.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeathOnNetwork().build());
    }

    /** Robolectric does not install the manifest's content providers, as Android does at start: the Facebook SDK's init provider. */
    static void installProviders() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.evtavo.like_counter.FacebookInitProvider");
    }
}
