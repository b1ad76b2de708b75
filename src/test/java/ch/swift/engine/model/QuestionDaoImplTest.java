/*
 * Derives each question's state from its replies and checks the lists that QuestionDao returns per
 * NUMBER_TYPE. Before each test, every import step is run in order. The static reply helper
 * records a question's replies oldest first, and other tests reuse it to set up the same states.
 */
package ch.swift.engine.model;

import static org.junit.Assert.assertEquals;

import ch.swift.engine.activity.Application;
import ch.swift.engine.model.QuestionDao.NUMBER_TYPE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Question states from the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionDaoImplTest {

    private DatabaseHelper mHelper;

    @Before
    public void setUp() {
        mHelper = ((Application) RuntimeEnvironment.getApplication()).getDataBaseHelper();
        // Steps run from 1 to stepCountImport, one after another, so each step finds the data of
        // the ones before it.
        for (int step = 1; step <= mHelper.stepCountImport(); step++) {
            mHelper.importAll("", step, null);
        }
    }

    /** Records replies to a question, oldest first: true = its correct answers, false = none. */
    public static void reply(DatabaseHelper helper, Question question, boolean... correct) throws Exception {
        // Reloads the question by id so that its answers come from the database, not from the
        // object the caller passed.
        question = helper.getQuestionDao().queryForId(question.getId());
        List<Integer> right = new ArrayList<>();
        for (Answer answer : question.getAnswers()) {
            if (answer.getIsCorrect()) {
                right.add(answer.getId());
            }
        }
        for (boolean isCorrect : correct) {
            // Each flag becomes its own stored reply. A true flag ticks exactly the correct answer
            // ids, a false flag ticks nothing, so each reply is wholly right or wholly wrong.
            Reply reply = new Reply(null, question, 0);
            reply.answer(question, isCorrect ? right : new ArrayList<Integer>());
            helper.getReplyDao().create(reply);
        }
    }

    @Test
    public void theLastTwoAnsweredRepliesGiveTheState() throws Exception {
        QuestionDao dao = mHelper.getQuestionDao();
        int category = mHelper.getCategoryDao().queryForCode("1").getId();
        // Question lists are taken for set "B" with the argument "0" throughout. Index 5 below is
        // never replied to.
        List<Question> questions = dao.getQuestions(category, NUMBER_TYPE.all, "B", "0");

        // Traced by the last two replies: q0 right, right gives correctMultiple; q1 wrong, wrong
        // gives wrongMultiple; q2 wrong, right gives correct; q3 right, wrong gives wrong. For q4
        // the last two are wrong, right, so it counts as correct, and that makes the correct count
        // 2.
        reply(mHelper, questions.get(0), true, true);
        reply(mHelper, questions.get(1), false, false);
        reply(mHelper, questions.get(2), false, true);
        reply(mHelper, questions.get(3), true, false);
        reply(mHelper, questions.get(4), false, false, true);
        // a test's reply not answered yet counts for nothing
        mHelper.getReplyDao().create(new Reply(null, questions.get(0), 0));

        assertEquals(questions.get(0).getId(), dao.getQuestions(category, NUMBER_TYPE.correctMultiple, "B", "0").get(0).getId());
        assertEquals(questions.get(1).getId(), dao.getQuestions(category, NUMBER_TYPE.wrongMultiple, "B", "0").get(0).getId());
        assertEquals(2, dao.getNumberOfQuestions(category, NUMBER_TYPE.correct, "B", "0"));
        assertEquals(questions.get(3).getId(), dao.getQuestions(category, NUMBER_TYPE.wrong, "B", "0").get(0).getId());
        assertEquals(questions.get(5).getId(), dao.getQuestions(category, NUMBER_TYPE.notAnswered, "B", "0").get(0).getId());
    }
}
