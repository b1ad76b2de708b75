/*
 * Reads and writes Person rows through ORMLite. queryForCode finds a person by code, or creates
 * and saves one when none matches, and an empty code stands for the device's Android ID, which
 * needs a context set through setContext. refresh and update skip persons that have no id yet,
 * getAll lists those with status 0, and the header-based import is not supported.
 */
package ch.swift.engine.model;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class PersonDaoImpl extends BaseDaoImpl<Person, Integer> implements PersonDao {
    private Context _context;

    public PersonDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Person.class);
        if (Config.getInstance().getIsLogging()) Log.i(PersonDaoImpl.class.getName(), "PersonDao constructor");
    }

    public void setContext(Context context){
        _context = context;
    }

    @Override
    public Person queryForId(Integer id) throws SQLException {
        if(Config.getInstance().getIsLogging()) Log.i(PersonDaoImpl.class.getName(), "Person queryforId = " + id.toString());
        return super.queryForId(id);
    }

    /**
     * Returns -1 without touching the database when the person has no id, that is, when it has not
     * been saved.
     */
    @Override
    public int refresh(Person data) throws SQLException {
        int result = -1;
        if(data.getId() != null) result = super.refresh(data);
        return result;
    }

    @Override
    public int update(Person data) throws SQLException {
        int result = -1;
        if(data.getId() != null) result = super.update(data);

        return result;
    }

    @Override
    public Person queryForCode(String code) throws SQLException {
        if(Config.getInstance().getIsLogging()) Log.i(PersonDaoImpl.class.getName(), "Queryforcode person = " + code);
        // empty code will return Android identity
        if (code != null && code.length() == 0) {
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(_context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
            if (androidId != null) code = androidId;
        }
        if (code == null) code = "";

        QueryBuilder<Person, Integer> builder = queryBuilder();
        builder.where().eq("code", code);
        List<Person> persons = query(builder.prepare());
        // Unlike the category lookup, a missing person is created and saved at once, so repeated
        // calls with the same code return the same stored row.
        if (persons.size() == 0) {
            Person person = new Person(code);
            create(person);
            return person;
        }
        return persons.get(0);
    }

    /**
     * Returns null instead of a list if the query throws an SQLException.
     */
    public List<Person> getAll() {

        if(Config.getInstance().getIsLogging()) Log.i(PersonDaoImpl.class.getName(), "Perspn GetList");
        QueryBuilder<Person, Integer> builder = queryBuilder();
        List<Person> persons = null;
        try {
            Where<Person, Integer> where = builder.where();
            where.eq("status", 0);
            persons = query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return persons;
    }

    @Override
    public boolean updateWithArray(String[] data, String[] title) {
        return false;
    }
}
