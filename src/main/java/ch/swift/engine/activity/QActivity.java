/*
 * Questions one by one on a SmoothViewPager, the answers of each to tick. Extras: "id" the test
 * (0 draws a new test of the chosen set), "demo" (a test taken in the demo is a guest test) and
 * "BUNDLE_QUESTION_TYPE": TYPE_LEARN with "category_id" learns the category's questions of the
 * current set, each answer checked at once and recorded as a Reply of no test. Any other type is
 * a test: timed by the set, it resumes at its first unanswered question, records each answer as
 * its Reply and at the end is completed and handed to TestResultActivity.
 */
package ch.swift.engine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.SmoothViewPager;
import androidx.viewpager.widget.PagerAdapter;

import ch.swift.engine.activity.game.GameUploader;
import ch.swift.engine.model.ALanguage;
import ch.swift.engine.model.Answer;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.Test;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Page i shows mQuestions[i], and in a test it also stands for mTest.getReplies()[i], since the
 * list is built from the replies in order. mTest being null marks learning mode, and that check
 * chooses the button text, the answer path, the end of the run, the timer and the saved state.
 */
public class QActivity extends AActivity {

    /**
     * Compared with the extra BUNDLE_QUESTION_TYPE; any other value, a missing extra (0) included,
     * runs a test.
     */
    public static final int TYPE_LEARN = 1;

    /**
     * Written by onSaveInstanceState and read in onCreate in place of the "id" extra.
     */
    private static final String STATE_TEST_ID = "id";

