/*
 * Drives QActivity in the German locale. One test starts a new exam from HomeActivity's button,
 * answers all twenty questions and follows the result intent into TestResultActivity. The other
 * opens learning mode on one category and checks the instant feedback and the stored replies. The
 * public static helpers are shared by both tests: they import the shipped data, advance the paused
 * main looper, poll a condition and count the analytics events that name an achievement.
 */
package ch.swift.engine.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.SmoothViewPager;

import ch.swift.engine.model.*;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nastylion.itheorie.R;

import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A new test answered to its end and its result; learning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class QActivityTest {

    /** The app's database with the shipped data. */
    public static DatabaseHelper data() {
        // Runs each import step in order, from 1 through stepCountImport() inclusive, so the
        // database holds the shipped questions before any activity reads it; a step count of zero
        // imports nothing.
        DatabaseHelper helper = ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper();
        for (int step = 1; step <= helper.stepCountImport(); step++) {
            helper.importAll("", step, null);
        }
        return helper;
    }

    public static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task due by then, so
        // delayed work such as the exam countdown fires; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles 50 ms of looper time and sleeps 20 ms of real time; the assertion fails
        // once 20 s of real time pass without the condition turning true.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            idle(50);
        }
    }

    public static long unlocked(String achievement) {
        // Counts the recorded events whose Unlocked parameter equals the given name, skipping
        // events without parameters; callers compare counts taken before and after an action, so
        // unlocks from earlier tests don't matter.
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents().stream()
                .filter(e -> e.params != null && achievement.equals(e.params.getString("Unlocked"))).count();
    }

    private static ViewGroup answers(QActivity activity) {
        idle(0);
        SmoothViewPager pager = activity.findViewById(R.id.q_pager);
        // Each page view is tagged with its position, so the current item's tag finds the visible
        // question's answer list.
        return pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.q_answers);
    }

    /** Ticks the right answers (or one wrong) and presses the button. */
    public static void answer(QActivity activity, boolean right) {
        ViewGroup answers = answers(activity);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // With right true every correct answer is ticked; with right false the loop stops
            // after the first wrong one, so exactly one wrong answer is ticked.
            if (((Answer) answers.getChildAt(i).getTag()).getIsCorrect() == right) {
                answers.getChildAt(i).performClick();
                if (!right) {
                    break;
                }
            }
        }
        // The button is pressed only after the ticks are set, so it submits exactly that
        // selection.
        activity.findViewById(R.id.q_button).performClick();
    }

    @org.junit.Test
    public void aNewTestIsDrawnTimedAnsweredToItsEndAndHandedToItsResult() throws Exception {
        DatabaseHelper helper = data();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(0);
        home.findViewById(R.id.fab_new_test).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The new-test button starts QActivity with an id extra of 0; -1 would mean the extra is
        // missing.
        assertEquals(0, intent.getIntExtra("id", -1));

        QActivity activity = Robolectric.buildActivity(QActivity.class, intent).setup().get();
        Test test = helper.getTestDao(true).getSortedTests().get(0);
        idle(2000);
        // Two seconds of looper time into a 30-minute exam, the countdown subtitle reads 29:58.
        assertEquals("29:58", activity.getSupportActionBar().getSubtitle());

        long fiveInARow = unlocked("achievement_5_in_a_row");
        // 18 right, the last two wrong: 6 error points, as many as the set allows.
        for (int i = 0; i < 20; i++) {
            answer(activity, i < 18);
            // The 5-in-a-row unlock appears at the fifth right answer (i equals 4) and only once,
            // staying at one extra through the remaining right answers and the two wrong ones.
            assertEquals(fiveInARow + (i < 4 ? 0 : 1), unlocked("achievement_5_in_a_row"));
        }

        Intent result = shadowOf(activity).getNextStartedActivity();
        // The result intent marks the test as taken inside the app; the extra defaults to false
        // when absent.
        assertTrue(result.getBooleanExtra("BUNDLE_TEST_IN_APPLICATION", false));
        long speed = unlocked("achievement_speed_freak");
        Robolectric.buildActivity(TestResultActivity.class, result).setup();
        // The result screen unlocks speed freak asynchronously, so the test polls for the new
        // event instead of checking at once.
        waitFor(() -> unlocked("achievement_speed_freak") == speed + 1);
        // The same result intent is built a second time; the sleep and count below check that this
        // doesn't unlock speed freak again.
        Robolectric.buildActivity(TestResultActivity.class, result).setup();
        test = helper.getTestDao(true).queryForId(test.getId());
        assertTrue(test.getIsCompleted());
        // The stored time is the 2 seconds that passed on the looper clock, not real time.
        assertEquals(2, test.getSeconds());
        assertEquals(54, test.getPoints());
        // With 54 points and the two wrong answers, the test still counts as passed.
        assertTrue(test.isPassed());
        Thread.sleep(300);
        assertEquals(speed + 1, unlocked("achievement_speed_freak"));
    }

    @org.junit.Test
    public void learningChecksEachAnswerAtOnceAndRecordsAReplyOfNoTest() throws Exception {
        DatabaseHelper helper = data();
        QActivity activity = Robolectric.buildActivity(QActivity.class, new Intent(RuntimeEnvironment.getApplication(), QActivity.class)
                .putExtra("BUNDLE_QUESTION_TYPE", 1).putExtra("category_id", helper.getCategoryDao().queryForCode("1").getId())).setup().get();

        // In learning mode the first press both submits the single wrong tick and shows the
        // verdict, without advancing the pager.
        answer(activity, false);
        ViewGroup answers = answers(activity);
        assertEquals("falsch", ((TextView) ((ViewGroup) answers.getParent()).findViewById(R.id.q_result)).getText().toString());
        int green = ContextCompat.getColor(activity, R.color.view_progress_correct_multiple);
        for (int i = 0; i < answers.getChildCount(); i++) {
            TextView box = (TextView) answers.getChildAt(i);
            // Every correct answer turns green and no wrong one does, whichever box was ticked.
            assertEquals(((Answer) box.getTag()).getIsCorrect(), green == box.getCurrentTextColor());
        }
        // Learning replies have a null test_id, so exactly one wrong reply row without a test must
        // exist.
        assertEquals(1, helper.getReplyDao().queryBuilder().where().isNull("test_id").and().eq("iscorrect", false).countOf());

        // This second press moves on to the next question; the right answers are then ticked and
        // submitted.
        activity.findViewById(R.id.q_button).performClick();
        answer(activity, true);
        assertEquals(1, ((SmoothViewPager) activity.findViewById(R.id.q_pager)).getCurrentItem());
        // Only the second reply was right, so the count of correct replies is 1.
        assertEquals(1, helper.getReplyDao().getNumberOfCorrectAnswers());
    }
}
