/*
 * Draws a line chart of stored reaction totals against their dates, both read from the Prefs lists
 * "date" and "tot_like", whose positions line up. Each total becomes an Entry at x equal to its
 * index, and the x-axis formatter turns that index back into the first five characters of the
 * matching date. The left y-axis scale is derived from the last stored total, while the right axis
 * shows no labels or grid. A one-time showcase highlights the chart until the "sc_chart" flag is
 * cleared. System back and b_buy return to HistoryActivity, and b_history opens HomeActivity.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends android.support.v7.app.AppCompatActivity {

    int index = 0;
    String[] labels;
    ArrayList<String> dates;
    ArrayList<Integer> totals;
    List<Entry> entries;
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

        chart.getAxisRight().setDrawLabels(false);


        chart.setDescription(null);

        entries = new ArrayList<>();

        // With a single date, the label and the point are both doubled at x 0 and 1 so the chart
        // has two points to draw a line between; the label array is sized 2 so the formatter can
        // index both.
        if (dates.size() == 1) {
            labels = new String[2];
            labels[0] = dates.get(0).substring(0, 5);
            labels[1] = dates.get(0).substring(0, 5);
        } else {
            labels = new String[dates.size()];
            for (int i = 0; i < dates.size(); i++) {
                // Requires each stored date string to have at least five characters.
                labels[i] = dates.get(i).substring(0, 5);
            }
        }

        // Shows the date label for each x value
        IAxisValueFormatter axisFormatter = new IAxisValueFormatter() {

            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Casts the axis value straight to an index into labels, so every x value on the
                // axis must lie within the label array.
                return labels[(int) value];
            }
        };

        XAxis xAxis = chart.getXAxis();

        // A granularity of 1 stops the x-axis from placing ticks between entries, so every value
        // the formatter receives is a whole index.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(axisFormatter);

        if (dates.size() == 1) {
            entries.add(new Entry(0, totals.get(0)));
            entries.add(new Entry(1, totals.get(0)));
        } else {
            for (index = 0; index < totals.size(); index++) {
                Entry eval = new Entry(index, totals.get(index));
                entries.add(eval);
            }
        }

        YAxis leftAxis = chart.getAxis(YAxis.AxisDependency.LEFT);

        // Starts at 0.5 so the first pass of the loop doubles it to a step of 1.
        float minIncrement = 0.5f;
        int maxCount;

        // Double the step until the last total fits in at most 10 steps
        do {
            minIncrement = 2f * minIncrement;
            // Example: a last total of 37 needs 37 steps at size 1, 19 at size 2, then ceil(9.25)
            // = 10 at size 4, which ends the loop with maxCount 10 and a step of 4.
            maxCount = (int) Math.ceil(totals.get(totals.size() - 1) / minIncrement);
        } while (maxCount > 10);

        // When the last total lands exactly on the top line one more step is added, so 40 with
        // step 4 gives maxCount 11 and a maximum of 44 instead of 40, while 37 keeps the maximum
        // at 40.
        if (totals.get(totals.size() - 1) == maxCount * minIncrement)
            maxCount = maxCount + 1;

        leftAxis.setAxisMaximum(maxCount * minIncrement);
        // With force set to true, exactly maxCount + 1 labels are spread evenly over the axis
        // range, one per step boundary.
        leftAxis.setLabelCount(maxCount + 1, true);
        leftAxis.setTextColor(Color.parseColor("#FFA500"));
        leftAxis.setAxisLineColor(Color.parseColor("#FFA500"));
        xAxis.setAxisLineColor(Color.parseColor("#FFA500"));
        xAxis.setTextColor(Color.parseColor("#FFA500"));

        LineDataSet dataSet = new LineDataSet(entries, "Reactions");

        dataSet.setColor(Color.WHITE);
        dataSet.setCircleColor(Color.WHITE);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setColor(Color.WHITE);

        chart.getLegend().setTextColor(Color.parseColor("#FFA500"));

        chart.getAxisRight().setDrawGridLines(false);
        LineData lineData = new LineData(dataSet);
        chart.animateX(1000);
        chart.setData(lineData);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // b_buy returns to HistoryActivity with the same backward slide as system back.
                Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // b_history moves forward to HomeActivity, hence the reversed slide direction.
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });

        // The showcase appears once: the flag is cleared right after it is built, so later visits
        // skip it.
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
