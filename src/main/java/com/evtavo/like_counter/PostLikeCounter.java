/*
 * Counts reactions and comments on the user's posts created after a cutoff date, continuing on
 * screen from the totals that the photo-counting task left. Before the background work,
 * onPreExecute reads the per-reaction counts currently shown and the photo total saved in
 * preferences as baselines. doInBackground pages through the posts edge to collect ids that pass
 * the date and story filters, then fetches each post's reaction summaries one at a time. Each
 * update shows, for every reaction, the baseline plus the post total, and overall the saved photo
 * total plus the post total. When finished it reveals the completion views and may play a clap
 * sound, releasing the player on either branch.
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

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input, publishes running totals as Integer arrays and returns the post grand total as a
 * string.
 */
public class PostLikeCounter extends AsyncTask<Void, Integer, String> {

    /**
     * Running sums over counted posts only; the photo-phase numbers are kept apart in the previous
     * fields and savedLikeTotal.
     */
    int likesTotal = 0;
    /**
     * Per-reaction counts shown when this task started; showProgress adds them to the post totals.
     */
    int previousLikes = 0;
    int lovesTotal = 0;
    int wowsTotal = 0;
    int sadsTotal = 0;
    int hahasTotal = 0;
    int angrysTotal = 0;
    int grandTotal = 0;
    int previousLoves = 0;
    int previousWows = 0;
    int previousSads = 0;
    int previousHahas = 0;
    int previousAngrys = 0;
    /**
     * Photo grand total read from preferences, added to grandTotal for the overall figure.
     */
    int savedLikeTotal = 0;
    int commentsTotal = 0;
    int likes;//per aggiornare i tasti n.b. va tenuta tipo un array
    int loves = 0;
    int wows = 0;
    int hahas = 0;
    int sads = 0;
    int angrys = 0;
    int comments = 0;
    /**
     * Scratch value reused for each baseline-plus-total sum in showProgress.
     */
    int tempTotal = 0;
    /**
     * Set after paging to the size of postIds; it is the loop bound and the progress denominator.
     */
    int postCount = 0;
    int index = 0;
    int year;
    int month;
    int day;
    String createdTime;
    String postId;
    String story;
    /**
     * Path of the next page; it starts at the posts edge and becomes the trimmed paging link after
     * each page.
     */
    String postsUrl = "/me/posts";
    String tempText;
    /**
     * Created in onPreExecute, so the task must be started through execute for the list to exist
     * before paging adds to it.
     */
    ArrayList<String> postIds;
    /**
     * Set on any parse or request exception; onFinished uses it to choose the error path.
     */
    Boolean failed = false;
    Boolean largeTextApplied = false;
    Boolean pagingFinished = false;


    Prefs preferences;



    Date targetDate;
    Date postDate;

    Calendar postCalendar;
    private DataActivity activity;
    Context context;

    private TextView totalText;
    private TextView mainResultText;
    private TextView secondaryResultText;
    private TextView hahaText;
    private TextView sadText;
    private TextView angryText;
    private TextView wowText;
    private TextView loveText;
    private TextView likeText;
    private TextView progressText;
    private TextView progressCaption;
    private ImageView photoSuccessView;
    private ProgressBar progressBar;
    private Button buyButton;

    /**
     * Owned by this task and released once in whichever onFinished branch runs.
     */
    private MediaPlayer clapPlayer;


    //costruttore
    public PostLikeCounter(Context context, Date targetDate) {

        // The context must be a DataActivity, because every view is looked up on it.
        activity = (DataActivity)context;
        this.context = context;
        mainResultText = (TextView)activity.findViewById(R.id.txt_ris_little2);
        secondaryResultText = (TextView)activity.findViewById(R.id.txt_ris_little);
        totalText = (TextView)activity.findViewById(R.id.t_test);


        progressBar = (ProgressBar)activity.findViewById(R.id.progressBar);
        photoSuccessView  = (ImageView)activity.findViewById(R.id.photo_succ);
        buyButton = (Button)activity.findViewById(R.id.b_buy);
        hahaText = (TextView)activity.findViewById(R.id.t_haha);
        sadText = (TextView)activity.findViewById(R.id.t_sad);
        angryText = (TextView)activity.findViewById(R.id.t_angry);
        wowText = (TextView)activity.findViewById(R.id.t_wow);
        loveText = (TextView)activity.findViewById(R.id.t_love);
        likeText = (TextView)activity.findViewById(R.id.t_like);
        progressText = (TextView)activity.findViewById(R.id.t_prog);
        progressCaption = (TextView) activity.findViewById(R.id.t_testo_progress);

        // Created up front so it is ready to play when counting completes, at volume 0.2 on both
        // channels.
        clapPlayer = MediaPlayer.create(activity, R.raw.clap);
        clapPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        clapPlayer.setVolume(0.2f, 0.2f);


        preferences = new Prefs(context);

        // The cutoff comes from the photo task, so both phases use the same date.
        this.targetDate = targetDate;
    }

