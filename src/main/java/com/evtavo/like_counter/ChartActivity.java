package com.evtavo.like_counter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends android.support.v7.app.AppCompatActivity {

    int index = 0;
    String[] labels;
    ArrayList<String> dates;
    ArrayList<Integer> totals;
    List<com.github.mikephil.charting.c.i> entries;
    LineChart chart;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        setTitle(getString(R.string.chart_title));

        final Prefs prefs = new Prefs(this);

        Button buyButton = (Button) findViewById(R.id.b_buy);
        Button historyButton = (Button) findViewById(R.id.b_history);

        dates = prefs.getStringList("date");
        totals = prefs.getIntList("tot_like");

        chart = (LineChart) findViewById(R.id.chart);

        chart.getAxisRight().b(false);


        chart.setDescription(null);

        entries = new ArrayList<>();

        if (dates.size() == 1) {
            labels = new String[2];
            labels[0] = dates.get(0).substring(0, 5);
            labels[1] = dates.get(0).substring(0, 5);
        } else {
            labels = new String[dates.size()];
            for (int i = 0; i < dates.size(); i++) {
                labels[i] = dates.get(i).substring(0, 5);
            }
        }

        // Shows the date label for each x value
        com.github.mikephil.charting.d.d axisFormatter = new com.github.mikephil.charting.d.d() {

            @Override
            public int a() {
                return 0;
            }

            @Override
            public String a(float value, com.github.mikephil.charting.b.a_2 AxisBase) {
                return labels[(int) value];
            }
        };

        com.github.mikephil.charting.b.h xAxis = chart.getXAxis();

        xAxis.a(1f);
        xAxis.a(axisFormatter);

        if (dates.size() == 1) {
            entries.add(new com.github.mikephil.charting.c.i(0, totals.get(0)));
            entries.add(new com.github.mikephil.charting.c.i(1, totals.get(0)));
        } else {
            for (index = 0; index < totals.size(); index++) {
                com.github.mikephil.charting.c.i eval = new com.github.mikephil.charting.c.i(index, totals.get(index));
                entries.add(eval);
            }
        }

        com.github.mikephil.charting.b.i leftAxis = chart.b(com.github.mikephil.charting.b.i.a_2.LEFT);

        float minIncrement = 0.5f;
        int maxCount;

        // Double the step until the last total fits in at most 10 steps
        do {
            minIncrement = 2f * minIncrement;
            maxCount = (int) Math.ceil(totals.get(totals.size() - 1) / minIncrement);
        } while (maxCount > 10);

        if (totals.get(totals.size() - 1) == maxCount * minIncrement)
            maxCount = maxCount + 1;

        leftAxis.c(maxCount * minIncrement);
        leftAxis.a(maxCount + 1, true);
        leftAxis.d(Color.parseColor("#FFA500"));
        leftAxis.a(Color.parseColor("#FFA500"));
        xAxis.a(Color.parseColor("#FFA500"));
        xAxis.d(Color.parseColor("#FFA500"));

        com.github.mikephil.charting.c.k dataSet = new com.github.mikephil.charting.c.k(entries, "Reactions");

        dataSet.c(Color.WHITE);
        dataSet.b(Color.WHITE);
        dataSet.g(Color.WHITE);
        dataSet.c(Color.WHITE);

        chart.getLegend().d(Color.parseColor("#FFA500"));

        chart.getAxisRight().a(false);
        com.github.mikephil.charting.c.j lineData = new com.github.mikephil.charting.c.j(dataSet);
        chart.a(1000);
        chart.setData(lineData);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });

        if (prefs.getBoolean("sc_chart")) {
            com.github.amlcurran.showcaseview.targets.ViewTarget config = new com.github.amlcurran.showcaseview.targets.ViewTarget(R.id.chart, this);
            new com.github.amlcurran.showcaseview.ShowcaseView.Builder(this, true)
                    .setTarget(config) // Set Config
                    .setContentTitle(getString(R.string.b_graph)) // Tittle
                    .setContentText(getString(R.string.chart_showcase_desc)) // Description
                    .hideOnTouchOutside()
                    .setStyle(R.style.CustomShowcaseHistory)
                    .build();
            prefs.putBoolean("sc_chart", false);
        }
    }

}
