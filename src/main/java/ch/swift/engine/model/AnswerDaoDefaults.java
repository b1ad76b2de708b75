/*
 * Static adapters that take untyped Object arguments, cast them to Integer or Answer and forward
 * to the matching typed AnswerDao method; an argument of the wrong type fails with
 * ClassCastException.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

public final class AnswerDaoDefaults {
    public static Object queryForId(AnswerDao answerDao, Object id) throws SQLException {
        return answerDao.queryForId((Integer)id);
    }

    public static int refresh(AnswerDao answerDao, Object _answer) throws SQLException {
        return answerDao.refresh((Answer)_answer);
    }

    public static int update(AnswerDao answerDao, Object _answer) throws SQLException {
        return answerDao.update((Answer)_answer);
    }
}
