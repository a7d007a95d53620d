/*
 * Hosts a three-page tab screen made of a ViewPager fed by TabPagerAdapter, a TabLayout bound to
 * it and restyled with a script font, and a banner ad. Two saved preferences steer it. "half_size"
 * decides whether the ad loads and where the exit button leads. A "come_menu" value of 5 shows a
 * toast on entry and sends both the back button and system back to MenuActivity instead of
 * RisActivity. onCreate must bind the tabs to the pager and load the typeface before applyTabFont
 * runs, because the tab views it restyles only exist after that binding.
 */
package com.evtavo.like_counter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Base_Ris extends android.support.v7.app.AppCompatActivity {

    TabLayout tabLayout;
    Button exitButton;
    Button backButton;
    /**
     * Assigned in onCreate just before applyTabFont, which reads it; calling applyTabFont any
     * earlier would apply a null typeface.
     */
    Typeface typeface;
    Prefs prefs;
    private TabPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * Walks the TabLayout's first child, the strip that holds one view group per tab, and sets the
     * script font on every TextView directly inside each tab. Only direct children of a tab are
     * checked, so text nested deeper keeps its font.
     */
    private void applyTabFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // A "come_menu" value of 5 returns to MenuActivity and finishes this screen; any other
        // value goes to RisActivity.
        if (prefs.getInt("come_menu") == 5) {
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), RisActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a RisActivity already in the task and closes the
            // activities above it, this one included, which is why no finish() follows here; if
            // none exists, a new one starts and this screen stays beneath it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        exitButton = (Button) findViewById(R.id.b_exit);
        backButton = (Button) findViewById(R.id.b_b);
        prefs = new Prefs(this);

        final AdView adView = (AdView) findViewById(R.id.adView_help);
        // When "half_size" is set the ad view is hidden instead of requested, so no ad load
        // happens in that mode.
        if (!prefs.getBoolean("half_size")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else
            adView.setVisibility(View.GONE);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        adapter = new TabPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page from getPageTitle, so tab views
        // exist only after this call.
        tabLayout.setupWithViewPager(viewPager);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/DancingScript-Bold.ttf");
        applyTabFont();

        // The same come_menu value 5 that changes back navigation also shows this notice on every
        // creation.
        if (prefs.getInt("come_menu") == 5) {
            Toast.makeText(getApplicationContext(), R.string.update_stat_msg, Toast.LENGTH_SHORT).show();
        }

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The exit target follows the same "half_size" flag as the ad: set leads to
                // HomeActivity, unset to ShowRoom; either way this screen finishes, with no custom
                // transition.
                if (prefs.getBoolean("half_size"))
                    intent = new Intent(getApplicationContext(), HomeActivity.class);
                else
                    intent = new Intent(getApplicationContext(), ShowRoom.class);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors onBackPressed exactly, so a change to back navigation has to be made in
                // both places.
                if (prefs.getInt("come_menu") == 5) {
                    Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), RisActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });

    }

    /**
     * Inner, non-static class so it can call the activity's getString for titles. Positions 0, 1
     * and 2 map to BestPostFragment, StatsFragment and RateFragment and to titles tab1_name to
     * tab3_name.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Fragment for the given tab position
        @Override
        public Fragment getItem(int position) {

            // Stays null for any position outside 0 to 2; getCount of 3 keeps the pager from
            // asking for those.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new BestPostFragment();
                    break;
                case 1:
                    fragment = new StatsFragment();
                    break;
                case 2:
                    fragment = new RateFragment();
                    break;
            }
            return fragment;
        }

        // Number of tabs
        @Override
        public int getCount() {
            return 3;
        }

        // Tab title for the given position
        @Override
        public CharSequence getPageTitle(int position) {

            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.tab1_name);
                    break;
                case 1:
                    title = getString(R.string.tab2_name);
                    break;
                case 2:
                    title = getString(R.string.tab3_name);
                    break;
            }
            return title;
        }

    }

}
