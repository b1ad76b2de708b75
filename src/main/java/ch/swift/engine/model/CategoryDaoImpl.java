/*
 * Reads and writes Category rows through ORMLite and keeps each category's per-language names,
 * stored as CategoryLanguage rows, in step with it. The import methods turn one line of string
 * values, mapped either by a header row or by fixed positions chosen from Config, into a created
 * or updated category, and link it to a Set looked up by code. getAll builds a query for status 0
 * whose extra filters depend on the country, type and target in Config and on the set code saved
 * in preferences. The overridden refresh and update also load or write the language rows and, in
 * some configurations, the linked Set, so setSetDao must be called before use, and setContext
 * wherever preferences should count.
 */
package ch.swift.engine.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CategoryDaoImpl extends BaseDaoImpl<Category, Integer> implements CategoryDao {

    /**
     * Not set by the constructor; the set-code imports, several getAll branches and the Set
     * handling in update and refresh call it, so it must be assigned through setSetDao first.
     */
    private SetDao _setDao;
    /**
     * Built on the same connection source as this DAO, so language rows live in the same database
     * as their categories.
     */
    private Dao<CategoryLanguage, Integer> languageDao;
    /**
     * Optional; while it is null, getAll uses Config's default set instead of the "set"
     * preference.
     */
    private Context _context;

    public CategoryDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Category.class);
        if (Config.getInstance().getIsLogging()) Log.i(CategoryDao.class.getName(), "Category Dao Constructor");
        languageDao = DaoManager.createDao(connectionSource, CategoryLanguage.class);
    }
    public void setContext(Context context){
        _context = context;
    }

    /**
     * Loads language rows only when the category has none yet, so names already present in memory
     * are never replaced here.
     */
    public void refreshLanguages(Category category) throws SQLException {
        if (category == null){
            Log.i(CategoryDao.class.getName(), "null category");
            return;
        }
        if (category.getLanguages() == null || category.getLanguages().size() == 0) {
            //update empty categories in current language
            QueryBuilder<CategoryLanguage, Integer> builder = languageDao.queryBuilder();
            // Matches only rows for this category in the current Config language, so a refreshed
            // category carries names in that one language, not all of them.
            builder.where().eq("category_id", category.getId()).and().eq("language", Config.getInstance().getLanguage(""));
            List<CategoryLanguage> languages = languageDao.query(builder.prepare());
            category.setLanguages(languages);
        }
    }

    public void setSetDao(SetDao setDao) {
        this._setDao = setDao;
    }

    /**
     * Takes the first row with a matching code; when none exists, it returns a new Category that
     * has not been saved, so the caller must create it to persist it.
     */
    public Category queryForCode(String code) throws SQLException {
        QueryBuilder<Category, Integer> builder = queryBuilder();
        builder.where().eq("code", code);
        List<Category> categories = query(builder.prepare());
        if (categories.size() == 0) {
            Category cat = new Category(code);
            return cat;
        }
        Category category = categories.get(0);
        refreshLanguages(category);
        return category;
    }

    /**
     * Filters directly on the set_id column with the given number and does not load language rows.
     */
    public List<Category> queryAllForSetId(int setId) throws SQLException {
        QueryBuilder<Category, Integer> builder = queryBuilder();
        builder.where().eq("set_id", setId);
        return query(builder.prepare());
    }

    @Override
    public boolean updateWithArray(String[] values, String[] title) {

        // With no header row the positional import runs, but this still returns false, so false
        // here does not mean nothing was imported.
        if (title == null) {
            if (Config.getInstance().getIsLogging()) Log.i(getClass().getName(), "use old Category import...");
            updateWithArray(values);
            return false;
        }

        if (title.length != values.length){
            if (Config.getInstance().getIsLogging()) Log.e(getClass().getName(), title.length + " columns length != values length "+values.length);
            return false;
        }

        // The first column titled "code" supplies the lookup key; a later "code" column is still
        // applied in the loop below and can change the code that gets stored.
        String matchId = null;
        for (int i = 0; i < title.length; i++)
            if (title[i] != null && title[i].equals("code")) {
                matchId = values[i];
                break;
            }

        if (matchId == null) {
            if (Config.getInstance().getIsLogging()) Log.e(getClass().getName(), "Can not import Category because code is null");
            return false;
        }
        if (Config.getInstance().getIsLogging()) Log.i(getClass().getName(), "Import category: " + matchId);

        try {
            Category category;
            QueryBuilder<Category, Integer> builder = queryBuilder();
            builder.where().eq("code", matchId);
            List<Category> results = query(builder.prepare());
            if (results.size() > 0) {
                category = results.get(0);
                // An existing row is reloaded, which through the overridden refresh also brings in
                // its language rows, before this line's values are applied.
                refresh(category);
            } else {
                category = new Category(matchId);
                // The row is created before any field is parsed, so if a later step throws, the
                // new row stays in the database without this line's values.
                create(category);
            }
            String setCodeTemp = null;
            boolean setIdFlag = false;
            // Each known title sets one field; "name" goes to Config's default language, while
            // "namede", "nameen", "namefr" and "nameit" use the Locale codes "de", "en", "fr" and
            // "it". Unknown titles are only logged.
            for (int i = 0; i < title.length; ++i) {
                if (title[i] == null) continue;
                if (title[i].equals("code")) category.setCode(values[i]);
                else if (title[i].equals("name")) category.setName(Config.getInstance().getDefaultLanguage(), values[i]);
                else if (title[i].equals("namede")) category.setName(Locale.GERMAN.toString(), values[i]);
                else if (title[i].equals("nameen")) category.setName(Locale.ENGLISH.toString(), values[i]);
                else if (title[i].equals("namefr")) category.setName(Locale.FRENCH.toString(), values[i]);
                else if (title[i].equals("nameit")) category.setName(Locale.ITALIAN.toString(), values[i]);
                else if (title[i].equals("namenl")) category.setName("nl", values[i]);
                else if (title[i].equals("sort")) category.setSort(values[i]);
                else if (title[i].equals("points")) category.setPoints(Integer.parseInt(values[i]));
                else if (title[i].equals("status")) category.setStatus(Integer.parseInt(values[i]));
                else if (title[i].equals("set_id")) {
                    // The column holds a set code, not a numeric id; it is resolved into a Set
                    // below, and only when Config.useSetCode() is true.
                    setCodeTemp = values[i];
                    // Records that the column was present, so a missing or empty set reference is
                    // logged only for lines that actually had a set_id column.
                    setIdFlag = true;
                } else Log.e("DEBUG", "CATEGORY updateWithArray: Not impelmented Field: " + title[i]);
            }
            if (Config.getInstance().useSetCode()){
                if (setCodeTemp != null) {
                    // Needs _setDao; if it is null, the exception is caught below and the method
                    // returns false.
                    Set set = _setDao.queryForCode(setCodeTemp);
                    if (set != null) {
                        category.setSet(set);
                    } else if (Config.getInstance().getIsLogging() && setIdFlag) {
                        Log.e(getClass().getName(),
                                setCodeTemp + " -> set not found in DB from category: " + category.getName());
                    }
                } else if (Config.getInstance().getIsLogging() && setIdFlag) {
                    Log.e(getClass().getName(),
                            setCodeTemp + " -> set code is NULL from category: " + category.getName());
                }
            }
            // The overridden update also creates or updates the language rows that setName may
            // have added.
            this.update(category);
            if (Config.getInstance().getIsLogging()) Log.i(getClass().getName(), "update category: " + category);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * The layout is fixed by position: value[0] is the code and value[1] the sort, and the meaning
     * of every later column depends on Config.
     */
    public void updateWithArray(String[] value) {
        try {
            String code = value[0];
            if (Config.getInstance().getIsLogging()) Log.i(CategoryDao.class.getName(), "Importing category: " + code);
            Category category;
            QueryBuilder<Category, Integer> builder = queryBuilder();
            builder.where().eq("code", code);
            List<Category> results = query(builder.prepare());
            if (results.size() > 0) {
                category = results.get(0);
                refresh(category);
            } else {
                category = new Category(code);
                create(category);
            }
            category.setSort(value[1]);
            // Index of the status column; it stays 0 when no branch assigns one (a pilot
            // configuration outside ch, de and at), and the status is then left unchanged.
            int index = 0;
            String setcode;
            // Pilot lines for ch are code, sort, name, (unused), set code, status; de and at carry
            // their status at position 3.
            if (Config.getInstance().isType("pilot")) {
                if (Config.getInstance().isCountry("ch")) {
                    category.setName(Config.getInstance().getDefaultLanguage(), value[2]);
                    setcode = value[4];
                    category.setSet(_setDao.queryForCode(setcode));
                    index = 5;
                } else if (Config.getInstance().isCountry("de")) {
                    category.setName(Config.getInstance().getDefaultLanguage(), value[2]);
                    index = 3;
                } else if (Config.getInstance().isCountry("at")) {
                    category.setName(Config.getInstance().getDefaultLanguage(), value[2]);
                    index = 3;
                }
            } else if (Config.getInstance().isMultiLanguage()) {
                category.setName(Locale.FRENCH.toString(), value[4]);
                if (Config.getInstance().isCountry("ch")) {
                    category.setName(Locale.GERMAN.toString(), value[2]);
                    if (Arrays.asList(Config.getInstance().getSupportedLanguages()).contains(Locale.ENGLISH.toString())) {
                        category.setName(Locale.ENGLISH.toString(), value[3]);
                    }
                    category.setName(Locale.ITALIAN.toString(), value[5]);
                } else if (Config.getInstance().isCountry("be")) {
                    category.setName("nl", value[5]);
                }
                index = 6;
            } else if (Config.getInstance().isCountry("uk")) {
                category.setName(Config.getInstance().getDefaultLanguage(), value[1]);
                category.setSort(value[2]);
                index = 3;
            } else {
                category.setName(Config.getInstance().getDefaultLanguage(), value[2]);
                // For the listed country and type pairs, value[3] holds a set code and the status
                // moves to 4; all others have the status at 3.
                if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") ||
                        Config.getInstance().isCountry("at") && Config.getInstance().isType("sea") ||
                        Config.getInstance().isCountry("at") && Config.getInstance().isType("hunt") ||
                        Config.getInstance().isCountry("de") && Config.getInstance().isType("staat") ||
                        Config.getInstance().isCountry("de") && Config.getInstance().isType("radio") ||
                        Config.getInstance().isCountry("de") && Config.getInstance().isType("coast") ||
                        Config.getInstance().isCountry("de") && Config.getInstance().isType("hunt")) {
                    setcode = value[3];
                    category.setSet(_setDao.queryForCode(setcode));
                    index = 4;
                } else
                    index = 3;
            }
            // The status is parsed only if its column exists and is not empty. For example, with
            // index 5 and a line of 5 values, 5 >= 6 fails and the status is skipped. A
            // non-numeric status throws NumberFormatException, which the handler below prints.
            if (index != 0 && value.length >= index + 1 && value[index].length() != 0)
                category.setStatus(Integer.parseInt(value[index]));

            if (Config.getInstance().getIsLogging() && category != null)
                Log.i(CategoryDao.class.getName(), "updated category: " + category.toString());
            update(category);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of a list if the query throws an SQLException.
     */
    public List<Category> getAll() {

        if (Config.getInstance().getIsLogging()) Log.i(CategoryDao.class.getName(), "Get list of categories");
        List<Category> categories = null;
        QueryBuilder<Category, Integer> builder = queryBuilder();
        Where<Category, Integer> where;
        try {
            where = builder.where();
            where.eq("status", 0);
            // Counts the clauses pushed onto the Where so far; where.and(selector) later joins
            // that many with AND. It starts at 0, and every branch sets it to at least 1 for the
            // status clause.
            int selector = 0;
            String setcode = null;
            if (Config.getInstance().isType("hunt") ||
                    Config.getInstance().isType("radio")) {
                // Start from Config's default set and take the saved "set" preference when a
                // context is available; the other branches below do the same.
                setcode = Config.getInstance().getDefaultSet();
                if (_context != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
                    setcode = preferences.getString("set", Config.getInstance().getDefaultSet());
                }
                QueryBuilder setBuilder = _setDao.queryBuilder();
                setBuilder.selectColumns("id");
                Where setWhere = setBuilder.where();
                // Prefix match: a saved code such as "A" selects sets coded "A", "A1" and so on.
                // The branches below use like without a wildcard, which matches the whole code.
                setWhere.like("code", setcode + "%");

                where.or(where.in("set_id", setBuilder),
                        where.or(where.like("code", "0"), where.like("code", "98"), where.like("code", "99")));
                // Two clauses are on the stack: status = 0 and the OR of "set in the chosen sets"
                // with the codes 0, 98 and 99, so the result is status 0 AND that OR.
                selector = 2;
            } else if (Config.getInstance().isCountry("at") && Config.getInstance().isType("sea")) {
                setcode = Config.getInstance().getDefaultSet();
                if (_context != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
                    setcode = preferences.getString("set", Config.getInstance().getDefaultSet());
                }
                QueryBuilder<Set, Integer> setBuilder = _setDao.queryBuilder();
                setBuilder.selectColumns("id");
                Where<Set, Integer> setWhere = setBuilder.where();
                setWhere.like("code", setcode).or().like("code", "0");

                where.or(where.in("set_id", setBuilder),
                        where.or(where.like("code", "0"), where.like("code", "98"), where.like("code", "99")));
                selector = 2;
            } else if (Config.getInstance().isCountry("de")) {
                setcode = Config.getInstance().getDefaultSet();
                if (_context != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
                    setcode = preferences.getString("set", Config.getInstance().getDefaultSet());
                }
                if (Config.getInstance().isType("river")) {
                    if (setcode.contains("S")) {
                        selector = 1;
                    } else {
                        where.ne("code", "3");
                        // Two clauses: status = 0 and code <> 3.
                        selector = 2;
                    }
                } else if (Config.getInstance().isType("std") && Config.getInstance().isTarget("std")) {
                    selector = 1;
                } else if (Config.getInstance().isType("staat")) {
                    QueryBuilder<Set, Integer> setBuilder = _setDao.queryBuilder();
                    setBuilder.selectColumns("id");
                    Where<Set, Integer> setWhere = setBuilder.where();
                    setWhere.like("code", setcode).or().like("code", "999");

                    where.or(where.in("set_id", setBuilder),
                            where.or(where.like("code", "0"), where.like("code", "98"), where.like("code", "99")));
                    selector = 2;
                } else
                    selector = 1;
            } else if (Config.getInstance().isCountry("pl")) {
                setcode = Config.getInstance().getDefaultSet();
                if (_context != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
                    setcode = preferences.getString("set", Config.getInstance().getDefaultSet());
                }
                // For a set code containing "A", the six not-equal clauses plus the status clause
                // give 7 clauses to join with AND.
                if (setcode.contains("A")) {
                    where.ne("code", "7");
                    where.ne("code", "8");
                    where.ne("code", "9");
                    where.ne("code", "10");
                    where.ne("code", "11");
                    where.ne("code", "16");
                    selector = 7;
                } else
                    selector = 1;
            } else if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("pilot")) {
                setcode = Config.getInstance().getDefaultSet();
                if (_context != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
                    setcode = preferences.getString("set", Config.getInstance().getDefaultSet());
                }
                String zero = "0";
                // A "+" in the saved code is removed and the alternative set code becomes "x"
                // instead of "0"; for example, "B+" matches sets "B" or "x", while "B" matches "B"
                // or "0".
                if (setcode.contains("+")) {
                    setcode = setcode.replace("+", "");
                    zero = "x";
                }
                QueryBuilder<Set, Integer> setBuilder = _setDao.queryBuilder();
                setBuilder.selectColumns("id");
                Where<Set, Integer> setWhere = setBuilder.where();
                setWhere.like("code", setcode).or().like("code", zero);

                where.or(where.in("set_id", setBuilder),
                        where.or(where.like("code", "0"), where.like("code", "98"), where.like("code", "99")));
                selector = 2;
            } else
                selector = 1;
            if (selector > 0)
                where.and(selector);
            // Logged at error level on every call, whatever the logging flag in Config says.
            Log.e("DEBUG","" + builder.prepareStatementString());
            builder.orderBy("sort", true);
            categories = query(builder.prepare());
            Log.e(CategoryDao.class.getName(), "######### Cat size: = " + categories.size());
            // refresh already loads the language rows when they are empty, so the extra
            // refreshLanguages call finds them present and does not query again.
            for (Category cat : categories) {
                refresh(cat);
                refreshLanguages(cat);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categories;
    }

    @Override
    public Category queryForId(Integer id) throws SQLException {
        // Any exception from the lookup is printed and swallowed, so the caller gets null for a
        // missing row and for a failure alike.
        if(Config.getInstance().getIsLogging()) Log.i(CategoryDao.class.getName(), "QuerybyID answer = " + id.toString());
        Category cat = null;
        try {
            cat = super.queryForId(id);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (cat != null)
            refreshLanguages(cat);

        return   cat;
    }

    @Override
    public int update(Category data) throws SQLException {
        // The returned count comes only from the category row; the Set and language writes below
        // do not change it.
        int result = super.update(data);
        if (Config.getInstance().isCountry("at") &&
                !Config.getInstance().isTarget("pilot") &&
                !Config.getInstance().isTarget("boat")) {
            Set set = data.getSet();
            if (set != null) {
                // The set is reloaded from the database before it is written back, so the write
                // carries its stored values rather than unsaved changes to the in-memory Set
                // object.
                _setDao.refresh(set);
                _setDao.update(set);
            }
        }
        List<CategoryLanguage> langCategories = data.getLanguages();
        if (langCategories != null) {
            for (CategoryLanguage lang : langCategories) {
                // A language row without an id is created first; the update right after it runs on
                // every row, including ones just created.
                if (lang.getId() == null) {
                    languageDao.create(lang);
                }
                languageDao.update(lang);
            }
        }
        return result;
    }

    @Override
    public int refresh(Category data) throws SQLException {

        // A null category is skipped entirely and 0 is returned.
        if (Config.getInstance().getIsLogging()) if (data != null && data.getId() != null)
            Log.i(CategoryDao.class.getName(), "Refresh category = " + data.getId().toString());
        int result = 0;
        if (data != null) {
            result = super.refresh(data);
            refreshLanguages(data);
            // The set is refreshed only for at configurations that are not boat, pilot or hunt,
            // and only when a set DAO and a linked set exist.
            if (Config.getInstance().isCountry("at") &&
                    !Config.getInstance().isTarget("boat") &&
                    !Config.getInstance().isTarget("pilot") &&
                    !Config.getInstance().isType("hunt") &&
                    _setDao != null &&
                    data.getSet() != null) {
                _setDao.refresh(data.getSet());
            }
        }
        return result;
    }
}
