/*
 * Starts whatever activity the manifest marks as launcher, lets one round of background and
 * main-thread work run, then prints the visible text tree and saves a PNG of the window. The
 * background executor is paused, so AsyncTask work runs only at the explicit runAll, and the
 * finally block shuts it down whatever happens.
 */
package com.evtavo.like_counter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * "Starts the app" under Robolectric: launches the manifest's LAUNCHER activity, lets its
 * background work finish, prints the visible text of the view tree and renders it to a PNG.
 *
 * Not part of the normal suite (class name does not match surefire's default includes);
 * run with:  mvn -q test -Dtest=LaunchApp   [-Dscreenshot=/path/out.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestSupport.registerMedia();
        TestSupport.installProviders();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no LAUNCHER activity for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("no LAUNCHER activity in the manifest of " + app.getPackageName());
        }
        // The class named by the intent is loaded by name; the cast is unchecked, so a class that
        // is not an activity fails only later, when built.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        // Passing the launch intent lets the activity see the same intent a real launch gives it;
        // try-with-resources closes the controller.
        try (ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls, launch).setup()) {
            // One pass only: tasks queued by onPostExecute or by later posted work stay unrun,
            // unlike AppTestBase.settle.
            background.runAll();               // AsyncTask.doInBackground
            shadowOf(getMainLooper()).idle();  // onPostExecute & other posted work

            Activity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            System.out.println("=== " + cls.getName() + " ("
                    + root.getWidth() + "x" + root.getHeight() + ") ===");
            dump(root, 0);

            // The default path is relative, so it resolves against the working directory.
            String out = System.getProperty("screenshot", "target/screenshot.png");
            render(root, new File(out));
        } finally {
            background.shutdownNow();
        }
    }

    private static void dump(View v, int depth) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                // Two spaces per level; the decor view is level 0.
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName()
                        + idName(v) + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }

    private static String idName(View v) {
        try {
            // Ids made at runtime have no resource entry name and the lookup then throws, so such
            // views print with no id.
            return v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void render(View root, File out) throws Exception {
        // The bitmap takes the root's laid-out size; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare file name a parent directory to create.
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        Set<Integer> colors = new HashSet<>();
        // Every second pixel in each direction is sampled, a quarter of them: a 1080x1920 window
        // gives 540x960 samples. A count of 1 means every sampled pixel had the same colour.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                colors.add(bitmap.getPixel(x, y));
            }
        }
        System.out.println("=== screenshot " + out.getAbsolutePath() + " ("
                + bitmap.getWidth() + "x" + bitmap.getHeight() + ", "
                + colors.size() + " distinct colours sampled) ===");
    }
}
