/*
 * Exercises GameUploader against a score server started on the app's score URL, its static score
 * formula, and the achievement uploads for finished tests and single replies. test saves a
 * completed test with one reply per given outcome. unlocked collects the achievement names that
 * one upload call adds. ranks gathers the four scope callbacks or the no-ranks one. Tests saved
 * earlier in a method stay in the database and shape the streaks that later calls see.
 */
package ch.swift.engine.activity.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import ch.swift.engine.activity.Application;
import ch.swift.engine.model.*;
import ch.swift.engine.model.highscore.Rank.Person;
import ch.swift.engine.utility.settings.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nastylion.itheorie.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.function.BooleanSupplier;

import server.ScoreServer;

/**
 * Highscores through the score server stand-in, the score formula and the achievement streaks.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUploaderTest {

    private final Application mApp = (Application) RuntimeEnvironment.getApplication();
    private final DatabaseHelper mHelper = mApp.getDataBaseHelper();
    /**
     * One uploader built on a bare activity serves every call in a test.
     */
    private final GameUploader mUploader = new GameUploader(Robolectric.buildActivity(Activity.class).setup().get(), null);
    private final Question mQuestion = new Question("Q");
    private final Answer mRight = new Answer("A");

    /** A completed test saved with a 1-point reply per outcome given; 1 error point allowed. */
    private Test test(int count, int seconds, boolean... correct) throws Exception {
        // The shared question is worth one point and its only answer is correct, so each reply
        // scores either 1 or 0.
        mQuestion.setPoints(1);
        mRight.setIsCorrect(true);
        mQuestion.setAnswers(asList(mRight));
        Test test = new Test();
        test.setCount(count);
        // nanoTime gives successive tests increasing creation values.
        test.setCreated(System.nanoTime());
        test.setIsCompleted(true);
        // Every test allows one error point, so a single wrong reply still passes.
        test.setMaxErrors(1);
        test.setSeconds(seconds);
        test.setSecondsTotal(1800);
        // The test is saved first, so it has its id when the replies that refer to it are created.
        mHelper.getTestDao(true).create(test);
        test.setReplies(new ArrayList<>());
        for (int i = 0; i < correct.length; i++) {
            test.getReplies().add(new Reply(test, mQuestion, i));
            // A correct outcome selects the right answer's id; a wrong one selects nothing.
            test.getReplies().get(i).answer(mQuestion, correct[i] ? asList(mRight.getId()) : asList());
            mHelper.getReplyDao().create(test.getReplies().get(i));
        }
        return test;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); Thread.sleep(20)) {
            // Gives up after about 1500 rounds of 20 ms, roughly 30 s of real time.
            if (i++ > 1500) throw new AssertionError();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Achievements (less "achievement_") the test or its reply unlocks, once as many as expected. */
    private List<String> unlocked(Test test, Reply reply, int expected) throws InterruptedException {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        List<FirebaseAnalytics.Event> events = analytics.getEvents();
        if (reply == null) {
            mUploader.uploadTestAchievements(test, mHelper);
        } else {
            mUploader.uploadQuestionAchievements(test, reply, mHelper);
        }
        // The test waits for at least the expected number of new events, then 300 ms more, so any
        // surplus event shows up and breaks the list equality in the caller.
        waitFor(() -> analytics.getEvents().size() >= events.size() + expected);
        Thread.sleep(300);
        List<String> unlocked = new ArrayList<>();
        for (FirebaseAnalytics.Event event : analytics.getEvents()) {
            // substring(12) drops the 12-character achievement_ prefix, so achievement_expert
            // becomes expert.
            if (!events.contains(event)) unlocked.add(event.params.getString("Unlocked").substring(12));
        }
        return unlocked;
    }

    private List<String> ranks(String udid) throws InterruptedException {
        List<String> got = new ArrayList<>();
        mUploader.loadHighscore(udid, new GameUploader.HighscoreFeedback() {
            public void onDayReceived(Person person) { got.add("day" + person); }
            public void onWeekReceived(Person person) { got.add("week" + person); }
            public void onMonthReceived(Person person) { got.add("month" + person); }
            public void onYearReceived(Person person) { got.add("year" + person); }
            public void onNoRanksFound() { got.add("none"); }
        });
        // Done once all four scopes have reported, or once the no-ranks callback has fired.
        waitFor(() -> got.size() == 4 || got.contains("none"));
        return got;
    }

    @org.junit.Test
    public void uploadedScoresComeBackAsRanksPerScope() throws Exception {
        ScoreServer server = new ScoreServer(mApp.getString(R.string.score_server_url));
        try {
            Settings.userName.set("Ich");
            // The upload runs asynchronously, so ranks are requested up to 250 more times while
            // the server still answers none.
            mUploader.uploadHighscore(600, "ich");
            List<String> got = ranks("ich");
            for (int i = 0; got.contains("none") && i < 250; i++) got = ranks("ich");

            String ich = ", rank=1, player=Ich, score=600.0}";
            // Each scope's person differs only in its leading letter, and all carry rank 1, player
            // Ich and score 600.
            assertEquals(asList("dayPerson{d" + ich, "weekPerson{w" + ich, "monthPerson{m" + ich, "yearPerson{y" + ich), got);
            assertEquals(asList("none"), ranks("nobody"));
        } finally {
            server.stop();
        }
        // Once the server is stopped, the same user gets no ranks.
        assertEquals(asList("none"), ranks("ich"));
    }

    @org.junit.Test
    public void scoreWeighsPercentAboveHalfTimeLeftAndLength() throws Exception {
        // Worked cases: 3 of 4 right, 900 of 1800 s used, count 25 gives 500; 1 of 4 right, 2000 s
        // used, count 50 gives 100.
        assertEquals(asList(500L, 100L), asList(GameUploader.calculateScore(test(25, 900, true, true, true, false)),
                GameUploader.calculateScore(test(50, 2000, true, false, false, false))));
    }

    @org.junit.Test
    public void achievementsFollowTheStreaksOfTestsAndReplies() throws Exception {
        // One failed test and then two flawless ones build the history, so a fourth fast, flawless
        // test unlocks five achievements in this order.
        test(2, 300, false, false);
        test(2, 300, true, true);
        test(2, 300, true, true);
        assertEquals(asList("speed_freak", "ready_for_exam", "green_light_for_exam", "flawless_lap", "flawless_race"),
                unlocked(test(2, 300, true, true), null, 5));
        // At 900 s with one wrong reply, only ready_for_exam is unlocked.
        assertEquals(asList("ready_for_exam"), unlocked(test(2, 900, true, false), null, 1));
        // A flawless test at 900 s after that unlocks ready_for_exam, expert and flawless_lap.
        assertEquals(asList("ready_for_exam", "expert", "flawless_lap"), unlocked(test(2, 900, true, true), null, 3));

        // Replies 1 to 5 are right, so reply 5 completes five in a row; reply 10 is only the
        // fourth right one after the wrong reply 6, so it unlocks nothing.
        Test test = test(2, 300, false, true, true, true, true, true, false, true, true, true, true);
        assertEquals(asList("5_in_a_row"), unlocked(test, test.getReplies().get(5), 1));
        assertEquals(asList(), unlocked(test, test.getReplies().get(10), 0));
    }
}
