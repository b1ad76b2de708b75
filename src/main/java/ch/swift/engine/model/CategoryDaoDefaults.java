/*
 * Static adapters that take untyped Object arguments, cast them to Integer or Category and forward
 * to the matching typed CategoryDao method; an argument of the wrong type fails with
 * ClassCastException instead of reaching the DAO.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

public final class CategoryDaoDefaults {
    public static Object queryForId(CategoryDao categoryDao, Object id) throws SQLException {
        return categoryDao.queryForId((Integer)id);
    }

    public static int refresh(CategoryDao categoryDao, Object _category) throws SQLException {
        return categoryDao.refresh((Category)_category);
    }

    public static int update(CategoryDao categoryDao, Object _category) throws SQLException {
        return categoryDao.update((Category)_category);
    }
}
