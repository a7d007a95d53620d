/*
 * Shows a title with the chosen day, month and year and starts a PhotoLikeCounter task for that
 * date, keeping the screen on while the window is shown. The date comes from the Prefs keys
 * "dayOfMonth", "monthOfYear" and "year" and is kept in fields so the task can be rebuilt later.
 * The task is stopped on pause and on back, and a fresh one is started on the next resume. Both
 * system back and b_buy lead to MenuActivity.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class DataActivity extends android.support.v7.app.AppCompatActivity {

    TextView testText;
    TextView dateTitleText;
    TextView moreText;
    PhotoLikeCounter loadTask;
    Context context;
    /**
     * Set only by onPause, so onResume can tell a real return from the first resume that follows
     * onCreate.
     */
    Boolean paused = false;
    int dayOfMonth;
    int month;
    int year;
    Button buyButton;

    @Override
    public void onBackPressed() {
        loadTask.cancelTask();
        loadTask.cancel(true);
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        buyButton = (Button) findViewById(R.id.b_buy);
        testText = (TextView) findViewById(R.id.t_test);
        dateTitleText = (TextView) findViewById(R.id.t_date_title);
        moreText = (TextView) findViewById(R.id.t_more);

        context = this;
        Prefs prefs = new Prefs(this);

        dayOfMonth = prefs.getInt("dayOfMonth");
        month = prefs.getInt("monthOfYear");
        year = prefs.getInt("year");
        // The stored month is raised by one before use, and that value is both shown in the title
        // and passed to every PhotoLikeCounter built here.
        month = month + 1;

        String title = getString(R.string.data_title1) + dayOfMonth + "/" + month + "/" + year + getString(R.string.data_title2);
        SpannableString text = new SpannableString(title);
        String currentLang = Locale.getDefault().getLanguage();
        // The shrunk span always starts at 33, and its end depends on the language and the total
        // title length, so changing either title string or the digit count of the date shifts
        // which characters get the 0.7 size.
        if (currentLang.equalsIgnoreCase("it")) {
            if (title.length() == 52)
                text.setSpan(new RelativeSizeSpan(0.7f), 33, 43, 0);
            else
                text.setSpan(new RelativeSizeSpan(0.7f), 33, 42, 0);
        } else {
            if (title.length() == 50)
                text.setSpan(new RelativeSizeSpan(0.7f), 33, 44, 0);
            else
                text.setSpan(new RelativeSizeSpan(0.7f), 33, 42, 0);
        }
        moreText.setText(text);

        loadTask = new PhotoLikeCounter(context, year, month, dayOfMonth);
        loadTask.execute();

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always stops the running task; the paused flag then lets onResume build a new
        // instance instead of reusing this one.
        loadTask.cancelTask();
        loadTask.cancel(true);
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without this check, the resume that follows onCreate would start a second task alongside
        // the one already running.
        if (paused) {
            loadTask = new PhotoLikeCounter(context, year, month, dayOfMonth);
            loadTask.execute();
            paused = false;
        }
    }

}
