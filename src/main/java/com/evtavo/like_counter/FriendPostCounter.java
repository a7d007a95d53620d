/*
 * Continues a friend's reaction count over the current user's posts, starting from the totals the
 * on-screen labels already show, and ends by showing the completion state with an optional
 * applause sound. onPreExecute binds the views, prepares the MediaPlayer and parses the current
 * per-type and total labels into the counters, so it must follow a run that left numeric text in
 * them. doInBackground pages through the user's posts, keeping shared posts and posts without a
 * story, then fetches each post's reactions and counts the first one from the friend.
 * onProgressUpdate keeps the labels current. showResult either returns to MenuActivity on failure
 * or reveals the result controls and plays or releases the sound.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendPostCounter extends AsyncTask<Void, Integer, String> {

    TextView totalLabel;
    TextView totalText; //numero di reazioni nel feed
    TextView hahaText;
    TextView sadText;
    TextView angryText;
    TextView wowText;
    TextView loveText;
    TextView likeText;
    TextView progressLabel;
    TextView statusText;
    FriendActivity activity;
    /**
     * story, lastId, reactorId, reactionType and reactionIndex are scratch values written inside
     * the request callbacks; none of them carries meaning between items.
     */
    String story;
    ArrayList<String> postIds;
    String postsUrl = "/me/posts";
    int currentIndex;
    int totalPosts;
    int likesCount = 0;
    int lovesCount = 0;
    int wowsCount = 0;
    int sadsCount = 0;
    int hahasCount = 0;
    int angrysCount = 0;
    /**
     * The total label's value when the task starts; it is added to newReactions, so with a label
     * of 4 and two new matches the total shows 6.
     */
    int baseTotal = 0;
    int reactionIndex = 0;
    /**
     * Counts only the reactions found by this task; it is shown on its own in the small total
     * while the per-type counters keep their starting values.
     */
    int newReactions = 0;
    int totalCount = 0;
    Boolean failed = false;
    Boolean finished = false;
    /**
     * Created in onPreExecute and released on every path through showResult: on failure, at once
     * when sound is off, or when the clip finishes.
     */
    MediaPlayer clapSound;
    Prefs prefs;
    String friendId;
    String lastId;
    String reactorId;
    String reactionType;
    ImageView successImage;
    Button buyButton;
    Button shareButton;
    Context context;
    ProgressBar progressBar;

    public FriendPostCounter(Context ctx) {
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
                        postsUrl, new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {

                                try {
                                    JSONArray jsonData = response.getJSONObject().getJSONArray("data");

                                    for (int i = 0; i < jsonData.length(); i++) {
                                        JSONObject json = jsonData.getJSONObject(i);
                                        lastId = json.getString("id");
                                        // The id is added first and removed again if filtered, so
                                        // removing the last element always drops the current item.
                                        postIds.add(lastId);
                                        //scarta i post che non sono condivisioni
                                        if (json.has("story")) {

                                            story = json.getString("story");
                                            // Example: a story "X shared a link" is kept, a story
                                            // "X updated a photo" is dropped, and a post with no
                                            // story key is always kept; contains is
                                            // case-sensitive, so "Shared" would not match.
                                            if (!story.contains("shared"))
                                                postIds.remove(postIds.size() - 1);
                                        }
                                    }

                                    JSONObject pag = response.getJSONObject();

                                    if (pag.has("paging")) {
                                        pag = pag.getJSONObject("paging");
                                        if (pag.has("next")) {
                                            postsUrl = pag.getString("next");
                                            // Keeps everything after the first 31 characters of
                                            // the absolute next link and uses the rest as the path
                                            // for the next request.
                                            postsUrl = postsUrl.substring(31, postsUrl.length());
                                            finished = false;
                                        } else
                                            finished = true;
                                    } else
                                        finished = true;


                                } catch (JSONException e) {

                                    e.printStackTrace();
                                    // A parse error marks the task as failed and ends paging;
                                    // showResult then leaves for the menu.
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

            // Fixed here so the denominator of the progress label matches the loop bound.
            totalPosts = postIds.size();

            //ora ciclo i post e prendo tutte le reazioni
            currentIndex = 0;

            // Cancellation, for example through FriendPhotoCounter.cancelPosts, is checked only
            // between posts.
            while (currentIndex < totalPosts && !isCancelled()) {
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

                                //cerca il like dell'utente in questione
                                if (friendId.equalsIgnoreCase(reactorId)) {

                                    reactionType = json.getString("type");

                                    // A matched reaction of an unknown type changes no counter but
                                    // still publishes and ends the search for this post.
                                    switch (reactionType) {
                                        case "LIKE":
                                            likesCount += 1;
                                            newReactions += 1;
                                            break;
                                        case "WOW":
                                            wowsCount += 1;
                                            newReactions += 1;
                                            break;
                                        case "HAHA":
                                            hahasCount += 1;
                                            newReactions += 1;
                                            break;
                                        case "SAD":
                                            sadsCount += 1;
                                            newReactions += 1;
                                            break;
                                        case "ANGRY":
                                            angrysCount += 1;
                                            newReactions += 1;
                                            break;
                                        case "LOVE":
                                            lovesCount += 1;
                                            newReactions += 1;
                                            break;
                                        default:
                                            break;
                                    }

                                    // The per-type counters began at the parsed label values, so
                                    // the labels show combined totals: 3 likes carried over plus
                                    // one LIKE here shows 4.
                                    publishProgress(1, currentIndex, likesCount, hahasCount, lovesCount, wowsCount, sadsCount, angrysCount);


                                    // Stops at the first match, so each post adds at most one
                                    // reaction for the friend.
                                    break;      //se l'ho trovato esco ed aggiorno la UI
                                }

                                reactionIndex++;
                            }


                        } catch (JSONException e) {

                            // A malformed reaction page is only printed; the loop moves on and
                            // failed stays false.
                            e.printStackTrace();
                        }
                    }
                });

                reactionRequest.executeAndWait();
                // Flag 0 advances the "n/total" label once per post, whether or not the friend
                // reacted.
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

    //mostra i risultati pervenuti
    protected void showResult(String result) {
        //se non sono riuscito a scaricare per il post
        if (failed) {
            // Released here because the sound branches below never run on the failure path.
            clapSound.release();
            Toast.makeText(context, R.string.conn_interrotta, Toast.LENGTH_LONG).show();
            Intent back = new Intent(context, MenuActivity.class);
            context.startActivity(back);
        } else {
            //gestisci l'avanzamento della barra di progresso
            progressBar.setVisibility(View.GONE);
            successImage.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            statusText.setText(R.string.ricerca_comp);
            progressLabel.setText("");

            //showcase per amico
            if (prefs.getBoolean("sc_friend")) {
                // Targets whatever view the activity exposes as targetView; "sc_friend" is cleared
                // afterwards, so the guide appears only once.
                ViewTarget target = new ViewTarget(activity.targetView.getId(), activity);

                new ShowcaseView.Builder(activity)
                        .setTarget(target)
                        .setContentTitle(context.getString(R.string.friend_showcase_title))
                        .setContentText(context.getString(R.string.friend_showcase_desc))
                        .hideOnTouchOutside()
                        .setStyle(R.style.CustomShowcaseTheme).build();

                prefs.putBoolean("sc_friend", false);
            }


            //play the applause sound
            if (prefs.getBoolean("sound")) {
                clapSound.start();
                // The listener stops and releases the player when the clip ends, so the same
                // MediaPlayer is never started again.
                clapSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        mp.release();
                    }
                });
            } else {
                // With sound turned off, the player is released without ever playing.
                clapSound.release();
            }

            //clean used lists
            postIds.clear();
        }
    }


    /**
     * For example, values {0, 9} with totalPosts 20 show "10/20"; any other flag means a count
     * update.
     */
    protected void updateProgress(Integer... values) {    //values = 0 se ho ottenuto la lista di post
        //altrimenti ho ottenuto la lista di reazioni
        if (values[0] == 0) {
            progressLabel.setText((values[1] + 1) + "/" + totalPosts);
        } else {
            //aggiorna i numeri delle reazioni
            totalCount = baseTotal + newReactions;
            // totalCount is rebuilt from the fields at every update; with baseTotal 4 and
            // newReactions 2, the large total shows 6 and the small one shows 2.
            totalLabel.setText(totalCount + "");
            totalText.setText(newReactions + "");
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
        // Kept in a field because showResult reads the showcase and sound flags from it.
        prefs = new Prefs(context);
        friendId = prefs.getString("amico_id");

        statusText = (TextView) activity.findViewById(R.id.t_testo_progress);
        totalLabel = (TextView) activity.findViewById(R.id.t_test);
        totalText = (TextView) activity.findViewById(R.id.txt_ris_little2);
        hahaText = (TextView) activity.findViewById(R.id.t_haha);
        sadText = (TextView) activity.findViewById(R.id.t_sad);
        angryText = (TextView) activity.findViewById(R.id.t_angry);
        wowText = (TextView) activity.findViewById(R.id.t_wow);
        loveText = (TextView) activity.findViewById(R.id.t_love);
        likeText = (TextView) activity.findViewById(R.id.t_like);
        progressLabel = (TextView) activity.findViewById(R.id.t_prog);
        buyButton = (Button) activity.findViewById(R.id.b_buy);
        shareButton = (Button) activity.findViewById(R.id.b_share);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);

        // The applause clip plays on the music stream at a fifth of full volume on both channels.
        clapSound = MediaPlayer.create(activity, R.raw.clap);
        clapSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        clapSound.setVolume(0.2f, 0.2f);
        successImage = (ImageView) activity.findViewById(R.id.photo_succ);
        statusText.setText(R.string.scan_post);
        progressLabel.setText("");

        //save previous total reactions
        likesCount = Integer.parseInt(likeText.getText().toString());
        // parseInt throws on any text that is not an integer, so all six per-type labels must show
        // plain integers when this task starts.
        lovesCount = Integer.parseInt(loveText.getText().toString());
        hahasCount = Integer.parseInt(hahaText.getText().toString());
        angrysCount = Integer.parseInt(angryText.getText().toString());
        sadsCount = Integer.parseInt(sadText.getText().toString());
        wowsCount = Integer.parseInt(wowText.getText().toString());

        // The large total left by the photo scan becomes the base that newReactions is added to.
        baseTotal = Integer.parseInt(totalLabel.getText().toString());

        postIds = new ArrayList<>();
        // Resets the small total, which from here on shows only reactions found on posts.
        totalText.setText("0");
    }

    //scarica i post e conta le reazioni dell'amico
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
