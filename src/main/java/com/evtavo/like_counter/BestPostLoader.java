/*
 * Loads one post, whose id was stored earlier in preferences, from the Graph API on a background
 * thread. It then saves the post's text, name and picture link to preferences and reveals the
 * result screen's buttons. onPreExecute builds the request path and looks up the buttons on the UI
 * thread, doInBackground runs fetchPost, and onPostExecute hands over to showResult. The post
 * fields and the bitmap are instance fields that the request callback and fetchPost write and
 * showResult later reads. The downloaded picture is also saved as a PNG in app-private storage.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BestPostLoader extends AsyncTask<Void, Integer, String>{

    Button nextButton;
    Button shareButton;
    /**
     * Cast from the constructor's context, so the task can only be built from a RisActivity; it is
     * used for view lookups and as the host of the showcase guide.
     */
    private RisActivity activity;
    Context context;
    Prefs prefs;
    /**
     * Each post field starts as "" and keeps that value when the response lacks the matching key;
     * showResult tests for "" to decide what it stores.
     */
    String postMessage = "";
    String postName = "";
    String postType = "";
    String postLink = "";
    String pictureUrl = "";
    String postUrl = "";
    Bitmap picture = null;

    public BestPostLoader(Context ctx){
        activity = (RisActivity) ctx;
        context = ctx;
        prefs = new Prefs(context);
    }

    protected String fetchPost(Void... params) {
        //prendo i dati del miglior post
        try {

            GraphRequest request;
            // The callback copies fields from the response into this object; the picture download
            // below reads pictureUrl only after executeAndWait has returned.
            request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                    postUrl, new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {

                            try {
                                JSONObject pag = response.getJSONObject();

                                // Only keys present in the response overwrite the defaults, so a
                                // post without a picture leaves pictureUrl empty and the download
                                // is skipped.
                                if (pag.has("picture"))
                                    pictureUrl = pag.getString("picture");

                                if (pag.has("message"))
                                    postMessage = pag.getString("message");

                                if (pag.has("name"))
                                    postName = pag.getString("name");

                                if (pag.has("type"))
                                    postType = pag.getString("type");

                                if (pag.has("link"))
                                    postLink = pag.getString("link");

                            } catch (JSONException e) {

                                // A parse error is only printed; fields parsed before it keep
                                // their values and the task carries on.
                                e.printStackTrace();
                            }

                        }
                    });

            request.executeAndWait();

            //apro l'url
            if (!pictureUrl.equalsIgnoreCase("")) {
                URL imageUrl = new URL(pictureUrl);
                URLConnection conn = imageUrl.openConnection();
                InputStream stream = conn.getInputStream();
                picture = BitmapFactory.decodeStream(stream);
                stream.close();
            }
        } catch (Exception e) {
            //problemi di connessione
        }

        //salva l'immagine su internal memory
        ContextWrapper cw = new ContextWrapper(FacebookSdk.getApplicationContext());
        // The file goes in the app's private "imageDir" directory under a fixed name, so each run
        // overwrites the previous image.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "best_post.png");

        FileOutputStream fos = null;

        try {
            // Opening the stream creates or truncates best_post.png; any write error is swallowed
            // by the catch below.
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            //non riuscito a salvare
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }

        // The return value carries nothing; the results reach showResult through the fields.
        return "";

    }

    //mostra i risultati pervenuti
    protected void showResult(String result) {

        // Runs on the UI thread after fetchPost; an empty name or picture link is stored as the
        // literal text "null", so readers of these keys must test for that string.
        prefs.putString("post_msg", postMessage);
        if (postName.equalsIgnoreCase(""))
            prefs.putString("post_name", "null");
        else
            prefs.putString("post_name", postName);

        if (pictureUrl.equalsIgnoreCase(""))
            prefs.putString("post_pic", "null");
        else
            prefs.putString("post_pic", pictureUrl);

        //mostra i bottoni
        nextButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        // "sc_ris" is cleared right after the guide is built, so the highlight on the next button
        // appears only once.
        if(prefs.getBoolean("sc_ris")){
            ViewTarget target = new ViewTarget(R.id.b_next, activity);

            new ShowcaseView.Builder(activity)
                    .setTarget(target)
                    .setContentTitle(context.getString(R.string.ris_showcase_tit))
                    .setContentText(context.getString(R.string.ris_showcase_desc))
                    .hideOnTouchOutside()
                    .setStyle(R.style.CustomShowcaseTheme)
                    .build();

            prefs.putBoolean("sc_ris", false);
        }

    }


    /**
     * fetchPost never calls publishProgress, so there is nothing to show here.
     */
    protected void updateProgress(Integer... values) {

    }


    //partito appena avvio la richiesta
    @Override
    protected void onPreExecute() {
        // Built on the UI thread before the background work starts; it asks for picture, message,
        // name, place, type and link, though the callback reads only five of them.
        postUrl = "/" + prefs.getString("id_miglior_post") + "?fields=picture,message,name,place,type,link";
        nextButton = (Button) activity.findViewById(R.id.b_next);
        shareButton = (Button) activity.findViewById(R.id.b_share);

    }

    //scarica il miglior post e la sua immagine
    protected String doInBackground(Void... params) {
        return fetchPost(params);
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
