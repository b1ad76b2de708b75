/*
 * Checks the first and second launch through SplashActivity. The first run imports the shipped
 * data behind a progress dialog and hands over to HomeActivity with the DEMO flag, and
 * HomeActivity then shows the test screen. The second run reuses the same database, shows no
 * dialog and adds no rows.
 */
package ch.swift.engine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import ch.swift.engine.fragments.TestFragment;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a fresh install imports the shipped data and opens HomeActivity in DEMO; a second
 * start imports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the main looper until the splash screen has started its next activity. */
    static Intent startSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait is bounded by 60 s of real time; during it the looper runs the import's posted
        // work. If nothing is started by then, the test fails.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("SplashActivity started nothing");
    }

    @Test
    public void firstStartImportsThenHomeInDemoAndSecondStartImportsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        Intent home = startSplash();

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("DEMO", false));
        // After the first start the stored imported database version is 1, while the
        // version_import key in the preference file reads 0.
        assertEquals(1, (int) Settings.lastImportedDatabaseVersion.get());
        assertEquals(0, context.getSharedPreferences("itheorie_preference", Context.MODE_PRIVATE).getInt("version_import", -1));
        // The dialog is checked only after the splash screen has finished, so this asserts that a
        // dialog was shown at some point, not that one is still showing.
        assertNotNull("the import showed its progress", ShadowDialog.getLatestDialog());
        DatabaseHelper helper = ((Application) context).getDataBaseHelper();
        long questions = helper.getQuestionDao().countOf();
        assertTrue(questions > 0);
        assertTrue(helper.getTeacherDao().countOf() > 0);
        assertEquals("B", helper.getSetDao().queryForCode("").getCode());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Idling lets HomeActivity commit its first fragment before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isDemo());
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(screen instanceof TestFragment);

        // Resetting clears the latest dialog, so the null check below sees only dialogs that the
        // second start showed.
        ShadowDialog.reset();
        Intent again = startSplash();

        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // An unchanged question count shows that the second start imported no rows.
        assertEquals(questions, helper.getQuestionDao().countOf());
    }
}
