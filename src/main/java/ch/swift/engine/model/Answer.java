/*
 * One answer of a question, correct or not. Its texts are AnswerLanguage rows.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Maps to the answer table; languages has no DatabaseField, so the answer texts are not stored in
 * this row.
 */
@DatabaseTable(tableName = "answer")
public class Answer {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "code")
    private String code;

    /**
     * A foreign column; ORMLite stores only the question's id here, not the whole question.
     */
    @DatabaseField(columnName = "question_id", foreign = true, index = true)
    private Question question;

    @DatabaseField(columnName = "sort")
    private String sort;

    @DatabaseField(columnName = "iscorrect")
    private boolean isCorrect;

    @DatabaseField(columnName = "number")
    private double number;

    @DatabaseField(columnName = "status")
    private int status;

    /**
     * Not a column: it stays null until setLanguages or setName fills it.
     */
    private List<AnswerLanguage> languages;

    /**
     * The package-private no-argument constructor ORMLite needs when it builds rows from the
     * table.
     */
    Answer() {
        // for ORMLite
    }

    public Answer(String code) {
        this.code = code;
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public boolean getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AnswerLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<AnswerLanguage> languages) {
        this.languages = languages;
    }

    public String getName() {
        // Through ALanguage.name, this falls back to the default language and then the first row,
        // and returns "" when no rows are loaded.
        return getName("");
    }

    /**
     * Text in the given language (e.g. the help language); "" stands for the current language.
     */
    public String getName(String language) {
        return ALanguage.name(languages, language);
    }

    public void setName(String language, String name) {
        // put reuses the row of that language or appends a new AnswerLanguage pointing back to
        // this answer; the lambda runs only when a row is missing.
        languages = ALanguage.put(languages, language, name, () -> new AnswerLanguage(this, language));
    }

    @Override
    public String toString() {
        return "Answer{" + id + ", " + code + ", correct=" + isCorrect + "}";
    }
}
