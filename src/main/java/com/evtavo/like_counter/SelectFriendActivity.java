/*
 * Loads the user's friends from the Graph API on a background thread and lists their names, so the
 * user can pick one to open FriendActivity. friendNames, friendIds and friendNameArray are
 * parallel: the same index refers to the same friend, and a list position indexes all three. A tap
 * only records selectedIndex; the home button then saves that friend's id and name in Prefs. When
 * no friends load, the list shows one placeholder row and the home button shares the app link
 * instead.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Used as temporaries in the parsing loop; after loading they hold the last friend's id and
     * name.
     */
    String selectedName = "", selectedId = "";
    String[] friendNameArray;
    /**
     * friendIds starts as an empty list, so the isEmpty checks work even if loading fails before
     * the callback replaces it.
     */
    ArrayList<String> friendNames, friendIds = new ArrayList<>();
    ArrayAdapter<String> friendAdapter;

    Button homeButton, buyButton, shareInfoButton, shareInviteButton, infoButton;
    ListView friendList;
    /**
     * -1 means no row has been tapped yet; the home button checks for it before reading the lists.
     */
    int selectedIndex = -1;


    @Override
    public void onBackPressed() {

        Intent intent= new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);

        FacebookSdk.sdkInitialize(getApplicationContext());



        friendList = (ListView) findViewById(R.id.listLead);

        homeButton = (Button) findViewById(R.id.btn_home);
        buyButton = (Button) findViewById(R.id.b_buy);


        shareInfoButton = (Button) findViewById(R.id.b_share_info);
        shareInviteButton = (Button) findViewById(R.id.b_share_invita);
        infoButton = (Button) findViewById(R.id.b_info);




        final Prefs prefs = new Prefs(this);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // executeAndWait blocks this background thread until the request finishes, so the
                // callback fills the lists before doInBackground returns its result.
                try {
                    GraphRequest.newGraphPathRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/me/friends?limit=9999",
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    try {
                                        JSONArray array = response.getJSONObject().getJSONArray("data");

                                        // New lists and a new array are created on each response,
                                        // so results never pile up from an earlier load.
                                        friendNameArray = new String[array.length()];
                                        friendNames = new ArrayList<>();
                                        friendIds = new ArrayList<>();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            selectedId = object.getString("id");
                                            selectedName = object.getString("name");
                                            friendNames.add(selectedName);
                                            friendIds.add(selectedId);
                                            friendNameArray[i]= selectedName;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    ).executeAndWait();
                }
                catch (Exception e){
                    // Only an exception thrown by the request itself yields false, which
                    // onPostExecute turns into the error toast.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                // Runs on the UI thread, so it can safely touch views; the toast does not stop the
                // empty-list handling below.
                if (!loaded) {
                    Toast.makeText(getApplicationContext(), R.string.error_get_friends, Toast.LENGTH_LONG).show();
                }

                // With no friends the adapter gets a single placeholder row, and the home button
                // is relabelled to share the app instead.
                if (friendIds.isEmpty()) {
                    ArrayList<String> nofriend= new ArrayList<>();
                    nofriend.add(getString(R.string.no_friends));

                    friendAdapter =
                            new ArrayAdapter<>(
                                    SelectFriendActivity.this,
                                    R.layout.row_lead,
                                    R.id.textViewList,
                                    nofriend);
                    homeButton.setText(R.string.share_app);


                    friendList.requestLayout();


                }
                else {


                    // Built from friendNameArray so row positions match indices in friendIds and
                    // friendNames.
                    friendAdapter =
                            new ArrayAdapter<>(
                                    SelectFriendActivity.this,
                                    R.layout.row_lead,
                                    R.id.textViewList,
                                    friendNameArray);

                }

                friendList.setAdapter(friendAdapter);
            }
        }.execute();


        friendList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Tapping the "no friends" row stores 0 here, but the home button ignores
                        // it because friendIds is empty.
                        selectedIndex = i;
                    }
                }
        );

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty friendIds means the placeholder list is shown, so this press shares the
                // app link instead of opening a friend.
                if (!friendIds.isEmpty()) {
                    if (selectedIndex==-1) {
                        Toast.makeText(getApplicationContext(), R.string.select_friend, Toast.LENGTH_LONG).show();
                    } else {

                        // FriendActivity is expected to read the chosen friend from these two
                        // Prefs keys.
                        prefs.putString("amico_id",friendIds.get(selectedIndex));
                        prefs.putString("amico_nome",friendNames.get(selectedIndex));
                        Intent intent= new Intent(getApplicationContext(), FriendActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                    }
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            getString(R.string.url_app));

                    Intent chooser = Intent.createChooser(
                            sendIntent,
                            getString(R.string.condividi2));

                    // The chooser starts only if some app can handle a plain-text send; otherwise
                    // the press does nothing.
                    if (sendIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                }
            }
        });


        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onBackPressed, this leaves the activity running, so it stays on the back
                // stack under the menu.
                Intent intent= new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info and share-info buttons both only reveal the invite button; the sharing
                // itself happens in its handler.
                shareInviteButton.setVisibility(View.VISIBLE);
            }
        });


        shareInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareInviteButton.setVisibility(View.VISIBLE);

            }
        });


        shareInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.url_app));

                Intent chooser = Intent.createChooser(
                        sendIntent,
                        getString(R.string.condividi2));

                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                }
            }
        });











    }
}
