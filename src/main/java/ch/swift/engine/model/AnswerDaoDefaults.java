/*
 * Static adapters that take untyped Object arguments, cast them to Integer or Answer and forward
 * to the matching typed AnswerDao method; an argument of the wrong type fails with
 * ClassCastException.
 */
package ch.swift.engine.model;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.sql.SQLException;

@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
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
