/*
 * Stores replies through ORMLite.
 */
package ch.swift.engine.model;

import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ReplyDaoImpl extends BaseDaoImpl<Reply, Integer> implements ReplyDao {

    public ReplyDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Reply.class);
        if (Config.getInstance().getIsLogging()) {
            Log.i(ReplyDaoImpl.class.getName(), "Reply Dao Constructor");
        }
    }

    @Override
    public int getNumberOfCorrectAnswers() throws SQLException {
        // Counts Reply rows whose iscorrect column is true across the whole table, with no filter
        // by test, so answers from every stored test are added up; countOf returns a long, which
        // the cast narrows to int.
        return (int) queryBuilder().where().eq("iscorrect", true).countOf();
    }
}
