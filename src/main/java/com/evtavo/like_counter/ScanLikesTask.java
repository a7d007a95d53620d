/*
 * Scans the signed-in user's posts through the Graph API on a background thread, first paging
 * /me/posts to collect post ids, then querying each post for per-type reaction counts, its comment
 * count and the names of everyone who reacted. Running totals go to the activity's counters
 * through publishProgress and are added to the baseline numbers read from those counters in
 * onPreExecute. On success it saves totals, the best post and a top-25 reactor list to Prefs,
 * plays a clap if sound is on and starts ProfileSyncTask; on failure it returns to MenuActivity.
 * The Graph callbacks and the loops share state only through instance fields.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanLikesTask extends AsyncTask<Void, Integer, String> {

    /**
     * Cleared when a post's first response has no reactions block, so that post's reactor list is
     * not walked.
     */
    boolean collectReactions;
    private RisActivity activity;
    Context context;
    int totalLikes = 0;
    int bestPostLikes = 0;
    /**
     * The saved fields hold the counter values shown before this scan; updateProgress adds the
     * running totals to them.
     */
    int savedLikes = 0;
    int totalLove = 0;
    int totalWow = 0;
    int totalSad = 0;
    int totalHaha = 0;
    int totalAngry = 0;
    int totalReactions = 0;
    int savedLove = 0;
    int savedWow = 0;
    int savedSad = 0;
    int savedHaha = 0;
    int savedAngry = 0;
    int savedSoloPhotoLikes = 0;
    int totalComments = 0;
    /**
     * Per-post counts taken from the current post's first response and overwritten for each post.
     */
    int loveCount = 0;
    int wowCount = 0;
    int hahaCount = 0;
    int sadCount = 0;
    int angryCount = 0;
    int commentsCount = 0;
    /**
     * Sum of the six reaction counts of the post being scanned; compared with bestPostLikes after
     * that post's page loop ends.
     */
    int postReactions = 0;
    int displayedTotal = 0;
    int postCount = 0;
    int postIndex = 0;
    String requestPath;

    /**
     * Starts as the relative feed path and is replaced by each next-page link, minus its first 31
     * characters, until paging ends.
     */
    String feedPath = "/me/posts";
    ArrayList<String> postIds;
    String bestPostId = "";
    /**
     * Reactor name to number of reactions across all scanned posts; the constructor replaces this
     * TreeMap with the caller's map, so counts are added to whatever that map already holds.
     */
    Map<String, Integer> likesByName = new TreeMap<String, Integer>();
    boolean textEnlarged = false;
    boolean connectionFailed = false;
    boolean noMorePosts = false;
    boolean reactionsFinished = false;
    /**
     * Set once a post's first page is handled and a next page exists; it makes the next request
     * use nextPagePath and makes the callback read the response as a bare reactions page.
     */
    boolean hasNextReactionPage = false;
    String nextPagePath;
    String currentName;
    int nameCount;
    int currentLikeCount;
    int reactionIndex;
    JSONObject reactionsJson;
    JSONArray reactionsData;
    Prefs prefs;
    private TextView bestPostLikeText;
    private TextView smallTotalText;
    private TextView grandTotalText;
    private ProgressBar progressBar;
    private ImageView successImage;
    private Button nextButton;
    private Button shareButton;
    private TextView hahaText;
    private TextView sadText;
    private TextView angryText;
    private TextView wowText;
    private TextView loveText;
    private TextView likeText;
    private TextView progressText;
    private TextView progressLabel;
    private MediaPlayer clapPlayer;

    /**
     * The context must be a RisActivity, since it is cast to one to look up every counter view;
     * the clap sound is prepared here at one fifth volume.
     */
    public ScanLikesTask(Context context, Map<String, Integer> likesByName) {
        this.activity = (RisActivity) context;
        this.context = context;
        prefs = new Prefs(this.context);
        bestPostLikeText = (TextView) activity.findViewById(R.id.txt_ris_little2);
        smallTotalText = (TextView) activity.findViewById(R.id.txt_ris_little);
        grandTotalText = (TextView) activity.findViewById(R.id.t_test);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        successImage = (ImageView) activity.findViewById(R.id.photo_succ);
        nextButton = (Button) activity.findViewById(R.id.b_next);
        shareButton = (Button) activity.findViewById(R.id.b_share);
        hahaText = (TextView) activity.findViewById(R.id.t_haha);
        sadText = (TextView) activity.findViewById(R.id.t_sad);
        angryText = (TextView) activity.findViewById(R.id.t_angry);
        wowText = (TextView) activity.findViewById(R.id.t_wow);
        loveText = (TextView) activity.findViewById(R.id.t_love);
        likeText = (TextView) activity.findViewById(R.id.t_like);
        progressText = (TextView) activity.findViewById(R.id.t_prog);
        progressLabel = (TextView) activity.findViewById(R.id.t_testo_progress);
        clapPlayer = MediaPlayer.create(activity, R.raw.clap);
        clapPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        clapPlayer.setVolume(0.2f, 0.2f);
        this.likesByName = likesByName;
    }

    /**
     * Returns a LinkedHashMap whose iteration order is ascending by value; Collections.sort is
     * stable, so equal values keep the input map's order. Example: {A=3, B=5, C=1} becomes C=1,
     * A=3, B=5.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Entry<K, V>> list = new LinkedList<Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Entry<K, V>>() {
            @Override
            public int compare(Entry<K, V> o1, Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    protected String scanPosts(Void... params) {
        try {
            // Feed pages are fetched one after another; executeAndWait blocks until the callback
            // has updated noMorePosts and feedPath, which drive this loop.
            while (!noMorePosts) {
                GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), feedPath, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONArray posts = response.getJSONObject().getJSONArray("data");
                            for (int j = 0; j < posts.length(); j++) {
                                JSONObject postObj = posts.getJSONObject(j);
                                String postId = postObj.getString("id");
                                // The id is added and then taken back out when the post has a
                                // story not containing "shared", so the kept ids are posts with no
                                // story or with a story containing that word.
                                postIds.add(postId);
                                if (postObj.has("story") && !postObj.getString("story").contains("shared"))
                                    postIds.remove(postIds.size() - 1);
                            }

                            JSONObject resObj = response.getJSONObject();
                            if (resObj.has("paging")) {
                                JSONObject obj = resObj.getJSONObject("paging");
                                if (obj.has("next")) {
                                    feedPath = obj.getString("next");
                                    // Only the part from index 31 onward is kept and used as the
                                    // next request path.
                                    feedPath = feedPath.substring(31, feedPath.length());
                                    noMorePosts = false;
                                } else
                                    noMorePosts = true;
                            } else
                                noMorePosts = true;
                        } catch (JSONException ex) {
                            // A malformed feed page stops the feed loop and marks the scan as
                            // failed.
                            ex.printStackTrace();
                            connectionFailed = true;
                            noMorePosts = true;
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("limit", "99999");
                request.setParameters(parameters);
                request.executeAndWait();
            }
            postCount = postIds.size();
            postIndex = 0;
            // Each post is scanned page by page until its reactions run out; cancellation is
            // checked both here and in the page loop.
            for (; postIndex < postCount && !isCancelled(); postIndex++) {
                hasNextReactionPage = false;
                reactionsFinished = false;
                collectReactions = true;
                while (!reactionsFinished && !isCancelled()) {
                    reactionsFinished = false;
                    // A post's first request asks in one call for the six reaction summaries, the
                    // comment summary and the reactor list; later requests follow the saved next
                    // link.
                    if (hasNextReactionPage)
                        requestPath = nextPagePath;
                    else
                        requestPath = "/" +
                                postIds.get(postIndex) +
                                "?fields=reactions.type(LIKE).summary(total_count).limit(0).as(like)," +
                                "reactions.type(LOVE).summary(total_count).limit(0).as(love)," +
                                "reactions.type(WOW).summary(total_count).limit(0).as(wow)," +
                                "reactions.type(HAHA).summary(total_count).limit(0).as(haha)," +
                                "reactions.type(SAD).summary(total_count).limit(0).as(sad)," +
                                "reactions.type(ANGRY).summary(total_count).limit(0).as(angry)," +
                                "comments.summary(total_count).limit(0).as(comments)," +
                                "reactions.limit(99999)";
                    GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), requestPath, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            JSONObject postJson;
                            try {
                                postJson = response.getJSONObject();
                                // Counts are read only from a post's first page; follow-up pages
                                // carry only reactor entries.
                                if (!hasNextReactionPage) {
                                    JSONObject likesobj = postJson.getJSONObject("like").getJSONObject("summary");
                                    currentLikeCount = likesobj.getInt("total_count");
                                    totalLikes += currentLikeCount;
                                    JSONObject loveobj = postJson.getJSONObject("love").getJSONObject("summary");
                                    loveCount = loveobj.getInt("total_count");
                                    totalLove += loveCount;
                                    JSONObject wowobj = postJson.getJSONObject("wow").getJSONObject("summary");
                                    wowCount = wowobj.getInt("total_count");
                                    totalWow += wowCount;
                                    JSONObject sadobj = postJson.getJSONObject("sad").getJSONObject("summary");
                                    sadCount = sadobj.getInt("total_count");
                                    totalSad += sadCount;
                                    JSONObject angryobj = postJson.getJSONObject("angry").getJSONObject("summary");
                                    angryCount = angryobj.getInt("total_count");
                                    totalAngry += angryCount;
                                    JSONObject hahaobj = postJson.getJSONObject("haha").getJSONObject("summary");
                                    hahaCount = hahaobj.getInt("total_count");
                                    totalHaha += hahaCount;

                                    JSONObject commentsObj = postJson.getJSONObject("comments").getJSONObject("summary");
                                    commentsCount = commentsObj.getInt("total_count");
                                    totalComments += commentsCount;
                                    // Example: 10 likes, 2 love, 1 wow, 0 sad, 0 angry and 3 haha
                                    // give postReactions 16, while totalReactions is rebuilt from
                                    // the six running totals.
                                    postReactions = currentLikeCount + loveCount + wowCount + sadCount + angryCount + hahaCount;

                                    totalReactions = totalAngry + totalWow + totalHaha + totalLove + totalLikes + totalSad;

                                    // Arguments go in the order likes, haha, angry, sad, wow,
                                    // love, post index, and updateProgress reads them by that
                                    // position.
                                    publishProgress(totalLikes, totalHaha, totalAngry, totalSad, totalWow, totalLove, postIndex);

                                    if (postJson.has("reactions")) {
                                        reactionsJson = postJson.getJSONObject("reactions");
                                        reactionsData = reactionsJson.getJSONArray("data");
                                    } else {
                                        reactionsFinished = true;
                                        collectReactions = false;

                                    }
                                } else {
                                    reactionsData = response.getJSONObject().getJSONArray("data");
                                    reactionsJson = response.getJSONObject();
                                }

                                if (collectReactions) {
                                    reactionIndex = 0;
                                    // Each reactor name gains one per reaction entry, whatever its
                                    // type, so a person who reacted to three posts ends with 3.
                                    while (reactionIndex < reactionsData.length()) {
                                        JSONObject reactionObj = reactionsData.getJSONObject(reactionIndex);
                                        currentName = reactionObj.getString("name");
                                        if (likesByName.containsKey(currentName)) {
                                            nameCount = likesByName.get(currentName);
                                            nameCount++;
                                            likesByName.put(currentName, nameCount);
                                        } else {
                                            likesByName.put(currentName, 1);

                                        }
                                        reactionIndex++;
                                    }
                                    if (reactionsJson.has("paging")) {

                                        JSONObject obj = reactionsJson.getJSONObject("paging");
                                        if (obj.has("next")) {

                                            nextPagePath = obj.getString("next");
                                            // Trimmed the same way as the feed link before being
                                            // reused as a request path.
                                            nextPagePath = nextPagePath.substring(31, nextPagePath.length());
                                            reactionsFinished = false;
                                            hasNextReactionPage = true;

                                        } else
                                            reactionsFinished = true;
                                    } else
                                        reactionsFinished = true;
                                }

                            } catch (JSONException e) {
                                // A broken response ends this post's page loop and flags failure,
                                // but the outer loop still moves on to the next post; showResults
                                // then takes the failure branch.
                                e.printStackTrace();
                                connectionFailed = true;
                                reactionsFinished = true;
                            }

                        }
                    });
                    request.executeAndWait();
                }
                // With >=, a later post that ties the best count replaces the earlier one.
                if (postReactions >= bestPostLikes) {
                    bestPostLikes = postReactions;
                    bestPostId = postIds.get(postIndex);
                }
            }
        } catch (Exception ex) {
            // Any other exception thrown in either phase ends the whole scan and marks it as
            // failed.
            connectionFailed = true;
        }
        // showResults does not use this string; the results travel through the instance fields.
        return "" + totalReactions;
    }

    protected void showResults(String result) {
        // On failure nothing is saved; the player is released and the user is sent back to
        // MenuActivity.
        if (connectionFailed) {
            clapPlayer.release();
            Toast.makeText(context, R.string.conn_interrotta, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, MenuActivity.class);
            context.startActivity(intent);
        } else {

            prefs.putInt("n_post_var", postCount);
            prefs.putInt("n_tot_like_post", totalReactions);
            // Post reactions plus the photo-only likes read from Prefs before the scan.
            prefs.putInt("n_tot_like_post_and_foto", totalReactions + savedSoloPhotoLikes);
            prefs.putInt("tot_com_post_var", totalComments);
            prefs.putString("id_miglior_post", bestPostId);
            prefs.putInt("like_miglior_post", bestPostLikes);

            // After the ascending sort, entries are read from the end, so rank 1 is the last and
            // largest entry.
            likesByName = sortByValue(likesByName);

            ArrayList<String> likesList = new ArrayList<>();

            // Up to 25 ranked lines are built: with 3 names the loop writes ranks 1 to 3 from
            // indexes 2, 1 and 0, then the padding loop adds ranks 4 to 25, giving 25 lines in
            // either case.
            if (likesByName.size() < 26)
                for (int l = 1; l <= likesByName.size(); ++l) {
                    likesList.add(l + "° - " + likesByName.keySet().toArray()[likesByName.size() - l] + ": " + likesByName.values().toArray()[likesByName.size() - l]);
                }
            else
                for (int l = 1; l < 26; ++l) {
                    likesList.add(l + "° - " + likesByName.keySet().toArray()[likesByName.size() - l] + ": " + likesByName.values().toArray()[likesByName.size() - l]);
                }
            if (likesByName.size() < 26) {
                for (int l = likesByName.size() + 1; l < 26; ++l) {
                    likesList.add(l + "° - No enough Likes");
                }
            }

            prefs.putStringList("bf_nomi", likesList);
            prefs.putInt("bf_exist", 7);

            boolean isSoundOn = prefs.getBoolean("sound");
            // The player is released on both branches: after playback completes when sound is on,
            // and at once otherwise.
            if (isSoundOn) {

                clapPlayer.start();
                clapPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        mp.release();
                    }
                });
            } else {
                clapPlayer.release();
            }
            // The best photo id saved earlier is passed to ProfileSyncTask, which is started after
            // the id and line lists are cleared.
            String best = prefs.getString("id_miglior_foto");
            postIds.clear();
            likesList.clear();
            new ProfileSyncTask(activity, best).execute();

            progressBar.setVisibility(View.GONE);
            successImage.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
            progressLabel.setText(R.string.post_async_complete);
        }
    }

    protected void updateProgress(Integer... progress) {

        // Each counter shows its pre-scan value plus the running total, e.g. 40 saved likes and
        // progress[0] of 12 show 52.
        displayedTotal = savedLikes + progress[0];
        likeText.setText("" + displayedTotal);

        displayedTotal = savedHaha + progress[1];
        hahaText.setText("" + displayedTotal);

        displayedTotal = savedAngry + progress[2];
        angryText.setText("" + displayedTotal);

        displayedTotal = savedSad + progress[3];
        sadText.setText("" + displayedTotal);

        displayedTotal = savedWow + progress[4];
        wowText.setText("" + displayedTotal);

        displayedTotal = savedLove + progress[5];
        loveText.setText("" + displayedTotal);

        // The post index is zero-based, so adding 1 shows 1 / 20 for the first of twenty posts.
        progressText.setText((progress[6] + 1) + " / " + postCount);

        //valori parziali

        bestPostLikeText.setText(" " + totalReactions + "  ");

        // The big total combines the photo-only likes with all reactions counted so far.
        displayedTotal = savedSoloPhotoLikes + totalReactions;
        grandTotalText.setText("" + displayedTotal);

        //totale grande modifica grafica

        if (displayedTotal > 999 && !textEnlarged) {
            // The text grows once, when the big total first passes 999; textEnlarged stops later
            // updates from repeating it.
            grandTotalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
            bestPostLikeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            smallTotalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            textEnlarged = true;
        }

    }

    @Override
    protected String doInBackground(Void... params) {
        return scanPosts(params);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, which lets showResults touch views, show a toast and start
        // activities.
        showResults(result);
    }

    @Override
    protected void onPreExecute() {
        progressLabel.setText(R.string.scan_post);
        progressText.setText("");
        // The counters must already hold integer text, or parseInt throws NumberFormatException
        // before the scan starts.
        savedLikes = Integer.parseInt(likeText.getText().toString());
        savedLove = Integer.parseInt(loveText.getText().toString());
        savedHaha = Integer.parseInt(hahaText.getText().toString());
        savedAngry = Integer.parseInt(angryText.getText().toString());
        savedSad = Integer.parseInt(sadText.getText().toString());
        savedWow = Integer.parseInt(wowText.getText().toString());

        savedSoloPhotoLikes = prefs.getInt("tot_like_solo_foto_var");
        // postIds is created here, so the scan relies on onPreExecute running before
        // doInBackground.
        postIds = new ArrayList<>();
        bestPostLikeText.setText("0");
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread once for each publishProgress call made from the callbacks.
        updateProgress(progress);
    }

}
