/*
 * Stores answers through ORMLite and keeps their per-language name rows in a second DAO, loading
 * those rows whenever an answer is read or refreshed and writing them whenever it is updated. Two
 * import paths turn text rows into answers: one looks up values by column name, the other reads
 * fixed positions chosen by the configured country, target and language mode. Both resolve the
 * owning question by code through the QuestionDao, reuse an existing answer with the same code and
 * question or create one, then fill and save it. setQuestionDao must be called before any import.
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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AnswerDaoImpl extends BaseDaoImpl<Answer,Integer> implements AnswerDao {

    /**
     * Holds the per-language rows of an answer; created in the constructor over the same
     * connection source.
     */
    private Dao<AnswerLanguage, Integer> _languageDao;
    /**
     * Stays null until setQuestionDao is called; both imports query it, so an import before that
     * call fails.
     */
    private QuestionDao _questionDao;

    public AnswerDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Answer.class);
        if (Config.getInstance().getIsLogging()) {
            Log.i(AnswerDaoImpl.class.getName(), "Answer Dao Constructor");
        }
        this._languageDao = DaoManager.createDao(connectionSource, AnswerLanguage.class);
    }

    @Override
    public void setQuestionDao(QuestionDao questionDao) {
        _questionDao = questionDao;
    }

    @Override
    public Answer queryForId(Integer id) throws SQLException {
        if (Config.getInstance().getIsLogging()) {
            Log.i(AnswerDaoImpl.class.getName(), "Get answer by id = " + id.toString());
        }
        // Loads the answer row and then its language rows, so callers get localized names without
        // a second query.
        Answer result = super.queryForId(id);
        if (result != null) {
            refreshLanguages(result);
        }
        return result;
    }

    @Override
    public int refresh(Answer data) throws SQLException {
        if (Config.getInstance().getIsLogging()) {
            Log.i(AnswerDaoImpl.class.getName(), "Refresh answer = " + data.getId().toString());
        }
        // The base refresh reloads only the answer's own columns; the language rows are queried
        // afterwards only when the answer holds none yet.
        int result = super.refresh(data);
        refreshLanguages(data);
        return result;
    }

    @Override
    public void refreshLanguages(Answer answer) throws SQLException {
        // An answer that already carries language rows keeps them and no query runs.
        if (answer.getLanguages() == null || answer.getLanguages().size() == 0) {
            QueryBuilder<AnswerLanguage, Integer> languageQb = this._languageDao.queryBuilder();
            Where<AnswerLanguage, Integer> languageWhere = languageQb.where();
            // With a help language set, rows for the app language or the help language are
            // fetched, e.g. app "de" with help "en" can return both rows for this answer;
            // otherwise only the app language row is fetched.
            if (Settings.helpLanguage.get() != null) {
                languageWhere.and(languageWhere.eq("answer_id", answer.getId()), languageWhere.or(languageWhere.eq("language", Config.getInstance().getLanguage("")), languageWhere.eq("language", Settings.helpLanguage.get())));
            } else {
                languageWhere.and(languageWhere.eq("answer_id", answer.getId()), languageWhere.eq("language", Config.getInstance().getLanguage("")));
            }
            List languages = this._languageDao.query(languageQb.prepare());
            answer.setLanguages(languages);
            // Hints the scheduler to let other threads run after each load; the result is
            // unaffected.
            Thread.yield();
        }
    }

    @Override
    public int update(Answer data) throws SQLException {
        // The answer row is saved first, then each language row; a row without an id is inserted
        // and then also updated, so it is written twice.
        int result = super.update(data);
        if (data.getLanguages() != null) {
            for (AnswerLanguage language : data.getLanguages()) {
                if (language.getId() == null) {
                    _languageDao.create(language);
                }
                _languageDao.update(language);
            }
        }
        return result;
    }

    @Override
    public boolean updateWithArray(String[] updateValues, String[] columns) {
        // Without headers the positional import runs, yet false is still returned.
        if(columns == null) {
            if (Config.getInstance().getIsLogging()) {
                Log.i(getClass().getName(), "use old Answer import...");
            }
            updateWithArray(updateValues);
            return false;
        }

        if(columns.length != updateValues.length) {
            if (Config.getInstance().getIsLogging()) {
                Log.e(getClass().getName(), columns.length + " columns length != values length " + updateValues.length);
            }
            return false;
        }
        String importHelpLanguage = null;
        String helpLanguage = Settings.helpLanguage.get();
        // A row carrying a language column is accepted only when it matches the configured help
        // language ignoring case, e.g. help "en" and row "fr" drops the row, and so does any such
        // row while no help language is configured; rows without a language column pass as
        // base-language rows.
        //check if we should import
        for(int cIndex = 0; cIndex < columns.length; cIndex++) {
            if(columns[cIndex].equals("language")){
                String compareHelpLanguage = updateValues[cIndex];
                importHelpLanguage = compareHelpLanguage;
                if(!compareHelpLanguage.equalsIgnoreCase(helpLanguage)){
                    return false;
                }
            }
        }

        String code = null;
        for(int cIndex = 0; cIndex < columns.length; cIndex++) {
            if(columns[cIndex] != null && columns[cIndex].equals("code")){
                code = updateValues[cIndex];
                break;
            }
        }


        // The answer code is required because answers are matched by code within their question.
        if(code == null) {
            if (Config.getInstance().getIsLogging()) {
                Log.e(getClass().getName(), "Can not import Answer because code is null");
            }
            return false;
        }

        String questionCode = null;
        for(int cIndex = 0; cIndex < columns.length; cIndex++) {
            if(columns[cIndex] != null && columns[cIndex].equals("question_id")){
                questionCode = updateValues[cIndex];
                break;
            }
        }

        if(questionCode == null) {
            if (Config.getInstance().getIsLogging()) {
                Log.e(getClass().getName(), "Can not import Answer because questionCode is null");
            }
            return false;
        }

        try {
            // An unknown question code gives id 0, so the lookup matches only answers stored with
            // question id 0, and a new answer gets a null question.
            Question question = _questionDao.queryForCode(questionCode);
            int questionId = question != null && question.getId() != null
                    ? question.getId()
                    : 0;

            QueryBuilder<Answer, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("code", code).and().eq("question_id", questionId);
            List<Answer> query = query(queryBuilder.prepare());

            Answer answer;
            // The first answer with this code and question is reused; reloading is skipped for
            // help-language rows, so only base-language rows start from stored values.
            if (query.size() > 0) {
                answer = query.get(0);
                Log.e("DEBUG", "Found answer by question/code:" + questionCode + "/" + code + " AnswerId: " + answer.getId());
                if(importHelpLanguage == null) {
                    refresh(answer);
                }
            } else {
                // create inserts the row first so the answer has an id before names and language
                // rows are attached.
                answer = new Answer(code);
                answer.setQuestion(question);
                create(answer);
            }

            // The sort key is the code behind five zeros, e.g. code "3" gives "000003"; any sort
            // column is ignored.
            answer.setSort("00000" + code);

            for(int cIndex = 0; cIndex < columns.length; cIndex++) {
                if(columns[cIndex] != null) {
                    if (columns[cIndex].equals("code")) {
                        answer.setCode(updateValues[cIndex]);
                    } else if (columns[cIndex].equals("name")) {

                        // A help-language row stores the name under that language; a base row
                        // turns literal \n sequences into line breaks and stores the name under
                        // the default language.
                        if (importHelpLanguage != null && helpLanguage != null) {
                            if (!helpLanguage.equalsIgnoreCase(importHelpLanguage)) {
                                return false;
                            } else {
                                answer.setName(importHelpLanguage, updateValues[cIndex]);
                            }
                        } else {
                            updateValues[cIndex] = updateValues[cIndex].replace("\\n", System.getProperty("line.separator"));
                            answer.setName(Config.getInstance().getDefaultLanguage(), updateValues[cIndex]);
                        }

                    } else if (columns[cIndex].equals("language")) {
                        // Recording the language here means a row with a language column takes the
                        // language-row save path below.
                        importHelpLanguage = updateValues[cIndex];
                    } else if (columns[cIndex].equals("namede")) {
                        answer.setName(Locale.GERMAN.toString(), updateValues[cIndex]);
                    } else if (columns[cIndex].equals("nameen")) {
                        answer.setName(Locale.ENGLISH.toString(), updateValues[cIndex]);
                    } else if (columns[cIndex].equals("namefr")) {
                        answer.setName(Locale.FRENCH.toString(), updateValues[cIndex]);
                    } else if (columns[cIndex].equals("nameit")) {
                        answer.setName(Locale.ITALIAN.toString(), updateValues[cIndex]);
                    }else if (columns[cIndex].equals("namenl")) {
                        answer.setName("nl", updateValues[cIndex]);
                    } else if (columns[cIndex].equals("question_id")) {
                        // already resolved above
                    } else if (columns[cIndex].equals("sort")) {
                        // sort is derived from the code
                    } else if (columns[cIndex].equals("iscorrect")) {
                        // Empty means not correct; any other value must parse as an integer and
                        // only 1 counts, e.g. "2" gives false.
                        if (updateValues[cIndex].length() != 0)
                            answer.setIsCorrect(Integer.parseInt(updateValues[cIndex]) == 1);
                        else
                            answer.setIsCorrect(false);

                    } else if (columns[cIndex].equals("number")) {
                        if(updateValues[cIndex] == null || updateValues[cIndex].length() == 0) {
                            answer.setNumber(0.0);
                        } else {
                            double _number;
                            try {
                                // Either decimal separator is accepted: "1,5" is first rewritten
                                // to "1.5" and parsed as 1.5; the second attempt runs only when
                                // the first parse fails.
                                _number = Double.parseDouble(updateValues[cIndex].replace(",", "."));
                            } catch (NumberFormatException nE) {
                                _number = Double.parseDouble(updateValues[cIndex].replace(".", ","));
                            }
                            answer.setNumber(_number);
                        }
                    } else if (columns[cIndex].equals("status")) {
                        // An empty status stores 0 rather than leaving the old value.
                        if(updateValues[cIndex] == null || updateValues[cIndex].length() == 0) {
                            answer.setStatus(0);
                        } else {
                            answer.setStatus(Integer.parseInt(updateValues[cIndex]));
                        }
                    } else {
                        // Unknown columns are logged and skipped without failing the row.
                        Log.e("DEBUG", "ANSWER updateWithArray: Not implemented Field: " + columns[cIndex]);
                    }
                }
            }

            // Help-language rows save only the matching language row and leave the answer row
            // itself unwritten; base rows go through update, which saves the answer and every
            // language row.
            if (importHelpLanguage != null) {
                if (answer.getLanguages() != null) {
                    for (AnswerLanguage language : answer.getLanguages()) {
                        if (language.getLanguage().equalsIgnoreCase(importHelpLanguage)) {
                            if (language.getId() == null) {
                                _languageDao.create(language);
                            }

                            int res = _languageDao.update(language);
                            if (Config.getInstance().getIsLogging() && res > 0) {
                                // Detailed logging is limited to this one question code.
                                if (questionCode.equals("PSY_201810_01")) {
                                    Log.i(getClass().getName(), res + " update Answer: " + language.getLanguage() + " -> " + language.getName());
                                }
                            }

                        }
                    }
                }
            } else {
                int res = update(answer);
                if (Config.getInstance().getIsLogging() && res > 0) {
                    if (questionCode.equals("PSY_201810_01")) {
                        Log.i(getClass().getName(), res + " update Answer: " + answer.getCode() + " id: " + answer.getId() + " - " + res);
                    }
                }
            }
            if (Config.getInstance().getIsLogging()) {
                if (questionCode.equals("PSY_201810_01")) {

                    Log.i(getClass().getName(), "Importing Answer for Q:" + questionCode + " A:" + code + " - " + answer.toString() + " - " + answer.getId());

                    // Reads the answer back from the database so the log shows what was actually
                    // stored.
                    Answer check = queryForId(answer.getId());
                    Log.i(getClass().getName(), "Importing Answer for Q:" + questionCode + " A:" + check.getCode() + " - " + answer.toString() + " - " + answer.getId());
                }
            }
        } catch (Exception e) {
            // Any failure, including a parse error, is printed and reported as false; rows created
            // before the failure stay in the database.
            e.printStackTrace();
            return false;
        }

		return true;
    }

    @Override
    public void updateWithArray(String[] updateValues) {
        try {
            int indexOffset = 0;

            if (Config.getInstance().isMultiLanguage()) {
                indexOffset = 1;
            }

            if(Config.getInstance().isTarget("boat")) {
                indexOffset = 0;
            }

            // E.g. with offset 1 the question code is at index 1, the answer code at 2 and the
            // correctness flag at 3.
            String questionCode = updateValues[0 + indexOffset];
            String code = updateValues[1 + indexOffset];

            if (Config.getInstance().getIsLogging()) {
                Log.i(AnswerDaoImpl.class.getName(), "Importing Q:" + questionCode + ": A:" + code);
            }

            Question question = _questionDao.queryForCode(questionCode);
            int questionId = question != null && question.getId() != null
                                    ? question.getId()
                                    : 0;

            QueryBuilder<Answer, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("code", code).and().eq("question_id", questionId);
            List<Answer> query = query(queryBuilder.prepare());

            Answer answer;
            if (query.size() > 0) {
                answer = query.get(0);
                refresh(answer);
            } else {
                answer = new Answer(code);
                answer.setQuestion(question);
                create(answer);
            }

            answer.setSort("00000" + code);
            answer.setIsCorrect(updateValues[2 + indexOffset].length() != 0 ? (Integer.parseInt(updateValues[2 + indexOffset]) == 1) : false);


            int startIndex = 4;

            // Multi-language rows hold French at 5+offset; Belgian builds read Dutch at 6+offset,
            // others read German at 3, Italian at 6 and, only when English is supported, English
            // at 4, all plus offset. Status then sits at 7+offset, e.g. 8 with offset 1.
            if (Config.getInstance().isMultiLanguage()) {
                answer.setName("fr", updateValues[5 + indexOffset]);
                if (Config.getInstance().isCountry("be")) {
                    answer.setName("nl", updateValues[6 + indexOffset]);
                    startIndex = 7 + indexOffset;
                } else {
                    answer.setName(Locale.GERMAN.toString(), updateValues[3 + indexOffset]);
                    answer.setName(Locale.ITALIAN.toString(), updateValues[6 + indexOffset]);
                    if (Arrays.asList(Config.getInstance().getSupportedLanguages()).contains(Locale.ENGLISH.toString())) {
                        answer.setName(Locale.ENGLISH.toString(), updateValues[4 + indexOffset]);
                    }
                    startIndex = 7 + indexOffset;
                }
            } else {
                // Single-language rows keep the name at index 3 without offset and turn literal \n
                // sequences into line breaks.
                if (updateValues[3] != null) {
                    updateValues[3] = updateValues[3].replace("\\n", System.getProperty("line.separator"));
                }
                answer.setName(Config.getInstance().getDefaultLanguage(), updateValues[3]);
                startIndex = 4;
                // German builds read a number at index 4 when the row has at least five values,
                // using the same separator handling as the named import, and status moves to index
                // 5.
                if(Config.getInstance().isCountry("de")) {
                    if (updateValues.length >= 5) {
                        if(updateValues[4].length() != 0) {
                            double _number;
                            try {
                                _number = Double.parseDouble(updateValues[4].replace(",", "."));
                            } catch (NumberFormatException nE) {
                                _number = Double.parseDouble(updateValues[4].replace(".", ","));
                            }
                            answer.setNumber(_number);
                        } else {
                            answer.setNumber(0.0);
                        }
                    }
                    startIndex = 5;
                }
            }
            if (startIndex != 0) {
                // Status is read only when the row reaches startIndex and the value is non-empty;
                // otherwise the stored status is kept.
                if(updateValues.length >= (startIndex + 1)) {
                    if(updateValues[startIndex].length() != 0) {
                        answer.setStatus(Integer.parseInt(updateValues[startIndex]));
                    }
                }
            }
            // Saves the answer and all its language rows in one call.
            update(answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Answer> getAll() {
        if (Config.getInstance().getIsLogging()) {
            Log.i(QuestionDaoImpl.class.getName(), "Get list");
        }
        QueryBuilder<Answer, Integer> queryBuilder = queryBuilder();
        List<Answer> answers = null;
        try {
            // On an SQL error the exception is printed and null is returned, so callers must
            // handle null as well as an empty list.
            answers = query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return answers;
    }
}
