/*
 * Counts reactions and comments on the user's uploaded photos created after a chosen date, as a
 * background task that then hands off to a post-counting task. The constructor looks up the
 * activity's views, builds the cutoff date and creates the chained PostLikeCounter. doInBackground
 * pages through the uploaded-photos edge to collect matching ids, then requests each photo's
 * reaction summaries one at a time and keeps running totals in fields. Each photo's totals reach
 * onProgressUpdate for display on the UI thread. On success onPostExecute writes the final sum,
 * saves it to preferences and starts the post task, which takes the displayed counts as its
 * starting point.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input, publishes running totals as Integer arrays and returns the grand total as a
 * string.
 */
public class PhotoLikeCounter extends AsyncTask<Void, Integer, String> {

    /**
     * Running sums across all counted photos, written from the request callbacks and read by
     * showProgress and onFinished.
     */
    int totalLikes = 0;
    int totalLoves = 0;
    int totalWows = 0;
    int totalSads = 0;
    int totalHahas = 0;
    int totalAngrys = 0;
    /**
     * Sum of the six reaction totals; comments are not included.
     */
    int grandTotal = 0;

    int photoTotal = 0;
    int totalComments = 0;
    int likes = 0;
    int loves = 0;
    int wows = 0;
    int hahas = 0;
    int sads = 0;
    int angrys = 0;
    int comments = 0;
    /**
     * Loop position over photoIds, kept as a field so the callback can publish it as progress
     * element 7.
     */
    int index = 0;
    /**
     * Number of filled slots in photoIds; the counting loop reads only slots below it.
     */
    int photoCount = 0;
    int year;
    int month;
    int day;
    String createdTime;
    String photoId;
    /**
     * Grown with Arrays.copyOf to fit every item of each page, then filled only with ids dated
     * after targetDate.
     */
    String[] photoIds = new String[0];
    /**
     * Graph path of the next page to fetch; it starts at the uploaded-photos edge and is replaced
     * by the trimmed paging link after each page.
     */
    String nextUrl = "/me/photos/uploaded";
    String tempText;
    /**
     * Set by any parse or request exception; onFinished uses it to choose between the error path
     * and the hand-off to postTask.
     */
    Boolean connectionFailed = false;
    Boolean largeTextApplied = false;
    /**
     * Controls the paging loop; each page callback sets it, so the loop stops after a page with no
     * next link or after a parse failure.
     */
    Boolean pagingFinished = false;

    Date targetDate;
    Date postDate;

    Prefs preferences;

    Calendar postCalendar;
    private DataActivity activity;
    Context context;

    PostLikeCounter postTask;
    private TextView totalText;
    private TextView resultText;
    private TextView hahaText;
    private TextView sadText;
    private TextView angryText;
    private TextView wowText;
    private TextView loveText;
    private TextView likeText;
    private ImageView photoSuccessView;
    private ProgressBar progressBar;
    private TextView progressText;

    //costruttore
    public PhotoLikeCounter(Context context, int year, int month, int day) {

        // The context must be a DataActivity, because every view is looked up on it; any other
        // context fails this cast.
        activity = (DataActivity)context;
        totalText = (TextView)activity.findViewById(R.id.t_test);
        resultText = (TextView)activity.findViewById(R.id.txt_ris_little);
        hahaText = (TextView)activity.findViewById(R.id.t_haha);
        sadText = (TextView)activity.findViewById(R.id.t_sad);
        angryText = (TextView)activity.findViewById(R.id.t_angry);
        wowText = (TextView)activity.findViewById(R.id.t_wow);
        loveText = (TextView)activity.findViewById(R.id.t_love);
        likeText = (TextView)activity.findViewById(R.id.t_like);

        progressBar = (ProgressBar)activity.findViewById(R.id.progressBar);
        photoSuccessView  = (ImageView)activity.findViewById(R.id.photo_succ);
        progressText = (TextView)activity.findViewById(R.id.t_prog);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        //la data necessaria per sapere quali post considerare
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so a month argument of 3 sets MONTH to 2; the
        // time-of-day fields keep the values from the moment of construction.
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.DAY_OF_MONTH, day);
        targetDate = c.getTime();

