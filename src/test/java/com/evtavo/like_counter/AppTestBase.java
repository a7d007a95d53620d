/*
 * Gives every test a shared host: per-test setup and teardown, helpers to drive activities and
 * read their text, and builders for preferences and a JSON social graph. Background AsyncTask work
 * goes to a paused executor, so it runs only when settle drains it together with the main looper.
 * Tests typically call useGraph(graph()), then loggedInPrefs or searchedPrefs and signIn, then
 * start an activity. System properties are JVM-wide, so both setup and teardown clear the ones
 * used here.
 */
package com.evtavo.like_counter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The host's part for every test: media info, background tasks, the Graph stand-in's data, a fresh session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Holds queued background tasks until runAll or shutdownNow; ShadowPausedAsyncTask routes
     * AsyncTask work here.
     */
    PausedExecutorService background;
    Context app;
    Prefs prefs;
    File dir;

    @Before
    public void setUpHost() throws Exception {
        TestSupport.registerMedia();
        TestSupport.installProviders();
        TestSupport.refuseNetworkOnMainThread();
        // A new executor per test, so tasks left by one test can't run in the next.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Each test starts with no signed-in session; signIn sets one.
        AccessToken.setCurrentAccessToken(null);
        System.clearProperty("facebook.graph.data");
        // Set to "2" for every test and cleared again in tearDownHost.
        System.setProperty("facebook.graph.maxLimit", "2");
        app = RuntimeEnvironment.getApplication();
        prefs = new Prefs(app);
        // Each test gets its own temporary directory for pictures and graph.json.
        dir = Files.createTempDirectory("graph").toFile();
    }

    @After
    public void tearDownHost() {
        // shutdownNow drops any task still queued.
        background.shutdownNow();
        AccessToken.setCurrentAccessToken(null);
        System.clearProperty("facebook.graph.data");
        System.clearProperty("facebook.graph.maxLimit");
    }

    /** Runs the background tasks and the main looper until both are idle. */
    void settle() {
        // A main-looper pass can queue background tasks and a background run can post results
        // back, so the two alternate until runAll finds nothing to run. The last idle leaves the
        // main looper drained on return.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }

    <T extends Activity> T start(Class<T> cls) {
        // setup() takes the activity through create, start and resume before settling.
        T activity = Robolectric.buildActivity(cls).setup().get();
        settle();
        return activity;
    }

    static String text(Activity a, int id) {
        // The view must exist and be a TextView, otherwise this throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String nextActivity(Activity a) {
        // Robolectric removes the intent it returns, so a second call answers the activity started
        // after it, or null.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    String string(int id) {
        return app.getString(id);
    }

    /** A signed-in session of Ann, as a login with the read permissions leaves it. */
    void signIn(String... more) {
        // The four read permissions come first, then any extras in the given order; "u1" matches
        // "me" in graph().
        AccessToken.setCurrentAccessToken(new AccessToken("u1", Arrays.asList(concat(
                new String[]{"public_profile", "user_photos", "user_posts", "user_friends"}, more))));
    }

    private static String[] concat(String[] a, String[] b) {
        // copyOf pads to the full length with nulls and arraycopy fills the tail: with four base
        // permissions and one extra, the extra lands at index 4.
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** The preferences a first login leaves. */
    void loggedInPrefs() {
        prefs.putBoolean("first_time", true);
        prefs.putInt("def", 4);
        prefs.putInt("home1", 4);
        prefs.putInt("home2", 0);
        prefs.putString("reset", "ʢ");
        prefs.putString("name", "Ann Lee");
        // Same id as "me" in graph().
        prefs.putString("fid", "u1");
        // Absolute path of the app's private "imageDir", which getDir creates when missing.
        prefs.putString("path", app.getDir("imageDir", Context.MODE_PRIVATE).getAbsolutePath());
    }

    static ArrayList<Integer> ints(Integer... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** The preferences two searches leave: the history lists, and the last search's numbers and ranking. */
    void searchedPrefs() {
        loggedInPrefs();
        // Two searches: each history list has two index-aligned entries, the way HistoryActivity
        // pairs "date" with "tot_like".
        prefs.putStringList("date", new ArrayList<>(Arrays.asList("01/12/2026", "10/12/2026")));
        prefs.putIntList("tot_like", ints(5, 9));
        prefs.putIntList("amici", ints(2, 3));
        prefs.putIntList("n_foto_pub", ints(1, 2));
        prefs.putIntList("tot_like_solo_foto", ints(3, 4));
        prefs.putIntList("tot_like_solo_post", ints(2, 5));
        prefs.putIntList("n_post", ints(1, 2));
        prefs.putInt("n_di_foto_pubblicate", 2);
        prefs.putInt("tot_like_solo_foto_var", 4);
        prefs.putInt("n_tot_like_post", 5);
        prefs.putInt("n_post_var", 2);
        prefs.putInt("tot_com_foto_var", 3);
        prefs.putInt("tot_com_post_var", 1);
        prefs.putInt("n_like_miglior_foto", 3);
        prefs.putInt("like_miglior_post", 3);
        prefs.putString("post_msg", "Second post");
        prefs.putString("post_name", "Trip");
        prefs.putString("post_pic", "null");
        prefs.putInt("bf_exist", 7);
        ArrayList<String> ranking = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            // Entries run from "1° - Person 1: 29" down to "25° - Person 25: 5".
            ranking.add(i + "° - Person " + i + ": " + (30 - i));
        }
        prefs.putStringList("bf_nomi", ranking);
    }

    /** Writes a small real PNG and answers its file: URL. */
    String picture(String name) throws Exception {
        File f = new File(dir, name + ".png");
        // A new 4x4 RGB image is all black, which is enough to be a readable PNG.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.toURI().toString();
    }

    /** Points the Graph stand-in at this data. */
    void useGraph(JSONObject data) throws Exception {
        File f = new File(dir, "graph.json");
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Whatever reads this property gets the absolute path of the file just written.
        System.setProperty("facebook.graph.data", f.getAbsolutePath());
    }

    JSONObject readGraph() throws Exception {
        // Reads graph.json as it stands at the time of the call, which can differ from what
        // useGraph wrote if the file was changed since.
        return new JSONObject(new String(Files.readAllBytes(new File(dir, "graph.json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Ann (u1) with her friends Bob (u2) and Cy (u3); Dee (u4) reacts but is no friend.
     * Photos: ph1 (2016, LIKE Bob, LOVE Cy, WOW Dee, 2 comments), ph2 (2017, HAHA Bob, 1 comment).
     * Posts: po1 (2016, shared: LIKE Bob, SAD Cy, 1 comment), po2 (2017, no story: ANGRY Bob, LIKE Dee, LIKE Cy),
     * po3 (2017, a story that isn't a share: skipped by the searches).
     */
    JSONObject graph() throws Exception {
        // Each node is keyed by its id; "friends", "photos" and "posts" list ids of other nodes,
        // and pictures are file: URLs from picture().
        JSONObject nodes = new JSONObject()
                .put("u1", new JSONObject().put("name", "Ann Lee").put("picture", picture("ann"))
                        .put("photos", new JSONArray(Arrays.asList("ph1", "ph2")))
                        .put("posts", new JSONArray(Arrays.asList("po1", "po2", "po3")))
                        .put("friends", new JSONArray(Arrays.asList("u2", "u3"))))
                .put("u2", new JSONObject().put("name", "Bob"))
                .put("u3", new JSONObject().put("name", "Cy"))
                .put("u4", new JSONObject().put("name", "Dee"))
                .put("ph1", item("2016-03-10", reactions("u2", "Bob", "LIKE", "u3", "Cy", "LOVE", "u4", "Dee", "WOW"), 2)
                        .put("images", new JSONArray().put(new JSONObject()
                                .put("height", 300).put("width", 300).put("source", picture("ph1")))))
                .put("ph2", item("2017-06-01", reactions("u2", "Bob", "HAHA"), 1))
                .put("po1", item("2016-04-01", reactions("u2", "Bob", "LIKE", "u3", "Cy", "SAD"), 1)
                        .put("story", "Ann Lee shared a link.").put("message", "First post"))
                .put("po2", item("2017-08-01", reactions("u2", "Bob", "ANGRY", "u4", "Dee", "LIKE", "u3", "Cy", "LIKE"), 0)
                        .put("message", "Second post").put("name", "Trip").put("picture", picture("po2")))
                .put("po3", item("2017-09-01", reactions("u2", "Bob", "LIKE"), 0)
                        .put("story", "Ann Lee updated her cover photo."));
        // "me" names the signed-in user; "scores" holds one entry, Bob (u2) with 40.
        return new JSONObject().put("me", "u1").put("app_id", "YOUR_FACEBOOK_APP_ID").put("nodes", nodes)
                .put("scores", new JSONArray().put(new JSONObject().put("user", "u2").put("score", 40)));
    }

    private static JSONObject item(String day, JSONArray reactions, int comments) throws Exception {
        JSONArray c = new JSONArray();
        for (int i = 0; i < comments; i++) {
            c.put(new JSONObject().put("id", "c" + i).put("message", "nice"));
        }
        // For example, item("2016-03-10", r, 2) gives created_time "2016-03-10T10:00:00+0000" and
        // comments c0 and c1, each with message "nice".
        return new JSONObject().put("created_time", day + "T10:00:00+0000").put("reactions", reactions).put("comments", c);
    }

    private static JSONArray reactions(String... idNameType) throws Exception {
        JSONArray a = new JSONArray();
        // Arguments come in id, name, type triples; a count not divisible by three throws
        // ArrayIndexOutOfBoundsException on the last partial triple.
        for (int i = 0; i < idNameType.length; i += 3) {
            a.put(new JSONObject().put("id", idNameType[i]).put("name", idNameType[i + 1]).put("type", idNameType[i + 2]));
        }
        return a;
    }
}
