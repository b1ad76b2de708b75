/*
 * DAO of persons (PersonDaoImpl).
 */
package ch.swift.engine.model;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public interface PersonDao extends Dao<Person, Integer>, ImportDao {

    /**
     * The person with this code, created when missing; "" stands for this device.
     */
    Person queryForCode(String code) throws SQLException;
}
