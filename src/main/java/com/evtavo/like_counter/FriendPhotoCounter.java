/*
 * Counts how many reactions of each kind one friend, whose id comes from preferences, left on the
 * current user's uploaded photos, and then starts a FriendPostCounter to continue the count over
 * posts. The background step first pages through the photo list to collect ids, then requests each
 * photo's reactions and looks for the friend's id among them. The counters are fields shared with
 * the request callbacks and reach the UI through publishProgress. onPreExecute has to run first
 * because it creates the id list, reads the friend id and binds the views that updateProgress
 * writes. On failure the user is sent back to MenuActivity and the post count never starts.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendPhotoCounter extends AsyncTask <Void, Integer, String>{

    TextView totalLabel;
    TextView totalText; //numero di reazioni nel feed
    TextView hahaText;
    TextView sadText;
    TextView angryText;
    TextView wowText;
    TextView loveText;
    TextView likeText;
    TextView progressLabel;
    FriendActivity activity;
    ProgressBar progressBar;
    Context context;
    /**
     * Filled during the listing phase and read by index during the reaction phase; set to null
     * once the task succeeds.
     */
    ArrayList<String> postIds;
    /**
     * Created in onPreExecute and started from showResult, so the post scan begins from the totals
     * this task has left in the shared views.
     */
    FriendPostCounter postCounter;
    /**
     * Starts as a relative Graph path; after each page it is replaced by the trimmed next link, so
     * one task instance pages through the list only once.
     */
    String photosUrl = "/me/photos/uploaded";
    int currentIndex = 0;
    int totalPhotos;
    /**
     * reactionIndex, reactorId, lastId and reactionType are scratch values written inside the
     * request callbacks; nothing in them carries over from one photo to the next.
     */
    int reactionIndex;
    int likesCount = 0;
    int lovesCount = 0;
    int wowsCount = 0;
    int sadsCount = 0;
    int hahasCount = 0;
    int angrysCount = 0;
    /**
     * Sum over the six known types; a matched reaction of any other type adds nothing.
     */
    int totalReactions = 0;            //numero di reazioni totali dell'amico
    Boolean failed = false;
    Boolean finished = false;
    String friendId;
    String lastId;
    String reactorId;
    String reactionType;

    public FriendPhotoCounter(Context ctx) {
        context = ctx;
        activity = (FriendActivity) context;
    }

    protected String fetchReactions(Void... params) {
        //prima prendo tutti i post
        try {

            // Each pass fetches one page; the callback sets finished when there is no next link or
            // parsing fails, and the loop relies on that callback having run before the condition
            // is checked again.
            while (!finished) {
                GraphRequest request;
                request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                        photosUrl, new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {

                                try {
                                    JSONArray jsonData = response.getJSONObject().getJSONArray("data");

                                    for (int i = 0; i < jsonData.length(); i++) {
                                        JSONObject json = jsonData.getJSONObject(i);
                                        lastId = json.getString("id");
                                        // Every photo id is kept; no filtering happens in this
                                        // phase.
                                        postIds.add(lastId);
                                    }

                                    JSONObject pag = response.getJSONObject();

                                    if (pag.has("paging")) {
                                        pag = pag.getJSONObject("paging");
                                        if (pag.has("next")) {
                                            photosUrl = pag.getString("next");
                                            // Keeps everything after the first 31 characters of
                                            // the absolute next link and uses the rest as the path
                                            // for the next request.
                                            photosUrl = photosUrl.substring(31, photosUrl.length());
                                            finished = false;
                                        } else
                                            finished = true;
                                    } else
                                        finished = true;


                                } catch (JSONException e) {

                                    e.printStackTrace();
                                    // A parse error marks the whole task as failed and ends the
                                    // paging loop, which later sends the user back to the menu.
                                    failed = true;
                                    finished = true;
                                }

                            }
                        });
                //attacco i parametri per prendere la lista in un'unica seduta(99999)
                Bundle params1 = new Bundle();
                // Asks for up to 99999 items per page so most lists arrive in one request; the
                // loop still follows any further pages.
                params1.putString("limit", "99999");
                request.setParameters(params1);
                request.executeAndWait();

            }

            // Fixed here so the denominator of the progress label matches the loop bound below.
            totalPhotos = postIds.size();

            //ora ciclo i post e prendo tutte le reazioni
            currentIndex = 0;

            // Cancellation is checked only between photos, so a request already in flight finishes
            // first.
            while (currentIndex < totalPhotos && !isCancelled()) {
                String reactionsUrl = "/" + postIds.get(currentIndex) + "/reactions?limit=99999";

                GraphRequest reactionRequest;
                reactionRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), reactionsUrl, new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {

                        try {
                            JSONArray jsonData = response.getJSONObject().getJSONArray("data");
                            reactionIndex = 0;

                            while (reactionIndex < jsonData.length()) {
                                JSONObject json = jsonData.getJSONObject(reactionIndex);
                                reactorId = json.getString("id");

                                // Case-insensitive comparison of each reactor id with the friend
                                // id from preferences.
                                if (friendId.equalsIgnoreCase(reactorId)) {

                                    reactionType = json.getString("type");

                                    switch (reactionType) {
                                        case "LIKE":
                                            likesCount += 1;
                                            totalReactions += 1;
                                            break;
                                        case "WOW":
                                            wowsCount += 1;
                                            totalReactions += 1;
                                            break;
                                        case "HAHA":
                                            hahasCount += 1;
                                            totalReactions += 1;
                                            break;
                                        case "SAD":
                                            sadsCount += 1;
                                            totalReactions += 1;
                                            break;
                                        case "ANGRY":
                                            angrysCount += 1;
                                            totalReactions += 1;
                                            break;
                                        case "LOVE":
                                            lovesCount += 1;
                                            totalReactions += 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Sent from the background thread and received on the UI
                                    // thread; flag 1 means positions 2 to 7 hold the counts in the
                                    // order like, haha, love, wow, sad, angry.
                                    publishProgress(1, currentIndex, likesCount, hahasCount, lovesCount, wowsCount, sadsCount, angrysCount);


                                    // Stops at the first match, so each photo adds at most one
                                    // reaction for the friend.
                                    break;      //se l'ho trovato esco ed aggiorno la UI
                                }

                                reactionIndex++;
                            }


                        } catch (JSONException e) {

                            // A malformed reaction page is only printed; the loop moves on to the
                            // next photo and failed stays false.
                            e.printStackTrace();
                        }
                    }
                });

                reactionRequest.executeAndWait();
                // Flag 0 updates only the "n/total" label and is sent once per photo, whether or
                // not the friend reacted.
                publishProgress(0, currentIndex);

                currentIndex++;
            }

        } catch (Exception e) {
            // Any other exception in either phase marks the task as failed; counts already shown
            // stay on screen.
            failed = true;

        }

        return null;
    }

    /**
     * Stops the follow-on post scan; only a running task is cancelled, and cancel(true) also
     * interrupts its thread.
     */
    public void cancelPosts() {
        if (postCounter.getStatus() == AsyncTask.Status.RUNNING) {
            postCounter.cancel(true);
        }
    }

    //avvia il conteggio sui post
    protected void showResult(String result) {

        //se non sono riuscito a scaricare per il post
        if (failed) {
            // On failure a toast is shown and MenuActivity is opened; postCounter is never
            // executed on this path.
            Toast.makeText(context, R.string.conn_interrotta, Toast.LENGTH_LONG).show();
            Intent back = new Intent(context, MenuActivity.class);
            context.startActivity(back);
        } else {

            // Drops this task's id list before the handover; the post counter builds its own list.
            postIds = null;
            // An AsyncTask can run only once, so showResult must be reached at most once for each
            // instance.
            postCounter.execute();
        }


    }

    /**
     * For example, values {0, 4} with totalPhotos 10 show "5/10"; any other flag means a count
     * update.
     */
    protected void updateProgress(Integer... values) {    //values = 0 se ho ottenuto la lista di immagini
        if (values[0] == 0)                            //altrimenti ho ottenuto la lista di reazioni
            progressLabel.setText((values[1] + 1) + "/" + totalPhotos);
        else {
            //aggiorna i numeri delle reazioni
            totalLabel.setText(totalReactions + "");
            // Both total views show the totalReactions field rather than anything in values; the
            // post counter later parses totalLabel as its starting total.
            totalText.setText(totalReactions + "");
            likeText.setText(values[2] + "");
            hahaText.setText(values[3] + "");
            loveText.setText(values[4] + "");
            wowText.setText(values[5] + "");
            sadText.setText(values[6] + "");
            angryText.setText(values[7] + "");
        }
    }


    //partito appena avvio la richiesta
    @Override
    protected void onPreExecute() {
        // The friend id is read once here, so a change to "amico_id" during the scan has no effect
        // on this task.
        Prefs prefs = new Prefs(context);
        postIds = new ArrayList<>();
        friendId = prefs.getString("amico_id");

        // These view ids are shared with FriendPostCounter, which parses the same labels when it
        // starts.
        totalLabel = (TextView) activity.findViewById(R.id.t_test);
        totalText = (TextView) activity.findViewById(R.id.txt_ris_little);
        hahaText = (TextView) activity.findViewById(R.id.t_haha);
        sadText = (TextView) activity.findViewById(R.id.t_sad);
        angryText = (TextView) activity.findViewById(R.id.t_angry);
        wowText = (TextView) activity.findViewById(R.id.t_wow);
        loveText = (TextView) activity.findViewById(R.id.t_love);
        likeText = (TextView) activity.findViewById(R.id.t_like);
        progressLabel = (TextView) activity.findViewById(R.id.t_prog);
        postCounter = new FriendPostCounter(context);
        // Reset to "0" so the post counter can parse an integer later; the per-type labels are not
        // reset here and must already hold numeric text.
        totalText.setText("0");
        totalLabel.setText("0");
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // Tints the indeterminate spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    //scarica le immagini e conta le reazioni dell'amico
    protected String doInBackground(Void... params) {
        return fetchReactions(params);

    }

    //cosa fare dopo la doInBackground
    protected void onPostExecute(String result) {
        showResult(result);
    }

    @Override
    //aggiorna l'avanzamento della ricerca
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
