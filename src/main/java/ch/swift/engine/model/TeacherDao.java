/*
 * DAO of driving teachers (TeacherDaoImpl).
 */
package ch.swift.engine.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public interface TeacherDao extends Dao<Teacher, Integer>, ImportDao {

    void setContext(Context context);

    void updateWithArray(String[] values);

    /**
     * Active teachers for the current language, premium first.
     */
    List<Teacher> getAll();
}
