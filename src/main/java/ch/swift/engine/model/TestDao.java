/*
 * DAO of tests (TestDaoImpl): draws new tests, lists them and deletes them with their replies.
 */
package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface TestDao extends Dao<Test, Integer> {

    void setSetDao(SetDao setDao);

    void setQuestionDao(QuestionDao questionDao);

    void setReplyDao(ReplyDao replyDao);

    /**
     * Draws and saves a test of the set (code "" = the chosen set): for each SetCategory row its
     * count of random active questions of that category (no rows: the set's count from all),
     * shuffled, each saved as an unanswered Reply. Timed by the set's time.
     */
    Test createTest(String setCode, boolean guest) throws SQLException;

    /**
     * Completed tests, oldest first.
     */
    List<Test> getTestsChart() throws SQLException;

    /**
     * All tests, newest first.
     */
    List<Test> getSortedTests() throws SQLException;

    /**
     * Loads the test's replies in test order.
     */
    void refreshReplies(Test test) throws SQLException;
}
