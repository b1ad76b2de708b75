/*
 * DAO of categories and their language rows (CategoryDaoImpl).
 */
package ch.swift.engine.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface CategoryDao extends Dao<Category, Integer>, ImportDao {

    void setContext(Context context);

    void setSetDao(SetDao setDao);

    /**
     * The category with this code, or a new unsaved one.
     */
    Category queryForCode(String code) throws SQLException;

    /**
     * Active categories in sort order with their names, null on error.
     */
    List<Category> getAll();
}
