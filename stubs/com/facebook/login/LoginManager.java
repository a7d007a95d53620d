/**
 * Stand-in for the Facebook SDK's LoginManager, with a plain stand-in for the Facebook login screen:
 * the user held in the graph data (GraphServer) signs in at once and grants what is asked, less the
 * permissions the data says the user declines. As with the real SDK, the result comes back through
 * the activity's onActivityResult (request code 64206), which hands it to its CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {

    /** The real SDK's login request code. */
    static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    /** The outcome of the last sign-in, until it is delivered: a LoginResult or a FacebookException. */
    private Object pending;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> deliver(resultCode, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> readPermissions) {
        logIn(activity, readPermissions, false);
    }

    /** Keeps the current token's permissions and adds the asked ones. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> publishPermissions) {
        logIn(activity, publishPermissions, true);
    }

    private void logIn(final Activity activity, Collection<String> permissions, boolean keepCurrent) {
        String me = GraphServer.signedInUser();
        if (me == null) {
            pending = new FacebookException("No Facebook user can sign in: the graph data holds none");
        } else {
            Set<String> granted = new LinkedHashSet<>();
            granted.add("public_profile");
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (keepCurrent && current != null && me.equals(current.getUserId())) {
                granted.addAll(current.getPermissions());
            }
            for (String permission : permissions) {
                for (String part : permission.split(",")) {
                    if (!part.trim().isEmpty()) {
                        granted.add(part.trim());
                    }
                }
            }
            granted.removeAll(GraphServer.declinedPermissions(me));
            pending = new LoginResult(new AccessToken(me, granted));
        }
        // Unlike the real SDK, no login screen opens; the result reaches onActivityResult on the
        // main thread, after logIn returns.
        new Handler(Looper.getMainLooper()).post(() -> returnToActivity(activity));
    }

    /** Calls the activity's protected onActivityResult, as the closing login screen would. */
    private static void returnToActivity(Activity activity) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod(
                    "onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            // The real login screen sends an Intent with the result; here data is null and the
            // result waits in pending.
            onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, null);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the pending sign-in to the callback; a successful one makes its token current first. */
    private boolean deliver(int resultCode, FacebookCallback<LoginResult> callback) {
        Object outcome = pending;
        if (outcome == null) {
            return false;
        }
        pending = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (outcome instanceof FacebookException) {
            callback.onError((FacebookException) outcome);
        } else {
            LoginResult result = (LoginResult) outcome;
            AccessToken.setCurrentAccessToken(result.getAccessToken());
            callback.onSuccess(result);
        }
        return true;
    }
}
