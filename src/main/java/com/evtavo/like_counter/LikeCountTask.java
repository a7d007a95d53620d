/*
 * Collects the current user's uploaded photos and posts through the Graph API, groups their ids by
 * creation year, then fetches each item's reaction counts and shows a running total per year in
 * three on-screen columns. onPreExecute looks up the columns and prepares a completion sound on
 * the UI thread. doInBackground runs fetchCounts, which pages through both listings, asks the UI
 * to add one row per year found, and then requests each item's reactions in year order. Progress
 * reaches updateProgress as arrays whose first element picks the action, and showResult either
 * plays the sound or returns to the menu depending on hasError.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: parameters, progress values and result are all Object, so the overrides below
 * cast the progress values to Integer[] and the result to String.
 */
public class LikeCountTask extends AsyncTask {

    /**
     * The constructor's context cast to its activity type; used only to look up the column and
     * progress views.
     */
    private YearsActivity activity;
    /**
     * The request callbacks are anonymous classes and cannot assign the enclosing method's locals,
     * so the counts and totals they write are kept as fields. yearTotal is reset at the start of
     * each year, separately for photos and for posts.
     */
    int likeCount = 0, loveCount = 0, wowCount = 0, hahaCount = 0, sadCount = 0, angryCount = 0, itemIndex = 0, currentYear, yearTotal = 0, itemTotal = 0, isShared, year = 0;
    /**
     * photosDone and postsDone end the two paging loops. hasError is set by any failed parse or
     * request and decides which branch showResult takes.
     */
    Boolean hasError = false, photosDone = false, postsDone = false;
    Prefs prefs;

    /**
     * Both paths start at the first page and are replaced by the next page's path after each
     * response that has one.
     */
    String photosPath = "/me/photos/uploaded", postsPath = "/me/posts", currentYear_t, currentId, createdTime, story;
    LinearLayout yearColumn, photosColumn, postsColumn;
    /**
     * Scratch reference to the per-year id list being extended; it is rebound for every item.
     */
    List ids = new ArrayList<String>();
    LinearLayout.LayoutParams cellLayoutParams;
    TextView progressText;
    /**
     * Indexed by year: the year cell sits at year, its photo total at year+30 and its post total
     * at year+60. For example, 2015 uses slots 2015, 2045 and 2075, and the 2100 slots hold these
     * indices while years stay below 2040.
     */
    TextView[] labels = new TextView[2100];
    ProgressBar progressBar;
    Context context;
    MediaPlayer completionSound;
    Typeface typeface;
    /**
     * TreeMap keeps the years sorted. Each value lists the item ids created in that year, in the
     * order the pages returned them.
     */
    Map <Integer, List<String>> photosByYear = new TreeMap<Integer, List<String>>();
    Map <Integer, List<String>> postsByYear = new TreeMap<Integer, List<String>>();

    /**
     * The context must be a YearsActivity, otherwise the cast throws ClassCastException.
     */
    public LikeCountTask(Context context)
    {
        this.activity = (YearsActivity)context;
        this.context = context;
    }

