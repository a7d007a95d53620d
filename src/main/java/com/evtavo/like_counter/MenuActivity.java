/*
 * Main menu that sends the user to five kinds of search, to help, or back home, each by starting
 * another activity and finishing this one. Every search route first checks connectivity with
 * isOnline and shows no_connection when offline. The features, dates and friends routes open the
 * full screen only when fullSizeEnabled is true; otherwise they open FreaturesActivity and record
 * the route in the comefrom pref. fullSizeEnabled starts false and is set only by the inventory
 * query that onCreate starts through BillingHelper, so taps made before that query returns take
 * the FreaturesActivity path.
 */
package com.evtavo.like_counter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.evtavo.like_counter.billing.BillingHelper;
import com.evtavo.like_counter.billing.BillingResult;
import com.evtavo.like_counter.billing.Inventory;
import com.evtavo.like_counter.billing.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Calendar;

/** The menu activity, with five buttons for the different types of search,
 * plus a button to go back home and one to open the help.
 */

public class MenuActivity extends AppCompatActivity {
    /**
     * These five search buttons hold the real click logic; the image views and the handleOnClick
     * methods pass taps to them through callOnClick.
     */
    ImageButton risButton, freaturesButton, datesButton, friendsButton, recordButton;
    Button buyButton, helpButton;
    /**
     * A new dialog is created on every dates tap while fullSizeEnabled is true.
     */
    DatePickerDialog datePickerDialog;
    /**
     * Handles a date picked in the dates dialog: it saves the date in Prefs, then opens
     * DataActivity when online.
     */
    class DateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The date is stored before the connectivity check, so it is kept even when the device
            // is offline. monthOfYear is zero-based as DatePicker gives it, so March is stored as
            // 2.
            preferences.putInt("dayOfMonth",dayOfMonth);
            preferences.putInt("monthOfYear",monthOfYear);
            preferences.putInt("year",year);

