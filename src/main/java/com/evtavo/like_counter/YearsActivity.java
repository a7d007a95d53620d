/*
 * Shows a counting screen that runs a LikeCountTask while the screen is kept on, with three
 * columns sized to a third of the display width. Leaving by back, by the buy button or by
 * returning after a pause cancels the task and opens MenuActivity with a slide-back animation. The
 * paused flag makes any resume after a pause leave the screen rather than show it with a cancelled
 * task.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

public class YearsActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Created and started in onCreate; every exit path cancels it, interrupting its thread if it
     * is running.
     */
    LikeCountTask loadTask;
    /**
     * Set only in onPause; once true, the next onResume sends the user to the menu.
     */
    Boolean paused = false;
    Prefs prefs;
    Button buyButton;
    Context context;

    @Override
    public void onBackPressed() {

        loadTask.cancel(true);

        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(intent);

        super.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.years_activity);

        Window window = getWindow();
        // Keeps the display awake while the count runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        prefs = new Prefs(this);

        buyButton = (Button) findViewById(R.id.b_buy);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
        LinearLayout ll3 = (LinearLayout) findViewById(R.id.ll3);
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2);
        Space space = (Space) findViewById(R.id.space);
        TextView agoText = (TextView) findViewById(R.id.t_tit4);
        TextView number = (TextView) findViewById(R.id.t_tit);

        // Width comes from integer division, e.g. 1080 px gives 360 px per column and 720 px for
        // agoText; 1081 px gives the same, leaving a pixel unused.
        agoText.getLayoutParams().width = 2 * (width / 3);
        space.getLayoutParams().width = width / 3;
        ll1.getLayoutParams().width = width / 3;
        ll2.getLayoutParams().width = width / 3;
        ll3.getLayoutParams().width = width / 3;

        // On devices flagged with soft keys in Welcome, adds a 20dp top margin to the number and
        // 10dp to the count row, e.g. 60 px and 30 px at density 3.
        if(prefs.getBoolean("resize")){

            LinearLayout llItem = (LinearLayout) findViewById(R.id.ll_count);

            Resources r1 = getResources();
            float paddingT1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r1.getDisplayMetrics());
            float paddingT2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r1.getDisplayMetrics());
            float paddingL = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r1.getDisplayMetrics());

            LinearLayout.LayoutParams layoutItem1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutItem1.setMargins(Math.round(paddingL), Math.round(paddingT1), Math.round(paddingL), Math.round(paddingL));
            number.setLayoutParams(layoutItem1);

            LinearLayout.LayoutParams layoutItem2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutItem2.setMargins(Math.round(paddingL), Math.round(paddingT2), Math.round(paddingL), Math.round(paddingL));
            llItem.setLayoutParams(layoutItem2);

        }

        // Receives this activity so it can update the views as it loads.
        loadTask = new LikeCountTask(this);
        loadTask.execute();

        // Leaves the screen for the menu the same way the back key does.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadTask.cancel(true);

                Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                finish();

            }
        });
    }

    /**
     * Cancels the task on every pause, so the screen cannot resume a half-finished count.
     */
    @Override
    public void onPause(){
        super.onPause();

        loadTask.cancel(true);
        paused = true;

    }

    @Override
    public void onResume(){
        super.onResume();

        // A resume after a pause always exits to the menu instead of restarting the count.
        if (paused){
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            finish();
        }

    }

}
