/*
 * Edits stored preferences: a sound toggle and two spinners that choose entries from a fixed list
 * of six strings. The current values are read from Prefs in onCreate and written back only when
 * Save is pressed. Save, the buy button and back all open HomeActivity and finish this screen, and
 * logout stores a flag and opens Welcome. The three layout columns are sized to a third of the
 * screen width.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends android.support.v7.app.AppCompatActivity{

    Spinner homeSpinner1,homeSpinner2;
    Button buyButton,saveButton, logoutButton;
    ToggleButton soundToggle;
    /**
     * Holds the stored "sound" flag read in onCreate; it is used only to set the toggle's starting
     * state.
     */
    Boolean soundEnabled;
    public void onBackPressed() {
        Intent intent= new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);

        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final Prefs prefs = new Prefs(this);
        soundEnabled = prefs.getBoolean("sound");

        homeSpinner1 = (Spinner) findViewById(R.id.spinner);
        homeSpinner2 = (Spinner) findViewById(R.id.spinner2);

        homeSpinner1.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        homeSpinner2.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);


        logoutButton= (Button)findViewById(R.id.b_out);
        buyButton= (Button)findViewById(R.id.b_buy);
        saveButton= (Button)findViewById(R.id.b_save);
        soundToggle = (ToggleButton)findViewById(R.id.b_sound);
        int width;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        width = displaymetrics.widthPixels;

        // The toggle is only ever switched off here, so when sound is enabled it keeps its checked
        // state from the layout.
        if(!soundEnabled)
            soundToggle.setChecked(false);

        LinearLayout layout = (LinearLayout) findViewById(R.id.ll1);
        LinearLayout layout3= (LinearLayout) findViewById(R.id.ll3);
        LinearLayout layout2= (LinearLayout) findViewById(R.id.ll2);


        // Each column gets a third of the screen width in pixels, e.g. 1080 px gives 360 px each;
        // integer division drops any remainder.
        layout.getLayoutParams().width = width/3;

        layout2.getLayoutParams().width = width/3;

        layout3.getLayoutParams().width = width/3;


        List<String> items = new ArrayList<>();

        // The list order sets the meaning of each stored position: index 0 is sp2 and index 1 is
        // sp1, and the rest follow in order.
        items.add(getString(R.string.sp2));
        items.add(getString(R.string.sp1));
        items.add(getString(R.string.sp3));
        items.add(getString(R.string.sp4));
        items.add(getString(R.string.sp5));
        items.add(getString(R.string.sp6));

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item,R.id.spinner_item, items);
        homeSpinner1.setAdapter(adapter);

        // Each spinner gets its own adapter over the same list of items.
        adapter = new ArrayAdapter<>(this, R.layout.spinner_item,R.id.spinner_item, items);
        homeSpinner2.setAdapter(adapter);

        // Restores the saved positions, which are indices into the items list above.
        homeSpinner1.setSelection(prefs.getInt("home1"));
        homeSpinner2.setSelection(prefs.getInt("home2"));


        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving, so changes to the toggle or spinners are dropped.
                Intent intent= new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);

               finish();


            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the toggle's state as the "sound" flag, so it is saved whether on or off.
                if(soundToggle.isChecked())
                    prefs.putBoolean("sound",true);
                else
                    prefs.putBoolean("sound",false);

                // Stores the selected positions, not the item text, so reordering items changes
                // what a saved value means.
                prefs.putInt("home1",homeSpinner1.getSelectedItemPosition());
                prefs.putInt("home2",homeSpinner2.getSelectedItemPosition());

                Intent intent= new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);

                finish();


            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stores 9 under "logout" before opening Welcome and closing this screen.
                prefs.putInt("logout",9);
                Intent intent= new Intent(getApplicationContext(), Welcome.class);
                startActivity(intent);

                finish();


            }
        });


    }


}
