/*
 * Shows the home dashboard: the user's name, profile photo and the latest values of two statistics
 * picked in stored preferences. The values come from lists kept in Prefs, where the last element
 * of each list is the newest snapshot. onCreate also loads an interstitial ad that shows itself
 * once loaded, and sets up billing and then an inventory query; the query's listener sets
 * hasPublishPermission when the "go_full" purchase carries the stored "fid" as payload. The menu,
 * info and settings buttons each start another activity and finish this one, with network, data
 * and purchase checks choosing the target.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.evtavo.like_counter.billing.BillingHelper;
import com.evtavo.like_counter.billing.BillingResult;
import com.evtavo.like_counter.billing.Inventory;
import com.evtavo.like_counter.billing.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {
    //Interface view
    TextView titleText1;
    TextView titleText2;
    TextView homeValueOne;
    TextView homeValueTwo;
    TextView menuLabel1;
    TextView menuLabel2;
    TextView menuLabel3;
    TextView nameText;
    TextView likeText;
    TextView friendsText;
    TextView photosText;
    TextView lastText;
    ImageView profileImage;
    ImageButton menuButton1;
    ImageButton menuButton2;
    ImageButton menuButton3;
    Button infoButton;

    Button settingsButton;
    InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;

    //Other variables
    ArrayList<Integer> likeCounts;
    ArrayList<String> dates;
    /**
     * Hold the lists picked by the "home1" and "home2" choices; they are only assigned when
     * likeCounts is non-empty.
     */
    ArrayList<Integer> firstValues;
    ArrayList<Integer> secondValues;
    /**
     * Indexes 0 to 5, each mapped by the switches in onCreate to one label resource and one prefs
     * list key; both slots use the same mapping.
     */
    int firstChoice;
    int secondChoice;
    String firstLabel;
    String secondLabel;
    /**
     * Stays false until the inventory listener finds a matching "go_full" purchase, so a History
     * or Leaderboard click before the asynchronous query finishes takes the FreaturesActivity
     * path.
     */
    boolean hasPublishPermission=false;
    /**
     * Set to 99 in onCreate and then raised by the stored "def" int; it is one term of the number
     * the billing key text is XORed with.
     */
    int keyOffset;
    BillingHelper billing;
    Prefs prefs;

    //XORs every character of the text with the key
    static String xorCipher(String text, int key){
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key;
        }
        return String.valueOf(chars);
    }

    /**
     * Case-insensitive match of the purchase payload against the stored "fid"; if Prefs returns
     * null, the concatenation turns it into the text "null" instead of passing null.
     */
    boolean isPurchased(Purchase purchase) {
        return purchase.getDeveloperPayload().equalsIgnoreCase(prefs.getString("fid") + "");
    }

    /**
     * Each of these three handlers forwards a click from any view to the matching menu button, so
     * the same checks and navigation in its listener run.
     */
    public void handleOnClick1(View v) {
        menuButton1.callOnClick();
    }
    public void handleOnClick2(View v) {
        menuButton2.callOnClick();
    }
    public void handleOnClick3(View v) {
        menuButton3.callOnClick();
    }
    //Function  to control NetworkConnection
    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no active network; all three conditions
        // must hold for a true result.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    //Override back button
    //back button
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        //Initialization
        FacebookSdk.sdkInitialize(getApplicationContext());
        analytics = FirebaseAnalytics.getInstance(this);
        // The ads SDK is initialized before the interstitial is created and loaded.
        MobileAds.initialize(getApplicationContext(),"");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("");
        // The ad is shown from the load callback, so it appears whenever loading finishes, after
        // onCreate has returned.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);
        titleText1 = (TextView) findViewById(R.id.tt_home1);
        titleText2 = (TextView) findViewById(R.id.tt_home2);
        homeValueOne = (TextView) findViewById(R.id.t_home1);
        // Only the base value; the stored "def" is added once Prefs exists further down.
        keyOffset = 99;
        homeValueTwo = (TextView) findViewById(R.id.t_home2);
        menuLabel1 = (TextView) findViewById(R.id.t_menu1);
        menuLabel2 = (TextView) findViewById(R.id.t_menu2);
        menuLabel3 = (TextView) findViewById(R.id.t_menu3);
        nameText = (TextView) findViewById(R.id.t_name);
        likeText = (TextView) findViewById(R.id.t_like);
        friendsText = (TextView) findViewById(R.id.t_friends);
        photosText = (TextView) findViewById(R.id.t_photos);
        lastText = (TextView) findViewById(R.id.t_last);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        menuButton1 = (ImageButton) findViewById(R.id.b_menu1);
        menuButton2 = (ImageButton) findViewById(R.id.b_menu2);
        menuButton3 = (ImageButton) findViewById(R.id.b_menu3);
        settingsButton = (Button) findViewById(R.id.b_sett);
        infoButton = (Button) findViewById(R.id.b_info);

        //Inizialize data
        prefs = new Prefs(this);
        nameText.setText(prefs.getString("name"));

        //Inizialize array
        likeCounts = prefs.getIntList("tot_like");
        dates = prefs.getStringList("date");

        //Inizialize variables
        keyOffset = keyOffset + prefs.getInt("def");
        int listSize = likeCounts.size();
        DisplayMetrics metrics = new DisplayMetrics();
        // The three string resources are joined and later passed to Integer.parseInt, so together
        // they must read as a decimal integer or billing setup throws NumberFormatException.
        String cryptedData = getString(R.string.user_choice)+getString(R.string.user_settings)+getString(R.string.value_empty);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        LinearLayout linear1=(LinearLayout)findViewById(R.id.ll1);
        LinearLayout linear3=(LinearLayout)findViewById(R.id.ll3);
        LinearLayout linear2=(LinearLayout)findViewById(R.id.ll2);
        // Each column gets a third of the screen width with integer division; for example 1080 px
        // gives 360 each, and 1081 px also gives 360.
        linear1.getLayoutParams().width = width / 3;
        linear2.getLayoutParams().width = width / 3;
        linear3.getLayoutParams().width = width / 3;
        // Appending "" turns a null from Prefs into the text "null" before it is XORed.
        String cryptedKey = (String) (prefs.getString("reset") + "");
        //If the list is not empty entry this block
        if (listSize != 0){
            // Each index 0 to 5 selects a label and a list; the two switches are identical, so
            // both slots can show the same statistic.
            firstChoice = prefs.getInt("home1");
            secondChoice = prefs.getInt("home2");
            switch (firstChoice){
                case 0:
                    firstLabel=getString(R.string.sp2);
                    firstValues = prefs.getIntList("amici");
                    break;
                case 1:
                    firstLabel=getString(R.string.sp1);
                    firstValues = prefs.getIntList("tot_like");
                    break;
                case 2:
                    firstLabel=getString(R.string.sp3);
                    firstValues = prefs.getIntList("tot_like_solo_foto");
                    break;
                case 3:
                    firstLabel=getString(R.string.sp4);
                    firstValues = prefs.getIntList("tot_like_solo_post");
                    break;
                case 4:
                    firstLabel=getString(R.string.sp5);
                    firstValues = prefs.getIntList("n_foto_pub");
                    break;
                case 5:
                    firstLabel=getString(R.string.sp6);
                    firstValues = prefs.getIntList("n_post");
                    break;
            }
            switch (secondChoice){
                case 0:
                    secondLabel=getString(R.string.sp2);
                    secondValues = prefs.getIntList("amici");
                    break;
                case 1:
                    secondLabel=getString(R.string.sp1);
                    secondValues = prefs.getIntList("tot_like");
                    break;
                case 2:
                    secondLabel=getString(R.string.sp3);
                    secondValues = prefs.getIntList("tot_like_solo_foto");
                    break;
                case 3:
                    secondLabel=getString(R.string.sp4);
                    secondValues = prefs.getIntList("tot_like_solo_post");
                    break;
                case 4:
                    secondLabel=getString(R.string.sp5);
                    secondValues = prefs.getIntList("n_foto_pub");
                    break;
                case 5:
                    secondLabel=getString(R.string.sp6);
                    secondValues = prefs.getIntList("n_post");
                    break;
            }
            //Inizialize text content of the view
            titleText1.setText(firstLabel);
            titleText2.setText(secondLabel);
            // Reads index listSize-1 of dates and of both selected lists, which assumes they are
            // at least as long as tot_like; with five snapshots, index 4 is shown.
            lastText.setText(getString(R.string.home_last_update)+dates.get(listSize-1));
            likeText.setText(String.valueOf(likeCounts.get(listSize-1)));
            homeValueOne.setText(String.valueOf(firstValues.get(listSize-1)));
            homeValueTwo.setText(""+secondValues.get(listSize-1));
        }else{
            lastText.setVisibility(View.INVISIBLE);
        }

        //Analitycs
        Bundle params = new Bundle();
        analytics.logEvent("home_start", params);

        //Check in app purchases
        billing = new BillingHelper(this, xorCipher(cryptedKey, Integer.parseInt(cryptedData.toString())+2+keyOffset));
        // Setup is asynchronous; only on success is the inventory queried, and a failure is logged
        // to FirebaseCrash. The null check skips the query when onDestroy has already cleared
        // billing.
        billing.startSetup(new BillingHelper.OnSetupListener() {
            @Override public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    FirebaseCrash.log("Errore inizializzazione purchase (home): " + result);
                }else {
                    if (billing != null ) {
                        try{
                            billing.queryInventoryAsync(inventoryListener);
                        }catch (Exception e){
                            FirebaseCrash.log("Fail while checking the size:(home) " + e);
                        }
                    }
                }
            }
        });

        //Set user profile photo
        try {
            // Reads profile_photo.png from the directory stored under "path"; a missing file
            // throws FileNotFoundException, an IOException caught below, leaving the layout image.
            // The stream is closed by try-with-resources, and undecodable data yields a null
            // bitmap.
            File f=new File(prefs.getString("path"), "profile_photo.png");
            try (FileInputStream in = new FileInputStream(f)) {
                Bitmap b = BitmapFactory.decodeStream(in);
                profileImage.setImageBitmap(b);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


        // When "resize" is set, the three rows each get a seventh of the screen height; for
        // example 1920 px gives 274.
        if(prefs.getBoolean("resize")) {
            LinearLayout l1 = (LinearLayout)findViewById(R.id.lo1);
            LinearLayout l3 = (LinearLayout)findViewById(R.id.lo3);
            LinearLayout l2 = (LinearLayout)findViewById(R.id.lo2);
            l1.getLayoutParams().height = height / 7;
            l2.getLayoutParams().height = height / 7;
            l3.getLayoutParams().height = height / 7;
        }

        //Showcase Event
        if(prefs.getBoolean("sc_home")){
            //Initialize showcase target
            com.github.amlcurran.showcaseview.targets.ViewTarget target1 = new com.github.amlcurran.showcaseview.targets.ViewTarget(R.id.t_menu1,this);
            new com.github.amlcurran.showcaseview.ShowcaseView.Builder(this)
                    .setTarget(target1)
                    .setContentTitle(getString(R.string.showcase_home_title))
                    .setContentText(getString(R.string.showcase_home_desc))
                    .hideOnTouchOutside()
                    .setStyle(R.style.CustomShowcaseTheme)
                    .build();
            // The flag is cleared right after building, so the showcase appears once.
            prefs.putBoolean("sc_home", false);

        }

        //Go in settings activity
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //Go in Info Activity
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()) {
                    Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });


        //Go in Menu Activity
        menuButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable()) {
                    Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });

        //Go in Leaderboard activity
        menuButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(likeCounts.size() != 0){
                    if(isNetworkAvailable()){
                        if(hasPublishPermission) {
                            if (AccessToken.getCurrentAccessToken().getPermissions().toString().contains("publish_actions")) {
                                intent = new Intent(getApplicationContext(), Leaderboard.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            } else {
                                intent = new Intent(getApplicationContext(), Lead_Permission.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }
                        }else{
                            // Stored before opening FreaturesActivity: 7 from the Leaderboard
                            // button, 6 from the History button.
                            prefs.putInt("comefrom", 7);
                            intent = new Intent(getApplicationContext(), FreaturesActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        }
                    }else{
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                else{
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.first_time, Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });

        //Go in History Activity
        menuButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(likeCounts.size() != 0) {
                    Intent intent;
                    if(hasPublishPermission) {
                        intent = new Intent(getApplicationContext(), HistoryActivity.class);
                    }else {
                        intent = new Intent(getApplicationContext(), FreaturesActivity.class);
                        prefs.putInt("comefrom", 6);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.first_time, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });


    }

    //On destroy activity stop the billing client
    @Override
    public void onDestroy() {
        // Disposing and nulling billing makes setup or inventory callbacks that arrive later see
        // null and skip their work.
        FirebaseCrash.log("OnDestroy() (Home)");

        if (billing != null) billing.dispose();
        billing = null;
        super.onDestroy();
    }

    /**
     * Does nothing if onDestroy already cleared billing, and leaves the flag unchanged on failure.
     * On success the flag is true only when "go_full" exists and its payload matches "fid"; a
     * purchase with another payload also shows the fb_changed toast.
     */
    BillingHelper.InventoryListener inventoryListener =new BillingHelper.InventoryListener() {
        @Override public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if(billing != null) {
                if (!result.isFailure()) {
                    Purchase premiumPurchase = inventory.getPurchase("go_full");
                    hasPublishPermission = premiumPurchase != null && isPurchased(premiumPurchase);
                    if (premiumPurchase !=null && !isPurchased(premiumPurchase)) {
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.fb_changed, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
    };

}
