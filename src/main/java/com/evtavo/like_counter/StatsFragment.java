/*
 * Loads like, comment and publication counts from preferences, derives totals and averages, and
 * shows them as three text values plus a two-slice pie chart. Four radio buttons spread over two
 * RadioGroups act as one choice. Each button's click listener writes its numbers and labels into
 * the shared values and labels arrays and calls updateChart, which rebuilds the chart data from
 * those arrays. The two group listeners clear the opposite group. onCreateView must read the
 * counts and set up the chart before the simulated click on the third button, which draws the
 * first view of published counts.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StatsFragment extends Fragment {
    Context context;


    /**
     * Counters filled from preferences in onCreateView; the totals are sums of the photo and post
     * values.
     */
    int photosPublished = 0;
    int likesOnPhotos = 0;
    int likesOnPosts = 0;
    int postsPublished = 0;
    int totalFriends = 0;
    int totalLikes = 0;
    int commentsOnPhotos = 0;
    int commentsOnPosts = 0;
    int totalComments = 0;
    int totalPublished = 0;

    /**
     * Averages computed once in onCreateView and only read by averageClickListener.
     */
    float avgLikesPerPost;
    float avgLikesPerPhoto;
    float avgLikesTotal;
    /**
     * Holds each divisor in turn so that a zero count can be tested before dividing.
     */
    float tmpDivisor;  //TODO ottimizzare


    private PieChart pieChart;
    /**
     * Shared slice values, overwritten by whichever click listener ran last; the 50/50 start is
     * replaced before the chart is first drawn.
     */
    private float[] values = {50f, 50f
    };
    /**
     * Slice labels, paired by index with values; updateChart reads both arrays up to
     * values.length, so they must keep the same length.
     */
    private String[] labels = {"Photos", "Posts"};
    TextView statPhotos, statPosts, statTotal, titleText, statFoto2, statPost2, statTot2;
    /**
     * Rebuilt by every updateChart call, so any formatter change has to be applied after that
     * call.
     */
    PieData pieData;


    LinearLayout layAll, layChart;
    RadioButton radioButton1, radioButton2, radioButton3, radioButton4;
    RadioGroup radioGroup1, radioGroup2;


    View.OnClickListener likesClickListener = new View.OnClickListener() {                        //qui definisco cosa succede al click
        @Override
        public void onClick(View v) {
            statPhotos.setText("" + likesOnPhotos);
            statPosts.setText("" + likesOnPosts);
            statTotal.setText("" + totalLikes);
            titleText.setText(R.string.chart_r);
            statTot2.setText(R.string.opt1_tot2);
            statFoto2.setText(R.string.opt1_foto2);
            statPost2.setText(R.string.opt1_post2);
            values[0] = likesOnPhotos;
            values[1] = likesOnPosts;
            labels[0] = getString(R.string.chart_z1);
            labels[1] = getString(R.string.chart_z2);
            pieChart.setCenterText(getString(R.string.chart_r2));
            // The count is values.length, so exactly two slices are built, photos first.
            updateChart(values.length, (likesOnPhotos + likesOnPosts));
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        }
    };
    View.OnClickListener commentsClickListener = new View.OnClickListener() {                        //qui definisco cosa succede al click
        @Override
        public void onClick(View v) {
            statPhotos.setText("" + commentsOnPhotos);
            statPosts.setText("" + commentsOnPosts);
            statTotal.setText("" + totalComments);
            titleText.setText(R.string.stat_comments);
            statTot2.setText(R.string.opt2_tot2);
            statFoto2.setText(R.string.opt2_foto2);
            statPost2.setText(R.string.opt2_post2);
            values[0] = commentsOnPhotos;
            values[1] = commentsOnPosts;
            labels[0] = getString(R.string.chart_z1);
            labels[1] = getString(R.string.chart_z2);
            pieChart.setCenterText(getString(R.string.chart_c));
            updateChart(values.length, (commentsOnPhotos + commentsOnPosts));
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        }
    };
    View.OnClickListener publishedClickListener = new View.OnClickListener() {                        //qui definisco cosa succede al click
        @Override
        public void onClick(View v) {
            statPhotos.setText("" + photosPublished);
            statPosts.setText("" + postsPublished);
            statTotal.setText("" + totalPublished);
            titleText.setText(R.string.stat_n_published);
            statTot2.setText(R.string.opt3_tot2);
            statFoto2.setText(R.string.opt3_foto2);
            statPost2.setText(R.string.opt3_post2);
            pieChart.setCenterText(getString(R.string.chart_o));
            values[0] = photosPublished;
            values[1] = postsPublished;
            labels[0] = getString(R.string.chart_photos);
            labels[1] = getString(R.string.chart_posts);
            updateChart(values.length, (photosPublished + postsPublished));
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        }
    };
    View.OnClickListener averageClickListener = new View.OnClickListener() {            //qui definisco cosa succede al click

        @Override
        public void onClick(View v) {
            // "##.#" keeps at most one decimal, so 7.5 shows as "7.5" and 0 as "0".
            statPhotos.setText("" + new DecimalFormat("##.#").format(avgLikesPerPhoto));
            statPosts.setText("" + new DecimalFormat("##.#").format(avgLikesPerPost));
            statTotal.setText("" + new DecimalFormat("##.#").format(avgLikesTotal));
            titleText.setText(R.string.stat_avg);
            statTot2.setText(R.string.opt4_tot2);
            statFoto2.setText(R.string.opt4_foto2);
            statPost2.setText(R.string.opt4_post2);
            pieChart.setCenterText(getString(R.string.chart_avg));
            values[0] = avgLikesPerPhoto;
            values[1] = avgLikesPerPost;
            labels[0] = getString(R.string.chart_avg1);
            labels[1] = getString(R.string.chart_avg2);
            updateChart(values.length, (avgLikesPerPhoto + avgLikesPerPost));
            // Must follow updateChart, which installs a whole-number formatter on a fresh PieData;
            // without this, the slice values of averages would lose their decimals.
            pieData.setValueFormatter(new DecimalValueFormatter(new DecimalFormat("##.#")));
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        }
    };


    /**
     * Builds one PieEntry per index from values and labels, applies spacing, colors and text
     * style, and replaces the chart data. Only the first count colors of the palette are used.
     */
    private void updateChart(int count, float range) {                                    //ricostruisco i dati del PieChart
        ArrayList<PieEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {                                                 //qui riempio l'entries
            entries.add(new PieEntry(values[i], labels[i]));
        }
        PieDataSet dataSet = new PieDataSet(entries, "Photos/Posts");
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(5);                                                                     //selection shift factor.
        ArrayList<Integer> colors = new ArrayList<>();                                    //imposto e uso la palette che mi serve davvero
        // Palette order matters: the photo slice takes the first VORDIPLOM color and the post
        // slice the second.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        pieData = new PieData(dataSet);
        // Whole-number pattern with thousands grouping, used for counts.
        pieData.setValueFormatter(new DecimalValueFormatter(new DecimalFormat("###,###,###")));
        pieData.setValueTextSize(15f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);
        // Clears any slice selected by a tap on the previous data, so no highlight points at
        // replaced entries.
        pieChart.highlightValues(null);
        pieChart.invalidate(); // refresh
    }


    @Override                         //  entro nel fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab2, container, false);                       //qui gonfio layout (come i layout di app) e view prendendo riferimenti da id
        // Prefs is a local, so counts are read only here; the screen shows the values stored at
        // view creation.
        Prefs settings = new Prefs(com.facebook.FacebookSdk.getApplicationContext());
        // Labels are set from resources before any listener runs, replacing the English defaults.
        labels[0] = getString(R.string.chart_photos);
        labels[1] = getString(R.string.chart_posts);

        radioButton1 = (RadioButton) v.findViewById(R.id.rb1);
        radioButton2 = (RadioButton) v.findViewById(R.id.rb2);
        radioButton3 = (RadioButton) v.findViewById(R.id.rb3);
        radioButton4 = (RadioButton) v.findViewById(R.id.rb4);
        radioGroup1 = (RadioGroup) v.findViewById(R.id.rg1);
        radioGroup2 = (RadioGroup) v.findViewById(R.id.rg2);
        // Both groups start empty, and the listeners are attached after clearing so that these
        // clears do not reach them.
        radioGroup1.clearCheck();
        radioGroup2.clearCheck();
        radioGroup1.setOnCheckedChangeListener(radioGroup1Listener);
        radioGroup2.setOnCheckedChangeListener(radioGroup2Listener);
        radioButton1.setOnClickListener(likesClickListener);                              //definisco cosa fare al click che abbiamo definito in OnClickListener
        radioButton2.setOnClickListener(commentsClickListener);
        radioButton3.setOnClickListener(publishedClickListener);
        radioButton4.setOnClickListener(averageClickListener);
        pieChart = (PieChart) v.findViewById(R.id.chart1);
        statFoto2 = (TextView) v.findViewById(R.id.t_stat_foto2);
        statPost2 = (TextView) v.findViewById(R.id.t_stat_post2);
        statTot2 = (TextView) v.findViewById(R.id.t_stat_tot2);
        statPhotos = (TextView) v.findViewById(R.id.t_stat_foto);
        statPosts = (TextView) v.findViewById(R.id.t_stat_post);
        statTotal = (TextView) v.findViewById(R.id.t_stat_tot);
        titleText = (TextView) v.findViewById(R.id.t_stat_title);

        //RESIZE DA QUI ......
        layAll = (LinearLayout) v.findViewById(R.id.lay_all);     //riferisco ll layout
        layChart = (LinearLayout) v.findViewById(R.id.lay_chart);
        // Same resize rule as the ranking screen: only with resize on and half_size off.
        if (settings.getBoolean("resize") && !settings.getBoolean("half_size")) {

            float topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            allParams.setMargins(0, (int) topMargin, 0, 0);
            layAll.setLayoutParams(allParams);            //applico layout


            // 160 dp chart height and 10 dp top margin in pixels, e.g. 480 px and 30 px at density
            // 3.0.
            float chartHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            float chartMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            chartParams.setMargins(0, (int) chartMargin, 0, 0);
            chartParams.height = (int) chartHeight;
            layChart.setLayoutParams(chartParams);            //applico layout

        }


        // ..... a qui
        totalFriends = settings.getInt("tot_amici_var");                                   //attribuisco valori alle variabili
        photosPublished = settings.getInt("n_di_foto_pubblicate");
        likesOnPhotos = settings.getInt("tot_like_solo_foto_var");
        likesOnPosts = settings.getInt("n_tot_like_post");
        postsPublished = settings.getInt("n_post_var");
        commentsOnPhotos = settings.getInt("tot_com_foto_var");
        commentsOnPosts = settings.getInt("tot_com_post_var");
        totalLikes = likesOnPhotos + likesOnPosts;
        totalComments = commentsOnPosts + commentsOnPhotos;
        totalPublished = photosPublished + postsPublished;
        tmpDivisor = postsPublished;
        // No posts means an average of 0 instead of a division by zero; e.g. 30 likes on 4 posts
        // gives 7.5.
        avgLikesPerPost = tmpDivisor == 0 ? 0 : (float) likesOnPosts / tmpDivisor;
        tmpDivisor = photosPublished;
        avgLikesPerPhoto = tmpDivisor == 0 ? 0 : (float) likesOnPhotos / tmpDivisor;
        // Mean of the two per-type averages, not total likes over total items: 10 likes on 2
        // photos (5.0) and 30 on 4 posts (7.5) give 6.25, not 40/6.
        avgLikesTotal = (avgLikesPerPhoto + avgLikesPerPost) / 2f;    //ora aggiungo float dopo 2

        context = com.facebook.FacebookSdk.getApplicationContext();                                                     //per CONTEXT

        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setExtraOffsets(20f, 0f, 20f, 0f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(getResources().getColor(R.color.sfondo_test));
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(40f);
        pieChart.setTransparentCircleRadius(23f);
        // This center text is replaced by the simulated click below before the user sees the
        // chart.
        pieChart.setCenterText("Reactions");
        pieChart.setCenterTextSize(12f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });


        // Runs publishedClickListener and checks the third button, so the first view shows
        // publication counts; it needs the counts and chart setup above.
        radioButton3.performClick();                                       //all'inizio seleziona radio 3

        Legend l = pieChart.getLegend();                            //NON MODIFICARE PERCHE APPLICA LEGENDA AL PIECHART
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        // The legend is turned off after the alignment settings, so slice names appear only
        // through the entry labels.
        l.setEnabled(false);



        return v;
    }

    /**
     * Makes the two groups behave as one: a real check in group 1 clears group 2.
     */
    private RadioGroup.OnCheckedChangeListener radioGroup1Listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // clearCheck reports -1, which is ignored here, so clearing this group from the other
            // listener starts no chain.
            if (checkedId != -1) {
                // The other group's listener is detached during the clear and then restored, so
                // the clear cannot call back into it.
                radioGroup2.setOnCheckedChangeListener(null);
                radioGroup2.clearCheck();
                radioGroup2.setOnCheckedChangeListener(radioGroup2Listener);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener radioGroup2Listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                radioGroup1.setOnCheckedChangeListener(null);
                radioGroup1.clearCheck();
                radioGroup1.setOnCheckedChangeListener(radioGroup1Listener);
            }
        }
    };

}
