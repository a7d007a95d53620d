/*
 * Robolectric tests of the Welcome onboarding and sign-in flow against a fake graph. They cover
 * the onboarding's paging and a first login that stores the user, the profile photo and the
 * default settings. They also cover how a stale user's prefs, declined permissions, a cancelled or
 * failed login, an existing token, logout and a missing network are handled. Each test installs
 * its own graph. logInFrom skips to the last page, clicks login and then calls settle, because the
 * sign-in requests run off the main thread.
 */
package com.evtavo.like_counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.facebook.AccessToken;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTestBase {

    /** Skips to the last onboarding page and clicks the login button. */
    private void logInFrom(Welcome welcome) {
        // Skip comes first because the login button is on the last page, as the paging test
        // checks.
        welcome.findViewById(R.id.btn_skip).performClick();
        welcome.findViewById(R.id.login_button2).performClick();
        // Needed because the sign-in requests wait off the main thread; idling the main looper
        // alone leaves no next activity.
        settle();
    }

    @Test
    public void nextMovesOnePageAndSkipJumpsToTheLastWhereTheBottomBarHides() {
        Welcome welcome = start(Welcome.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.view_pager);

        // Next moves exactly one page, from 0 to 1, and the bottom bar stays visible.
        welcome.findViewById(R.id.btn_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.lay_bottom).getVisibility());

        // Skip jumps straight to page 2, the last page, where both the bottom bar and the line
        // become INVISIBLE.
        welcome.findViewById(R.id.btn_skip).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.lay_bottom).getVisibility());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.line).getVisibility());
        assertNotNull(welcome.findViewById(R.id.login_button2));
    }

    @Test
    public void firstLoginStoresTheUserAndPhotoSetsDefaultsAndOpensHome() throws Exception {
        useGraph(graph());
        Welcome welcome = start(Welcome.class);

        welcome.findViewById(R.id.btn_skip).performClick();
        welcome.findViewById(R.id.login_button2).performClick();
        // Idling only the main looper is not enough here; settle then finishes the requests, and
        // Home opens.
        shadowOf(getMainLooper()).idle();
        assertNull(nextActivity(welcome)); // the requests wait off the main thread, which stays free
        settle();

        assertEquals(HomeActivity.class.getName(), nextActivity(welcome));
        assertEquals("Ann Lee", prefs.getString("name"));
        assertEquals("u1", prefs.getString("fid"));
        // The defaults written on first login: def and home1 are both 4, and sound is on.
        assertEquals(4, prefs.getInt("def"));
        assertEquals(4, prefs.getInt("home1"));
        assertTrue(prefs.getBoolean("sound"));
        // A non-empty profile_photo.png in the stored path shows the user's photo was downloaded
        // and saved.
        assertTrue(new File(prefs.getString("path"), "profile_photo.png").length() > 0);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_photos"));
    }

    @Test
    public void aDifferentUserClearsTheOldPreferencesFirst() throws Exception {
        useGraph(graph());
        // Prefs left by another user: after the login, tot_like, stored here as "12", is empty and
        // home1 is back to the default 4, so the old keys were cleared before the new defaults
        // were written.
        prefs.putBoolean("first_time", true);
        prefs.putString("name", "Old User");
        prefs.putString("tot_like", "12");
        prefs.putInt("home1", 2);
        Welcome welcome = start(Welcome.class);

        logInFrom(welcome);

        assertEquals("Ann Lee", prefs.getString("name"));
        assertEquals("", prefs.getString("tot_like"));
        assertEquals(4, prefs.getInt("home1"));
    }

    @Test
    public void withoutThePermissionsItSignsOutAndExplains() throws Exception {
        JSONObject data = graph();
        // The fake graph reports user_friends as declined for u1.
        data.getJSONObject("nodes").getJSONObject("u1").put("declined", new JSONArray().put("user_friends"));
        useGraph(data);
        Welcome welcome = start(Welcome.class);

        logInFrom(welcome);

        // With a permission declined, the token is cleared, no screen opens, and an alert dialog
        // explains why.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(nextActivity(welcome));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.login_perm_denied), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aCancelledOrFailedSignInSaysSo() throws Exception {
        useGraph(graph());
        Welcome welcome = start(Welcome.class);
        welcome.findViewById(R.id.btn_skip).performClick();
        welcome.findViewById(R.id.login_button2).performClick();
        // A cancelled result delivered by hand after the click must give the login_del toast and
        // leave no token.
        welcome.onActivityResult(64206, Activity.RESULT_CANCELED, null); // the user closes the login screen
        settle();
        assertEquals(string(R.string.login_del), toast());
        assertNull(AccessToken.getCurrentAccessToken());

        JSONObject data = graph();
        // Without the "me" node, the user lookup fails, so the second login on the same instance
        // gives login_fail_conn and opens nothing.
        data.remove("me");
        useGraph(data);
        logInFrom(welcome);
        assertEquals(string(R.string.login_fail_conn), toast());
        assertNull(nextActivity(welcome));
    }

    @Test
    public void aSignedInUserWithAllPermissionsGoesStraightHome() throws Exception {
        useGraph(graph());
        // Signing in before start gives Welcome a token, so it goes straight to Home and finishes.
        signIn();

        Welcome welcome = start(Welcome.class);

        assertEquals(HomeActivity.class.getName(), nextActivity(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aTokenMissingAPermissionSignsOutAndShowsTheOnboarding() throws Exception {
        useGraph(graph());
        // This token lacks user_friends, so Welcome signs out and stays on the onboarding.
        AccessToken.setCurrentAccessToken(new AccessToken("u1", java.util.Arrays.asList("public_profile", "user_photos", "user_posts")));

        Welcome welcome = start(Welcome.class);

        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(nextActivity(welcome));
        assertNotNull(welcome.findViewById(R.id.view_pager));
    }

    @Test
    public void logoutInSettingsGoesBackToWelcomeWhichSignsOut() throws Exception {
        useGraph(graph());
        loggedInPrefs();
        signIn();
        SettingsActivity settings = start(SettingsActivity.class);

        // Logout stores 9 under "logout" and opens Welcome; the started Welcome then signs out
        // even though signIn had made a token.
        settings.findViewById(R.id.b_out).performClick();
        assertEquals(9, prefs.getInt("logout"));
        assertEquals(Welcome.class.getName(), nextActivity(settings));

        Welcome welcome = start(Welcome.class);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(nextActivity(welcome));
        assertNotNull(welcome.findViewById(R.id.view_pager));
    }

    @Test
    public void offlineItSaysNoInternetAndShowsTheOnboarding() throws Exception {
        useGraph(graph());
        signIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline: Welcome shows no_internet, drops the
        // token and stays on the onboarding without finishing.
        shadowOf(cm).setActiveNetworkInfo(null);

        Welcome welcome = start(Welcome.class);

        assertEquals(string(R.string.no_internet), toast());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(welcome.isFinishing());
        assertNotNull(welcome.findViewById(R.id.view_pager));
    }
}
