/*
 * Runs the app's launch path outside a device by handing one Robolectric test class to JUnit from
 * a plain main method. The test builds the launcher activity and keeps idling the main looper.
 * Whenever the current activity has started another, it builds that one in its place. Once no new
 * activity appears, it prints the visible texts of the last screen and renders its decor view into
 * a PNG.
 */
package ch.swift.engine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.swift.engine.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host, the way Android does: the manifest's launcher
 * activity, then whatever it starts, until the home screen shows. Prints the texts on the screen
 * and writes a picture of it to target/home.png. Not a test: run it with
 * `mvn -B test-compile exec:exec@start`.
 */
public class StartHost {

    /**
     * Robolectric only sets up its Android environment inside its own runner, so main runs the
     * Host class through JUnitCore. It prints each failure's trace and exits with 1 if anything
     * failed, 0 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void start() throws Exception {
            // setup() takes the activity through create, start and resume, so its first posted
            // work is already queued.
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Follows each started activity until one starts nothing more.
            long end = System.currentTimeMillis() + 120000;
            // The loop ends after 100 quiet rounds of 50 ms, about 5 s without a new start, or
            // after 120 s in all. While the splash is current, quiet rounds are not counted, so it
            // waits for the splash to move on, up to the deadline.
            for (int idle = 0; idle < 100 && System.currentTimeMillis() < end; ) {
                // Runs the work posted to the main thread; started activities are only recorded
                // once that work has run.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    System.out.println("started " + next.getComponent().getShortClassName());
                    // The intent is passed on so the new activity gets its extras. Starting a new
                    // activity resets the quiet count.
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    idle = 0;
                } else {
                    idle += activity instanceof SplashActivity ? 0 : 1;
                    Thread.sleep(50);
                }
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("screen of " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
            printTexts(root);
            // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid
            // out still gets a 1×1 picture.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Creates the output folder first; otherwise the stream below fails when target does
            // not exist yet.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/home.png");
        }

        /**
         * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all
         * its children. Any TextView subclass with non-empty text is printed, which includes
         * buttons and edit fields.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
