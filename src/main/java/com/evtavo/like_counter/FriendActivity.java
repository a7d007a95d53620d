/*
 * Shows the friend's name saved under the preference key "amico_nome" and starts a
 * FriendPhotoCounter, given this activity, to do the counting, with the display kept on meanwhile.
 * The buy button goes to the menu and closes this screen, and the share button offers the app's
 * link. Pressing back stops the task before closing.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/** Counts the reactions of the chosen friend on the user's photos (FriendPhotoCounter), then on the posts (FriendPostCounter). */
public class FriendActivity extends AppCompatActivity {

    FriendPhotoCounter loadTask;
    View targetView;

    @Override
    public void onBackPressed() {
        // loadTask is set only in onCreate, so this relies on onCreate having run; cancelPosts is
        // called before cancel(true).
        loadTask.cancelPosts();
        loadTask.cancel(true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Prefs prefs = new Prefs(this);
        TextView nameText = (TextView) findViewById(R.id.t_friend_name);
        nameText.setText(prefs.getString("amico_nome"));

        //the showcase at the end of the search points at the total
        targetView = findViewById(R.id.t_test);

        Button buyButton = (Button) findViewById(R.id.b_buy);
        Button shareButton = (Button) findViewById(R.id.b_share);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                // Finishing removes this screen from the back stack, so back from the menu does
                // not return here.
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Sends plain text holding the app's link, through a chooser titled with
                // condividi2.
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_app));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.condividi2)));
            }
        });

        // Kept in the field so onBackPressed can stop this same task.
        loadTask = new FriendPhotoCounter(this);
        loadTask.execute();
    }
}