    private Test mTest;
    private final List<Question> mQuestions = new ArrayList<>();
    private DatabaseHelper mHelper;
    /**
     * Made only for tests; it stays null while learning.
     */
    private GameUploader mGameUploader;
    private SmoothViewPager mPager;
    private Button mButton;
    /**
     * Learning: the shown question's answer is checked and marked; the button goes on.
     */
    private boolean mChecked;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread once a second while the activity is resumed. Each run adds one
     * second to the test but saves nothing itself; onPause and finishTest save it. Example: total
     * 600, seconds 599 becomes 600, and finishTest runs.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTest.setSeconds(mTest.getSeconds() + 1);
            // Uses >= so that a test loaded at or past its limit ends on the first tick.
            if (mTest.getSeconds() >= mTest.getSecondsTotal()) {
                finishTest();
            } else {
                showTime();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = ((Application) getApplication()).getDataBaseHelper();
        // Index of the first page to show; it stays 0 while learning.
        int start = 0;
        try {
            QuestionDao questionDao = mHelper.getQuestionDao();
            if (getIntent().getIntExtra("BUNDLE_QUESTION_TYPE", 0) == TYPE_LEARN) {
                // A missing "category_id" passes -1.
                mQuestions.addAll(questionDao.getQuestions(getIntent().getIntExtra("category_id", -1),
                        QuestionDao.NUMBER_TYPE.all, ((Application) getApplication()).getSetCode(), "0"));
            } else {
                // A drawn test keeps its id across a restart, so it is not drawn twice.
                int testId = savedInstanceState != null ? savedInstanceState.getInt(STATE_TEST_ID, 0) : getIntent().getIntExtra("id", 0);
                // An id of 0 draws a new test, marked by the "demo" extra.
                if (testId == 0) {
                    mTest = mHelper.getTestDao(true).createTest("", getIntent().getBooleanExtra("demo", false));
                } else {
                    mTest = mHelper.getTestDao(true).queryForId(testId);
                }
                for (Reply reply : mTest.getReplies()) {
                    // Up to the first unanswered question.
                    if (reply.isAnswered() && start == mQuestions.size()) {
                        // start grows only while answered replies run unbroken from the first,
                        // because it must equal the count added so far. Example: answered,
                        // answered, unanswered, answered gives start 2.
                        start++;
                    }
                    mQuestions.add(reply.getQuestion());
                }
                mGameUploader = new GameUploader(this, null);
            }
            for (Question question : mQuestions) {
                // Loads each question's columns from the database before the pages read its text
                // and answers.
                questionDao.refresh(question);
            }
        } catch (Exception e) {
            // Any failure keeps the questions gathered so far; the error is printed, and logged
            // when Config turns logging on.
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + e.getLocalizedMessage());
            }
        }
        // Also catches a failure that came before any question was added.
        if (mQuestions.isEmpty()) {
            Toast.makeText(this, R.string.toast_missing_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // In learning start stays 0 and the list is not empty, so only a test reaches this branch,
        // and finishTest always has an mTest.
        if (start == mQuestions.size()) {
            // Every question answered, but closed before its end.
            finishTest();
            return;
        }
        mPager = findViewById(R.id.q_pager);
        // Pages change only through the button, so each answer is recorded before the next
        // question shows.
        mPager.setSwipeEnabled(false);
        mPager.setAdapter(new QuestionAdapter());
        // Jumps straight to the resume point without animation.
        mPager.setCurrentItem(start, false);
        mButton = findViewById(R.id.q_button);
        // In a test one press records the answer and moves on. In learning the first press checks
        // the answer.
        mButton.setText(mTest != null ? R.string.q_next : R.string.q_check);
        mButton.setOnClickListener(v -> onButton());
    }

    private void onButton() {
        int position = mPager.getCurrentItem();
        // The second press in learning, after showChecked, only moves on.
        if (mChecked) {
            mChecked = false;
            mButton.setText(R.string.q_check);
            next(position);
            return;
        }
        Question question = mQuestions.get(position);
        List<Integer> chosen = new ArrayList<>();
        // The page was tagged with its position in instantiateItem, and each child of q_answers is
        // a CheckBox tagged with its Answer. chosen holds the ids of the ticked answers and is
        // empty if none is ticked.
        ViewGroup answers = mPager.findViewWithTag(position).findViewById(R.id.q_answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            CheckBox box = (CheckBox) answers.getChildAt(i);
            if (box.isChecked()) {
                chosen.add(((Answer) box.getTag()).getId());
            }
        }
        try {
            if (mTest == null) {
                // Learning: a new Reply with no test and the page index is stored, and the method
                // returns without moving on, so the marks stay on screen.
                Reply reply = new Reply(null, question, position);
                reply.answer(question, chosen);
                mHelper.getReplyDao().create(reply);
                showChecked(answers, reply);
                return;
            }
            // Test: the reply at the same index is filled in and saved, then the test itself is
            // saved.
            Reply reply = mTest.getReplies().get(position);
            reply.answer(question, chosen);
            mHelper.getReplyDao().update(reply);
            mHelper.getTestDao(true).update(mTest);
            // A guest test unlocks nothing.
            if (!mTest.getIsGuest()) {
                mGameUploader.uploadQuestionAchievements(mTest, reply, mHelper);
            }
        } catch (SQLException e) {
            // After a database failure the trace is printed and the run moves on. In learning this
            // skips the marks and goes straight to the next question.
            e.printStackTrace();
        }
        next(position);
    }

    /**
     * Learning: marks the right answers green, a wrongly chosen one red, and tells the outcome.
     */
    private void showChecked(ViewGroup answers, Reply reply) {
        for (int i = 0; i < answers.getChildCount(); i++) {
            CheckBox box = (CheckBox) answers.getChildAt(i);
            // Boxes are locked so the checked choice can't change. Right answers turn green
            // whether chosen or not, wrong chosen ones turn red, and wrong unchosen ones keep
            // their colour.
            box.setEnabled(false);
            if (((Answer) box.getTag()).getIsCorrect()) {
                box.setTextColor(ContextCompat.getColor(this, R.color.view_progress_correct_multiple));
            } else if (box.isChecked()) {
                box.setTextColor(ContextCompat.getColor(this, R.color.view_progress_wrong_multiple));
            }
        }
        // q_result is a sibling of the answer list inside the same page.
        TextView result = ((View) answers.getParent()).findViewById(R.id.q_result);
        result.setText(reply.getIsCorrect() ? R.string.view_question_correct : R.string.view_question_wrong);
        result.setTextColor(ContextCompat.getColor(this, reply.getIsCorrect()
                ? R.color.view_progress_correct_multiple : R.color.view_progress_wrong_multiple));
        mChecked = true;
        mButton.setText(R.string.q_next);
    }

    private void next(int position) {
        // After the last page a test is completed and a learning run just closes.
        if (position + 1 < mQuestions.size()) {
            mPager.setCurrentItem(position + 1, true);
        } else if (mTest != null) {
            finishTest();
        } else {
            finish();
        }
    }

    /**
     * Completes the test and shows its result.
     */
    private void finishTest() {
        // The timer stops first, so no tick can run after the test is marked complete.
        mHandler.removeCallbacks(mTick);
        mTest.setIsCompleted(true);
        try {
            // A failed save is only printed; the result screen opens regardless.
            mHelper.getTestDao(true).update(mTest);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ((Application) getApplication()).setTestForResult(mTest);
        // The same test is handed over both through the Application and by its id with the flag
        // set.
        Intent result = new Intent(this, TestResultActivity.class);
        result.putExtra("id", mTest.getId());
        result.putExtra("BUNDLE_TEST_IN_APPLICATION", true);
        startActivity(result);
        // Closing here keeps Back on the result screen from returning to the completed test.
        finish();
    }

    private void showTime() {
        // Shows the time left, e.g. total 600 and seconds 75 leave 525, shown as "08:45".
        setSubTitle(DateUtils.formatElapsedTime(mTest.getSecondsTotal() - mTest.getSeconds()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFinishing is true when onCreate has already closed the activity or finished the test,
        // and then no timer starts.
        if (mTest != null && !isFinishing()) {
            showTime();
            // The first tick comes one second after resuming; onPause removes it, so time stands
            // still while the activity is paused.
            mHandler.postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mTick);
        // Saves the elapsed seconds so that reopening the test continues its clock. A completed
        // test was already saved by finishTest.
        if (mTest != null && !mTest.getIsCompleted()) {
            try {
                mHelper.getTestDao(true).update(mTest);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGameUploader != null) {
            // Only tests made an uploader.
            mGameUploader.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Learning saves nothing; its questions are loaded again from the extras.
        if (mTest != null) {
            outState.putInt(STATE_TEST_ID, mTest.getId());
        }
    }

    /**
     * A page per question: its text and a check box per answer (tagged with the answer).
     */
    private class QuestionAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mQuestions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.ui_question_page, container, false);
            // The header reads e.g. "3/30", followed by the question text.
            Question question = mQuestions.get(position);
            ((TextView) page.findViewById(R.id.q_text)).setText((position + 1) + "/" + getCount() + "\n" + withHelp(question.getName(), question.getLanguages()));
            ViewGroup answers = page.findViewById(R.id.q_answers);
            // A question without answers gets a page with no boxes, and checking it records an
            // empty choice.
            if (question.getAnswers() != null) {
                for (Answer answer : question.getAnswers()) {
                    CheckBox box = new CheckBox(QActivity.this);
                    box.setText(withHelp(answer.getName(), answer.getLanguages()));
                    box.setTag(answer);
                    answers.addView(box);
                }
            }
            // Boxed as an Integer, the tag matches findViewWithTag(position) in onButton through
            // equals.
            page.setTag(position);
            // PagerAdapter needs the page added to the container and returned as its key.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * The text, and below it the text in the help language while one is active and the row has it.
     */
    private static String withHelp(String text, List<? extends ALanguage> rows) {
        ALanguage help = Settings.helpLanguageActive.get() ? ALanguage.find(rows, Settings.helpLanguage.get()) : null;
        return help != null ? text + "\n" + help.getName() : text;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (mActionBar != null) {
            // The up arrow is handled by AActivity with finish. onPause then stops the timer and
            // saves the unfinished test.
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected int getIcon() {
        return 0;
    }

    @Override
    protected int getTitleResource() {
        // Uses the same type check as onCreate, so the title matches the mode.
        return getIntent().getIntExtra("BUNDLE_QUESTION_TYPE", 0) == TYPE_LEARN ? R.string.drawer_learn : R.string.drawer_test;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_q;
    }
}
