/*
 * Opens the app's SQLite database through ORMLite, creates its tables, hands out the DAOs (each
 * made once per helper and wired to the others) and imports the data files shipped in assets.
 * Creating or upgrading the database stores the data version to import under "version_import"
 * in the "itheorie_preference" preferences; SplashActivity runs that import and clears it.
 */
package ch.swift.engine.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.swift.engine.utility.ADatabaseImportTask;
import ch.swift.engine.utility.Config;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "itheorie.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which schedules an import under
     * the new version number.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Data files: assets data/<name><version suffix>.csv, UTF-8, a header row of column names,
     * then one row per line, fields split at ';' (no quoting, so values hold no ';').
     */
    private static final String DATA_FOLDER = "data/";
    private static final String DATA_EXTENSION = ".csv";
    private static final String SEPARATOR = ";";

    /**
     * onCreate creates the tables in this order.
     */
    private static final Class<?>[] TABLES = {Set.class, SetLanguage.class, SetCategory.class, Category.class,
            CategoryLanguage.class, Question.class, QuestionLanguage.class, Answer.class, AnswerLanguage.class,
            Teacher.class, Test.class, Reply.class};

    /**
     * The application context, from which assets and preferences are read.
     */
    private final Context mContext;

    private SetDao mSetDao;
    private CategoryDao mCategoryDao;
    private QuestionDao mQuestionDao;
    private AnswerDao mAnswerDao;
    private TeacherDao mTeacherDao;
    private TestDao mTestDao;
    /**
     * A second TestDao for tests read without replies; getTestDao caches the two kinds separately.
     */
    private TestDao mTestDaoWithoutReplies;
    private ReplyDao mReplyDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context.getApplicationContext();
    }

    /**
     * Opens the database once, so it is created or upgraded (and an import is due) at start.
     */
    public static void initDB(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        // Opening the writable database runs onCreate or onUpgrade when needed; close then
        // releases the helper again.
        helper.getWritableDatabase();
        helper.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // A failure to create a table aborts opening the database.
            throw new IllegalStateException("Can not create the database", e);
        }
        // A fresh database schedules the import of data version 1.
        setVersionImport(1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only the version to import is recorded; no table is changed here.
        setVersionImport(newVersion);
    }

    private void setVersionImport(int version) {
        mContext.getSharedPreferences("itheorie_preference", Context.MODE_PRIVATE).edit().putInt("version_import", version).apply();
    }

    public synchronized SetDao getSetDao() {
        if (mSetDao == null) {
            // The field is assigned before getCategoryDao runs. getCategoryDao calls getSetDao
            // back, and with the field set, that call returns this DAO instead of recursing. The
            // synchronized lock is reentrant on the same thread.
            mSetDao = create(() -> new SetDaoImpl(getConnectionSource()));
            mSetDao.setContext(mContext);
            mSetDao.setCategoryDao(getCategoryDao());
        }
        return mSetDao;
    }

    public synchronized CategoryDao getCategoryDao() {
        if (mCategoryDao == null) {
            mCategoryDao = create(() -> new CategoryDaoImpl(getConnectionSource()));
            mCategoryDao.setContext(mContext);
            mCategoryDao.setSetDao(getSetDao());
        }
        return mCategoryDao;
    }

    public synchronized QuestionDao getQuestionDao() {
        if (mQuestionDao == null) {
            // Assigned before the answer DAO is wired, because getAnswerDao calls getQuestionDao
            // back and must find this instance.
            mQuestionDao = create(() -> new QuestionDaoImpl(getConnectionSource()));
            mQuestionDao.setSetDao(getSetDao());
            mQuestionDao.setCategoryDao(getCategoryDao());
            mQuestionDao.setAnswerDao(getAnswerDao());
        }
        return mQuestionDao;
    }

    public synchronized AnswerDao getAnswerDao() {
        if (mAnswerDao == null) {
            mAnswerDao = create(() -> new AnswerDaoImpl(getConnectionSource()));
            mAnswerDao.setQuestionDao(getQuestionDao());
        }
        return mAnswerDao;
    }

    public synchronized TeacherDao getTeacherDao() {
        if (mTeacherDao == null) {
            mTeacherDao = create(() -> new TeacherDaoImpl(getConnectionSource()));
            mTeacherDao.setContext(mContext);
        }
        return mTeacherDao;
    }

    /**
     * loadReplies: whether the tests this DAO reads come with their replies.
     */
    public synchronized TestDao getTestDao(boolean loadReplies) {
        // Chooses the cache that matches the requested kind of DAO.
        TestDao dao = loadReplies ? mTestDao : mTestDaoWithoutReplies;
        if (dao == null) {
            // loadReplies is passed to the DAO, so each cached instance keeps one fixed behaviour.
            dao = create(() -> new TestDaoImpl(getConnectionSource(), loadReplies));
            if (loadReplies) {
                mTestDao = dao;
            } else {
                mTestDaoWithoutReplies = dao;
            }
            // The DAO is wired only after it is cached, as in the other getters.
            dao.setSetDao(getSetDao());
            dao.setQuestionDao(getQuestionDao());
            dao.setReplyDao(getReplyDao());
        }
        return dao;
    }

    public synchronized ReplyDao getReplyDao() {
        if (mReplyDao == null) {
            mReplyDao = create(() -> new ReplyDaoImpl(getConnectionSource()));
        }
        return mReplyDao;
    }

    private interface DaoFactory<D> {
        D make() throws SQLException;
    }

    /**
     * Turns the checked SQLException from DAO construction into an unchecked failure, so the
     * getters need no throws clause.
     */
    private static <D> D create(DaoFactory<D> factory) {
        try {
            return factory.make();
        } catch (SQLException e) {
            throw new IllegalStateException("Can not create a DAO", e);
        }
    }

    /**
     * Number of the last setupDataAccess step (steps run 0..stepCount()).
     */
    public int stepCount() {
        // Setup therefore runs five steps, 0 to 4.
        return 4;
    }

    /**
     * Makes and wires the DAOs of one step: 0 sets and categories, 1 questions, 2 answers,
     * 3 teachers, 4 tests and replies.
     */
    public void setupDataAccess(int step) {
        switch (step) {
            case 0:
                getSetDao();
                break;
            case 1:
                getQuestionDao();
                break;
            case 2:
                getAnswerDao();
                break;
            case 3:
                getTeacherDao();
                break;
            // Any step other than 0 to 3, including negative ones, sets up tests and replies.
            default:
                getTestDao(true);
                getReplyDao();
                break;
        }
    }

    /**
     * Import steps: 1 sets, 2 categories, 3 questions, 4 answers, 5 teachers and the sets'
     * categories.
     */
    public int stepCountImport() {
        return 5;
    }

    public void importAll(String versionSuffix, int step, ADatabaseImportTask task) {
        switch (step) {
            case 1:
                importData("set", versionSuffix, task, step);
                break;
            case 2:
                importData("category", versionSuffix, task, step);
                break;
            case 3:
                importData("question", versionSuffix, task, step);
                break;
            case 4:
                importData("answer", versionSuffix, task, step);
                break;
            // Step 5 and any other number, including 0, import teachers and then setcategory.
            // setcategory looks sets and categories up by code, so it must run after steps 1 and
            // 2.
            default:
                importData("teacher", versionSuffix, task, step);
                importData("setcategory", versionSuffix, task, step);
                break;
        }
    }

    /**
     * Imports the data file data/<name><suffix>.csv row by row (a missing file imports nothing)
     * and reports progress to the task with the name as type. step is the import step, only
     * logged (0 outside the start import).
     */
    public void importData(String name, String suffix, ADatabaseImportTask task, int step) {
        String file = DATA_FOLDER + name + suffix + DATA_EXTENSION;
        List<String> lines = new ArrayList<>();
        // try-with-resources closes the stream; a missing asset throws IOException, which ends the
        // import quietly.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so they neither count as rows nor move the progress.
                if (line.trim().length() > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            if (Config.getInstance().getIsLogging()) {
                Log.i(DatabaseHelper.class.getName(), "No data file " + file + " (step " + step + ")");
            }
            return;
        }
        // An empty file or a header with no data rows imports nothing.
        if (lines.size() < 2) {
            return;
        }
        // Strips a byte order mark left in front of the first column name; a limit of -1 keeps
        // trailing empty fields, so header and rows split to the same length.
        String[] columns = lines.get(0).replace("\uFEFF", "").split(SEPARATOR, -1);
        for (int i = 0; i < columns.length; i++) {
            columns[i] = columns[i].trim();
        }
        ImportDao dao = importDao(name);
        // max is the number of data rows, the line count without the header.
        int max = lines.size() - 1;
        // The last percent sent; starting at -1 makes the first row always report.
        int reported = -1;
        for (int row = 1; row <= max; row++) {
            // A row the DAO rejects is only logged, and the import goes on with the next row.
            if (!dao.updateWithArray(lines.get(row).split(SEPARATOR, -1), columns) && Config.getInstance().getIsLogging()) {
                Log.i(DatabaseHelper.class.getName(), file + ": row " + row + " not imported");
            }
            // The integer percent of rows done; for example, row 3 of 7 gives 300/7 = 42.
            // Reporting only on change sends at most 101 updates, whatever the row count.
            int progress = row * 100 / max;
            if (task != null && progress != reported) {
                task.publishProgress(name, progress, max, row);
                reported = progress;
            }
        }
    }

    /**
     * The _additional files share the DAO of their base name.
     */
    private ImportDao importDao(String name) {
        switch (name) {
            case "set":
                return getSetDao();
            case "category":
                return getCategoryDao();
            case "question":
            case "question_additional":
                return getQuestionDao();
            case "answer":
            case "answer_additional":
                return getAnswerDao();
            case "teacher":
                return getTeacherDao();
            case "setcategory":
                // setcategory has no DAO of its own; this method reference serves as its
                // ImportDao.
                return this::importSetCategory;
            default:
                throw new IllegalArgumentException("No import for " + name);
        }
    }

    /**
     * One row of setcategory: set_id (set code), category_id (category code), countquestions.
     */
    private boolean importSetCategory(String[] values, String[] columns) {
        // A row whose field count differs from the header's is rejected.
        if (columns.length != values.length) {
            return false;
        }
        String setCode = null;
        String categoryCode = null;
        String count = null;
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals("set_id")) {
                setCode = values[i];
            } else if (columns[i].equals("category_id")) {
                categoryCode = values[i];
            } else if (columns[i].equals("countquestions")) {
                count = values[i];
            }
        }
        // All three columns must be present in the header, or every row is rejected.
        if (setCode == null || categoryCode == null || count == null) {
            return false;
        }
        try {
            Set set = getSetDao().queryForCode(setCode);
            Category category = getCategoryDao().queryForCode(categoryCode);
            // A null id, as on the unsaved category that queryForCode returns for an unknown code,
            // rejects the row.
            if (set.getId() == null || category.getId() == null) {
                return false;
            }
            SetCategory link = getSetDao().getSetCategory(set, category, null);
            // A non-numeric count throws NumberFormatException, which the catch below turns into a
            // rejected row.
            link.setCountQuestions(Integer.parseInt(count));
            getSetDao().update(set);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
