/*
 * Loads one test, either the one the application holds for the result or the stored one by id. It
 * refreshes the test's replies and their questions and shows them in a ReplyAdapter under a header
 * tile. onInvalidate does the loading and then calls upload; afterInvalidate installs the adapter,
 * updates the top progress bar and fills the header from the test's points, percent and times. The
 * static set of creation times is shared by every instance in the process, so a given creation
 * time is uploaded at most once while the process lives. onDestroy releases the GameUploader if
 * one was made.
 */
package ch.swift.engine.viewmodel;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.game.GameUploader;
import ch.swift.engine.adapter.TileAdapter;
import ch.swift.engine.model.Answer;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.TestDao;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.util.HashSet;
import java.util.List;

/**
 * Result of one test: passed or failed, points and percent in a header tile, the progress bar
 * counts its questions as correct, wrong or not answered, and the list shows each question with
 * its outcome with the chosen and the right answers. A result shown for the first time (not
 * reshown) goes to GameUploader once: score, test achievements, and the highscore for a test not
 * taken as guest.
 */
public class TestResultViewModel extends TileViewModel<Reply> {

    /**
     * Creation times of the tests already handed to GameUploader, so a screen built again uploads
     * nothing (ids come back after a delete).
     */
    private static final java.util.Set<Long> sUploadedTests = new HashSet<>();

    /**
     * Used only when mTestInApplication is false; otherwise the test comes from the application.
     */
    private final int mTestId;
    /**
     * A reshown result uploads nothing.
     */
    private final boolean mReshown;
    private final boolean mTestInApplication;
    private Test mTest;
    private ReplyAdapter mAdapter;
    private View mHeaderView;
    private GameUploader mGameUploader;

    public TestResultViewModel(AActivity activity, int testId, boolean reshown, boolean testInApplication) {
        super(activity);
        mTestId = testId;
        mReshown = reshown;
        mTestInApplication = testInApplication;
    }

    /**
     * Counts the test's questions: correct, wrong (answered, not correct) and not answered.
     */
    @Override
    protected void calculateProcessBar() {
        // Every counter is reset first, so a missing test or missing replies shows all zeros. The
        // two multiple-answer counters are never raised here and stay zero.
        Test test = mTest;
        mResultCorrectAnswered = 0;
        mResultWrongAnswered = 0;
        mResultNotAnswered = 0;
        mResultCorrectAnsweredMultiple = 0;
        mResultWrongAnsweredMultiple = 0;
        mTotalQuestions = 0;
        if (test == null || test.getReplies() == null) {
            return;
        }
        for (Reply reply : test.getReplies()) {
            // Correctness is checked before isAnswered, so each reply lands in exactly one of the
            // three counts. One correct reply, one answered wrong and one unanswered give 1, 1 and
            // 1, with a total of 3.
            if (reply.getIsCorrect()) {
                mResultCorrectAnswered++;
            } else if (reply.isAnswered()) {
                mResultWrongAnswered++;
            } else {
                mResultNotAnswered++;
            }
        }
        mTotalQuestions = test.getReplies().size();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mHeaderView = TileAdapter.inflateTile(mActivity, R.layout.ui_text_row, mListView);
        // The header is not selectable and carries no data; it moves every reply one position down
        // in the list's own numbering.
        mListView.addHeaderView(mHeaderView, null, false);
    }

