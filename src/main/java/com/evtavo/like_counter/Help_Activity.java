/*
 * Shows the help layout. Both the menu button and the back key open MenuActivity and finish this
 * screen, instead of popping the back stack.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/** How to use the searches, opened from the menu. */
public class Help_Activity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Button menuButton = (Button) findViewById(R.id.b_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back handling so the button and the back key behave the same.
                onBackPressed();
            }
        });
    }
}
