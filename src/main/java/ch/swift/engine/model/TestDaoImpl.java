/*
 * Stores tests through ORMLite. A new test is drawn from a set's SetCategory rows and saved with
 * one unanswered Reply per question; reading a test (by id, or in the lists) also loads its
 * replies when the DAO was made with loadReplies, and deleting a test deletes its replies.
 */
package ch.swift.engine.model;

import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestDaoImpl extends BaseDaoImpl<Test, Integer> implements TestDao {

    /**
     * Fixed at construction. It decides whether queryForId, getTestsChart and getSortedTests also
     * run a query for each test's replies.
     */
    private final boolean _loadReplies;
    /**
     * These three DAOs are set through the setters after construction. createTest, draw,
     * refreshReplies and delete dereference them, so the setters must run before those methods are
     * called.
     */
    private SetDao _setDao;
    private QuestionDao _questionDao;
    private ReplyDao _replyDao;

    public TestDaoImpl(ConnectionSource connectionSource, boolean loadReplies) throws SQLException {
        super(connectionSource, Test.class);
        if (Config.getInstance().getIsLogging()) {
            Log.i(TestDaoImpl.class.getName(), "Test Dao Constructor");
        }
        _loadReplies = loadReplies;
    }

    @Override
    public void setSetDao(SetDao setDao) {
        _setDao = setDao;
    }

    @Override
    public void setQuestionDao(QuestionDao questionDao) {
        _questionDao = questionDao;
    }

    @Override
    public void setReplyDao(ReplyDao replyDao) {
        _replyDao = replyDao;
    }

    @Override
    public Test createTest(String setCode, boolean guest) throws SQLException {
        Set set = _setDao.queryForCode(setCode);
        // queryForCode returns a new, unsaved set with a null id when no row matches, so a null id
        // means the code is unknown; the method throws, and no test or reply is written.
        if (set.getId() == null) {
            throw new SQLException("No set " + setCode);
        }
        List<Question> questions = new ArrayList<>();
        if (set.getCategories() != null && set.getCategories().size() > 0) {
            for (SetCategory setCategory : set.getCategories()) {
                if (setCategory.getCategory() != null) {
                    // Each category adds at most its own count, so the test can be shorter than
                    // the set's countQuestions when a category has few active questions.
                    questions.addAll(draw(setCategory.getCategory().getId(), set.getCode(), setCategory.getCountQuestions()));
                }
            }
        } else {
            // With no category rows, -1 makes draw take questions from the set as a whole, up to
            // the set's own countQuestions.
            questions.addAll(draw(-1, set.getCode(), set.getCountQuestions()));
        }
        // Shuffling after all categories are collected mixes them, so the questions of one
        // category do not follow each other in test order.
        Collections.shuffle(questions);

        Test test = new Test();
        test.setSet(set);
        test.setCreated(System.currentTimeMillis());
        test.setIsGuest(guest);
        // The set's time is in minutes and the test keeps seconds: 45 minutes gives 2700.
        test.setSecondsTotal(set.getTime() * 60);
        test.setMaxErrors(set.getMaxErrors());
        // This is the number actually drawn, not the number the set asks for.
        test.setCount(questions.size());
        // The test is saved before its replies so that it has a generated id for each reply to
        // refer to.
        create(test);

        List<Reply> replies = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            // i is the reply's place in the shuffled order; refreshReplies later reads replies
            // back sorted by the sort column.
            Reply reply = new Reply(test, questions.get(i), i);
            // Replies are saved one at a time after the test. An exception here propagates with
            // the test row and the earlier replies already stored.
            _replyDao.create(reply);
            replies.add(reply);
        }
        test.setReplies(replies);
        if (Config.getInstance().getIsLogging()) {
            Log.i(TestDaoImpl.class.getName(), "Created " + test + " of " + set);
        }
        return test;
    }

    /**
     * count random active questions of the category (-1: of the set).
     */
    private List<Question> draw(int categoryId, String setCode, int count) throws SQLException {
        // Fetches every matching question, shuffles the list, then keeps the first count. Example:
        // 30 available with count 10 gives 10 random ones; 6 available gives all 6.
        List<Question> questions = _questionDao.getQuestions(categoryId, QuestionDao.NUMBER_TYPE.all, setCode, "0");
        Collections.shuffle(questions);
        // Math.min keeps subList from throwing when fewer questions exist than asked for. subList
        // is a view of the shuffled list, and createTest copies it with addAll.
        return questions.subList(0, Math.min(count, questions.size()));
    }

    @Override
    public Test queryForId(Integer id) throws SQLException {
        Test test = super.queryForId(id);
        // super.queryForId returns null when no row has this id. Replies are loaded only when the
        // DAO was built with loadReplies.
        if (test != null && _loadReplies) {
            refreshReplies(test);
        }
        return test;
    }

    @Override
    public List<Test> getTestsChart() throws SQLException {
        QueryBuilder<Test, Integer> qb = queryBuilder();
        qb.where().eq("completed", true);
        qb.orderBy("created", true);
        return withReplies(query(qb.prepare()));
    }

    @Override
    public List<Test> getSortedTests() throws SQLException {
        QueryBuilder<Test, Integer> qb = queryBuilder();
        qb.orderBy("created", false);
        return withReplies(query(qb.prepare()));
    }

    private List<Test> withReplies(List<Test> tests) throws SQLException {
        if (_loadReplies) {
            for (Test test : tests) {
                // Runs one reply query per test, so a list of n tests costs n extra queries.
                refreshReplies(test);
            }
        }
        return tests;
    }

    @Override
    public void refreshReplies(Test test) throws SQLException {
        QueryBuilder<Reply, Integer> qb = _replyDao.queryBuilder();
        qb.where().eq("test_id", test.getId());
        qb.orderBy("sort", true);
        test.setReplies(_replyDao.query(qb.prepare()));
    }

    @Override
    public int delete(Test test) throws SQLException {
        // Deletes the test's replies first so none is left pointing at the removed id. The value
        // returned counts only the test rows that were deleted.
        DeleteBuilder<Reply, Integer> db = _replyDao.deleteBuilder();
        db.where().eq("test_id", test.getId());
        db.delete();
        return super.delete(test);
    }
}
