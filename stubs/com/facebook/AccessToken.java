/** Stand-in for the Facebook SDK's AccessToken: the signed-in user's id and granted permissions, kept in memory. */
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken current;
    private static final List<AccessTokenTracker> trackers = new ArrayList<>();

    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Collection<String> permissions) {
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets (or with null clears) the current token and tells the trackers when it changes. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (old == token) {
            return;
        }
        List<AccessTokenTracker> listeners;
        synchronized (trackers) {
            listeners = new ArrayList<>(trackers);
        }
        // Trackers are called directly on this thread; the SDK delivers the change through a local
        // broadcast.
        for (AccessTokenTracker tracker : listeners) {
            boolean stillTracking;
            synchronized (trackers) {
                stillTracking = trackers.contains(tracker);
            }
            if (stillTracking) {
                tracker.onCurrentAccessTokenChanged(old, token);
            }
        }
    }

    /**
     * Asks the graph data again, at once. If its signed-in user is still the
     * token's user, a new token with the same permissions, less those the user now declines,
     * becomes current; otherwise the current token is cleared. Trackers hear it at once.
     */
    public static void refreshCurrentAccessTokenAsync() {
        // This runs at once on this thread, whereas the SDK refreshes over the network in the
        // background.
        AccessToken token = current;
        if (token == null) {
            return;
        }
        AccessToken refreshed = null;
        String me = GraphServer.signedInUser();
        if (token.userId != null && token.userId.equals(me)) {
            Set<String> kept = new LinkedHashSet<>(token.permissions);
            kept.removeAll(GraphServer.declinedPermissions(me));
            refreshed = new AccessToken(me, kept);
        }
        setCurrentAccessToken(refreshed);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", permissions=" + permissions + "}";
    }

    static void startTracking(AccessTokenTracker tracker) {
        synchronized (trackers) {
            if (!trackers.contains(tracker)) {
                trackers.add(tracker);
            }
        }
    }

    static void stopTracking(AccessTokenTracker tracker) {
        synchronized (trackers) {
            trackers.remove(tracker);
        }
    }
}
