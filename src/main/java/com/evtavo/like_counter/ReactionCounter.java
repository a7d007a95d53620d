/*
 * Builds per-photo reaction statistics from the Graph API in two phases. First it pages through
 * the user's uploaded photos to collect their ids. Then, for each photo, it reads per-type
 * reaction and comment totals and pages through the reaction list, counting how often each name
 * reacts. Callbacks mutate shared fields (counters, paging flags, `reactorCounts`), and because
 * `executeAndWait` runs each callback before returning, the loops see updated flags on their next
 * check. `onPreExecute` must create `postIds` before work starts. `showResult` stores totals in
 * `Prefs` and hands `reactorCounts` to a new `ScanLikesTask`.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactionCounter extends AsyncTask<Void, Integer, String> {

    Context context;
    ImageView successImage;
    JSONObject reactionsJson;
    JSONArray reactionsArray;
    TextView totalView;
    TextView loveView;

    TextView likeView;
    TextView hahaView;
    TextView angryView;
    TextView sadView;
    TextView wowView;
    TextView progressText;
    TextView summaryView;
    TextView linesView;
    TextView progressLabel;
    
    /**
     * Number of photo ids collected, used as the loop bound and as the denominator in the progress
     * text.
     */
    int postCount = 0;
    /**
     * The `total*` fields accumulate across all photos; the `page*` fields hold only the current
     * photo's first-page values.
     */
    int totalLikes = 0;
    int totalLoves = 0;
    int totalWows = 0;
    int totalSads = 0;
    int totalHahas = 0;
    int totalAngrys = 0;
    int grandTotal = 0;
    /**
     * Sum of the six reaction types for the current photo; it is compared against `bestPostLikes`
     * to pick the best photo.
     */
    int pageTotal = 0;
    int totalComments = 0;
    int pageLikes = 0;
    int pageLoves = 0;
    int pageWows = 0;
    int pageHahas = 0;
    int pageSads = 0;
    int pageAngrys = 0;
    int pageComments = 0;
    int bestPostLikes = 0;
    
    int postIndex = 0;
    int reactorIndex = 0;
    int reactorTally = 0;
   
    
    /**
     * Ensures the text views are enlarged at most once.
     */
    Boolean textEnlarged = false;
    Boolean failed = false;       
    
    ArrayList<String> postIds;
    /**
     * False when a photo's first response has no `reactions`, which skips the per-name tally for
     * that photo.
     */
    Boolean collecting;
    
    /**
     * `pagingDone` ends the photo-list loop; `pageDone` ends one photo's reaction pages;
     * `hasNextPage` marks the next request as a continuation page, not the summary request.
     */
    Boolean pagingDone = false;
    Boolean pageDone = false;
    Boolean hasNextPage = false;
    
    String nextReactionsPath;
    String reactorName;
    String requestPath;
    String postId;
    String bestPostId = "";
    
    /**
     * Starts at the uploaded-photos edge and is replaced by each page's `next` path.
     */
    String postsPath = "/me/photos/uploaded";

    ScanLikesTask aggregatorTask;
    
    private RisActivity activity;
    private ProgressBar progressBar;
    
    /**
     * Maps each reactor's name to the number of reactions seen across all photos. Two reactors
     * with the same name share one entry.
     */
    Map<String, Integer> reactorCounts = new HashMap<String, Integer>();
    
    
    
    /**
     * The context must be a `RisActivity` whose layout contains all these view ids; the views are
     * cached here for the progress callbacks.
     */
    public ReactionCounter(Context c) {
        activity = (RisActivity) c;
        totalView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_test);
        summaryView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.txt_ris_little);
        linesView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.txt_ris_little2);
        hahaView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_haha);        
        sadView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_sad);        
        angryView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_angry);        
        wowView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_wow);        
        loveView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_love);        
        likeView = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_like);
        progressBar = (ProgressBar) activity.findViewById(com.evtavo.like_counter.R.id.progressBar);
        successImage = (ImageView) activity.findViewById(com.evtavo.like_counter.R.id.photo_succ);
        progressText = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_prog);
        progressLabel = (TextView) activity.findViewById(com.evtavo.like_counter.R.id.t_testo_progress);
        progressLabel.setText(R.string.foto_scansionate);
        progressText.setVisibility(View.VISIBLE);
    	this.context = c;
        
        linesView.setText(R.string.righe);
    }

    // collects the uploaded photos, then for each one sums its reactions
    // and counts how many times each person reacted
    protected String countReactions(Void... arg0) {


        // The whole scan sits in one try, so an unexpected exception anywhere marks the task
        // `failed` and ends it.
        try {
        	
       		while (pagingDone == false){
        	
				GraphRequest req = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
						  postsPath,
						new GraphRequest.Callback() {
							@Override
							public void onCompleted (GraphResponse response){
								
								try {
									JSONArray postArray = response.getJSONObject().getJSONArray("data");
									for (int i = 0; i < postArray.length(); i++) {
										JSONObject post = postArray.getJSONObject(i);
										postId = post.getString("id");
										// `postIds` is created in `onPreExecute`, which runs
										// before this background work.
										postIds.add(postId);
									
										}
									
									JSONObject pag = response.getJSONObject();
									if (pag.has("paging")){
									JSONObject aux = pag.getJSONObject("paging");
									if (aux.has("next")){
										postsPath = aux.getString("next");
										// Drops the first 31 characters of the `next` link and
										// uses the rest as the path for the following request.
										postsPath = postsPath.substring(31, postsPath.length());
										pagingDone = false;
									}else{
										pagingDone = true;
									}
									}else{
										pagingDone = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A malformed page stops list paging, but the ids collected so
									// far are still scanned below.
									failed = true;
									pagingDone = true;
								}
							}
						});
					
					
					Bundle params = new Bundle();
					// Asks for up to 99999 photos per page, so most accounts need only one page.
					params.putString("limit", "99999");

					req.setParameters(params);
					req.executeAndWait();
					}
       		
				postCount = postIds.size();
				postIndex = 0;
				
				while (postIndex < postCount){
					
					// Cancellation is checked only between photos, so the current photo's pages
					// finish first.
					if(this.isCancelled()){
					break;
				}
				
				// Reset per photo, so the first request for each photo is the summary request
				// built below.
				hasNextPage = false;
				pageDone = false;
				collecting = true;
				while (pageDone == false){
					
					pageDone = false;
					if (hasNextPage){
						requestPath = nextReactionsPath;
					}else{
						// The `limit(0)` sub-requests return only `total_count` for each reaction
						// type and for comments, aliased so the callback can read them by name;
						// the last part returns the reactor list itself.
						requestPath = "/" + postIds.get(postIndex)
								  + "?fields=reactions.type(LIKE).summary(total_count).limit(0).as(like),"						
								  + "reactions.type(LOVE).summary(total_count).limit(0).as(love),"
								  + "reactions.type(WOW).summary(total_count).limit(0).as(wow),"
								  + "reactions.type(HAHA).summary(total_count).limit(0).as(haha),"
								  + "reactions.type(SAD).summary(total_count).limit(0).as(sad),"
								  + "reactions.type(ANGRY).summary(total_count).limit(0).as(angry),"
								  + "comments.summary(total_count).limit(0).as(comments),"
								  + "reactions.limit(99999)";
						
					}
			
					GraphRequest req = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
							requestPath,		
						new GraphRequest.Callback() {
							@Override
							public void onCompleted (GraphResponse response){
								

								try {
									
									JSONObject caller = response.getJSONObject();
									
									// first page: read the reaction and comment summaries
										if (hasNextPage == false){
												// get the like counts for the post
												JSONObject json = caller.getJSONObject("like");
												JSONObject summary = json.getJSONObject("summary");
												pageLikes = summary.getInt("total_count");
												totalLikes = totalLikes + pageLikes;
												// get the love count for the same post
												json = caller.getJSONObject("love");
												summary = json.getJSONObject("summary");
												pageLoves = summary.getInt("total_count");
												totalLoves = totalLoves + pageLoves;
												// and the wow count
												json = caller.getJSONObject("wow");
												summary = json.getJSONObject("summary");
												pageWows = summary.getInt("total_count");
												totalWows = totalWows + pageWows;
												// and the sad
												json = caller.getJSONObject("sad");
												summary = json.getJSONObject("summary");
												pageSads = summary.getInt("total_count");
												totalSads = totalSads + pageSads;
												// similarly the other reactions
												json = caller.getJSONObject("angry");
												summary = json.getJSONObject("summary");
												pageAngrys = summary.getInt("total_count");
												totalAngrys = totalAngrys + pageAngrys;
					
												json = caller.getJSONObject("haha");
												summary = json.getJSONObject("summary");
												pageHahas = summary.getInt("total_count");
												totalHahas = totalHahas + pageHahas;
												// and the comments in the end
												json = caller.getJSONObject("comments");
												summary = json.getJSONObject("summary");
												pageComments =  summary.getInt("total_count");
												totalComments = totalComments + pageComments;
						
												// computing the values of interest and publishing them
												pageTotal = pageLikes + pageLoves + pageWows + pageSads + pageAngrys + pageHahas;
												grandTotal = totalLikes + totalLoves + totalWows + totalSads + totalAngrys + totalHahas;
												// `updateProgress` reads these by position: likes,
												// hahas, angrys, sads, wows, loves, comments, then
												// the zero-based photo index.
												publishProgress(totalLikes,totalHahas,totalAngrys,totalSads, totalWows, totalLoves, totalComments, postIndex);
												
					
												if (caller.has("reactions")){
													reactionsJson = caller.getJSONObject("reactions");
													reactionsArray = reactionsJson.getJSONArray("data");
												}else{
													// With no reactions, the photo is finished after its
													// summary and no names are tallied.
													pageDone = true;
													collecting = false;
												}
					
									
									
										} else{  // further pages of reactions
											
											// Continuation pages carry `data` and `paging` at the
											// top level, unlike the first page, where they sit
											// under `reactions`.
											reactionsArray = response.getJSONObject().getJSONArray("data");
											reactionsJson = response.getJSONObject();
										}
					
					
					// cycle through reactions and increment the count of each person who reacted
									if (collecting==true){
										reactorIndex = 0;
										// Each reaction entry adds 1 to its name, so a person who
										// reacted to three photos ends with a count of 3.
										while (reactorIndex < reactionsArray.length()){
						
											JSONObject reaction = reactionsArray.getJSONObject(reactorIndex);
											
											reactorName = reaction.getString("name");
											
											if (reactorCounts.containsKey(reactorName)){
												
												reactorTally = reactorCounts.get(reactorName);
												
												reactorTally = reactorTally + 1;
												
												reactorCounts.put(reactorName, reactorTally);
											}else{
												
												reactorCounts.put(reactorName, 1);
												
											}
											
											reactorIndex++;
										}
										
						
						// 			if there are more paginated reactions, then we go in the while loop again
										if (reactionsJson.has("paging")){
											JSONObject pag = reactionsJson.getJSONObject("paging");
											
											if (pag.has("next")){
												nextReactionsPath = pag.getString("next");
												// The continuation link is shortened the same way as
												// the photo-list link before becoming the next
												// request path.
												nextReactionsPath = nextReactionsPath.substring(31, nextReactionsPath.length());
												pageDone = false;
												hasNextPage = true;
											}else{
												pageDone = true;
											}
													
										}else{
											pageDone = true;
										}
									}
								
								} catch (JSONException e) {
					
									e.printStackTrace();
									failed = true;
									// A malformed response stops this photo's pages, but the loop
									// moves on to the next photo.
									pageDone = true;
								}
							}
						});
					

					// The callback finishes before this returns, so `pageDone` and `hasNextPage`
					// are already updated for the loop test.
					req.executeAndWait();
				}
				
				// Using `>=` means ties go to the later photo, and since `bestPostLikes` starts at
				// 0, the first photo is chosen even with no reactions.
				if (pageTotal >= bestPostLikes){
					
					bestPostLikes = pageTotal;
				
					bestPostId = postIds.get(postIndex);
				
				}
					postIndex++;
					
				}
			} catch (Exception e) {
				failed = true;
			}
			
		// Gives the combined reaction total as a decimal string.
		return "" + grandTotal;
    }

	/**
	 * Cancels the aggregation task only while it is running. `aggregatorTask` is assigned in
	 * `onPreExecute` and replaced in `showResult`.
	 */
	public void cancelTask() {
        if (aggregatorTask.getStatus() == Status.RUNNING) {
        	aggregatorTask.cancel(true);
        }
	}
	
	/**
	 * On failure, shows a toast and opens `MenuActivity`. Otherwise it stores the photo totals
	 * under keys that `ProfileSyncTask.processResults` reads, then starts the aggregation of
	 * `reactorCounts`.
	 */
	protected void showResult(String result) {
		
			
		if (failed){
		    Toast.makeText(context, R.string.conn_interrotta, Toast.LENGTH_LONG).show();
		    Intent intent = new Intent(context, MenuActivity.class);
		    context.startActivity(intent);
		}else{
		totalView.setText(result);
		Prefs myPrefs = new Prefs(context);
		myPrefs.putInt("tot_like_solo_foto_var", grandTotal);
		myPrefs.putInt("n_di_foto_pubblicate", postCount);
		myPrefs.putString("id_miglior_foto", bestPostId);
		myPrefs.putInt("n_like_miglior_foto", bestPostLikes);
		myPrefs.putInt("tot_com_foto_var", totalComments);

		// The ids are no longer needed once the totals are stored.
		postIds.clear();
		
		aggregatorTask = new ScanLikesTask(context, reactorCounts);
		aggregatorTask.execute();
		}
	}


	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}

	protected void updateProgress(Integer... progress) {
		totalView.setText("" + grandTotal);
		likeView.setText("" + progress[0]);
		hahaView.setText("" + progress[1]);
		angryView.setText("" + progress[2]);
		sadView.setText("" + progress[3]);
		wowView.setText("" + progress[4]);
		loveView.setText("" + progress[5]);
		// Adds 1 to the zero-based index, so index 4 of 20 photos shows "5 / 20".
		progressText.setText("" + (progress[7]+1) +" / " + postCount);
		summaryView.setText(""+grandTotal);
        // Once the total passes 999, both total views switch to fixed sizes of 35 and 30 dip, a
        // single time.
        if (grandTotal>999 && !textEnlarged) 
        {
        totalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,35);
       summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        textEnlarged = true;
        }

	}

	@Override
	protected String doInBackground(Void... params) {
		return countReactions(params);
	}
	
	protected void onPostExecute(String result) {
		showResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before `doInBackground`; it creates the id list the photo
		// callbacks append to and resets the displayed totals to 0.
		aggregatorTask  = new ScanLikesTask(context, reactorCounts);
		postIds = new ArrayList<String>();
		summaryView.setText("0");
		totalView.setText("0");
	    // Tints the indeterminate spinner white.
	    progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
	    // show the progressbar
	    progressBar.setVisibility(View.VISIBLE);
	    // and make the success image invisible
		successImage.setVisibility(View.GONE);
		progressLabel.setText(R.string.foto_scansionate);
	}
	
}
