/*
 * ORMLite DAO for Set rows that keeps each loaded Set's language and category child rows in step
 * with it. The read methods query sets and then fill their languages and categories lists through
 * refreshLanguages and refreshCategories, and update writes the Set before creating or updating
 * every child in those lists. Imports go through updateWithArray: it finds or creates a Set by
 * code, copies column values onto it from a field-name map or from positions chosen by Config
 * country, target and type, saves it, and rebuilds its SetCategory rows in
 * deleteAllSubcatergories. setContext and setCategoryDao must be called before queryForCode gets
 * an empty code and before an import writes categories.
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
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SetDaoImpl extends BaseDaoImpl<Set, Integer> implements SetDao {
	/**
	 * Child DAO for SetLanguage rows linked by set_id, used by refreshLanguages and update.
	 */
	private Dao<SetLanguage, Integer> languageDao;
	/**
	 * Child DAO for SetCategory rows linked by set_id, used by refreshCategories, getSetCategory,
	 * update and the category rebuild during import.
	 */
	private Dao<SetCategory, Integer> setCategoryDao;
	/**
	 * Injected through setCategoryDao rather than built in the constructor;
	 * deleteAllSubcatergories uses it to look up or create categories by code, so it must be set
	 * before such an import runs.
	 */
	private CategoryDao categoryDao;
	/**
	 * Only read in queryForCode, to reach the default shared preferences when no set code is
	 * given.
	 */
	private Context _context;

	public SetDaoImpl(ConnectionSource cs) throws SQLException {
		super(cs, Set.class);
		if (Config.getInstance().getIsLogging()) {
			Log.i(SetDaoImpl.class.getName(), "Category Dao Constructor");
		}
		// The child DAOs share this DAO's connection source.
		languageDao = DaoManager.createDao(cs, SetLanguage.class);
		setCategoryDao = DaoManager.createDao(cs, SetCategory.class);
	}

	/**
	 * Set the context used to read the default set from the preferences
	 * 
	 * @param _context
	 */
	@Override
	public void setContext(Context _context) {
		this._context = _context;
	}

	@Override
	public void setCategoryDao(CategoryDao categoryDao) {
		this.categoryDao = categoryDao;
	}

	@Override
	public void refreshLanguages(Set set) throws SQLException {
		if (set == null) {
			Log.i(SetDao.class.getName(), "null set");
		} else if (set.getLanguages() == null
				|| set.getLanguages().size() == 0) {

			// Languages are loaded only when the list is null or empty; a non-empty list is kept
			// as it is, so children already added in memory are not replaced by the database rows.
			QueryBuilder<SetLanguage, Integer> qb = languageDao.queryBuilder();
			qb.where().eq("set_id", set.getId());
			set.setLanguages(languageDao.query(qb.prepare()));
		}
	}

	@Override
	public void refreshCategories(Set set) throws SQLException {
		if (set == null) {
			Log.i(SetDao.class.getName(), "null set");
		} else if (set.getCategories() == null
				|| set.getCategories().size() == 0) {
			// Same rule as for languages: only a null or empty category list is reloaded from rows
			// with this set's id.
			QueryBuilder<SetCategory, Integer> qb = setCategoryDao
					.queryBuilder();
			qb.where().eq("set_id", set.getId());
			set.setCategories(setCategoryDao.query(qb.prepare()));
		}
	}

	/**
	 * Get a Set by its code, the default set is used if no code is given
	 * 
	 * @param code
	 *            Set code
	 * @return Set Data
	 */
	@Override
	public Set queryForCode(String code) throws SQLException {
		if (Config.getInstance().getIsLogging()) {
			Log.i(SetDaoImpl.class.getName(),
					"Query by code category = " + code);
		}
		List<Set> list = null;
		if (code == null || code.length() == 0) {
			// read default set
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
			// An empty code falls back to the "set" preference, and to Config's default set when
			// that preference is absent.
			code = prefs.getString("set", Config.getInstance().getDefaultSet() );
		}
		if (code != null) {
			QueryBuilder<Set, Integer> qb = queryBuilder();
			Where<Set, Integer> where = qb.where();
			where.eq("code", code);
			PreparedQuery<Set> pq = qb.prepare();
			list = this.query(pq);
		}
		Set cs = null;

		// When no row has the code, a new unsaved Set carrying that code is returned instead of
		// null, so callers always get an object.
		if (list.size() == 0) {
			cs = new Set(code);
		} else {
			cs = list.get(0);
			// This is the refresh(Set) override below, which reloads the row's columns and then
			// its children.
			this.refresh(cs);
			refreshLanguages(cs);
			refreshCategories(cs);
		}
		return cs;
	}

	@Override
	public List<String> getGroups() throws SQLException {
		// Distinct group values of sets with status 0, ascending; the builder only produces the
		// SQL string, which is run raw so each row maps to a plain String.
		QueryBuilder<Set, Integer> qb = queryBuilder();
		Where<Set, Integer> where = qb.where();

		where.eq("status", 0);

		qb.orderBy("group", true);
		qb.groupBy("group");
		qb.selectColumns("group");

		GenericRawResults<String> rawResults = this.queryRaw(qb.prepareStatementString(),
				new RawRowMapper<String>() {
					@Override
					public String mapRow(String[] columnNames,
							String[] resultColumns) {
						// Only the group column is selected, so index 0 is always the group value.
						return resultColumns[0];
					}
				});

		return rawResults.getResults();
	}

	@Override
	public List<Set> getSetsByGroup(String group) {
		if (Config.getInstance().getIsLogging()) {
			Log.i(CategoryDao.class.getName(), "Get list of categories");
		}
		List<Set> list = null;

		try {
			QueryBuilder<Set, Integer> qb = queryBuilder();

			// With a null group there is no where clause, so every set is returned whatever its
			// status.
			if (group != null) {
				Where<Set, Integer> where = qb.where();
				where.eq("group", group).and().eq("status", 0);
			}
			PreparedQuery<Set> pq = qb.prepare();
			list = this.query(pq);

			refresh(list);
		} catch (SQLException e) {
			// On failure the query is retried with only the status 0 filter; if that fails too,
			// the method returns whatever list was last assigned, which may be null.
			e.printStackTrace();

			try {
				QueryBuilder<Set, Integer> qb = queryBuilder();

				qb.reset();
				Where<Set, Integer> where = qb.where();
				where.eq("status", 0);

				list = this.query(qb.prepare());

				refresh(list);

			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Loads only the child lists of each Set; the Set's own columns are not reloaded.
	 */
	private void refresh(List<Set> list) throws SQLException {
		for (Set s : list) {
			refreshLanguages(s);
			refreshCategories(s);
		}
	}

	/**
	 * Import a set from an array of values mapped by field names
	 * 
	 * @param values
	 * @param fieldnames
	 * @return
	 */
	@Override
	public boolean updateWithArray(String[] values, String[] fieldnames) {
		// use field mapping array
		if (fieldnames == null) {
			if (Config.getInstance().getIsLogging()) {
				Log.i(SetDaoImpl.class.getName(), "use old Set import...");
			}
			
			// The positional import runs, but false is returned regardless of its outcome.
			updateWithArray(values);
			
			return false;
		} else if (fieldnames.length != values.length) {
			if (Config.getInstance().getIsLogging()) {
				// A row whose value count differs from the header count is rejected whole, before
				// anything is written.
				Log.e(this.getClass().getName(), ""+fieldnames.length+" columns length != values length "+values.length);
			}
			return false;
		}
		
		Set set;
		String code = null;
		
		// The first "code" column is the lookup key; without one nothing is imported.
		for (int i=0;i < fieldnames.length; i++) {
			if (fieldnames[i] != null && fieldnames[i].equals("code")) {
				code = values[i];
				break;
			}
		}
		if (code != null) {
			if (Config.getInstance().getIsLogging()) {
				Log.i(SetDaoImpl.class.getName(), "Import set: " + code);
			}
		} else {
			if (Config.getInstance().getIsLogging()) {
				Log.e(SetDaoImpl.class.getName(), "Can not import set because code is null");
			}
			
			return false;
		}

		try {
			QueryBuilder<Set, Integer> qb = queryBuilder();
			Where<Set, Integer> where = qb.where();
			where.eq("code", code);
			if (Config.getInstance().getIsLogging()) {
				Log.i(SetDaoImpl.class.getName(), "Import set query list");
			}
			List<Set> list = this.query(qb.prepare());
			if (Config.getInstance().getIsLogging()) {
				Log.i(SetDaoImpl.class.getName(), "Import set list: " + list);
			}

			if (list.size() > 0) {
				set = list.get(0);
				// Refreshing loads the existing children, so the later update(set) writes them
				// back along with the new values.
				refresh(set);

			} else {
				// create
				set = new Set(code);
				if (Config.getInstance().getIsLogging()) {
					Log.i(SetDaoImpl.class.getName(), "Import set create: " + set);
				}
				// The new Set is inserted before any fields are copied so it has an id, which
				// deleteAllSubcatergories needs for its set_id filter.
				this.create(set);
				if (Config.getInstance().getIsLogging()) {
					Log.i(SetDaoImpl.class.getName(), "Import set created: " + set);
				}
			}

			// Column names must match exactly; a per-language name column is ignored when Config
			// does not support that language. Numeric columns go through Integer.parseInt, so an
			// empty or non-numeric value throws and the method returns false with the Set already
			// created. Example: fieldnames {"code","name","points"} and values {"A1","Basic","5"}
			// give set A1 the name Basic in the default language and 5 points.
			for (int i=0;i < fieldnames.length; i++) {
				if (fieldnames[i] != null) {
					Log.d("SET", ""+i+": "+fieldnames[i] + " = " + values[i]);
					if (fieldnames[i].equals("code")) {
						set.setCode(values[i]);
					} else if (fieldnames[i].equals("name")) {
						set.setName(Config.getInstance().getDefaultLanguage(), values[i]);
					} else if (fieldnames[i].equals("namede") && Config.getInstance().isLanguageSupported("de")) {
						set.setName("de", values[i]);
					} else if (fieldnames[i].equals("nameen") && Config.getInstance().isLanguageSupported("en")) {
						set.setName("en", values[i]);
					} else if (fieldnames[i].equals("nameit") && Config.getInstance().isLanguageSupported("it")) {
						set.setName("it", values[i]);
					} else if (fieldnames[i].equals("namefr") && Config.getInstance().isLanguageSupported("fr")) {
						set.setName("fr", values[i]);
					} else if (fieldnames[i].equals("namenl") && Config.getInstance().isLanguageSupported("nl")) {
						set.setName("nl", values[i]);
					} else if (fieldnames[i].equals("group")) {
						set.setGroup(values[i]);
					} else if (fieldnames[i].equals("sort")) {
						set.setSort(values[i]);
					} else if (fieldnames[i].equals("countquestions")) {
						set.setCountQuestions(Integer.parseInt(values[i]));
					} else if (fieldnames[i].equals("points")) {
						set.setPoints(Integer.parseInt(values[i]));
					} else if (fieldnames[i].equals("totalpoints")) {
						set.setTotalPoints(Integer.parseInt(values[i]));
					} else if (fieldnames[i].equals("maxerrors")) {
						set.setMaxErrors(Integer.parseInt(values[i]));
					} else if (fieldnames[i].equals("status")) {
						set.setStatus(Integer.parseInt(values[i]));
					} else if (fieldnames[i].equals("time")) {
						set.setTime(Integer.parseInt(values[i]));
					} else {
						// Unknown columns are only logged and do not stop the import.
						Log.e("DEBUG", "SET updateWithArray: Not impelmented Field: " + fieldnames[i]);
					}
				}
			}

			
			if (Config.getInstance().getIsLogging()) {
				Log.i(SetDaoImpl.class.getName(), "Import set update: " + set);
			}
			
			this.update(set);
			
			if (Config.getInstance().getIsLogging()) {
				Log.i(SetDaoImpl.class.getName(), "Import set updated: " + set);
			}
			
			// Categories are rebuilt from fixed positions in values, not from fieldnames.
			deleteAllSubcatergories(set, values);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception here, including parse and index errors, makes the import report false.
			return false;
		}
		
		return true;
	}

	/**
	 * Positional import: index 0 is the code, and the layout of the remaining columns depends on
	 * Config country, target and type.
	 */
	@Override
	public void updateWithArray(String[] sValues) {
		Set p;

		try {
			try {

				// index 0 holds the code, the fields follow from index 1
				int _field = 1;
				String code = sValues[0];
				if (Config.getInstance().getIsLogging()) {
					Log.i(SetDaoImpl.class.getName(), "Importing set: " + code);
				}

				QueryBuilder<Set, Integer> qb = queryBuilder();
				Where<Set, Integer> where = qb.where();
				where.eq("code", code);
				PreparedQuery<Set> pq = qb.prepare();
				List<Set> list = this.query(pq);

				if (list.size() > 0) {
					p = list.get(0);
					refresh(p);
				} else {
					p = new Set(code);
					// A missing Set is inserted first so it has an id before fields are filled and
					// categories rebuilt.
					this.create(p);
				}

				if (Config.getInstance().isCountry("de")) {

					if (Config.getInstance().isTarget("boat")
							&& (!Config.getInstance().isType("radio") && !Config
									.getInstance().isType("coast"))) {

						// Name, total points and max errors are at indexes 1 to 3; sort is then
						// read from index 10, leaving _field at 11, where the status check below
						// looks.
						p.setName(Config.getInstance().getDefaultLanguage(), sValues[_field++]);
						p.setTotalPoints(Integer.parseInt(sValues[_field++]));
						p.setMaxErrors(Integer.parseInt(sValues[_field++]));

						_field = 10;
						p.setSort(sValues[_field++]);

					} else if (Config.getInstance().isTarget("boat")) {

						// Sort, name, question count, points, total points and max errors are at
						// indexes 1 to 6, leaving the status at index 7.
						p.setSort(sValues[_field++]);
						p.setName(Config.getInstance().getDefaultLanguage(), sValues[_field++]);
						p.setCountQuestions(Integer.parseInt(sValues[_field++]));
						p.setPoints(Integer.parseInt(sValues[_field++]));
						p.setTotalPoints(Integer.parseInt(sValues[_field++]));
						p.setMaxErrors(Integer.parseInt(sValues[_field++]));

					} else if (Config.getInstance().isType("hunt")) {

						p.setSort(sValues[_field++]);
						p.setName(Config.getInstance().getDefaultLanguage(), sValues[_field++]);
						p.setCountQuestions(Integer.parseInt(sValues[_field++]));
						p.setPoints(Integer.parseInt(sValues[_field++]));
						p.setTotalPoints(Integer.parseInt(sValues[_field++]));
						p.setMaxErrors(Integer.parseInt(sValues[_field++]));

					} else if (Config.getInstance().isType("staat")) {

						p.setSort(sValues[_field++]);
						p.setName(Config.getInstance().getDefaultLanguage(), sValues[_field++]);
						p.setCountQuestions(Integer.parseInt(sValues[_field++]));
						p.setPoints(Integer.parseInt(sValues[_field++]));
						p.setTotalPoints(Integer.parseInt(sValues[_field++]));
						p.setMaxErrors(Integer.parseInt(sValues[_field++]));

					} else {

						p.setSort(sValues[_field++]);
						p.setName(Config.getInstance().getDefaultLanguage(), sValues[_field++]);

						// Sort and name are at 1 and 2, the numeric fields jump to indexes 27 to
						// 30, and the status is expected at 31.
						_field = 27;

						p.setCountQuestions(Integer.parseInt(sValues[_field++]));
						p.setPoints(Integer.parseInt(sValues[_field++]));
						p.setTotalPoints(Integer.parseInt(sValues[_field++]));
						p.setMaxErrors(Integer.parseInt(sValues[_field++]));
					}

				} else if (Config.getInstance().isCountry("at")
						&& Config.getInstance().isType("hunt")) {

					p.setSort(sValues[_field++]);
					p.setName(Config.getInstance().getDefaultLanguage(), sValues[_field++]);
					p.setCountQuestions(Integer.parseInt(sValues[_field++]));
					p.setPoints(Integer.parseInt(sValues[_field++]));
					p.setTotalPoints(Integer.parseInt(sValues[_field++]));
					p.setMaxErrors(Integer.parseInt(sValues[_field++]));

				} else if (Config.getInstance().isCountry("at")
						&& Config.getInstance().isType("pilot")) {

					// Name is at 1 and sort at 2, so the status is read from index 3.
					p.setCode(sValues[0]);
					p.setName(Config.getInstance().getDefaultLanguage(), sValues[_field++]);
					p.setSort(sValues[_field++]);

				} else if (Config.getInstance().isCountry("at")
						&& !Config.getInstance().isTarget("boat")
						&& !Config.getInstance().isTarget("pilot")) {

					// Time and question count come from fixed indexes 3 and 4; resetting _field to
					// 0 skips the status read.
					p.setTime(Integer.parseInt(sValues[3]));
					p.setCountQuestions(Integer.parseInt(sValues[4]));

					// no status column
					_field = 0;

				} else {

					p.setSort(sValues[_field++]);
					p.setName(Config.getInstance().getDefaultLanguage(), sValues[_field++]);

					// no status column
					_field = 0;

				}

				// last field is the status
				if (_field != 0 && sValues.length >= _field + 1) {
					if (sValues[_field].length() != 0) {
						p.setStatus(Integer.parseInt(sValues[_field++]));
					}
				}

				// The Set and its current children are saved before the category rows are rebuilt.
				this.update(p);

				// also categories
				deleteAllSubcatergories(p, sValues);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Throwable t) {
			// Exceptions, such as NumberFormatException or ArrayIndexOutOfBoundsException, are
			// caught and printed above; only errors reach the caller.
			throw t;
		}

	}

	/**
	 * Delete all SetCategories for a Set to write it again (new imported set)
	 * 
	 * @param set
	 */
	private void deleteAllSubcatergories(Set set, String[] sValues) throws SQLException {
		// All category rows with this set's id are deleted from the database before they are
		// rebuilt from the import values.
		DeleteBuilder<SetCategory, Integer> db = setCategoryDao
				.deleteBuilder();
		db.where().eq("set_id", set.getId());
		db.delete();

		// This reloads the Set row; its category list is reloaded only if it is empty.
		refresh(set);

		if (Config.getInstance().isCountry("de")) {
			if (Config.getInstance().isTarget("boat")
					&& (!Config.getInstance().isType("radio") && !Config
							.getInstance().isType("coast"))) {
				// Three code and count pairs start at index 4: i=1 reads 4 and 5, i=2 reads 6 and
				// 7, i=3 reads 8 and 9. An empty code skips its pair.
				int firstColumn = 4;
				for (int i = 1; i <= 3; i++) {
					Category cat = null;

					String catcode = sValues[firstColumn + ((i - 1) * 2) + 0];

					if (catcode.length() != 0) {
						cat = categoryDao.queryForCode(catcode);
						// A Category with a null or 0 id is created and then updated, so it has an
						// id before being linked.
						if (cat.getId() == null || cat.getId() == 0) {
							categoryDao.create(cat);
							categoryDao.update(cat);
						}
						// getSetCategory returns a found or new link; the count set here is
						// persisted by the update(set) call at the end.
						SetCategory setcat = this.getSetCategory(set, cat,
								null);

						setcat.setCountQuestions(Integer
								.parseInt(sValues[firstColumn + ((i - 1) * 2)
										+ 1]));
					}
				}
			} else if (Config.getInstance().isType("radio")
					|| Config.getInstance().isType("coast")
					|| Config.getInstance().isType("hunt")
					|| Config.getInstance().isType("staat")) {
				// these types have no categories in the import

			} else {
				// Categories "1.1" to "1.8", skipping "1.6", each read a triple starting at
				// 3+(i-1)*3: i=1 reads 3 to 5, and i=8 reads 24 to 26.
				for (int i = 1; i <= 8; i++) {
					if (i != 6) {
						Category cat = null;

						cat = categoryDao.queryForCode("1." + String.valueOf(i));

						if (cat.getId() == null || cat.getId() == 0) {
							categoryDao.create(cat);
							categoryDao.update(cat);
						}
						SetCategory setcat = this
								.getSetCategory(set, cat, null);

						int ii = 3 + ((i - 1) * 3);

						setcat.setCountQuestions(Integer
								.parseInt(sValues[ii + 0]));
						setcat.setCountImages(Integer
								.parseInt(sValues[ii + 1]));
						setcat.setPoints(Integer.parseInt(sValues[ii + 2]));
					}
				}
			}

		} else if (Config.getInstance().isCountry("at")
				&& !Config.getInstance().isTarget("boat")
				&& !Config.getInstance().isType("hunt")
				&& !Config.getInstance().isType("pilot")) {

			// Two parts without a category: part 1 has partcode "0" and reads indexes 5 to 8, and
			// part 2 takes its partcode from index 9 and reads indexes 10 to 13.
			int firstColumn = 5;

			for (int p = 1; p <= 2; p++) {
				SetCategory setcat = this.getSetCategory(set, null,
						((p == 1) ? "0" : sValues[9]));

				setcat.setCountSimple(Integer
						.parseInt(sValues[firstColumn + (0 + (p - 1) * 5)]));
				setcat.setCountMedium(Integer
						.parseInt(sValues[firstColumn + (1 + (p - 1) * 5)]));
				setcat.setCountDifficult(Integer
						.parseInt(sValues[firstColumn + (2 + (p - 1) * 5)]));
				setcat.setLimit(Integer
						.parseInt(sValues[firstColumn + (3 + (p - 1) * 5)]));
			}

		}

		// Save categories
		update(set);
	}

	@Override
	public List<Set> getAll() {
		// Returns all sets with status 0 and their children, or null when the query fails.
		if (Config.getInstance().getIsLogging()) {
			Log.i(CategoryDao.class.getName(), "Get list of categories");
		}
		QueryBuilder<Set, Integer> qb = queryBuilder();
		List<Set> list = null;
		try {
			Where<Set, Integer> where = qb.where();

			where.eq("status", 0);
			PreparedQuery<Set> pq = qb.prepare();
			list = this.query(pq);

			refresh(list);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public Set queryForId(Integer id) throws SQLException {
		if (Config.getInstance().getIsLogging()) {
			Log.i(CategoryDao.class.getName(),
					"QuerybyID answer = " + id.toString());
		}
		// The superclass load is followed by the children; a missing id gives null without a child
		// query.
		Set set = super.queryForId(id);
		if (set != null) {
			refreshLanguages(set);
			refreshCategories(set);
		}
		return set;
	}

	@Override
	public int update(Set set) throws SQLException {
		if (Config.getInstance().getIsLogging() && set != null
				&& set.getId() != null) {
			Log.i(SetDaoImpl.class.getName(),
					"Update set = " + set.getId().toString());
		}
		// The superclass writes the Set's own columns; each child without an id is inserted first
		// and then every child is updated, so new and existing rows are both written.
		int update = super.update(set);
		if (set.getLanguages() != null) {
			// update languages
			for (SetLanguage sl : set.getLanguages()) {
				if (sl.getId() == null) {
					languageDao.create(sl);
				}
				languageDao.update(sl);
			}
		}
		if (set.getCategories() != null) {
			// update categories
			for (SetCategory sc : set.getCategories()) {
				if (sc.getId() == null) {
					setCategoryDao.create(sc);
				}
				setCategoryDao.update(sc);
			}
		}

		return update;
	}

	@Override
	public int refresh(Set set) throws SQLException {
		if (set != null) {
			// Reloads the columns from the database, then the child lists; the count comes from
			// the superclass refresh, and 0 is returned for a null Set.
			int update = super.refresh(set);
			refreshLanguages(set);
			refreshCategories(set);
			return update;
		} else {
			return 0;
		}
	}

	/**
	 * Finds the link for a set, filtered by category_id, partcode or both. It returns null when
	 * the set is null or both filters are null. A new link is added to the set's category list but
	 * not saved, while a found link is refreshed and relinked; update(set) persists it.
	 */
	public SetCategory getSetCategory(Set set, Category category,
			String setPartCode) throws SQLException {
		if (set == null || (category == null && setPartCode == null)) {
			return null;
		} else {
			if (Config.getInstance().getIsLogging()) {
				Log.i(SetDaoImpl.class.getName(), "CategorySet by Set = "
						+ set.getCode().toString() + " Category "
						+ ((category != null) ? category.getCode().toString() : "")
						+ " SetPartCode: " + setPartCode);
			}
			QueryBuilder<SetCategory, Integer> qb = setCategoryDao.queryBuilder();
			Where<SetCategory, Integer> where = qb.where();
			where.eq("set_id", set.getId());
			if (category != null) {
				where.and();
				where.eq("category_id", category.getId());
			}
			if (setPartCode != null) {
				where.and();
				where.eq("partcode", setPartCode);
			}
			// Ensures the list exists so the add below cannot fail on null.
			if (set.getCategories() == null) {
				set.setCategories(new ArrayList<SetCategory>());
			}
			List<SetCategory> list = setCategoryDao.query(qb.prepare());
			// update or create

			SetCategory sc;
			if (list.size() == 0) {
				sc = new SetCategory();
				sc.setSet(set);
				sc.setCategory(category);
				sc.setPartCode(setPartCode);
				set.getCategories().add(sc);
			} else {
				sc = list.get(0);
				setCategoryDao.refresh(sc);

				sc.setSet(set);
				sc.setCategory(category);
				sc.setPartCode(setPartCode);
			}
			return sc;
		}
	}
}
