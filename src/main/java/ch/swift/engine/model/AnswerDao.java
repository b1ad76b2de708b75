/*
 * DAO of answers and their language rows (AnswerDaoImpl).
 */
package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface AnswerDao extends Dao<Answer, Integer>, ImportDao {

    void setQuestionDao(QuestionDao questionDao);

    /**
     * Loads the answer's rows of the current and the help language when it holds none.
     */
    void refreshLanguages(Answer answer) throws SQLException;

    void updateWithArray(String[] values);

    List<Answer> getAll();
}
