/*
 * Runs on a worker thread to read the friend total, download one mid-sized image of the node
 * `objectId`, and download a 200×200 profile picture. Back on the UI thread, it appends a dated
 * snapshot of stored counters to eleven parallel lists in `Prefs`, then saves both bitmaps as
 * PNGs. The fields `friendCount`, `failed`, `bestPhoto` and `profilePhoto` are written by Graph
 * request callbacks inside `doInBackground` and read later in `processResults`. `processResults`
 * also starts `BestPostLoader` and, when `publish_actions` is granted, posts a score.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSyncTask extends AsyncTask<Void, Integer, String> {

	/**
	 * Set by the friends callback and stored as the day's `amici` entry; it stays 0 when the
	 * response has no summary.
	 */
	int friendCount = 0;
	int savedCount = 0;
	int photoHeight = 0;
	int photoWidth = 0;
	/**
	 * Set only when an exception escapes the friends request or the profile-picture request; it
	 * selects the error branch of `processResults`.
	 */
	Boolean failed = false;
	/**
	 * Holds the source of the last image format that passes the size check; it stays unset when
	 * none passes.
	 */
	String photoUrl;
	String pictureUrl;
	Prefs store;
	BestPostLoader bestPostTask;
	private RisActivity activity;
	Bitmap bestPhoto;
	Bitmap profilePhoto = null;
	String objectId;
	Context context; 
	
	/**
	 * The context must be a `RisActivity`, because the cast throws otherwise; `objectId` is the
	 * Graph node whose `images` field is read.
	 */
	public ProfileSyncTask(Context c, String objectId) {
		activity = (RisActivity) c;
		this.objectId = objectId;
		this.context = c;
		
	}

	@Override
	protected void onPreExecute() {
	}

	// reads the total number of friends from the friends summary
	protected String countFriends(Void... arg0) {

		try {
			// `executeAndWait` runs the callback before it returns, so `friendCount` is already
			// filled in when the return statement builds the result.
			GraphRequest friendsRequest = GraphRequest.newGraphPathRequest(
					AccessToken.getCurrentAccessToken(),
					"/me/friends",  
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							try {
								JSONObject friends_json = response.getJSONObject()
										.getJSONObject("summary");
								friendCount = friends_json.getInt("total_count");
								// This is delivered on the UI thread to `onProgressUpdate`, which
								// forwards it to `reportProgress`.
								publishProgress(friendCount);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			friendsRequest.executeAndWait();
		} catch (Exception e) {
			failed = true;
		}

		// Gives the count as a decimal string, e.g. 342 becomes "342"; this becomes the task's
		// result.
		return "" + friendCount;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		reportProgress(progress);
	}

	/**
	 * This is empty here, so the progress published for the friend count changes nothing on
	 * screen.
	 */
	protected void reportProgress(Integer... progress) {

	}

	/**
	 * Sends the last entry of the stored `tot_like` list as the score. It is called after
	 * `processResults` has saved the lists, so that entry is today's total.
	 */
	void postScore() {
		Prefs myPrefs = new Prefs(activity);
		ArrayList<Integer> tot_like = myPrefs.getIntList("tot_like");
		int latestLikeCount = tot_like.get(tot_like.size() - 1);
		try {

			Bundle bundle = new Bundle();
			bundle.putInt("score", latestLikeCount);
		GraphRequest req = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
					"/me/scores",
					bundle,
					HttpMethod.POST,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted (
						 GraphResponse response)
						{
						}
					});
			// This returns at once; the callback ignores the response and any exception is
			// swallowed.
			req.executeAsync();
		} catch (Exception e) {
		}

	}

	@Override
	protected String doInBackground(Void... arg0) {
		// The friend count runs first, and its string is returned unchanged as the task result,
		// whatever happens with the photos.
		String result = countFriends(arg0);

		// download della foto con id objectId: vengono letti tutti i formati
		// disponibili e poi va scelto quello da scaricare
		try {
			// Requests only the `images` field of the node; the callback picks one format from the
			// array.
			GraphRequest req = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/" + objectId,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {

							try {
								JSONArray arr = response.getJSONObject().getJSONArray(
										"images");
								// Each format overwrites `photoUrl` when both sides are 200–550.
								// For example, with 720×960, 480×640 and 320×426, only 320×426
								// qualifies; if two formats qualified, the later one would win.
								for (int i = 0; i < arr.length(); i++) {

									JSONObject json = arr.getJSONObject(i);
									photoHeight = json.getInt("height");
									photoWidth = json.getInt("width");

									// tiene l'ultimo formato con entrambi i lati tra 200 e 550
									if (photoHeight > 199
											&& photoHeight < 551) {
										boolean wideEnough = photoWidth > 199;
										boolean narrowEnough = photoWidth < 551;
										if (wideEnough & narrowEnough) {

											photoUrl = json.getString("source");

										}
									}

								}
								
							} catch (JSONException e) {
							}
						}
					});

			Bundle params = new Bundle();
			params.putString("fields", "images");
			req.setParameters(params);
			req.executeAndWait();

			
			
			// With no qualifying format, the `URL` constructor throws, the outer catch swallows
			// it, `bestPhoto` stays unset and `failed` is not changed.
			URL newurl = new URL(photoUrl);
			// Try-with-resources closes the stream even when decoding fails.
			try (InputStream in = newurl.openConnection().getInputStream()) {
				bestPhoto = BitmapFactory.decodeStream(in);
			}

		} catch (Exception e) {
		}

		// recupero la foto del profilo
		try {
		// With `redirect` false, the picture edge returns JSON whose `data.url` is read below,
		// instead of the image bytes.
		GraphRequest	req = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
					"me/picture?height=200&width=200",
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {

							try {
								JSONObject json = response.getJSONObject()
										.getJSONObject("data");
								pictureUrl = json.getString("url");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			Bundle params = new Bundle();
			params.putBoolean("redirect", false);
			req.setParameters(params);
			req.executeAndWait();

			// A failed download is swallowed here, so only errors from the request itself set
			// `failed`.
			try {

			URL newurl = new URL(pictureUrl);
			try (InputStream in = newurl.openConnection().getInputStream()) {
				profilePhoto = BitmapFactory.decodeStream(in);
			}
			
			
			}catch (Exception e) {
			}
		} catch (Exception e) {
			failed = true;
		}
		


		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		processResults(result);
	}

	/**
	 * On failure, shows a toast and opens `MenuActivity`. Otherwise it records one snapshot per
	 * calendar day, saves the images, and chains the next task.
	 */
	protected void processResults(String result) {

		if (failed) {
			Toast.makeText(activity, R.string.conn_interrotta, Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(activity, MenuActivity.class);
			activity.startActivity(intent);
		} else {

			store = new Prefs(activity);
			// Several of these keys (`n_di_foto_pubblicate`, `tot_like_solo_foto_var`,
			// `n_like_miglior_foto`, `tot_com_foto_var`) are written by
			// `ReactionCounter.showResult`.
			int n_foto_pub = store.getInt("n_di_foto_pubblicate");
			int tot_like = store.getInt("n_tot_like_post_and_foto");
			
			int tot_like_solo_foto_var = store.getInt("tot_like_solo_foto_var");
			int tot_post_var = store.getInt("n_post_var");
			int tot_like_solo_post_var = store.getInt("n_tot_like_post");
			int n_like_best_foto =  store.getInt("n_like_miglior_foto");
			
			int n_comm_foto = store.getInt("tot_com_foto_var");
			int n_comm_post = store.getInt("tot_com_post_var");
			
			// The combined comment count, e.g. 12 on photos plus 5 on posts gives 17.
			int n_comm = n_comm_foto +n_comm_post;
			Date date = new Date();
			// The day string is the key that decides whether today's snapshot already exists.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String datestring = sdf.format(date);
			
			ArrayList<String> date_list = store.getStringList("date");
			ArrayList<Integer> tot_like_list = store.getIntList("tot_like");
			ArrayList<Integer> friend_list = store.getIntList("amici");
			
			ArrayList<Integer> n_foto_pub_list = store.getIntList("n_foto_pub");
			ArrayList<Integer> tot_like_solo_foto_list = store.getIntList("tot_like_solo_foto");
			ArrayList<Integer> tot_post_list = store.getIntList("n_post");
			ArrayList<Integer> tot_like_post_list = store.getIntList("tot_like_solo_post");
			ArrayList<Integer> n_like_best_foto_list = store.getIntList("n_like_best_foto");
			
			ArrayList<Integer> tot_com_foto = store.getIntList("tot_com_foto");
			ArrayList<Integer> tot_com_post_list = store.getIntList("tot_com_post");
			ArrayList<Integer> tot_com_list = store.getIntList("tot_com");
			
			// All eleven lists hold one entry per saved day at the same positions, so they are
			// always changed together to stay the same length.
			int index = date_list.size() -1;
			if (! date_list.isEmpty()){
				
			// When the last saved day is today, every list drops its last entry and gets the new
			// value. For example, dates [day1, today] stay two entries long, so reruns on the same
			// day overwrite instead of growing.
			if (date_list.get(index).equalsIgnoreCase(datestring)){
				
				// `remove` is given an `int`, so the `ArrayList<Integer>` lists remove by
				// position, not by value.
				date_list.remove(index);
				tot_like_list.remove(index);
				friend_list.remove(index);
				n_foto_pub_list.remove(index);
				tot_like_solo_foto_list.remove(index);
				tot_post_list.remove(index);
				tot_like_post_list.remove(index);
				n_like_best_foto_list.remove(index);
				tot_com_foto.remove(index);
				tot_com_post_list.remove(index);
				tot_com_list.remove(index);
				
				
				date_list.add(datestring);
				tot_like_list.add(tot_like);
				friend_list.add(friendCount);
				n_foto_pub_list.add(n_foto_pub);
				tot_like_solo_foto_list.add(tot_like_solo_foto_var);
				tot_post_list.add(tot_post_var);
				tot_like_post_list.add(tot_like_solo_post_var);
				n_like_best_foto_list.add(n_like_best_foto);
				tot_com_foto.add(n_comm_foto);
				tot_com_post_list.add(n_comm_post);
				tot_com_list.add(n_comm);
				
			}else{  
				date_list.add(datestring);
				tot_like_list.add(tot_like);
				friend_list.add(friendCount);
				n_foto_pub_list.add(n_foto_pub);
				tot_like_solo_foto_list.add(tot_like_solo_foto_var);
				tot_post_list.add(tot_post_var);
				tot_like_post_list.add(tot_like_solo_post_var);
				n_like_best_foto_list.add(n_like_best_foto);
				tot_com_foto.add(n_comm_foto);
				tot_com_post_list.add(n_comm_post);
				tot_com_list.add(n_comm);
			}} else {  
				date_list.add(datestring);
				tot_like_list.add(tot_like);
				friend_list.add(friendCount);
				n_foto_pub_list.add(n_foto_pub);
				tot_like_solo_foto_list.add(tot_like_solo_foto_var);
				tot_post_list.add(tot_post_var);
				tot_like_post_list.add(tot_like_solo_post_var);
				n_like_best_foto_list.add(n_like_best_foto);
				tot_com_foto.add(n_comm_foto);
				tot_com_post_list.add(n_comm_post);
				tot_com_list.add(n_comm);
			}
			
			// Keeps the latest friend count under a single key as well as in the `amici` history.
			store.putInt("tot_amici_var", friendCount);
			
			store.putStringList("date", date_list);
			store.putIntList("tot_like", tot_like_list);
			store.putIntList("amici", friend_list);
			store.putIntList("n_foto_pub", n_foto_pub_list);
			store.putIntList("tot_like_solo_foto", tot_like_solo_foto_list);
			
			store.putIntList("n_post", tot_post_list);
			store.putIntList("tot_like_solo_post", tot_like_post_list);
			store.putIntList("n_like_best_foto", n_like_best_foto_list);
			
			store.putIntList("tot_com_foto", tot_com_foto);
			store.putIntList("tot_com_post", tot_com_post_list);
			store.putIntList("tot_com", tot_com_list);
			
			// The number of saved days names the best-photo file, e.g. the third day writes
			// `best3.png`; a same-day rerun keeps the count and overwrites that file.
			savedCount = date_list.size();
				
			ContextWrapper cw = new ContextWrapper(FacebookSdk.getApplicationContext());
			// `getDir` returns the app-private directory and creates it when missing.
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			File mypath = new File(directory, "best" + savedCount + ".png");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(mypath);
			
			 		// PNG is lossless, so the quality value 100 has no effect; an exception here
			 		// is swallowed.
			 		bestPhoto.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			} catch (Exception e) {
				
			}
			
			finally {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			
		
			fos = null;
			// The profile picture always uses one file name, so each run replaces it.
			mypath = new File(directory, "profile_photo" + ".png");
			try {
				fos = new FileOutputStream(mypath);
			
			 		profilePhoto.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			} catch (Exception e) {
				
			}
			finally {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			
			// Scores are posted only when the granted permission set, rendered as text, contains
			// `publish_actions`.
			if (AccessToken.getCurrentAccessToken().getPermissions().toString().contains("publish_actions")){
				postScore();
			}
			

			// clear memory
			date_list.clear();
			// The lists were already persisted above, so emptying these local copies does not
			// touch the stored data.
			tot_like_list.clear();
			friend_list.clear();
			n_foto_pub_list.clear();  
			tot_like_solo_foto_list.clear();
			tot_like_post_list.clear();
			tot_post_list.clear();
			n_like_best_foto_list.clear();
			tot_com_foto.clear();
			tot_com_post_list.clear();
			tot_com_list.clear();
			
			// The next loader starts only after the snapshot and images are saved, and only on the
			// success branch.
			bestPostTask = new BestPostLoader(context);
			
			bestPostTask.execute();
		}
	}

}