    @Override
    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate() {
        try {
            TestDao testDao = getDatabaseHelper().getTestDao(true);
            Test test = mTestInApplication ? mApplication.getTestForResult() : testDao.queryForId(mTestId);
            if (test == null) {
                return;
            }
            // Replies not yet loaded are read through the test DAO before they are iterated.
            if (test.getReplies() == null) {
                testDao.refreshReplies(test);
            }
            QuestionDao questionDao = getDatabaseHelper().getQuestionDao();
            for (Reply reply : test.getReplies()) {
                if (reply.getQuestion() != null) {
                    // Each question is refreshed so ReplyAdapter can show its name and answers;
                    // replies without a question are left as they are.
                    questionDao.refresh(reply.getQuestion());
                }
            }
            // mTest and mItems are set only after all reads succeed. A failure leaves them
            // unchanged, so on a first load the header shows the not-found text.
            mTest = test;
            mItems = test.getReplies();
            mAdapter = new ReplyAdapter(getActivity(), mItems);
            // Upload runs after the adapter is built, and an exception thrown inside it is caught
            // together with the database errors below.
            upload(test);
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + e.getLocalizedMessage());
            }
        }
    }

    private void upload(Test test) {
        // A test without an id is not uploaded either.
        if (mReshown || test.getId() == null) {
            return;
        }
        synchronized (sUploadedTests) {
            // add returns false for a creation time already present, so a second screen for the
            // same test stops here. The lock keeps the check and the add as one step.
            if (!sUploadedTests.add(test.getCreated())) {
                return;
            }
        }
        mGameUploader = new GameUploader(getActivity(), null);
        // The score is worked out before the achievements upload and is used only for the
        // highscore.
        long score = GameUploader.calculateScore(test);
        mGameUploader.uploadTestAchievements(test, getDatabaseHelper());
        if (!test.getIsGuest()) {
            // ANDROID_ID can be null, in which case an empty id is sent.
            String udid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            mGameUploader.uploadHighscore(score, udid != null ? udid : "");
        }
    }

    @Override
    protected void afterInvalidate() {
        setAdapter(mAdapter);
        updateTopProgressBar();
        Test test = mTest;
        if (mHeaderView != null) {
            TextView state = (TextView) mHeaderView.findViewById(R.id.tile_text);
            TextView text = (TextView) mHeaderView.findViewById(R.id.view_text);
            // When the test is not found, the body stays empty. Otherwise the title shows passed
            // or failed in the test's color.
            if (test == null) {
                state.setText(R.string.view_test_not_found);
                text.setText(null);
            } else {
                state.setText(test.isPassed() ? R.string.view_test_passed : R.string.view_test_failed);
                state.setTextColor(ContextCompat.getColor(getActivity(), test.color()));
                // The fraction becomes a rounded percent: 0.875 gives Math.round(87.5) = 88. The
                // times go through formatElapsedTime, so 125 seconds read "02:05".
                text.setText(getActivity().getString(R.string.view_percent, (int) Math.round(test.getPercent() * 100))
                        + "\n" + getActivity().getString(R.string.view_test_points, test.getPoints(),
                        test.getTotalPoints(), test.getErrorPoints(), test.getMaxErrors())
                        + "\n" + getActivity().getString(R.string.view_test_time, DateUtils.formatElapsedTime(test.getSeconds()),
                        DateUtils.formatElapsedTime(test.getSecondsTotal())));
            }
        }
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void updateActionBarSubTitle() {
        //Donot update action bar.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGameUploader != null) {
            mGameUploader.onDestroy();
        }
    }

    /**
     * A question of the test per tile: its text and whether it was answered correctly.
     */
    private static class ReplyAdapter extends TileAdapter<Reply> {

        ReplyAdapter(Context context, List<Reply> items) {
            super(context, R.id.tile_text, R.layout.ui_text_row, items);
        }

        @Override
        protected void bind(View tile, Reply reply) {
            Question question = reply.getQuestion();
            ((TextView) tile.findViewById(R.id.tile_text)).setText(question != null ? question.getName() : null);
            StringBuilder chosen = new StringBuilder();
            StringBuilder right = new StringBuilder();
            if (question != null && question.getAnswers() != null) {
                for (Answer answer : question.getAnswers()) {
                    // Each answer is checked both for being chosen and for being correct, so one
                    // answer can appear in both lists. If A is chosen and correct, B is chosen and
                    // C is correct, chosen reads "A, B" and right reads "A, C".
                    if (reply.isChosen(answer)) {
                        chosen.append(chosen.length() > 0 ? ", " : "").append(answer.getName());
                    }
                    if (answer.getIsCorrect()) {
                        right.append(right.length() > 0 ? ", " : "").append(answer.getName());
                    }
                }
            }
            // Correctness is tested before isAnswered, in the same order as calculateProcessBar,
            // so the tile and the bar agree.
            Context context = getContext();
            ((TextView) tile.findViewById(R.id.view_text)).setText(context.getString(reply.getIsCorrect() ? R.string.view_question_correct
                    : (reply.isAnswered() ? R.string.view_question_wrong : R.string.view_question_not_answered))
                    + "\n" + context.getString(R.string.view_answers_chosen, chosen)
                    + "\n" + context.getString(R.string.view_answers_right, right));
        }
    }
}
