/*
 * Runs a three-page onboarding pager whose last page hosts the Facebook login button, and skips
 * straight to HomeActivity when a stored token still holds the needed permissions. onCreate checks
 * connectivity and any current token: with a token it refreshes it asynchronously and lets a
 * one-shot token tracker choose HomeActivity or setupScreen, otherwise it calls setupScreen at
 * once. A successful login starts a background task that fetches the profile name, id and picture
 * through the Graph API. That task stores them in Prefs and the app's private storage, and
 * afterwards opens HomeActivity. Prefs must exist before setupScreen runs, since setupScreen and
 * the pager adapter read and write it.
 */
package com.evtavo.like_counter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends android.support.v7.app.AppCompatActivity {

    private ViewPager pager;
    private OnboardingPagerAdapter adapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] layouts;
    Button skipButton, nextButton;
    private LinearLayout bottomLayout;
    private View line;
    LoginButton loginButton;
    com.facebook.CallbackManager callbackManager;
    Prefs prefs;
    Context context;
    Bitmap photo;
    com.facebook.AccessTokenTracker accessTokenTracker;
    boolean hasSession;
    String userName = "";
    String savedName = "";
    String userId = "";
    String photoUrl;
    com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Keeps the dot indicator in step with the pager and hides the bottom button bar and its
     * divider on the last page, where the login button takes over; e.g. with 3 layouts, selecting
     * index 2 hides them and index 0 or 1 shows them.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            if (position == layouts.length -1){
                bottomLayout.setVisibility(View.INVISIBLE);
                line.setVisibility(View.INVISIBLE);
            }
            else{
                bottomLayout.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Rebuilds every dot on each call rather than recolouring, so the count always matches
     * layouts.length; each dot is a white HTML bullet at 35sp and the current page's dot is turned
     * black.
     */
    private void updateDots(int currentPage) {
        dots = new TextView[layouts.length];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(Color.WHITE);
            dotsLayout.addView(dots[i]);
        }

        // Guards the indexing when layouts is empty; currentPage must be a valid index into
        // layouts.
        if (dots.length > 0)
            dots[currentPage].setTextColor(Color.BLACK);
    }

    /**
     * Gives the index after the current page; the Next handler bounds-checks it, so on the last
     * page (index 2 of 3) it yields 3 and the pager does not move.
     */
    private int nextPage(int incr) {
        return pager.getCurrentItem() + 1;
    }

    /**
     * Inflates the onboarding UI, wires the pager and buttons, and on the very first launch writes
     * default settings; callers reach it only when no usable session exists.
     */
    public void setupScreen(){

        setContentView(R.layout.activity_welcome);

        // Drops any cached token so the login page always starts from a signed-out state.
        com.facebook.AccessToken.setCurrentAccessToken(null);

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Shows the interstitial as soon as it finishes loading, with no further trigger.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        bottomLayout = (LinearLayout) findViewById(R.id.lay_bottom);
        line = findViewById(R.id.line);

        pager = (ViewPager) findViewById(R.id.view_pager);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        // Must be assigned before the adapter is set and before updateDots(0), since both read
        // layouts.length.
        layouts = new int[]{
                R.layout.login_screen_1,
                R.layout.login_screen_2,
                R.layout.login_screen_3};

        adapter = new OnboardingPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);
        updateDots(0);

        // Skip jumps to the last page, which fires onPageSelected and hides the bottom bar.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem((layouts.length - 1));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = nextPage(1);
                if (next < layouts.length) {
                    pager.setCurrentItem(next);
                }
            }
        });

        // "first_time" reads false only before defaults were ever written; "f_time_temp" then
        // marks this launch as the first one, which the login task later uses to decide whether to
        // wipe Prefs for a different user.
        if (!prefs.getBoolean("first_time")) {

            prefs.putBoolean("f_time_temp", true);
            prefs.putBoolean("first_time", true);
            prefs.putInt("def", 4);
            prefs.putBoolean("sc_home", true);
            prefs.putBoolean("sc_ris", true);
            prefs.putBoolean("sc_menu", true);
            prefs.putBoolean("sc_friend", true);
            prefs.putBoolean("sc_history", true);
            prefs.putBoolean("sc_chart", true);
            prefs.putString("reset", "ʢ");
            prefs.putInt("home1", 4);
            prefs.putInt("home2", 0);
            prefs.putBoolean("sound", true);

            // An on-screen navigation bar shows as a gap between the real and the usable display size
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                Display display = getWindowManager().getDefaultDisplay();

                DisplayMetrics realMetrics = new DisplayMetrics();
                display.getRealMetrics(realMetrics);

                int realHeight = realMetrics.heightPixels;
                int realWidth = realMetrics.widthPixels;

                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                int candHeight = metrics.heightPixels;
                int candWidth = metrics.widthPixels;

                // A gap on either axis counts as soft keys; e.g. real 1080x1920 against usable
                // 1080x1794 leaves 126 px, so "resize" is stored as true.
                boolean hasMenu = realWidth - candWidth > 0 || realHeight - candHeight > 0;

                prefs.putBoolean("resize", hasMenu);

            }else{
                // Before API 17 no real size is available, so a device with neither a permanent
                // menu key nor a hardware back key is taken to have on-screen keys.
                boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                boolean hasMenu = !hasMenuKey && !hasBackKey;

                prefs.putBoolean("resize", hasMenu);
            }

        }else{
            // On later launches the flag is cleared, so the login task treats a name change as a
            // switch of account.
            prefs.putBoolean("f_time_temp", false);
        }
    }

    /**
     * Counts the device as online only when an active network exists and reports itself both
     * available and connected; a null active network short-circuits to false.
     */
    public boolean isOnline() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Forwards results to the callback manager; without this the login button's onSuccess,
     * onCancel and onError never run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts all StrictMode thread checks for the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(this);

        // Must exist before the pager creates the login page, which registers its callback on it.
        callbackManager = com.facebook.CallbackManager.Factory.create();

        prefs = new Prefs(this);
        context = this;

        // Starts as true so the branch below does not show the onboarding UI while a token refresh
        // is still pending; the tracker callback then decides.
        hasSession = true;

        if(isOnline()) {

            if (com.facebook.AccessToken.getCurrentAccessToken() != null) {

                // Reacts to the result of refreshCurrentAccessTokenAsync: a null token or missing
                // permissions leads to the onboarding screen, a good token goes straight to
                // HomeActivity.
                accessTokenTracker = new com.facebook.AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(com.facebook.AccessToken oldAccessToken, com.facebook.AccessToken currentAccessToken) {

                        // Stops after the first change so later token updates, such as the login
                        // made from the onboarding page, do not run this branch again.
                        accessTokenTracker.stopTracking();

                        if (currentAccessToken == null){
                            com.facebook.AccessToken.setCurrentAccessToken(null);

                            hasSession = false;

                            setupScreen();

                        }else{

                            String perm = currentAccessToken.getPermissions().toString();

                            // Each required permission name is matched as a substring of the
                            // permission set's text; a stored "logout" value of 9 also forces the
                            // login screen even when every permission is present.
                            if (!perm.contains("user_photos") || !perm.contains("user_post") || !perm.contains("public_profile") || !perm.contains("user_friends") || prefs.getInt("logout") == 9){

                                com.facebook.AccessToken.setCurrentAccessToken(null);

                                hasSession = false;

                                setupScreen();

                            }else {

                                Intent intent = new Intent(context, HomeActivity.class);
                                context.startActivity(intent);
                                finish();
                            }
                        }
                    }

                };

                // Triggers the token change that the tracker above waits for.
                com.facebook.AccessToken.refreshCurrentAccessTokenAsync();

            } else {

                hasSession = false;

            }

            // Reached without a token, so the onboarding screen is shown immediately.
            if(!hasSession){

                com.facebook.AccessToken.setCurrentAccessToken(null);

                setupScreen();

            }

        } else {
            // Offline launches always get the onboarding screen with a toast, since the token
            // cannot be checked.
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_LONG).show();

            com.facebook.AccessToken.setCurrentAccessToken(null);

            setupScreen();
        }
    }

    /**
     * Serves one inflated view per page; the page object handed back to the pager is the view
     * itself.
     */
    public class OnboardingPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public OnboardingPagerAdapter() {

        }

        /**
         * Inflates the layout for the position, and for index 2, the login page, optionally adds a
         * top margin and registers the login callback before adding the view to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layouts[position], container, false);

            // Only page 2 carries the login button and the title that needs shifting.
            if (position == 2) {

                if (prefs.getBoolean("resize")){

                    LinearLayout llTitle = (LinearLayout) view.findViewById(R.id.ll_title3);
                    Resources r2 = getResources();
                    // On devices flagged with soft keys the title gets a 120dp top margin
                    // converted to pixels, e.g. 360 px at density 3; the 0dp value is used for the
                    // other sides.
                    float paddingT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r2.getDisplayMetrics());
                    float paddingL = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r2.getDisplayMetrics());

                    LinearLayout.LayoutParams layoutTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutTitle.setMargins(Math.round(paddingL), Math.round(paddingT), Math.round(paddingL), Math.round(paddingL));
                    llTitle.setLayoutParams(layoutTitle);

                }

                loginButton = (LoginButton) view.findViewById(R.id.login_button2);
                // Read permissions are requested before the user taps the button; the callback
                // below checks what was actually granted.
                loginButton.setReadPermissions(Arrays.asList("user_photos,user_posts,user_friends"));
                loginButton.registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Only permissions granted in this login are checked, each matched as a
                        // substring of the set's text.
                        String perm = loginResult.getRecentlyGrantedPermissions().toString();

                        if(perm.contains("user_photos") && perm.contains("user_post") && perm.contains("user_friends")) {

                            // Network calls and file writes run in doInBackground; onPostExecute
                            // then moves to HomeActivity on the UI thread.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {

                                    // The previously stored name is read first so it can be
                                    // compared with the name returned for this login.
                                    savedName = prefs.getString("name");

                                        try {

                                            // executeAndWait runs the request synchronously on
                                            // this background thread, so userName and userId are
                                            // set before the comparison below.
                                            GraphRequest.newGraphPathRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/me", new GraphRequest.Callback() {
                                                @Override
                                                public void onCompleted(GraphResponse response) {

                                                    try {

                                                        JSONObject json = response.getJSONObject();

                                                        userName = json.getString("name");
                                                        userId = json.getString("id");

                                                    } catch (JSONException e) {
                                                        FirebaseCrash.log("(Login-Welcome) Error getting the name(inside): " + e);

                                                        // Placeholder name and id are stored when the
                                                        // response lacks them, so later steps still have
                                                        // values.
                                                        userName = "Name Surname";
                                                        userId = "11111111";

                                                    }
                                                }
                                            }).executeAndWait();

                                        } catch (Exception e){
                                            FirebaseCrash.log("(Login-Welcome) Error getting the name (outside): " + e);

                                            userName = "Name Surname";
                                            userId = "11111111";

                                        }


                                    // On a non-first launch, a name that differs (ignoring case)
                                    // from the saved one is taken as a different account, so
                                    // stored settings are wiped and defaults rewritten.
                                    if (!prefs.getBoolean("f_time_temp") && !savedName.equalsIgnoreCase(userName)) {

                                        // Clearing also removes "first_time", so it is written
                                        // back immediately after.
                                        prefs.clear();

                                        prefs.putBoolean("first_time", true);
                                        prefs.putInt("home1", 4);
                                        prefs.putInt("home2", 0);
                                        prefs.putInt("def", 4);
                                        prefs.putBoolean("sound", true);
                                        prefs.putString("reset", "ʢ");

                                        // An on-screen navigation bar shows as a gap between the real and the usable display size
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                                            Display display = getWindowManager().getDefaultDisplay();

                                            DisplayMetrics realMetrics = new DisplayMetrics();
                                            display.getRealMetrics(realMetrics);

                                            int realHeight = realMetrics.heightPixels;
                                            int realWidth = realMetrics.widthPixels;

                                            DisplayMetrics metrics = new DisplayMetrics();
                                            display.getMetrics(metrics);

                                            int candHeight = metrics.heightPixels;
                                            int candWidth = metrics.widthPixels;

                                            boolean hasMenu = realWidth - candWidth > 0 || realHeight - candHeight > 0;

                                            prefs.putBoolean("resize", hasMenu);

                                        } else {

                                            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                                            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                                            boolean hasMenu = !hasMenuKey && !hasBackKey;

                                            prefs.putBoolean("resize", hasMenu);

                                        }

                                    }

                                    // Setting "logout" to 1 lifts the forced-login value of 9
                                    // checked in onCreate on the next launch.
                                    prefs.putString("name", userName);
                                    prefs.putString("fid", userId);
                                    prefs.putInt("logout", 1);

                                    try {

                                        // Asks for a 200x200 profile picture; with "redirect"
                                        // false the Graph API returns JSON whose data.url holds
                                        // the image address instead of the image bytes.
                                        GraphRequest photoRequest = GraphRequest.newGraphPathRequest(
                                                com.facebook.AccessToken.getCurrentAccessToken(),
                                                "me/picture?height=200&width=200",
                                                new GraphRequest.Callback() {
                                                    @Override
                                                    public void onCompleted(GraphResponse response) {

                                                        try {
                                                            JSONObject data = response.getJSONObject().getJSONObject(
                                                                    "data");
                                                            photoUrl = data.getString("url");
                                                        } catch (JSONException e) {
                                                            FirebaseCrash.log("(Login-Welcome) Error getting the url photo(outside): " + e);
                                                        }
                                                    }
                                                }
                                        );
                                        Bundle parameters = new Bundle();
                                        parameters.putBoolean("redirect", false);
                                        photoRequest.setParameters(parameters);
                                        photoRequest.executeAndWait();
                                    } catch (Exception e) {
                                        FirebaseCrash.log("(Login-Welcome) Error getting the url photo(outside): " + e);
                                    }

                                    try {
                                        // Downloads the picture from the address the previous
                                        // request stored in photoUrl.
                                        URL url = new URL(photoUrl);
                                        try (InputStream in = url.openConnection().getInputStream()) {
                                            photo = BitmapFactory.decodeStream(in);
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrash.log("(Login-Welcome) Error getting photo: " + e);
                                    }

                                    // Saves the picture as profile_photo.png in the app's private
                                    // "imageDir" directory, overwriting any earlier file.
                                    ContextWrapper cw = new ContextWrapper(context);
                                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                                    File f = new File(directory, "profile_photo.png");
                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(f);
                                        // PNG is lossless, so the quality value 100 has no effect
                                        // on the output.
                                        photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Only the directory is stored; readers append the fixed file
                                    // name profile_photo.png.
                                    prefs.putString("path", directory.getAbsolutePath());
                                    return null;
                                }

                                // Runs after all background work, so HomeActivity sees the stored
                                // name, id and picture path.
                                @Override
                                protected void onPostExecute(Void result) {
                                    Intent intent = new Intent(context, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }.execute();

                        } else {

                            // Missing permissions discard the new token so the user stays signed
                            // out and can retry from the same page.
                            com.facebook.AccessToken.setCurrentAccessToken(null);

                            // Non-cancelable dialog; its only button simply dismisses it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.login_perm_denied)
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                    // Cancelling or failing the login leaves the user on the onboarding page with
                    // a toast.
                    @Override
                    public void onCancel() {
                        Toast.makeText(context, R.string.login_del, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(com.facebook.FacebookException exception) {
                        Toast.makeText(context, R.string.login_fail_conn, Toast.LENGTH_LONG).show();
                    }

                });

            }

            container.addView(view);

            return view;
        }

        /**
         * Removes the page view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * Matches a page because instantiateItem returns the view itself as the page key.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        /**
         * One page per entry in layouts, so adding a layout adds a page and a dot.
         */
        @Override
        public int getCount() {
            return layouts.length;
        }

    }
}
