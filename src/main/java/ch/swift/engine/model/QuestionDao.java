/*
 * DAO of questions with their language rows and answers (QuestionDaoImpl). It also tells each
 * question's state from the user's answered replies (see NUMBER_TYPE).
 */
package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface QuestionDao extends Dao<Question, Integer>, ImportDao {

    /**
     * Question states from the replies: notAnswered (none), correct (last reply correct),
     * correctMultiple (the last two correct), wrong (last wrong), wrongMultiple (the last two
     * wrong); all = every question.
     */
    enum NUMBER_TYPE {
        all, notAnswered, correct, correctMultiple, wrong, wrongMultiple
    }

    void setSetDao(SetDao setDao);

    void setCategoryDao(CategoryDao categoryDao);

    void setAnswerDao(AnswerDao answerDao);

    /**
     * The question with this code (its own columns only), or null.
     */
    Question queryForCode(String code) throws SQLException;

    /**
     * Questions in one state, in sort order: of the category (-1 = any) among the set's
     * categories (the set's SetCategory rows; no rows or an unknown set = every category; "" =
     * the chosen set), with the status (null or "" = any).
     */
    List<Question> getQuestions(int categoryId, NUMBER_TYPE type, String setCode, String status) throws SQLException;

    /**
     * Number of getQuestions.
     */
    int getNumberOfQuestions(int categoryId, NUMBER_TYPE type, String setCode, String status) throws SQLException;

    /**
     * getNumberOfQuestions of every NUMBER_TYPE at once, indexed by its ordinal.
     */
    int[] countByState(int categoryId, String setCode, String status) throws SQLException;

    /**
     * Loads the question's rows of the current and the help language when it holds none.
     */
    void refreshLanguages(Question question) throws SQLException;
}
