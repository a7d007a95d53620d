/*
 * Shows the result screen with a reaction image and like and angry count labels, and runs a
 * ReactionCounter background task while the screen is in use. The task starts in onCreate, is
 * cancelled in onPause, and is rebuilt in onResume only when wasPaused shows it was cancelled
 * there. The isActive flag turns false once the user moves on to Base_Ris, so later pauses and
 * resumes leave the task alone. The other buttons share a screenshot of the window, and back
 * returns to MenuActivity.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;

public class RisActivity extends android.support.v7.app.AppCompatActivity{


    private FirebaseAnalytics analytics;
    Context context;
    /**
     * Captures the whole window, not only the given view, because it reads from the root view. The
     * drawing cache is turned on only for the length of the bitmap call, then turned off again.
     */
    public static Bitmap captureView(View view) {

        View v1 = view.getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        return b;


    }

    ReactionCounter loadTask;
    TextView likeText,angryText;

    Bitmap reactionBitmap,screenshot;
    Prefs prefs;

    /**
     * wasPaused is set only when onPause cancels the task, and isActive is cleared by the Next
     * button; together they decide whether onPause and onResume touch the task.
     */
    Boolean wasPaused=false,isActive=true;

    View contentView;

    /**
     * Counts as online only if an active network exists and reports both available and connected;
     * no active network returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }


    CallbackManager facebookManager;
    @Override
    public void onBackPressed() {

        // Both the task's own cancelTask and the AsyncTask cancel are called before leaving, so
        // counting stops before the menu opens.
        loadTask.cancelTask();
        loadTask.cancel(true);
        Intent intent= new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ris);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        analytics = FirebaseAnalytics.getInstance(this);





        ImageView img_react = (ImageView) findViewById(R.id.img_react);


        facebookManager = CallbackManager.Factory.create();


        context = this;

        reactionBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.reaction);
        img_react.setImageBitmap(reactionBitmap);


        prefs = new Prefs(this);

        likeText = (TextView) findViewById(R.id.t_like);
        angryText = (TextView) findViewById(R.id.t_angry);



        contentView= findViewById(android.R.id.content);





        AdView mAdView = (AdView) findViewById(R.id.adView);

        // With "half_size" set, no ad is requested and the banner is removed from layout (GONE),
        // so it takes no space.
        if(!prefs.getBoolean("half_size")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else
            mAdView.setVisibility(View.GONE);


        if(prefs.getBoolean("resize")) {
            // Converts 90 dp to pixels for the current screen; at a density of 2.0 this gives 180
            // px, used as the image height at full width.
            int reelDimensionInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
            img_react.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, reelDimensionInPixels));
        }


        Button b_next = (Button) findViewById(R.id.b_next);
        assert b_next != null;
        b_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOnline()){
                    Bundle bundle = new Bundle();
                    // The analytics value is the sum of two stored counts, e.g. 12 and 3 give
                    // n_elementi = 15.
                    bundle.putInt("n_elementi", prefs.getInt("n_post_var")+ prefs.getInt("n_di_foto_pubblicate"));

                    analytics.logEvent("end_ris", bundle);
                    // Cleared before starting Base_Ris so the pause that follows does not cancel
                    // the task and a later resume does not restart it.
                    isActive=false;
                    Intent intent= new Intent(getApplicationContext(), Base_Ris.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
                else
                    Toast.makeText(getApplicationContext(),R.string.no_connection,Toast.LENGTH_LONG).show();





            }
        });
        Button b_share = (Button) findViewById(R.id.b_share);
        assert b_share != null;
        b_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // contentView goes through captureView, which uses its root view, so the saved
                // image covers the full window.
                screenshot = captureView(contentView);
                try {
                    File file = new File(context.getFilesDir(), "screen_like.png");

                    FileOutputStream ostream = new FileOutputStream(file);


                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    screenshot.compress(Bitmap.CompressFormat.PNG, 100, ostream);

                    ostream.flush();
                    ostream.close();
                    // Made readable by all, so the app that receives the file URI can open it from
                    // this app's private files directory.
                    file.setReadable(true,false);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.setType("image/png");

                    startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }





            }
        });




        // An AsyncTask can run only once, so onResume builds a new ReactionCounter instead of
        // reusing this one.
        if(isActive){
            loadTask = new ReactionCounter(RisActivity.this);
            loadTask.execute();
        }









    }

    @Override
    public void onDestroy(){
        // Frees the decoded reaction image's pixel memory; the ImageView must not draw it after
        // this point.
        if(reactionBitmap!=null) reactionBitmap.recycle();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();

        if(isActive) {
            loadTask.cancelTask();
            loadTask.cancel(true);
            wasPaused=true;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if(isActive &&wasPaused) {
            loadTask = new ReactionCounter(RisActivity.this);
            loadTask.execute();
            wasPaused=false;

        }
    }
}
