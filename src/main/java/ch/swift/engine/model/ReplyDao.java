/*
 * DAO of replies (ReplyDaoImpl).
 */
package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public interface ReplyDao extends Dao<Reply, Integer> {

    /**
     * Number of correct replies, in tests and learning.
     */
    int getNumberOfCorrectAnswers() throws SQLException;
}
