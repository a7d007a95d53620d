/*
 * Shows a ranked list of Facebook scores and lets the user share the app link or go back home. On
 * creation it first posts the latest saved like total from Prefs to /me/scores, then fetches the
 * scores list. Both Graph requests run asynchronously, so the fetched list may or may not include
 * the score just posted. The fetch callback turns each entry of the response's data array into a
 * numbered row and hands the rows to the ListView through an ArrayAdapter. The back key and the
 * home button both open HomeActivity and finish this activity.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Leaderboard extends AppCompatActivity {
    Button homeButton, shareButton;
    /**
     * These two fields are overwritten for each row while the scores response is parsed, so after
     * parsing they hold the last entry's score and name.
     */
    int punt=0;
    String user="";

    /** Posts the last saved score to the user's Facebook scores. */
    void submitScore() {

        Prefs preferences= new Prefs(Leaderboard.this);
        // The last element of the tot_like list is taken as the latest score. The list must have
        // at least one entry, because get(size() - 1) on an empty list throws, and this line sits
        // outside the try.
        ArrayList<Integer> puntPass = preferences.getIntList("tot_like");
        int punt_pass= puntPass.get(puntPass.size() - 1);

        try {
            Bundle params = new Bundle();
            params.putInt("score", punt_pass);
            // The POST is sent without waiting for a result, and the empty callback ignores the
            // response, so a failed submission shows nothing to the user.
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/scores", params, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                }
            }).executeAsync();
        } catch(Exception e){}
    }

    /**
     * Back always leads to HomeActivity with the left slide animation. finish removes this screen
     * so it does not stay on the back stack.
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
        setContentView(R.layout.activity_leaderboard);

        // The score is submitted before the fetch is sent, but both calls are asynchronous, so the
        // order in which they complete is not fixed.
        submitScore();

        final ListView leaderList=(ListView)findViewById(R.id.listLead);
        homeButton = (Button) findViewById(R.id.btn_home);
        shareButton= (Button) findViewById(R.id.b_share);

        // The outer catch covers only building and dispatching the request; errors inside the
        // callback are handled by the callback's own try.
        try {
            GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/YOUR_FACEBOOK_APP_ID/scores",
                    new GraphRequest.Callback(){
                        @Override
                        public void onCompleted(GraphResponse response){
                            // When there is no parsed JSON body, the adapter is never set and the
                            // list stays empty apart from the toast.
                            if (response.getJSONObject() == null) { //the request failed
                                Toast.makeText(getApplicationContext(), R.string.error_get_lead, Toast.LENGTH_LONG).show();
                                return;
                            }
                            try{
                                JSONArray json_Array= response.getJSONObject().getJSONArray("data");
                                String[] values = new String[json_Array.length()];

                                // Rank comes from the position in the data array, not from the
                                // score. For example, index 0 with name "A" and score 42 becomes
                                // "1 - A: 42". An empty array gives an empty list.
                                for (int i=0; i<json_Array.length();i++){
                                    JSONObject json_Obj= json_Array.getJSONObject(i);
                                    punt= json_Obj.getInt("score");

                                    JSONObject json_user= json_Obj.getJSONObject("user");
                                    user=json_user.getString("name");

                                    values[i]= (i+1)+" - "+user+": "+punt;
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Leaderboard.this,
                                        R.layout.row_lead, R.id.textViewList, values);
                                leaderList.setAdapter(adapter); //now the list of the best player is ready

                            }
                            catch (JSONException je) {
                                // A missing score, user or name in any entry stops the whole list
                                // from being shown, not just that row.
                                je.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.error_get_lead, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).executeAsync();
        } catch(Exception e){Toast.makeText(getApplicationContext(), R.string.error_get_lead, Toast.LENGTH_LONG).show();} //error

        // Same navigation as onBackPressed.
        homeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go in the home activity, when you are in the leaderboard and press the "home" button
                Intent intent0 = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent0);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });


        shareButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the url_app string as plain text through a chooser titled with the
                // condividi2 string.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_app));
                sendIntent.setType("text/plain");
                String path = getString(R.string.condividi2);
                // resolveActivity is checked on sendIntent rather than on the chooser. When no app
                // can take text/plain, nothing is started and no message appears.
                Intent shareIntent = Intent.createChooser(sendIntent, path);

                // Verify the intent will resolve to at least one activity
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                }

            }
        });

    }
}
