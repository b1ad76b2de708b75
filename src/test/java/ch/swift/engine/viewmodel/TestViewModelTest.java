/*
 * Robolectric tests cover the list of saved tests in HomeActivity, its chart view model, resuming
 * an open test, the result screen, deleting by long press or swipe, and demo mode. Each test
 * writes tests through saved, builds an activity, then waits with list for the expected row count,
 * which is one more than the saved tests, before reading rows through fresh adapter views.
 */
package ch.swift.engine.viewmodel;

import static ch.swift.engine.activity.QActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.SmoothViewPager;

import ch.swift.engine.activity.*;
import ch.swift.engine.fragments.TestFragment;
import ch.swift.engine.model.*;

import com.nastylion.itheorie.R;

import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;

/**
 * The test screen of HomeActivity and the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class TestViewModelTest {

    private final DatabaseHelper mHelper = data();

    /** A saved test: every answer ticked in the first `wrong`, the last `open` unanswered, 5 minutes taken. */
    private Test saved(long created, int wrong, int open, boolean completed) throws Exception {
        Test test = mHelper.getTestDao(true).createTest("", false);
        List<Reply> replies = test.getReplies();
        for (int i = 0; i < replies.size() - open; i++) {
            Question question = mHelper.getQuestionDao().queryForId(replies.get(i).getQuestion().getId());
            List<Integer> chosen = new ArrayList<>();
            for (Answer answer : question.getAnswers()) {
                // A reply among the first wrong ones ticks every answer, correct ones included,
                // and the others tick only correct ones; for example, saved(1000L, 1, 1, true)
                // gives one wrong reply, an unanswered last one and the rest right.
                if (answer.getIsCorrect() || i < wrong) {
                    chosen.add(answer.getId());
                }
            }
            replies.get(i).answer(question, chosen);
            mHelper.getReplyDao().update(replies.get(i));
        }
        test.setCreated(created);
        test.setIsCompleted(completed);
        test.setSeconds(300);
        mHelper.getTestDao(true).update(test);
        return test;
    }

    /**
     * Waits until the adapter holds rows entries and the ListView has laid out more than one
     * child, or one child when rows is 1, so callers can use getChildAt(1).
     */
    private static ListView list(Activity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() > (rows > 1 ? 1 : 0));
        return list;
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Nine completed tests are stamped 1000 to 9000, the eighth with nine wrong replies, plus an
     * open one at 10000; newest first, row 1 is the open test, row 2 the ninth (passed) and row 3
     * the eighth (failed).
     */
    @org.junit.Test
    public void listsTheTestsNewestFirstChartsTheLastEightCompletedAndCountsTheOpen() throws Exception {
        var controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        list(home, 1);
        assertEquals(home.getString(R.string.tests_empty), ShadowToast.getTextOfLatestToast());

        for (int i = 1; i <= 9; i++) {
            saved(i * 1000L, i == 8 ? 9 : 0, 0, true);
        }
        saved(10000L, 0, 17, false);
        // Pausing and resuming reloads the list, which showed only its first row before these
        // tests were saved.
        controller.pause().resume();

        ListView list = list(home, 11);
        assertEquals("offen", text(list, 1, R.id.test_state));
        assertEquals("bestanden", text(list, 2, R.id.test_state));
        assertEquals("nicht bestanden", text(list, 3, R.id.test_state));
        assertEquals("1 offene Tests", home.getSupportActionBar().getSubtitle());

        TestViewModel chart = (TestViewModel) ((TestFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container)).getViewModel();
        // The eight values are completed tests 2 to 9, oldest first, so index 6 is the eighth test
        // at 0.55, which is 33 of 60 points, drawn red; test 1 falls out.
        assertEquals(8, chart.getValueCount(0));
        assertEquals(1.0, chart.getValue(0, 0), 1e-9);
        assertEquals(0.55, chart.getValue(0, 6), 1e-9);
        assertEquals(android.R.color.holo_red_dark, chart.getValueColor(0, 6));
        assertEquals("line", chart.getSeriesType(1));
        // 0.9 equals 54 of 60 points, the passing result the screen shows with all 6 allowed error
        // points used.
        assertEquals(0.9, chart.getValue(1, 0), 1e-6);
    }

    /**
     * Row 1, the newer open test, restarts QActivity with its id; row 2, the completed one, is
     * reshown in TestResultActivity.
     */
    @org.junit.Test
    public void anOpenTestResumesAtItsFirstUnansweredQuestionACompletedOneShowsItsResult() throws Exception {
        Test done = saved(1000L, 1, 1, true);
        Test open = saved(2000L, 0, 17, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = list(home, 3);

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent resume = shadowOf(home).getNextStartedActivity();
        assertEquals(open.getId().intValue(), resume.getIntExtra("id", 0));
        QActivity q = Robolectric.buildActivity(QActivity.class, resume).setup().get();
        // Index 3 is the first unanswered reply: saved left the last 17 open, so three answered
        // ones come before it.
        assertEquals(3, ((SmoothViewPager) q.findViewById(R.id.q_pager)).getCurrentItem());

        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent again = shadowOf(home).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("RESHOWN", false));
        // Reshowing a result must leave the speed achievement's unlock value unchanged; the sleep
        // before the second read gives late work time to run.
        long speed = unlocked("achievement_speed_freak");
        ListView result = list(Robolectric.buildActivity(TestResultActivity.class, again).setup().get(), 21);
        assertEquals("bestanden", text(result, 0, R.id.tile_text));
        // 54 of 60 points after 6 error points, the allowed maximum, so the test still passed;
        // 05:00 comes from the 300 s that saved stores.
        assertEquals("90 %\n54 von 60 Punkten, 6 Fehlerpunkte (erlaubt: 6)\nZeit: 05:00 von 30:00", text(result, 0, R.id.view_text));
        Question first = mHelper.getQuestionDao().queryForId(done.getReplies().get(0).getQuestion().getId());
        String[] lines = text(result, 1, R.id.view_text).split("\n");
        assertEquals("falsch", lines[0]);
        for (Answer answer : first.getAnswers()) {
            assertTrue(lines[answer.getIsCorrect() ? 2 : 1].contains(answer.getName()));
        }
        Thread.sleep(300);
        assertEquals(speed, unlocked("achievement_speed_freak"));
    }

    /**
     * A long press and yes on row 1 delete the newer test and its replies. A right swipe across
     * row 1 hides that row, and no in the following dialog brings it back without deleting it.
     */
    @org.junit.Test
    public void longPressYesDeletesTheTestAndItsRepliesSwipeNoPutsItBack() throws Exception {
        saved(1000L, 0, 0, true);
        Test newest = saved(2000L, 0, 0, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = list(home, 3);

        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list = list(home, 2);
        assertEquals(1, mHelper.getTestDao(true).countOf());
        assertEquals(0, mHelper.getReplyDao().queryBuilder().where().eq("test_id", newest.getId()).countOf());

        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        float[] xs = {10, 60, list.getWidth() - 10, list.getWidth() - 10};
        for (int i = 0; i < 4; i++) {
            // Down, two moves and up, 50 ms apart, at half the row's height, from x 10 to 10 short
            // of the right edge.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, i == 0 ? MotionEvent.ACTION_DOWN
                    : i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xs[i], y, 0));
        }
        idle(2000);
        assertEquals(1, list.getAdapter().getCount());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        list(home, 2);
        assertEquals(1, mHelper.getTestDao(true).countOf());
    }

    /**
     * The DEMO extra makes a test started from the button a guest test; the list was empty, so the
     * new test is the only one and comes first.
     */
    @org.junit.Test
    public void inTheDemoANewTestIsAGuestTest() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("DEMO", true)).setup().get();
        list(home, 1);
        home.findViewById(R.id.fab_new_test).performClick();
        Robolectric.buildActivity(QActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(mHelper.getTestDao(true).getSortedTests().get(0).getIsGuest());
    }
}
