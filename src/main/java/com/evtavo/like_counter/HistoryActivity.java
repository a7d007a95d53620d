/*
 * Shows the saved search history as a list and leads to the chart or back home. onCreate pairs two
 * preference lists by index into "date - total" rows, wires two buttons, and shows a one-time
 * showcase on the chart button. Both ways out start the next screen with a slide and finish this
 * one.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;

/** The saved history: each search's date with its total reactions, and the way to the chart. */
public class HistoryActivity extends AppCompatActivity {

    /**
     * Back never returns to an earlier screen: it always opens HomeActivity sliding in from the
     * left and finishes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Prefs prefs = new Prefs(this);
        // The two lists are read as parallel: entry i of "tot_like" belongs to entry i of "date",
        // so "tot_like" must be at least as long as "date".
        ArrayList<String> dates = prefs.getStringList("date");
        ArrayList<Integer> totals = prefs.getIntList("tot_like");

        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            // For example, date "01/12/2026" with total 5 gives the row "01/12/2026 - 5".
            rows.add(dates.get(i) + " - " + totals.get(i));
        }
        ListView historyList = (ListView) findViewById(R.id.list_history);
        historyList.setAdapter(new ArrayAdapter<>(this, R.layout.row_lead, R.id.textViewList, rows));

        Button chartButton = (Button) findViewById(R.id.b_chart);
        Button homeButton = (Button) findViewById(R.id.b_home);

        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChartActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing after starting the chart keeps this screen out of the back stack.
                finish();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The showcase shows only while the flag is true, and clearing it right after means it is
        // seen once.
        if (prefs.getBoolean("sc_history")) {
            new ShowcaseView.Builder(this)
                    .setTarget(new ViewTarget(R.id.b_chart, this))
                    .setContentTitle(getString(R.string.history_showcase_title))
                    .setContentText(getString(R.string.history_showcase_desc))
                    .hideOnTouchOutside()
                    .setStyle(R.style.CustomShowcaseHistory)
                    .build();
            prefs.putBoolean("sc_history", false);
        }
    }
}
