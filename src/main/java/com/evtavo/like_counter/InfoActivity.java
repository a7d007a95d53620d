/*
 * Shows the about layout. Both the home button and the back key open HomeActivity and finish this
 * screen, instead of popping the back stack.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/** About the app, opened from the home. */
public class InfoActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Button homeButton = (Button) findViewById(R.id.b_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back handling so the button and the back key behave the same.
                onBackPressed();
            }
        });
    }
}
