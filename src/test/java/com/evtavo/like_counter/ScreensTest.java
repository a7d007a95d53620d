/*
 * Robolectric tests that drive the result, home, settings, history, chart, info, help and
 * locked-feature screens, and check both what their views show and which activity each button
 * opens. Before each test, a fake graph is installed, the preferences are filled as after a
 * finished search, and a user is signed in. Some tests then overwrite single preference keys
 * before starting a screen. Navigation is checked only by comparing nextActivity with a class
 * name, so a target screen runs only when a test starts it itself. Three helpers read a tab's
 * view, a list row's text, and whether any TextView in a view tree shows a given text.
 */
package com.evtavo.like_counter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends AppTestBase {

    /**
     * Runs before every test, so each one starts from the same stored search results and signed-in
     * user; any prefs change a test makes comes after this and overrides these values.
     */
    @Before
    public void searched() throws Exception {
        useGraph(graph());
        searchedPrefs();
        signIn();
    }

    /**
     * The TabLayout's first child is the strip holding one child view per tab, so index 0 is the
     * first tab; an index past the last tab makes getChildAt return null.
     */
    private static View tab(Base_Ris ris, int index) {
        ViewGroup strip = (ViewGroup) ((TabLayout) ris.findViewById(R.id.tabs)).getChildAt(0);
        return strip.getChildAt(index);
    }

    /**
     * Returns the adapter item's toString, so assertions compare the text the adapter holds for
     * that position, not what the row view draws.
     */
    private static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    /** Whether some TextView on the activity's screen shows this text. */
    private static boolean shows(View v, String text) {
        // A TextView matches only when its whole text equals the given text; a partial match falls
        // through to the child search.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Depth-first search over the children that returns at the first match; a leaf that is
        // neither a matching TextView nor a ViewGroup gives false.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void resultsShowTheBestPostTheStatsAndTheRankingInThreeTabs() {
        // The intent carries the "Already created" action; after the pause and resume below, the
        // test expects that action to be null.
        ActivityController<Base_Ris> controller = Robolectric.buildActivity(Base_Ris.class,
                new Intent(app, Base_Ris.class).setAction("Already created")).setup();
        // Called once setup has run and before any view is read, as in the other tests here that
        // build an activity by hand instead of using start.
        settle();
        Base_Ris ris = controller.get();

        // The first tab's title is the first child of that tab's view; the check after the next
        // one only requires its typeface to differ from Typeface.DEFAULT.
        TextView title = (TextView) ((ViewGroup) tab(ris, 0)).getChildAt(0);
        assertEquals(string(R.string.tab1_name), title.getText().toString());
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        assertEquals("3", text(ris, R.id.t_best_foto_like));
        assertEquals("3", text(ris, R.id.t_best_post_like));
        assertEquals("Second post", text(ris, R.id.t_post_msg));
        assertEquals("Trip", text(ris, R.id.t_post_name));

        // The main looper is idled after the tab click so the tab change has run before the stats
        // views are read.
        tab(ris, 1).performClick();
        shadowOf(getMainLooper()).idle();
        // Before any radio button is picked, the total shows 4; after rb1 it shows 9, which is the
        // photo value 4 plus the post value 5.
        assertEquals("4", text(ris, R.id.t_stat_tot));
        ris.findViewById(R.id.rb1).performClick();
        assertEquals("4", text(ris, R.id.t_stat_foto));
        assertEquals("5", text(ris, R.id.t_stat_post));
        assertEquals("9", text(ris, R.id.t_stat_tot));
        PieChart pie = (PieChart) ris.findViewById(R.id.chart1);
        assertEquals(string(R.string.chart_r2), pie.getCenterText().toString());
        // Entry index 1 of the pie's first data set holds the same post value, 5, that t_stat_post
        // shows.
        assertEquals(5f, pie.getData().getDataSetByIndex(0).getEntries().get(1).getY(), 0f);
        // With rb4 the views show 2 and 2.5, which are the rb1 values 4 and 5 each divided by 2.
        ris.findViewById(R.id.rb4).performClick();
        assertEquals("2", text(ris, R.id.t_stat_foto));
        assertEquals("2.5", text(ris, R.id.t_stat_post));

        tab(ris, 2).performClick();
        shadowOf(getMainLooper()).idle();
        ListView ranking = (ListView) ris.findViewById(R.id.list_bf);
        // Each row starts with its 1-based rank and "° - ". Rows 0 and 6 hold resource strings,
        // while row 3 holds a name and a score.
        assertEquals("1° - " + string(R.string.ratel1), row(ranking, 0));
        assertEquals("4° - Person 4: 26", row(ranking, 3));
        assertEquals("7° - " + string(R.string.ratel3), row(ranking, 6));
        ris.findViewById(R.id.b_buy).performClick(); // rate the app, and come back
        // Pausing and then resuming the same instance stands for coming back to the app; the
        // activity must then have a null intent action and must not be finishing.
        controller.pause().resume();
        assertEquals(null, ris.getIntent().getAction());
        assertFalse(ris.isFinishing());

        ris.findViewById(R.id.b_exit).performClick();
        assertEquals(ShowRoom.class.getName(), nextActivity(ris));
    }

    @Test
    public void theAveragesOfAUserWithNoPostsAreZero() {
        // Zeroing both post counters tests the empty case: the post average must show 0, while the
        // photo average still shows 2 and the total shows 1.
        prefs.putInt("n_post_var", 0);
        prefs.putInt("n_tot_like_post", 0);
        Base_Ris ris = start(Base_Ris.class);

        tab(ris, 1).performClick();
        shadowOf(getMainLooper()).idle();
        ris.findViewById(R.id.rb4).performClick();
        assertEquals("2", text(ris, R.id.t_stat_foto));
        assertEquals("0", text(ris, R.id.t_stat_post));
        assertEquals("1", text(ris, R.id.t_stat_tot));
    }

    @Test
    public void theRecordButtonReopensTheSavedResultsAndBackReturnsToTheMenu() {
        // The menu's fifth button stores come_menu = 5 before opening the results screen.
        MenuActivity menu = start(MenuActivity.class);
        menu.findViewById(R.id.b_menu5).performClick();
        assertEquals(Base_Ris.class.getName(), nextActivity(menu));
        assertEquals(5, prefs.getInt("come_menu"));

        // Started directly, the results screen shows the update_stat_msg toast, and back leads to
        // the menu.
        Base_Ris ris = start(Base_Ris.class);
        assertEquals(string(R.string.update_stat_msg), toast());
        ris.onBackPressed();
        assertEquals(MenuActivity.class.getName(), nextActivity(ris));

        // The menu instance is reused, so this checks that bf_exist is read again on each click:
        // with 0, the same button gives the no_record toast instead.
        prefs.putInt("bf_exist", 0);
        menu.findViewById(R.id.b_menu5).performClick();
        assertEquals(string(R.string.no_record), toast());
    }

    @Test
    public void homeShowsTheUserTheLastTotalAndTheTwoChosenStatsAndRoutesItsButtons() {
        // tt_home1 and tt_home2 hold the labels of the two chosen stats, and t_home1 and t_home2
        // hold their values.
        HomeActivity home = start(HomeActivity.class);

        assertEquals("Ann Lee", text(home, R.id.t_name));
        assertEquals("9", text(home, R.id.t_like));
        assertEquals(string(R.string.sp5), text(home, R.id.tt_home1));
        assertEquals("2", text(home, R.id.t_home1));
        assertEquals(string(R.string.sp2), text(home, R.id.tt_home2));
        assertEquals("3", text(home, R.id.t_home2));
        // The last-update text is the resource string followed directly by the saved date, with no
        // separator.
        assertEquals(string(R.string.home_last_update) + "10/12/2026", text(home, R.id.t_last));

        home.findViewById(R.id.b_menu1).performClick();
        assertEquals(MenuActivity.class.getName(), nextActivity(home));
        home.findViewById(R.id.b_sett).performClick();
        assertEquals(SettingsActivity.class.getName(), nextActivity(home));
        home.findViewById(R.id.b_info).performClick();
        assertEquals(InfoActivity.class.getName(), nextActivity(home));
        // The third menu button opens the locked-feature screen and stores comefrom = 7, the value
        // the last test uses for the leaderboard description.
        home.findViewById(R.id.b_menu3).performClick();
        assertEquals(FreaturesActivity.class.getName(), nextActivity(home));
        assertEquals(7, prefs.getInt("comefrom"));
    }

    @Test
    public void withoutASavedSearchHistoryAndLeaderboardSayFirstTime() {
        // Clearing the prefs and then storing only the logged-in user leaves a user with no saved
        // search.
        prefs.clear();
        loggedInPrefs();
        HomeActivity home = start(HomeActivity.class);

        // INVISIBLE rather than GONE, so the hidden last-update line still takes up its space.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.t_last).getVisibility());
        home.findViewById(R.id.b_menu2).performClick();
        assertEquals(string(R.string.first_time), toast());
        home.findViewById(R.id.b_menu3).performClick();
        assertEquals(string(R.string.first_time), toast());
        // A null next activity shows that neither button opened a screen once the toast was shown.
        assertEquals(null, nextActivity(home));
    }

    @Test
    public void settingsSaveTheChosenStatsAndTheSoundThenHomeShowsThem() {
        // Sound starts as true, so saving with the toggle off proves the new value was written.
        prefs.putBoolean("sound", true);
        SettingsActivity settings = start(SettingsActivity.class);

        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.spinner2)).setSelection(5);
        ((ToggleButton) settings.findViewById(R.id.b_sound)).setChecked(false);
        // Save stores the spinner positions unchanged, 1 and 5, as home1 and home2.
        settings.findViewById(R.id.b_save).performClick();

        assertEquals(1, prefs.getInt("home1"));
        assertEquals(5, prefs.getInt("home2"));
        assertFalse(prefs.getBoolean("sound"));
        assertEquals(HomeActivity.class.getName(), nextActivity(settings));

        // Spinner position p shows label sp(p+1): position 1 shows sp1 with value 9, and position
        // 5 shows sp6 with value 2.
        HomeActivity home = start(HomeActivity.class);
        assertEquals(string(R.string.sp1), text(home, R.id.tt_home1));
        assertEquals("9", text(home, R.id.t_home1));
        assertEquals(string(R.string.sp6), text(home, R.id.tt_home2));
        assertEquals("2", text(home, R.id.t_home2));
    }

    @Test
    public void historyListsEachDateWithItsTotalShowsItsShowcaseOnceAndOpensTheChart() {
        // sc_history set to true makes the showcase appear; the flag is false afterwards, so the
        // showcase appears only once.
        prefs.putBoolean("sc_history", true);
        HistoryActivity history = start(HistoryActivity.class);

        ListView list = (ListView) history.findViewById(R.id.list_history);
        // Each row is the stored date, " - ", and that day's total, with the two saved entries in
        // stored order.
        assertEquals("01/12/2026 - 5", row(list, 0));
        assertEquals("10/12/2026 - 9", row(list, 1));
        // Searches the whole window's decor view, so the showcase title is found wherever it sits
        // in the view tree.
        assertTrue(shows(history.getWindow().getDecorView(), string(R.string.history_showcase_title)));
        assertFalse(prefs.getBoolean("sc_history"));

        history.findViewById(R.id.b_chart).performClick();
        assertEquals(ChartActivity.class.getName(), nextActivity(history));

        ChartActivity chart = start(ChartActivity.class);
        LineChart line = (LineChart) chart.findViewById(R.id.chart);
        // Collects the Y value of every point of the first line data set; the expected 5 and 9 are
        // the same totals as the history rows, in the same order.
        ArrayList<Float> totals = new ArrayList<>();
        for (com.github.mikephil.charting.data.Entry e : line.getData().getDataSetByIndex(0).getEntries()) {
            totals.add(e.getY());
        }
        assertEquals("[5.0, 9.0]", totals.toString());
        // The chart's b_buy button leads back to history, not to the shop.
        chart.findViewById(R.id.b_buy).performClick();
        assertEquals(HistoryActivity.class.getName(), nextActivity(chart));

        // The history instance started earlier still handles clicks after the chart test.
        history.findViewById(R.id.b_home).performClick();
        assertEquals(HomeActivity.class.getName(), nextActivity(history));
    }

    @Test
    public void infoAndHelpShowTheirTextAndGoBack() {
        // Each screen is checked for its resource text and for the screen its button returns to:
        // info goes to home, help to the menu.
        InfoActivity info = start(InfoActivity.class);
        assertEquals(string(R.string.info_text), text(info, R.id.t_info));
        info.findViewById(R.id.b_home).performClick();
        assertEquals(HomeActivity.class.getName(), nextActivity(info));

        Help_Activity help = start(Help_Activity.class);
        assertEquals(string(R.string.help_text), text(help, R.id.t_help));
        help.findViewById(R.id.b_menu).performClick();
        assertEquals(MenuActivity.class.getName(), nextActivity(help));
    }

    @Test
    public void aLockedFeatureDescribesItselfLeadsToTheShopAndBackWhereItCameFrom() {
        // comefrom chooses both the description and where back leads: 4 shows fr_4 and b_back goes
        // to the menu, while 7 shows fr_7 and system back goes to home.
        prefs.putInt("comefrom", 4);
        FreaturesActivity years = start(FreaturesActivity.class);
        assertEquals(string(R.string.fr_4), text(years, R.id.t_desc));
        years.findViewById(R.id.b_buy).performClick();
        assertEquals(ShowRoom.class.getName(), nextActivity(years));
        years.findViewById(R.id.b_back).performClick();
        assertEquals(MenuActivity.class.getName(), nextActivity(years));

        prefs.putInt("comefrom", 7);
        FreaturesActivity leaderboard = start(FreaturesActivity.class);
        assertEquals(string(R.string.fr_7), text(leaderboard, R.id.t_desc));
        leaderboard.onBackPressed();
        assertEquals(HomeActivity.class.getName(), nextActivity(leaderboard));
    }
}