            if(isOnline()){
                Intent intent0= new Intent(getApplicationContext(),DataActivity.class);
                startActivity(intent0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
            else{
                Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Created in onCreate before any listener is attached. The inner listeners read it, so none of
     * them may run before onCreate.
     */
    Prefs preferences;
    /**
     * Stays false until a successful inventory query finds a matching go_full purchase; a failed
     * query never sets it.
     */
    boolean fullSizeEnabled = false;
    /**
     * Set to null in onDestroy. The billing callbacks check for null to tell that the activity is
     * gone.
     */
    BillingHelper mHelper;
    private FirebaseAnalytics analytics;
    /**
     * Set in onCreate to 99 plus the stored def value, then added into the value passed to sfhb.
     */
    int offset;

    /**
     * Decodes a string by XOR-ing each of its chars with the given value
     */
    static String sfhb(String str1, int b){
        // XOR undoes itself, so calling sfhb twice with the same b returns the input. Only the low
        // 16 bits of b matter because each result is cast to char; for example 'A' (65) with b = 1
        // gives '@' (64).
        char[] passwordChars = str1.toCharArray();
        for(int i=0;i<passwordChars.length;i++)
            passwordChars[i] = (char) (passwordChars[i] ^ b);
        return String.valueOf(passwordChars);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    BillingHelper.InventoryListener mGotInventoryListener = new BillingHelper.InventoryListener() {
        // Receives the result of the query started in onSetupFinished.
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // mHelper is null after onDestroy, so a result that arrives late is dropped.
            if (mHelper == null) return;
            // On failure nothing is written, so fullSizeEnabled and the stored flags keep their
            // earlier values.
            if (result.isFailure()) {
            } else {
                //we query to know if there is a purchase
                Purchase purchase = inventory.getPurchase("go_full");
                // A go_full purchase counts only when isFullPurchase matches its developer payload
                // against the stored fid.
                fullSizeEnabled = (purchase != null && isFullPurchase(purchase));
                // The result is stored under the key half_size. run is set to true on every
                // successful query, whether or not a purchase was found.
                preferences.putBoolean("half_size",fullSizeEnabled);
                preferences.putBoolean("run",true);
            }
        }
    };

    /**
     * The payload is matched against fid without regard to case. The +"" concatenation turns a
     * null from getString into the text "null" rather than passing null to equalsIgnoreCase.
     */
    boolean isFullPurchase(Purchase p) {
        return p.getDeveloperPayload().equalsIgnoreCase(preferences.getString("fid")+"");
    }

    /**
     * These forwarders map 1 to ris, 2 to freatures, 3 to dates, 4 to friends and 5 to record. The
     * image views in onCreate use a different order for 2 to 4.
     */
    public void handleOnClick1(View view) {
        risButton.callOnClick();
    }
    public void handleOnClick2(View view) {
        freaturesButton.callOnClick();
    }
    public void handleOnClick3(View view) {
        datesButton.callOnClick();
    }
    public void handleOnClick4(View view) {
        friendsButton.callOnClick();
    }
    public void handleOnClick5(View view) {
        recordButton.callOnClick();
    }

    /**
     * checking if the network is connected
     */
    public boolean isOnline() {
        // The device counts as online only when an active network exists and is both available and
        // connected. getActiveNetworkInfo is queried again for each test.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * Same route home as the buy button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // The Facebook SDK is initialized on each creation of this activity, after the layout is
        // set.
        FacebookSdk.sdkInitialize(getApplicationContext());

        analytics = FirebaseAnalytics.getInstance(this); //initialize the analytics

        ImageView imageView1 = (ImageView) findViewById(R.id.i_menu1);
        ImageView imageView2 = (ImageView) findViewById(R.id.i_menu2);
        ImageView imageView3 = (ImageView) findViewById(R.id.i_menu3);
        ImageView imageView4 = (ImageView) findViewById(R.id.i_menu4);
        ImageView imageView5 = (ImageView) findViewById(R.id.i_menu5);

        risButton = (ImageButton) findViewById(R.id.b_menu1);
        freaturesButton = (ImageButton) findViewById(R.id.b_menu2);
        datesButton= (ImageButton) findViewById(R.id.b_menu3);
        friendsButton = (ImageButton) findViewById(R.id.b_menu4);
        recordButton = (ImageButton) findViewById(R.id.b_menu5);

        buyButton= (Button) findViewById(R.id.b_buy);
        helpButton= (Button) findViewById(R.id.b_help);
        // Must come before the reads of reset, def and sc_menu below and before any listener that
        // uses it.
        preferences= new Prefs(this);

        // The empty-string prefix turns a null stored value into the text "null".
        String reset = ""+preferences.getString("reset");

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //checking if the record was made before or no
                if (preferences.getInt("bf_exist")==7){
                    if(isOnline()){
                        // come_menu tells the next activity which route was used: 1 for ris, 5 for
                        // record.
                        preferences.putInt("come_menu", 5);
                        Intent intent0 = new Intent(getApplicationContext(), Base_Ris.class);
                        startActivity(intent0);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.no_record, Toast.LENGTH_LONG).show();
                }
            }
        });

        offset=99;
        // The three strings are joined and then parsed as an integer below, so together they must
        // form a decimal number, or parseInt throws outside any try.
        String s = getString(R.string.user_choice)+getString(R.string.user_settings)+getString(R.string.value_empty);
        offset+=preferences.getInt("def");

        Bundle bundle= new Bundle();
        analytics.logEvent("menu_start",bundle);

        // The billing helper's key is the reset pref with each char XOR-ed against parseInt(s) + 2
        // + offset, where offset is 99 plus def.
        mHelper = new BillingHelper(MenuActivity.this, sfhb(reset,Integer.parseInt(s)+2+offset));
        mHelper.startSetup(new BillingHelper.OnSetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // When setup fails, the error is logged and no inventory query runs, so
                // fullSizeEnabled stays false.
                if (!result.isSuccess()) {
                    FirebaseCrash.log("Errore inizializzazione purchase (menu): "+result); //we report an error in the setting up the purchase
                    return;
                }
                if (mHelper == null) return; //the helper was already disposed
                // query the purchases that we own, the result goes to mGotInventoryListener
                try {
                    // Exceptions from starting the query are logged and swallowed, and
                    // fullSizeEnabled then stays false for as long as this activity lives.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }catch(Exception e){
                    FirebaseCrash.log("Fail while checking the size(menu): "+e);
                }
            }
        });

        risButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isOnline()){
                    /*The classic search*/
                    preferences.putInt("come_menu", 1);
                    Intent intent0 = new Intent(getApplicationContext(), RisActivity.class);
                    startActivity(intent0);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
                }
            }
        });

        freaturesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOnline()){
                    Intent intent0;
                    /*We go in the years activity if the user has purchased the full version,
                    * otherwise the user is going to see the freatures that are not activated yet*/
                    if(fullSizeEnabled){
                        intent0= new Intent(getApplicationContext(),YearsActivity.class);
                    }
                    else{
                        intent0= new Intent(getApplicationContext(),FreaturesActivity.class);
                        // comefrom 4 marks the features route, 5 the dates route and 3 the friends
                        // route.
                        preferences.putInt("comefrom",4);
                    }
                    startActivity(intent0);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
                }
            }
        });

        datesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOnline()){
                    if(fullSizeEnabled){
                        // The dialog opens on today's date from the default Calendar.
                        Calendar c = Calendar.getInstance();
                        int year= c.get(Calendar.YEAR);
                        int monthOfYear= c.get(Calendar.MONTH);
                        int dayOfMonth= c.get(Calendar.DAY_OF_MONTH);

                        datePickerDialog = new DatePickerDialog(MenuActivity.this, new DateSetListener(), year, monthOfYear, dayOfMonth);
                        datePickerDialog.setTitle(getString(R.string.menu_data));
                        // Cancelling and the negative button only dismiss the dialog; neither path
                        // calls DateSetListener.
                        datePickerDialog.setCancelable(true);
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.calendar_back), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();
                            }
                        });
                        datePickerDialog.show();
                    }
                    else{
                        Intent intent= new Intent(getApplicationContext(),FreaturesActivity.class);
                        preferences.putInt("comefrom",5);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
                }
            }
        });

        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOnline()){
                    Intent intent0;
                    if(fullSizeEnabled){
                        intent0= new Intent(getApplicationContext(),SelectFriendActivity.class);
                    }
                    else{
                        intent0= new Intent(getApplicationContext(),FreaturesActivity.class);
                        preferences.putInt("comefrom",3);
                    }
                    startActivity(intent0);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
                }
            }
        });

        buyButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1= new Intent(getApplicationContext(),HomeActivity.class); //go the home
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });

        helpButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other routes, no transition is overridden here, so the default
                // animation plays.
                Intent intent2 = new Intent(getApplicationContext(), Help_Activity.class);
                startActivity(intent2);
                finish();
            }
        });

        //we check if the user has entered in the menu and we show it a short tutorial
        if(preferences.getBoolean("sc_menu")){
            // The tutorial points at the view with id selecte. Clearing sc_menu right after
            // building it stops it from showing on the next creation.
            com.github.amlcurran.showcaseview.targets.ViewTarget this_target = new com.github.amlcurran.showcaseview.targets.ViewTarget(R.id.selecte, this);
            new com.github.amlcurran.showcaseview.ShowcaseView.Builder(this)
                    .setTarget(this_target)
                    .setContentTitle(getString(R.string.showcase_menu_title))
                    .setContentText(getString(R.string.showcase_menu_desc))
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .hideOnTouchOutside()
                    .build()
                    .a(3)
            ;
            preferences.putBoolean("sc_menu", false);
        }

        imageView1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                risButton.callOnClick();
            }
        });

        imageView2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendsButton.callOnClick();
            }
        });

        imageView3.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                freaturesButton.callOnClick();
            }
        });

        imageView4.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                datesButton.callOnClick();
            }
        });

        imageView5.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordButton.callOnClick();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposing and nulling the helper makes both pending billing callbacks return early.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        super.onDestroy();
    }

}
