/*
 * Robolectric tests that run the app's search screens against a fake graph and check the reaction
 * counts the views show and the values the searches write to the preferences. Before each test,
 * the default graph is installed, a logged-in user is stored and the user is signed in. Tests that
 * need other data edit the JSON returned by graph() and install it again with useGraph before
 * starting a screen. The expected numbers follow from the reactions in that graph, which the
 * inline comments break down per photo and post, so changing the graph data changes these totals.
 */
package com.evtavo.like_counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /**
     * Runs before every test: the default graph, a logged-in user with no saved search, and a
     * signed-in session.
     */
    @Before
    public void signedIn() throws Exception {
        useGraph(graph());
        loggedInPrefs();
        signIn();
    }

    @Test
    public void classicSearchCountsPhotosAndSharedPostsRanksPeopleAndSavesTheHistory() throws Exception {
        // Starting the screen runs the whole classic search; every assertion below reads the
        // finished result.
        RisActivity ris = start(RisActivity.class);

        // photos: LIKE, LOVE, WOW, HAHA; posts po1 and po2: LIKE x3, SAD, ANGRY (po3 is no share)
        assertEquals("4", text(ris, R.id.t_like));
        assertEquals("1", text(ris, R.id.t_love));
        assertEquals("1", text(ris, R.id.t_wow));
        assertEquals("1", text(ris, R.id.t_haha));
        assertEquals("1", text(ris, R.id.t_sad));
        assertEquals("1", text(ris, R.id.t_angry));
        // The total 9 is the 4 photo reactions plus the 5 reactions on the two shared posts.
        assertEquals("9", text(ris, R.id.t_test));
        assertEquals(View.VISIBLE, ris.findViewById(R.id.b_next).getVisibility());

        // Two photos, 3 photo comments, best photo ph1 with 3 likes, and best post po2 with 3
        // likes, out of the 2 posts counted.
        assertEquals(2, prefs.getInt("n_di_foto_pubblicate"));
        assertEquals(3, prefs.getInt("tot_com_foto_var"));
        assertEquals("ph1", prefs.getString("id_miglior_foto"));
        assertEquals(3, prefs.getInt("n_like_miglior_foto"));
        assertEquals(2, prefs.getInt("n_post_var"));
        assertEquals("po2", prefs.getString("id_miglior_post"));
        assertEquals(3, prefs.getInt("like_miglior_post"));
        assertEquals(7, prefs.getInt("bf_exist"));
        // The ranking always has 25 rows: Bob 4, Cy 3 and Dee 2 (4 + 3 + 2 = 9, the total) fill
        // the first three, and the rest hold filler text.
        ArrayList<String> ranking = prefs.getStringList("bf_nomi");
        assertEquals(25, ranking.size());
        assertEquals("1° - Bob: 4", ranking.get(0));
        assertEquals("2° - Cy: 3", ranking.get(1));
        assertEquals("3° - Dee: 2", ranking.get(2));
        assertEquals("4° - No enough Likes", ranking.get(3));

        // Today's date is formatted with the same pattern the history uses, so the check does not
        // depend on the day the test runs.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(today, prefs.getStringList("date").get(0));
        // Index 0 is today's entry, because the logged-in prefs start with no history.
        assertEquals(9, (int) prefs.getIntList("tot_like").get(0));
        assertEquals(2, (int) prefs.getIntList("amici").get(0));
        assertEquals(2, (int) prefs.getIntList("n_foto_pub").get(0));
        // A non-empty best1.png in the stored path shows the best photo's image was written to
        // disk.
        assertTrue(new File(prefs.getString("path"), "best1.png").length() > 0);
        assertEquals("Second post", prefs.getString("post_msg"));
        assertEquals("Trip", prefs.getString("post_name"));

        ris.findViewById(R.id.b_next).performClick();
        assertEquals(Base_Ris.class.getName(), nextActivity(ris));
    }

    @Test
    public void aSecondSearchTheSameDayReplacesTodaysEntry() {
        // Two full searches on the same day: each history list must then hold one value, so the
        // second search replaced today's entry instead of appending to it.
        start(RisActivity.class);
        start(RisActivity.class);

        assertEquals(1, prefs.getStringList("date").size());
        assertEquals("[9]", prefs.getIntList("tot_like").toString());
        assertEquals("[2]", prefs.getIntList("amici").toString());
    }

    @Test
    public void anIdTheGraphDoesNotHoldInterruptsTheSearchAndGoesBackToTheMenu() throws Exception {
        JSONObject data = graph();
        // u1's photo list now names ph9, which the graph has no node for.
        data.getJSONObject("nodes").getJSONObject("u1").put("photos", new JSONArray().put("ph1").put("ph9"));
        useGraph(data);

        RisActivity ris = start(RisActivity.class);

        assertEquals(string(R.string.conn_interrotta), toast());
        assertEquals(MenuActivity.class.getName(), nextActivity(ris));
        // bf_exist is 0, so an interrupted search leaves no saved results behind.
        assertEquals(0, prefs.getInt("bf_exist"));
    }

    @Test
    public void yearsSearchSumsTheReactionsOfEachYear() throws Exception {
        JSONObject data = graph();
        // Adds ph3, published in a later year, with one WOW from Cy.
        data.getJSONObject("nodes").getJSONObject("u1").getJSONArray("photos").put("ph3");
        data.getJSONObject("nodes").put("ph3", new JSONObject().put("created_time", "2024-02-01T10:00:00+0000")
                .put("reactions", new JSONArray().put(new JSONObject().put("id", "u3").put("name", "Cy").put("type", "WOW"))));
        useGraph(data);
        // Built by hand with a controller so the test can later drive the activity through leaving
        // and coming back.
        ActivityController<YearsActivity> controller = Robolectric.buildActivity(YearsActivity.class).setup();
        settle();
        YearsActivity years = controller.get();

        // Years are listed in ascending order; ph3's single reaction shows as 1 in ll2's 2024
        // cell, and ll3 shows 0 for that year.
        assertEquals("[2016, 2017, 2024]", column(years, R.id.ll1));
        assertEquals("[3, 1, 1]", column(years, R.id.ll2));
        assertEquals("[2, 3, 0]", column(years, R.id.ll3));
        assertEquals(string(R.string.year_completed), text(years, R.id.t_prog));

        // leaving the app and coming back ends the count and goes back to the menu
        controller.pause().stop().restart().start().resume();
        assertEquals(MenuActivity.class.getName(), nextActivity(years));
        assertTrue(years.isFinishing());
    }

    /**
     * Reads every child of the column as a TextView and joins the texts with List.toString, giving
     * "[a, b]"; a child that is not a TextView throws ClassCastException.
     */
    private static String column(YearsActivity years, int id) {
        LinearLayout column = (LinearLayout) years.findViewById(id);
        ArrayList<String> cells = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            cells.add(((TextView) column.getChildAt(i)).getText().toString());
        }
        return cells.toString();
    }

    /**
     * The search must finish within 60000 ms, or the test fails.
     */
    @Test(timeout = 60000)
    public void dateSearchCountsWhatWasPublishedAfterThePickedDay() throws Exception {
        MenuActivity menu = start(MenuActivity.class);
        // DatePicker months count from 0, so 11 is the last month of the year; only items
        // published after that day are counted.
        menu.new DateSetListener().onDateSet(null, 2016, 11, 31);
        assertEquals(DataActivity.class.getName(), nextActivity(menu));

        DataActivity data = start(DataActivity.class);

        // ph2 (HAHA), then po2 (ANGRY, LIKE, LIKE)
        assertEquals("4", text(data, R.id.t_test));
        // txt_ris_little is ph2's 1 reaction and txt_ris_little2 is po2's 3 reactions, which add
        // up to the total of 4.
        assertEquals("1", text(data, R.id.txt_ris_little));
        assertEquals("3", text(data, R.id.txt_ris_little2));
        assertEquals("2", text(data, R.id.t_like));
        assertEquals("1", text(data, R.id.t_haha));
        assertEquals("1", text(data, R.id.t_angry));
        assertEquals("0", text(data, R.id.t_love));
        assertEquals(View.VISIBLE, data.findViewById(R.id.b_buy).getVisibility());

        // a photo whose date can't be read interrupts the search, which goes back to the menu
        JSONObject graph = graph();
        // Removing created_time from ph2 leaves the search unable to compare that photo with the
        // picked date.
        graph.getJSONObject("nodes").getJSONObject("ph2").remove("created_time");
        useGraph(graph);
        DataActivity broken = start(DataActivity.class);
        assertEquals(string(R.string.conn_interrotta), toast());
        assertEquals(MenuActivity.class.getName(), nextActivity(broken));
    }

    @Test
    public void dateSearchKeepsThePhotosOfEveryPage() {
        // Limits the fake graph's pages to one item, so ph1 and ph2 arrive on separate pages; the
        // property is not reset at the end of this test.
        System.setProperty("facebook.graph.maxLimit", "1");
        MenuActivity menu = start(MenuActivity.class);
        // An earlier day than in the other date test, so both photos and both shared posts count.
        menu.new DateSetListener().onDateSet(null, 2015, 11, 31);

        DataActivity data = start(DataActivity.class);

        // ph1 and ph2 come on two pages: LIKE, LOVE, WOW, HAHA; then po1 and po2: LIKE x3, SAD, ANGRY
        assertEquals("4", text(data, R.id.txt_ris_little));
        assertEquals("5", text(data, R.id.txt_ris_little2));
        assertEquals("9", text(data, R.id.t_test));
    }

    @Test
    public void friendSearchListsTheFriendsAndCountsThePickedOnesReactions() {
        SelectFriendActivity select = start(SelectFriendActivity.class);
        ListView list = (ListView) select.findViewById(R.id.listLead);
        // The list holds u1's two friends, with Bob first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob", list.getAdapter().getItem(0));

        // Pressing the button before picking a friend only shows the select_friend toast.
        select.findViewById(R.id.btn_home).performClick();
        assertEquals(string(R.string.select_friend), toast());

        // Picking row 0 and pressing the button again stores Bob's id u2 and opens the friend's
        // screen.
        shadowOf(list).performItemClick(0);
        select.findViewById(R.id.btn_home).performClick();
        assertEquals("u2", prefs.getString("amico_id"));
        assertEquals(FriendActivity.class.getName(), nextActivity(select));

        FriendActivity friend = start(FriendActivity.class);

        // Bob: LIKE and HAHA on the photos, LIKE and ANGRY on the shared posts
        assertEquals("Bob", text(friend, R.id.t_friend_name));
        // 2 likes plus 1 haha plus 1 angry make the total of 4; txt_ris_little2 is 2, Bob's LIKE
        // and ANGRY on the shared posts.
        assertEquals("2", text(friend, R.id.t_like));
        assertEquals("1", text(friend, R.id.t_haha));
        assertEquals("1", text(friend, R.id.t_angry));
        assertEquals("4", text(friend, R.id.t_test));
        assertEquals("2", text(friend, R.id.txt_ris_little2));
        assertEquals(View.VISIBLE, friend.findViewById(R.id.b_share).getVisibility());
    }

    @Test
    public void withNoFriendsTheListSaysSoAndOffersToShare() throws Exception {
        JSONObject data = graph();
        // An empty friends array for u1.
        data.getJSONObject("nodes").getJSONObject("u1").put("friends", new JSONArray());
        useGraph(data);

        SelectFriendActivity select = start(SelectFriendActivity.class);

        ListView list = (ListView) select.findViewById(R.id.listLead);
        // The list's only item is the no_friends message, and the button's text changes to
        // share_app.
        assertEquals(string(R.string.no_friends), list.getAdapter().getItem(0));
        assertEquals(string(R.string.share_app), text(select, R.id.btn_home));
    }

    @Test
    public void leaderboardAsksToPublishThenPostsTheScoreAndListsTheScores() throws Exception {
        // recreate replaces the activity, so get() below returns the new instance, and the login
        // result is delivered to that instance.
        ActivityController<Lead_Permission> controller = Robolectric.buildActivity(Lead_Permission.class).setup();
        controller.recreate(); // the screen turns while Facebook's login screen is open
        Lead_Permission permission = controller.get();
        // The login result is delivered by hand, as RESULT_OK with no data.
        permission.onActivityResult(64206, Activity.RESULT_OK, null);
        permission.findViewById(R.id.b_next).performClick();
        settle();
        assertEquals(Leaderboard.class.getName(), nextActivity(permission));
        // After the click and settle, the current token must hold publish_actions.
        assertTrue(com.facebook.AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));

        // The user's posted score is 9, the last saved total, not the first.
        prefs.putIntList("tot_like", ints(5, 9));
        Leaderboard board = start(Leaderboard.class);

        ListView list = (ListView) board.findViewById(R.id.listLead);
        assertEquals(2, list.getAdapter().getCount());
        // Scores are listed highest first, each as rank, " - ", name and score.
        assertEquals("1 - Bob: 40", list.getAdapter().getItem(0));
        assertEquals("2 - Ann Lee: 9", list.getAdapter().getItem(1));

        com.facebook.AccessToken.setCurrentAccessToken(null); // the session is gone: the scores can't be read
        start(Leaderboard.class);
        assertEquals(string(R.string.error_get_lead), toast());
    }
}