    /**
     * Runs on the background thread and returns an empty string; failure is reported only through
     * hasError.
     */
    protected String fetchCounts(Void... params) {

            try {

                // executeAndWait blocks and runs the callback before returning, so photosDone and
                // photosPath are already updated when the loop tests again.
                while (!photosDone) {
                    GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), photosPath, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            try {
                                JSONArray data = response.getJSONObject().getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    currentId = jsonObject.getString("id");
                                    createdTime = jsonObject.getString("created_time");
                                    // The year is the first four characters of created_time, so a
                                    // value starting with 2015 files the id under 2015.
                                    currentYear_t = createdTime.substring(0, 4);
                                    year = Integer.parseInt(currentYear_t);

                                    // The existing list is appended to in place; the put stores
                                    // the same list again.
                                    if ( photosByYear.containsKey( year ) ) {
                                        ids = photosByYear.get( year );
                                        ids.add(currentId);
                                        photosByYear.put(year, ids);
                                    }
                                    else {
                                        ids = new ArrayList<String>();
                                        ids.add(currentId);
                                        photosByYear.put(year, ids);
                                    }
                                }

                                JSONObject postObj = response.getJSONObject();
                                // A response without paging, or with paging but no next, ends the
                                // loop. A parse failure also sets photosDone, so a bad page cannot
                                // make the loop run forever.
                                if ( postObj.has("paging") ) //checking if we are done
                                {
                                    postObj = postObj.getJSONObject("paging");
                                    if (postObj.has("next")) //if paging has the object next (it has another page), continue fetching
                                    {
                                        photosPath = postObj.getString("next");
                                        photosPath = photosPath.substring(31, photosPath.length()); //keep the path after the fixed-length URL prefix
                                        photosDone = false;
                                    } else photosDone = true; //no next page in the paging means we are done
                                } else photosDone = true;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                hasError = true;
                                photosDone = true;
                            }
                        }
                    });

                    // A very large limit asks for as many items per page as the server will give,
                    // which keeps the number of page requests low.
                    Bundle parameters = new Bundle();
                    parameters.putString("limit", "999999");
                    request.setParameters(parameters);

                    request.executeAndWait();
                }

                // Posts are paged only after every photo page is done, using the same loop
                // structure and the same rules for ending.
                while (!postsDone) {
                    GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), postsPath, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            try {
                                JSONArray data = response.getJSONObject().getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // A post is kept unless it has a story that lacks the word
                                    // shared, so posts with no story and posts whose story
                                    // contains shared are both counted.
                                    isShared = 1;
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    if (jsonObject.has("story")) {
                                        story = jsonObject.getString("story");
                                        if (!story.contains("shared")) isShared = 0;
                                    }
                                    if (isShared == 1) {
                                        currentId = jsonObject.getString("id");
                                        createdTime = jsonObject.getString("created_time");
                                        currentYear_t = createdTime.substring(0, 4);
                                        year = Integer.parseInt(currentYear_t);

                                        if (postsByYear.containsKey(year)) {
                                            ids = postsByYear.get(year);
                                            ids.add(currentId);
                                            postsByYear.put(year, ids);
                                        } else {
                                            ids = new ArrayList<String>();
                                            ids.add(currentId);
                                            postsByYear.put(year, ids);
                                        }
                                    }
                                }

                                JSONObject postObj1 = response.getJSONObject();
                                if ( postObj1.has("paging") ) //checking if we are done
                                {
                                    postObj1 = postObj1.getJSONObject("paging");
                                    if (postObj1.has("next")) //if paging has the object next (it has another page), continue fetching
                                    {
                                        postsPath = postObj1.getString("next");
                                        postsPath = postsPath.substring(31, postsPath.length()); //keep the path after the fixed-length URL prefix
                                        postsDone = false;
                                    } else postsDone = true; //no next page in the paging means we are done with posts
                                } else postsDone = true;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                hasError = true;
                                postsDone = true;
                            }
                        }
                    });

                    Bundle parameters = new Bundle();
                    parameters.putString("limit", "99999");
                    request.setParameters(parameters);

                    request.executeAndWait();
                }

            } catch (Exception e) {
                hasError = true;
        }

        // Walks every calendar year from 2003 to the current one, so ids filed under a year
        // outside that range are never shown or counted.
        currentYear = 2003;
        while (currentYear <= Calendar.getInstance().get(Calendar.YEAR)) {
            // Code 2 asks the UI to create a year's three cells. All rows are published before any
            // count, and progress updates run on the UI thread in publish order, so the labels
            // exist by the time codes 0 and 1 arrive.
            if (photosByYear.containsKey(currentYear) || postsByYear.containsKey(currentYear)) publishProgress(new Integer[]{2, currentYear});
            currentYear = currentYear + 1;
        }

        try {
            currentYear = 2003;
            // Photo totals are fetched first, year by year; post totals follow in the next block.
            while (currentYear <= Calendar.getInstance().get(Calendar.YEAR)) {
                if (photosByYear.containsKey( currentYear )) {
                    yearTotal = 0;
                    itemIndex = 0;
                    // isCancelled is checked before each item. After a cancel, the current year's
                    // items stop and every later year's inner loop exits on its first test.
                    while ( (itemIndex < photosByYear.get( currentYear ).size()) && !isCancelled()) {
                        // Each reaction type is requested as an aliased summary with limit 0, so
                        // the response carries only the counts under the aliases like, love, wow,
                        // haha, sad and angry.
                        String query = "/" +  photosByYear.get ( currentYear ).get( itemIndex ) + "?fields=reactions.type(LIKE).summary(total_count).limit(0).as(like),reactions.type(LOVE).summary(total_count).limit(0).as(love),reactions.type(WOW).summary(total_count).limit(0).as(wow),reactions.type(HAHA).summary(total_count).limit(0).as(haha),reactions.type(SAD).summary(total_count).limit(0).as(sad),reactions.type(ANGRY).summary(total_count).limit(0).as(angry),comments.summary(total_count).limit(0).as(comments)";
                        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), query, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                try {
                                    JSONObject data = response.getJSONObject();
                                    JSONObject like = data.getJSONObject("like");
                                    JSONObject summary = like.getJSONObject("summary");
                                    likeCount = summary.getInt("total_count");
                                    JSONObject love = data.getJSONObject("love");
                                    summary = love.getJSONObject("summary");
                                    loveCount = summary.getInt("total_count");
                                    JSONObject wow = data.getJSONObject("wow");
                                    summary = wow.getJSONObject("summary");
                                    wowCount = summary.getInt("total_count");
                                    JSONObject sad = data.getJSONObject("sad");
                                    summary = sad.getJSONObject("summary");
                                    sadCount = summary.getInt("total_count");
                                    JSONObject angry = data.getJSONObject("angry");
                                    summary = angry.getJSONObject("summary");
                                    angryCount = summary.getInt("total_count");
                                    JSONObject haha = data.getJSONObject("haha");
                                    summary = haha.getJSONObject("summary");
                                    hahaCount = summary.getInt("total_count");
                                    // Sums the six reaction counts. If any field is missing, the
                                    // JSONException skips these lines, so a failed item adds
                                    // nothing to yearTotal.
                                    itemTotal = likeCount + loveCount + wowCount + sadCount + angryCount + hahaCount;
                                    yearTotal = yearTotal + itemTotal;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    hasError = true;
                                }
                            }
                        }).executeAndWait();

                        // Code 1 writes the running photo total after each item. For example,
                        // three photos with 4, 0 and 7 reactions show 4, then 4, then 11.
                        publishProgress(new Integer[]{1, currentYear, yearTotal});
                        itemIndex = itemIndex + 1;
                    }
                }
                currentYear = currentYear + 1;
            }
        } catch (Exception e) {
            hasError = true;
        }

        try {
            currentYear = 2003;
            while (currentYear <= Calendar.getInstance().get(Calendar.YEAR)) {
                if (postsByYear.containsKey( currentYear )) {
                    yearTotal = 0;
                    itemIndex = 0;
                    while ( (itemIndex < postsByYear.get( currentYear ).size()) && !isCancelled()) {
                        String query = "/" +  postsByYear.get ( currentYear ).get( itemIndex ) + "?fields=reactions.type(LIKE).summary(total_count).limit(0).as(like),reactions.type(LOVE).summary(total_count).limit(0).as(love),reactions.type(WOW).summary(total_count).limit(0).as(wow),reactions.type(HAHA).summary(total_count).limit(0).as(haha),reactions.type(SAD).summary(total_count).limit(0).as(sad),reactions.type(ANGRY).summary(total_count).limit(0).as(angry),comments.summary(total_count).limit(0).as(comments)";
                        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), query, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                try {
                                    JSONObject data = response.getJSONObject();
                                    JSONObject like = data.getJSONObject("like");
                                    JSONObject summary = like.getJSONObject("summary");
                                    likeCount = summary.getInt("total_count");
                                    JSONObject love = data.getJSONObject("love");
                                    summary = love.getJSONObject("summary");
                                    loveCount = summary.getInt("total_count");
                                    JSONObject wow = data.getJSONObject("wow");
                                    summary = wow.getJSONObject("summary");
                                    wowCount = summary.getInt("total_count");
                                    JSONObject sad = data.getJSONObject("sad");
                                    summary = sad.getJSONObject("summary");
                                    sadCount = summary.getInt("total_count");
                                    JSONObject angry = data.getJSONObject("angry");
                                    summary = angry.getJSONObject("summary");
                                    angryCount = summary.getInt("total_count");
                                    JSONObject haha = data.getJSONObject("haha");
                                    summary = haha.getJSONObject("summary");
                                    hahaCount = summary.getInt("total_count");
                                    itemTotal = likeCount + loveCount + wowCount + sadCount + angryCount + hahaCount;
                                    yearTotal = yearTotal + itemTotal;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    hasError = true;
                                }
                            }
                        }).executeAndWait();
                        // Code 0 writes the running post total into the year's post cell at
                        // year+60.
                        publishProgress(new Integer[]{0, currentYear, yearTotal});
                        itemIndex = itemIndex + 1;
                    }
                }
                currentYear = currentYear + 1;
            }
        } catch (Exception e) {
            hasError = true;
        }

        return "";
    }

    /**
     * Called with no arguments, so fetchCounts receives an empty params array.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return fetchCounts();
    }

    /**
     * Runs on the UI thread. It is not called when the task was cancelled; onCancelled releases
     * the sound in that case instead.
     */
    @Override
    protected void onPostExecute(Object s) {
        showResult((String) s);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }
    /**
     * Runs on the UI thread before doInBackground, so the views and the sound exist before any
     * progress arrives.
     */
    @Override
    protected void onPreExecute() {
        prefs = new Prefs(context);
        yearColumn = (LinearLayout) activity.findViewById (R.id.ll1);
        photosColumn = (LinearLayout) activity.findViewById (R.id.ll2);
        postsColumn = (LinearLayout) activity.findViewById (R.id.ll3);
        progressText = (TextView) activity.findViewById (R.id.t_prog);
        progressBar = (ProgressBar) activity.findViewById (R.id.pbar);
        cellLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeface = Typeface.create("cursive", Typeface.NORMAL);
        // The player is released in every branch of showResult and in onCancelled.
        completionSound = MediaPlayer.create(activity, R.raw.clap);
        completionSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        completionSound.setVolume(0.2f, 0.2f);
    }

    protected void showResult(String result) {
        // On error the sound is released unused, a toast is shown and the menu screen is started.
        if (hasError) {
            completionSound.release();
            Toast.makeText(context, R.string.conn_interrotta, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, MenuActivity.class);
            context.startActivity(intent);
        }
        else {
            progressBar.setVisibility(View.GONE);
            progressText.setText(R.string.year_completed);
            // Plays only when the stored sound preference is true; the player stops and releases
            // itself once playback completes.
            if (prefs.getBoolean("sound")) {
                completionSound.start();
                completionSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                });
            } else {
                completionSound.release();
            }
        }
    }

    @Override
    protected void onCancelled() {
        completionSound.release();
    }

    /**
     * values[0] selects the action. 0 sets a post total and 1 sets a photo total, each to
     * values[2] for year values[1]; 2 creates the row for year values[1].
     */
    protected void updateProgress(Integer... values) {
        if (values[0] == 0) {
            labels[values[1]+60].setText(""+ values[2]);
        }
        if (values[0] == 1) {
            labels[values[1]+30].setText(""+ values[2]);
        }
        // Adds one cell to each column, the year and two zero counts, so a given year sits at the
        // same row position in all three columns.
        if (values[0] == 2) {
            labels[values[1]] = new TextView(context);
            labels[values[1]].setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
            labels[values[1]].setLayoutParams(cellLayoutParams);
            labels[values[1]].setTextColor(Color.parseColor("#7FFFFFFF"));
            labels[values[1]].setText("" + values[1]);
            labels[values[1]].setTypeface(typeface);
            yearColumn.addView(	labels[values[1]] );
            labels[values[1]+30] = new TextView(context);
            labels[values[1]+30].setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
            labels[values[1]+30].setLayoutParams(cellLayoutParams);
            labels[values[1]+30].setTextColor(Color.parseColor("#7FFFFFFF"));
            labels[values[1]+30].setText("0");
            labels[values[1]+30].setTypeface(typeface);
            photosColumn.addView(	labels[values[1]+30] );
            labels[values[1]+60] = new TextView(context);
            labels[values[1]+60].setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
            labels[values[1]+60].setLayoutParams(cellLayoutParams);
            labels[values[1]+60].setTextColor(Color.parseColor("#7FFFFFFF"));
            labels[values[1]+60].setText("0");
            labels[values[1]+60].setTypeface(typeface);
            postsColumn.addView( labels[values[1]+60] );
        }
    }
}
