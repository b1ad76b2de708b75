/*
 * DAO of question sets with their language and category rows (SetDaoImpl).
 */
package ch.swift.engine.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface SetDao extends Dao<Set, Integer>, ImportDao {

    void setContext(Context context);

    void setCategoryDao(CategoryDao categoryDao);

    void refreshLanguages(Set set) throws SQLException;

    void refreshCategories(Set set) throws SQLException;

    /**
     * The set with this code ("" = the chosen set of the "set" preference), or a new unsaved one.
     */
    Set queryForCode(String code) throws SQLException;

    /**
     * Group names of the active sets.
     */
    List<String> getGroups() throws SQLException;

    List<Set> getSetsByGroup(String group);

    void updateWithArray(String[] values);

    List<Set> getAll();

    /**
     * The link of the set to a category and/or part, new (in the set's list, unsaved) when missing.
     */
    SetCategory getSetCategory(Set set, Category category, String setPartCode) throws SQLException;
}