    /**
     * Runs on the background thread; as in the photo task, each executeAndWait call is followed by
     * reads of fields that its callback set.
     */
    protected String loadPostsAndCount(Void... arg){
        try{
            while (pagingFinished == false) {
            GraphRequest postsRequest = GraphRequest.newGraphPathRequest(com.facebook.AccessToken.getCurrentAccessToken(), postsUrl, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    try {
                        JSONArray jArray = response.getJSONObject().getJSONArray("data");
                        for (int i = 0; i < jArray.length(); ++i) {
                            JSONObject jItem = jArray.getJSONObject(i);
                            postId = jItem.getString("id");
                            createdTime = jItem.getString("created_time");
                            // Parses the date from fixed positions of created_time; for example,
                            // 2018-11-02 gives 2018, 11 and 2, and MONTH is then set zero-based to
                            // 10.
                            tempText = createdTime.substring(0, 4);
                            year = Integer.parseInt(tempText);
                            tempText = createdTime.substring(5, 7);
                            month = Integer.parseInt(tempText);
                            tempText = createdTime.substring(8, 10);
                            day = Integer.parseInt(tempText);
                            postCalendar = Calendar.getInstance();
                            postCalendar.set(Calendar.YEAR, year);
                            postCalendar.set(Calendar.MONTH, month-1);
                            postCalendar.set(Calendar.DAY_OF_MONTH, day);
                            postDate = postCalendar.getTime();
                            // Only posts dated strictly after the cutoff are considered.
                            if (postDate.after(targetDate)){
                                // The id is added first and removed again if the item has a story
                                // that does not contain shared; items without a story are kept.
                                // For example, a story with the word shared keeps the id, and any
                                // other story drops it.
                                postIds.add(postId);
                                if (jItem.has("story")){
                                    story = jItem.getString("story");
                                    if (!story.contains("shared")){ postIds.remove(postIds.size()-1);}
                                }
                            }
                        }
                        JSONObject pagingObject = response.getJSONObject();
                        if (pagingObject.has("paging")){
                            JSONObject paging = pagingObject.getJSONObject("paging");
                            if (paging.has("next")) {
                                postsUrl = paging.getString("next");
                                // Drops the first 31 characters of the paging link and keeps the
                                // rest as the next path.
                                postsUrl = postsUrl.substring(31, postsUrl.length());
                                pagingFinished = false;
                            }else{
                                pagingFinished = true;
                            }
                        }else{
                            // A missing paging object also ends paging.
                            pagingFinished = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failed = true;
                        // Ends paging after a malformed page; the ids already gathered are still
                        // counted before onFinished shows the error.
                        pagingFinished = true;
                    }
                }
            }
            );
            Bundle pageParams = new Bundle();
            // Requests a large page size to keep the number of pages small.
            pageParams.putString("limit", "999999");
            postsRequest.setParameters(pageParams);
            postsRequest.executeAndWait();
            }
            // Taken once paging is done; the list does not change after this.
            postCount = postIds.size();
            for (index=0;index<postCount;index++){
                // Cancellation is checked between posts, so the current request finishes first.
                if (isCancelled()){break;}
                // Aliases give one summary count for each reaction type and for comments, with
                // limit(0), so no individual reactions are returned.
                GraphRequest postRequest = GraphRequest.newGraphPathRequest(com.facebook.AccessToken.getCurrentAccessToken(), "/"+postIds.get(index)+"?fields=reactions.type(LIKE).summary(total_count).limit(0).as(like),reactions.type(LOVE).summary(total_count).limit(0).as(love),reactions.type(WOW).summary(total_count).limit(0).as(wow),reactions.type(HAHA).summary(total_count).limit(0).as(haha),reactions.type(SAD).summary(total_count).limit(0).as(sad),reactions.type(ANGRY).summary(total_count).limit(0).as(angry),comments.summary(total_count).limit(0).as(comments)", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try{

                            JSONObject jResponse = response.getJSONObject();

                            //like
                            JSONObject likeData = jResponse.getJSONObject("like");
                            // A missing alias or summary throws JSONException; that post adds
                            // nothing further, failed is set and the loop goes on.
                            JSONObject summary = likeData.getJSONObject("summary");
                            likes = summary.getInt("total_count");
                            likesTotal = likesTotal + likes;
                            //love
                            likeData = jResponse.getJSONObject("love");
                            summary = likeData.getJSONObject("summary");
                            loves = summary.getInt("total_count");
                            lovesTotal = lovesTotal + loves;
                            //wow
                            likeData = jResponse.getJSONObject("wow");
                            summary = likeData.getJSONObject("summary");
                            wows = summary.getInt("total_count");
                            wowsTotal = wowsTotal + wows;
                            //sad
                            likeData = jResponse.getJSONObject("sad");
                            summary = likeData.getJSONObject("summary");
                            sads = summary.getInt("total_count");
                            sadsTotal = sadsTotal + sads;
                            //angry
                            likeData = jResponse.getJSONObject("angry");
                            summary = likeData.getJSONObject("summary");
                            angrys = summary.getInt("total_count");
                            angrysTotal = angrysTotal + angrys;
                            //haha
                            likeData = jResponse.getJSONObject("haha");
                            summary = likeData.getJSONObject("summary");
                            hahas = summary.getInt("total_count");
                            hahasTotal = hahasTotal + hahas;
                            //comments
                            likeData = jResponse.getJSONObject("comments");
                            summary = likeData.getJSONObject("summary");
                            comments = summary.getInt("total_count");
                            commentsTotal = commentsTotal + comments;

                            //aggiorno i tasti e il resto
                            grandTotal = angrysTotal+wowsTotal+hahasTotal+lovesTotal+likesTotal+sadsTotal;
                            // Same element order as the photo task: likes, hahas, angrys, sads,
                            // wows, loves, comments, then the loop index.
                            publishProgress(likesTotal, hahasTotal, angrysTotal, sadsTotal, wowsTotal, lovesTotal, commentsTotal, index);
                        }catch (JSONException e) {
                            failed = true;
                            e.printStackTrace();;}
                    }});
                Bundle params = new Bundle();
                // Sends summary=true with every post request.
                params.putString("summary" , "true");
                postRequest.setParameters(params);
                postRequest.executeAndWait();
            }
        }
        catch(Exception e){
            // Any exception that reaches here ends the work early and leads to the error path.
            failed = true;
        }
        return ""+grandTotal;
    }

    /**
     * Runs on the UI thread from onPostExecute; after a cancel, AsyncTask calls onCancelled
     * instead, so this runs only for uncancelled runs.
     */
    protected void onFinished(String result){
        if (failed)
        {
            // Released here because the player is not used on the error path.
            clapPlayer.release();
            Toast.makeText(context,R.string.conn_interrotta, Toast.LENGTH_LONG).show();
            Intent i= new Intent(context, MenuActivity.class);
            context.startActivity(i);
        }
        else {
            // Swaps the progress views for the completion image and the buy button.
            progressBar.setVisibility(View.GONE);
            photoSuccessView.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
            progressCaption.setText(R.string.ricerca_comp);
            // Shows the post-only total; showProgress has already put the overall sum in
            // totalText.
            mainResultText.setText(""+grandTotal);
            // The sound preference decides whether the clap plays; the player is then released
            // either when playback completes or right away.
            boolean soundsPref = preferences.getBoolean("sound");
            if (soundsPref){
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
        }

    }


    /**
     * Each reaction view shows its value from before this task plus the post total; for example, a
     * baseline of 80 likes and 10 post likes displays 90.
     */
    protected void showProgress(Integer... progress){
        tempTotal = previousLikes + progress[0];
        likeText.setText(""+tempTotal);
        tempTotal = previousHahas + progress[1];
        hahaText.setText(""+tempTotal);
        tempTotal = previousAngrys + progress[2];
        angryText.setText(""+tempTotal);
        tempTotal = previousSads + progress[3];
        sadText.setText(""+tempTotal);
        tempTotal = previousWows + progress[4];
        wowText.setText(""+tempTotal);
        tempTotal = previousLoves + progress[5];
        loveText.setText(""+tempTotal);
        // 1-based position over postCount; for example, index 4 of 20 posts shows 5/20.
        progressText.setText((progress[7]+1)+"/"+postCount);
        mainResultText.setText(""+grandTotal);;
        // Overall total: for example, 120 saved photo reactions plus 30 post reactions shows 150.
        tempTotal = savedLikeTotal + grandTotal;
        totalText.setText(""+tempTotal);
        // Applied once when the post total reaches 1000; this flag is separate from the photo
        // task's, and secondaryResultText is resized here as well.
        if (grandTotal>999 && !largeTextApplied){
            totalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
            mainResultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            secondaryResultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            largeTextApplied=true;

        }

    }


    @Override
    protected String doInBackground(Void... arg) {
        return loadPostsAndCount(arg);
    }

    @Override
    protected void onPostExecute(String result) {
        onFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work, so the baselines are read after the
        // photo task has shown its final counts.
        progressCaption.setText(context.getString(R.string.scan_post));
        progressText.setText("");
        // Each reaction view must hold a plain integer at this point, otherwise parseInt throws
        // NumberFormatException.
        previousLikes = Integer.parseInt(likeText.getText().toString());
        previousLoves = Integer.parseInt(loveText.getText().toString());
        previousHahas = Integer.parseInt(hahaText.getText().toString());
        previousAngrys = Integer.parseInt(angryText.getText().toString());
        previousSads = Integer.parseInt(sadText.getText().toString());
        previousWows = Integer.parseInt(wowText.getText().toString());
        // Reads the photo total that PhotoLikeCounter.onFinished saved just before starting this
        // task.
        savedLikeTotal = preferences.getInt("tot_like_solo_foto_var");
        postIds = new ArrayList<String>();
        // Resets only the post-only result view; totalText keeps the photo total until the first
        // update.
        mainResultText.setText("0");
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        showProgress(progress);
    }
}
