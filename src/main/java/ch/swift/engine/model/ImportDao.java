/*
 * A DAO that imports one data row: values with the column names of the file's header row.
 * DatabaseHelper.importData hands each row of a data file to one.
 */
package ch.swift.engine.model;

public interface ImportDao {

    /**
     * Creates or updates the entity the row names; false when the row is not imported.
     */
    boolean updateWithArray(String[] values, String[] columns);
}
