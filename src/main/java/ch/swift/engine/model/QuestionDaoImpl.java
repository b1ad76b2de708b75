/*
 * Stores questions through ORMLite with their per-language text rows, loads their answers through
 * the AnswerDao, and tells each question's state from the user's answered replies (the newest
 * two). The import takes named columns like AnswerDaoImpl: a row without a "language" column is a
 * base row (code, category_id = category code, sort, points, status, name = default language,
 * namede/namefr/nameit/nameen/namenl); a row with one is a help-language row that only adds the
 * "name" of an imported question in the chosen help language.
 */
package ch.swift.engine.model;

import android.util.Log;

import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The answer, set and category DAOs arrive through setters after construction. Until they are set,
 * answers are not loaded and no set restriction applies, and importing a row with a category_id
 * column fails.
 */
public class QuestionDaoImpl extends BaseDaoImpl<Question, Integer> implements QuestionDao {

    private Dao<QuestionLanguage, Integer> _languageDao;
    private Dao<Reply, Integer> _replyDao;
    private SetDao _setDao;
    private CategoryDao _categoryDao;
    private AnswerDao _answerDao;

    public QuestionDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Question.class);
        if (Config.getInstance().getIsLogging()) {
            Log.i(QuestionDaoImpl.class.getName(), "Question Dao Constructor");
        }
        // Both DAOs come from the same connection source as this one; the reply DAO is used only
        // to read answered replies for the question states.
        _languageDao = DaoManager.createDao(connectionSource, QuestionLanguage.class);
        _replyDao = DaoManager.createDao(connectionSource, Reply.class);
    }

    @Override
    public void setSetDao(SetDao setDao) {
        _setDao = setDao;
    }

    @Override
    public void setCategoryDao(CategoryDao categoryDao) {
        _categoryDao = categoryDao;
    }

    @Override
    public void setAnswerDao(AnswerDao answerDao) {
        _answerDao = answerDao;
    }

    @Override
    public Question queryForId(Integer id) throws SQLException {
        if (Config.getInstance().getIsLogging()) {
            Log.i(QuestionDaoImpl.class.getName(), "Get question by id = " + id);
        }
        // A question that is not found stays null, and no language or answer query runs.
        Question question = super.queryForId(id);
        if (question != null) {
            refreshLanguages(question);
            refreshAnswers(question);
        }
        return question;
    }

    @Override
    public int refresh(Question data) throws SQLException {
        // The question's columns are reread, but language and answer lists it already holds are
        // kept, because both refresh methods load only into empty lists.
        int result = super.refresh(data);
        refreshLanguages(data);
        refreshAnswers(data);
        return result;
    }

    @Override
    public int update(Question data) throws SQLException {
        // The question's own columns are written first. Then each held language row is created
        // when it has no id yet (a text added through setName) or updated otherwise; rows absent
        // from the list are left in the table.
        int result = super.update(data);
        if (data.getLanguages() != null) {
            for (QuestionLanguage language : data.getLanguages()) {
                if (language.getId() == null) {
                    _languageDao.create(language);
                } else {
                    _languageDao.update(language);
                }
            }
        }
        return result;
    }

    @Override
    public void refreshLanguages(Question question) throws SQLException {
        // Loads only when the list is null or empty, so texts already set or loaded are not
        // replaced.
        if (question.getLanguages() == null || question.getLanguages().size() == 0) {
            // Only the current, default and help language rows are read, so update later writes
            // back just these rows.
            List<String> languages = new ArrayList<>();
            languages.add(Config.getInstance().getLanguage(""));
            languages.add(Config.getInstance().getDefaultLanguage());
            if (Settings.helpLanguage.get() != null) {
                languages.add(Settings.helpLanguage.get());
            }
            QueryBuilder<QuestionLanguage, Integer> qb = _languageDao.queryBuilder();
            qb.where().eq("question_id", question.getId()).and().in("language", languages);
            question.setLanguages(_languageDao.query(qb.prepare()));
        }
    }

    /**
     * Loads the question's answers with their language rows, in sort order, when it holds none.
     */
    private void refreshAnswers(Question question) throws SQLException {
        // Without an answer DAO, or when answers are already held, the answers stay as they are.
        if (_answerDao != null && (question.getAnswers() == null || question.getAnswers().size() == 0)) {
            QueryBuilder<Answer, Integer> qb = _answerDao.queryBuilder();
            qb.where().eq("question_id", question.getId());
            qb.orderBy("sort", true);
            List<Answer> answers = _answerDao.query(qb.prepare());
            // Each answer gets its own language rows, so its texts can be read without further
            // queries.
            for (Answer answer : answers) {
                _answerDao.refreshLanguages(answer);
            }
            question.setAnswers(answers);
        }
    }

    @Override
    public Question queryForCode(String code) throws SQLException {
        QueryBuilder<Question, Integer> qb = queryBuilder();
        qb.where().eq("code", code);
        List<Question> questions = query(qb.prepare());
        // When several questions share the code, the first row returned is used.
        return questions.size() > 0 ? questions.get(0) : null;
    }

    @Override
    public List<Question> getQuestions(int categoryId, NUMBER_TYPE type, String setCode, String status) throws SQLException {
        QueryBuilder<Question, Integer> qb = queryBuilder();
        Where<Question, Integer> where = null;
        // Each filter is joined through next(), which opens the where clause for the first
        // condition and adds AND for later ones; with no filter the query returns every question.
        if (categoryId != -1) {
            where = next(qb, where).eq("category_id", categoryId);
        }
        // A category id and a set restriction both apply, so a category outside the set's
        // categories gives an empty list.
        List<Integer> setCategories = categoryIdsOfSet(setCode);
        if (setCategories != null) {
            where = next(qb, where).in("category_id", setCategories);
        }
        // A non-empty status must be numeric; otherwise parseInt throws NumberFormatException to
        // the caller.
        if (status != null && status.length() > 0) {
            // This is the last condition, so its Where is not kept.
            next(qb, where).eq("status", Integer.parseInt(status));
        }
        // sort is a text column, so it orders lexically ("10" before "9"); the id breaks ties
        // between equal sort values.
        qb.orderBy("sort", true).orderBy("id", true);
        List<Question> questions = query(qb.prepare());
        if (type == NUMBER_TYPE.all) {
            return questions;
        }
        // States are computed once for all questions and then matched; a question with no answered
        // reply counts as notAnswered.
        Map<Integer, NUMBER_TYPE> states = getStates();
        List<Question> result = new ArrayList<>();
        for (Question question : questions) {
            if (state(states, question.getId()) == type) {
                result.add(question);
            }
        }
        return result;
    }

    @Override
    public int getNumberOfQuestions(int categoryId, NUMBER_TYPE type, String setCode, String status) throws SQLException {
        // Runs the full query and state filter, then counts the list.
        return getQuestions(categoryId, type, setCode, status).size();
    }

    @Override
    public int[] countByState(int categoryId, String setCode, String status) throws SQLException {
        // One slot per NUMBER_TYPE ordinal. Every listed question adds one to all and one to
        // exactly one state slot, so the state slots sum to all. Example: three questions, one
        // whose newest reply was wrong and two never answered, give all=3, notAnswered=2, wrong=1.
        int[] counts = new int[NUMBER_TYPE.values().length];
        // getQuestions with all reads no replies, so the replies are queried only once here.
        Map<Integer, NUMBER_TYPE> states = getStates();
        for (Question question : getQuestions(categoryId, NUMBER_TYPE.all, setCode, status)) {
            counts[NUMBER_TYPE.all.ordinal()]++;
            counts[state(states, question.getId()).ordinal()]++;
        }
        return counts;
    }

    private static Where<Question, Integer> next(QueryBuilder<Question, Integer> qb, Where<Question, Integer> where) {
        return where == null ? qb.where() : where.and();
    }

    private static NUMBER_TYPE state(Map<Integer, NUMBER_TYPE> states, Integer questionId) {
        // Questions without an answered reply have no map entry.
        NUMBER_TYPE state = states.get(questionId);
        return state != null ? state : NUMBER_TYPE.notAnswered;
    }

    /**
     * States by question id from the answered replies, newest first: the newest decides correct
     * or wrong, the one before makes it multiple when it agrees.
     */
    private Map<Integer, NUMBER_TYPE> getStates() throws SQLException {
        QueryBuilder<Reply, Integer> qb = _replyDao.queryBuilder();
        // Only the columns the states need are read; the other fields of these Reply objects keep
        // their defaults.
        qb.selectColumns("question_id", "iscorrect", "date");
        // An unanswered reply has date 0, so replies that were drawn but never answered are left
        // out.
        qb.where().gt("date", 0);
        // Newest first, with the higher id first on equal dates; replies of all tests and of
        // learning are taken together.
        qb.orderBy("date", false).orderBy("id", false);
        Map<Integer, NUMBER_TYPE> states = new HashMap<>();
        // Holds the questions whose second-newest reply has been seen; older replies never change
        // the state.
        java.util.Set<Integer> decided = new HashSet<>();
        for (Reply reply : _replyDao.query(qb.prepare())) {
            if (reply.getQuestion() == null) {
                continue;
            }
            Integer id = reply.getQuestion().getId();
            NUMBER_TYPE last = states.get(id);
            if (last == null) {
                states.put(id, reply.getIsCorrect() ? NUMBER_TYPE.correct : NUMBER_TYPE.wrong);
            } else if (decided.add(id) && (last == NUMBER_TYPE.correct) == reply.getIsCorrect()) {
                states.put(id, reply.getIsCorrect() ? NUMBER_TYPE.correctMultiple : NUMBER_TYPE.wrongMultiple);
            }
        }
        return states;
    }

    /**
     * Ids of the categories the set draws from, or null for no restriction.
     */
    private List<Integer> categoryIdsOfSet(String setCode) throws SQLException {
        if (_setDao == null) {
            return null;
        }
        // A set whose id is null is treated as unknown and restricts nothing.
        Set set = _setDao.queryForCode(setCode);
        if (set.getId() == null || set.getCategories() == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        for (SetCategory setCategory : set.getCategories()) {
            if (setCategory.getCategory() != null && setCategory.getCategory().getId() != null) {
                ids.add(setCategory.getCategory().getId());
            }
        }
        // An empty list becomes null, so a set whose rows name no stored category restricts
        // nothing rather than matching nothing.
        return ids.size() > 0 ? ids : null;
    }

    @Override
    public boolean updateWithArray(String[] values, String[] columns) {
        // Values are paired with columns by index, so both arrays must have the same length.
        if (columns == null || columns.length != values.length) {
            if (Config.getInstance().getIsLogging()) {
                Log.e(getClass().getName(), "Can not import Question: columns do not match the values");
            }
            return false;
        }
        String code = value(values, columns, "code");
        // A row without a code column cannot name a question.
        if (code == null) {
            if (Config.getInstance().getIsLogging()) {
                Log.e(getClass().getName(), "Can not import Question because code is null");
            }
            return false;
        }
        String language = value(values, columns, "language");
        // Rows in any language other than the help language are skipped. When no help language is
        // set, equalsIgnoreCase(null) is false, so every row with a language column is skipped.
        if (language != null && !language.equalsIgnoreCase(Settings.helpLanguage.get())) {
            return false;
        }
        try {
            Question question = queryForCode(code);
            if (question == null) {
                // A help-language row only adds text to an existing question and never creates
                // one.
                if (language != null) {
                    return false;
                }
                question = new Question(code);
                // create gives the new question its generated id, which the language query below
                // needs.
                create(question);
            }
            // every language row, so a name is updated rather than added twice
            QueryBuilder<QuestionLanguage, Integer> languageQb = _languageDao.queryBuilder();
            languageQb.where().eq("question_id", question.getId());
            question.setLanguages(_languageDao.query(languageQb.prepare()));

            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                String value = values[i];
                if (column == null || column.equals("code") || column.equals("language")) {
                    continue;
                }
                // "name" must be matched before the prefix test, where it would give the language
                // "".
                if (column.equals("name")) {
                    question.setName(language != null ? language : Config.getInstance().getDefaultLanguage(), text(value));
                } else if (language != null) {
                    // a help-language row adds its text only
                } else if (column.startsWith("name")) {
                    // The rest of the column name is the language, e.g. "namefr" sets the text for
                    // "fr".
                    question.setName(column.substring(4), text(value));
                } else if (column.equals("category_id")) {
                    // The value is the category's code, not its id.
                    Category category = _categoryDao.queryForCode(value);
                    if (category.getId() != null) {
                        question.setCategory(category);
                    } else {
                        Log.e(getClass().getName(), "Question " + code + ": unknown category " + value);
                    }
                } else if (column.equals("sort")) {
                    question.setSort(value);
                } else if (column.equals("points")) {
                    // An empty value means 0. A non-numeric one throws, and the row is reported as
                    // not imported, but a question created above remains with only its code.
                    question.setPoints(value.length() > 0 ? Integer.parseInt(value) : 0);
                } else if (column.equals("status")) {
                    question.setStatus(value.length() > 0 ? Integer.parseInt(value) : 0);
                } else {
                    Log.e("DEBUG", "QUESTION updateWithArray: Not implemented Field: " + column);
                }
            }
            // Writes the columns and creates or updates each language row, as update does.
            update(question);
            return true;
        } catch (Exception e) {
            // Any failure while importing, including SQL and number errors, reports the row as not
            // imported.
            e.printStackTrace();
            return false;
        }
    }

    private static String value(String[] values, String[] columns, String column) {
        // The first column with that name wins; the result is null when the header lacks it.
        for (int i = 0; i < columns.length; i++) {
            if (column.equals(columns[i])) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Literal \n in a text becomes a line break, as in the answer import.
     */
    private static String text(String value) {
        // Example: the two characters backslash and n in "a\nb" become the platform line separator
        // between a and b.
        return value.replace("\\n", System.getProperty("line.separator"));
    }
}
