/*
 * Static helpers that take a PersonDao and an untyped id or object, cast it to Integer or Person,
 * and pass it on to the typed queryForId, refresh or update.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

public final class PersonDaoDefaults {
    public static Object queryForId(PersonDao personDao, Object id) throws SQLException {
        return personDao.queryForId((Integer) id);
    }

    public static int refresh(PersonDao personDao, Object data) throws SQLException {
        return personDao.refresh((Person) data);
    }

    public static int update(PersonDao personDao, Object data) throws SQLException {
        return personDao.update((Person) data);
    }
}