        this.context = context;
        // The post task gets the same cutoff date now, but it is started only from onFinished
        // after photo counting succeeds.
        postTask = new PostLikeCounter(this.context, targetDate);
        preferences = new Prefs(context);
    }

    /**
     * Runs on the background thread. Right after each executeAndWait call the loops read
     * pagingFinished and photoCount, so they rely on the callback having already updated those
     * fields.
     */
    protected String loadPhotosAndCount(Void... arg){
        try{
            while (pagingFinished == false) {
                GraphRequest photosRequest = GraphRequest.newGraphPathRequest(com.facebook.AccessToken.getCurrentAccessToken(), nextUrl, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONArray jArray = response.getJSONObject().getJSONArray("data");
                            // Grows the array by the page size before filtering; for example, with
                            // photoCount 3 and a page of 5 items it becomes length 8, and only the
                            // items that pass the date test fill slots from 3 on.
                            photoIds = Arrays.copyOf(photoIds, photoCount + jArray.length());
                            for (int i = 0; i < jArray.length(); ++i) {
                                JSONObject jItem = jArray.getJSONObject(i);
                                photoId = jItem.getString("id");
                                createdTime = jItem.getString("created_time");
                                // Reads the date from fixed positions of created_time: a value
                                // starting 2017-03-05 gives year 2017, month 3 and day 5.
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
                                // Keeps only photos created strictly after the cutoff; earlier
                                // items on the page are skipped, but paging still goes on.
                                if (postDate.after(targetDate)){
                                    photoIds[photoCount] = photoId;
                                    photoCount ++;
                                }
                            }
                            JSONObject pagingObject = response.getJSONObject();
                            if (pagingObject.has("paging")){
                                JSONObject paging = pagingObject.getJSONObject("paging");
                                if (paging.has("next")) {
                                    nextUrl = paging.getString("next");
                                    // Drops the first 31 characters of the paging link and uses
                                    // the rest as the path for the next request.
                                    nextUrl=nextUrl.substring(31, nextUrl.length());
                                    pagingFinished = false;
                                }else{
                                    pagingFinished = true;
                                }
                            }else{
                                // A response without a paging object also ends the loop.
                                pagingFinished = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Ends paging after a malformed page; the ids gathered so far are
                            // still counted, but onFinished will take the error path.
                            connectionFailed = true;
                            pagingFinished = true;
                        }
                    }
                }
                );
                Bundle params = new Bundle();
                // Asks for a large page size so that fewer pages are needed.
                params.putString("limit", "99999");
                photosRequest.setParameters(params);
                photosRequest.executeAndWait();
            }
            // Requests one photo at a time, in the order the ids were gathered.
            for (index=0;index<photoCount;index++){
                // Cancellation is checked before each request, so it takes effect between photos
                // rather than during one.
                if (isCancelled()){break;}
                // Aliases each reaction type's summary and the comment summary to its own key,
                // with limit(0), so only total counts come back and no individual reactions are
                // listed.
                String photoPath = "/"+photoIds[index]+"?fields=reactions.type(LIKE).summary(total_count).limit(0).as(like),reactions.type(LOVE).summary(total_count).limit(0).as(love),reactions.type(WOW).summary(total_count).limit(0).as(wow),reactions.type(HAHA).summary(total_count).limit(0).as(haha),reactions.type(SAD).summary(total_count).limit(0).as(sad),reactions.type(ANGRY).summary(total_count).limit(0).as(angry),comments.summary(total_count).limit(0).as(comments)";
                GraphRequest photoRequest = GraphRequest.newGraphPathRequest(com.facebook.AccessToken.getCurrentAccessToken(), photoPath, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try{

                            JSONObject jResponse = response.getJSONObject();

                            //like
                            JSONObject likeData = jResponse.getJSONObject("like");
                            // Each alias must hold summary.total_count; a missing key throws
                            // JSONException, which marks the run as failed, while the loop goes on
                            // to the next photo.
                            JSONObject summary = likeData.getJSONObject("summary");
                            likes = summary.getInt("total_count");
                            totalLikes = totalLikes + likes;
                            //love
                            likeData = jResponse.getJSONObject("love");
                            summary = likeData.getJSONObject("summary");
                            loves = summary.getInt("total_count");
                            totalLoves = totalLoves + loves;
                            //wow
                            likeData = jResponse.getJSONObject("wow");
                            summary = likeData.getJSONObject("summary");
                            wows = summary.getInt("total_count");
                            totalWows = totalWows + wows;
                            //sad
                            likeData = jResponse.getJSONObject("sad");
                            summary = likeData.getJSONObject("summary");
                            sads = summary.getInt("total_count");
                            totalSads = totalSads + sads;
                            //angry
                            likeData = jResponse.getJSONObject("angry");
                            summary = likeData.getJSONObject("summary");
                            angrys = summary.getInt("total_count");
                            totalAngrys = totalAngrys + angrys;
                            //haha
                            likeData = jResponse.getJSONObject("haha");
                            summary = likeData.getJSONObject("summary");
                            hahas = summary.getInt("total_count");
                            totalHahas = totalHahas + hahas;
                            //comments
                            likeData = jResponse.getJSONObject("comments");
                            summary = likeData.getJSONObject("summary");
                            comments = summary.getInt("total_count");
                            totalComments = totalComments + comments;

                            //aggiorno i tasti e il resto
                            photoTotal = likes+loves+wows+sads+angrys+hahas;
                            // Recomputed from the running totals after each photo.
                            grandTotal = totalAngrys+totalWows+totalHahas+totalLoves+totalLikes+totalSads;
                            // Element order is likes, hahas, angrys, sads, wows, loves, comments,
                            // then the loop index; showProgress reads the elements by this
                            // position, and the post task publishes in the same order.
                            publishProgress(totalLikes, totalHahas, totalAngrys, totalSads, totalWows, totalLoves, totalComments, index);
                        }catch (JSONException e) {
                            connectionFailed = true;
                            e.printStackTrace();}
                    }});
                photoRequest.executeAndWait();
            }
        }
        catch(Exception e){
            // Any exception that reaches here ends the work early and is reported through the
            // error path in onFinished.
            connectionFailed = true;
        }
        return ""+grandTotal;
    }

    /**
     * Cancels only the chained post task, and only while it is running; this task itself is not
     * cancelled here.
     */
    public void cancelTask(){
        if (postTask.getStatus() == AsyncTask.Status.RUNNING) {
            postTask.cancel(true);
        }
    }

    /**
     * Runs on the UI thread, called from onPostExecute.
     */
    protected void onFinished(String result){
        if (connectionFailed)
        {
            // On failure the user is sent to MenuActivity and the post task is never started.
            Toast.makeText(context,R.string.conn_interrotta, Toast.LENGTH_LONG).show();
            Intent i= new Intent(context, MenuActivity.class);
            context.startActivity(i);
        }
        else {
            totalText.setText(result);
            resultText.setText(""+grandTotal);
            // Saves the photo-only total so that PostLikeCounter can add its post totals to it for
            // the overall figure.
            preferences.putInt("tot_like_solo_foto_var", grandTotal);
            // Started only after the photo counts are on screen, because the post task's
            // onPreExecute reads the reaction text views as its baselines.
            postTask.execute();
        }

    }


    /**
     * Element 6, the comment total, is not displayed here.
     */
    protected void showProgress(Integer... progress){
        totalText.setText(""+(grandTotal));
        likeText.setText(""+progress[0]);
        hahaText.setText(""+progress[1]);
        angryText.setText(""+progress[2]);
        sadText.setText(""+progress[3]);
        wowText.setText(""+progress[4]);
        loveText.setText(""+progress[5]);
        // Shows a 1-based position; for example, index 0 of 12 photos displays 1/12.
        progressText.setText((progress[7]+1)+"/"+photoCount);
        resultText.setText(""+(grandTotal));
        // Once the total reaches 1000, the two total views are set to fixed sizes of 35 and 30
        // dip, and the flag stops this from repeating on later updates.
        if (grandTotal>999 && !largeTextApplied){
            totalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
            resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            largeTextApplied=true;
        }
    }

    @Override
    protected String doInBackground(Void... arg) {
        return loadPhotosAndCount(arg);
    }

    @Override
    protected void onPostExecute(String result) {
        onFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // Resets the two total views before any progress arrives; the per-reaction views keep
        // their current text.
        resultText.setText("0");
        totalText.setText("0");
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        showProgress(progress);
    }
}
