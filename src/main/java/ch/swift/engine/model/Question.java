/*
 * A question of a category, worth its points in a test. Its texts are QuestionLanguage rows and
 * its answers Answer rows; QuestionDaoImpl loads both when it reads a question by id.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "question")
public class Question {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "code", index = true)
    private String code;

    @DatabaseField(columnName = "category_id", foreign = true, index = true)
    private Category category;

    @DatabaseField(columnName = "sort")
    private String sort;

    @DatabaseField(columnName = "points")
    private int points;

    @DatabaseField(columnName = "status")
    private int status;

    private List<QuestionLanguage> languages;
    private List<Answer> answers;

    Question() {
        // for ORMLite
    }

    public Question(String code) {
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

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<QuestionLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<QuestionLanguage> languages) {
        this.languages = languages;
    }

    /**
     * The answers in their sort order, once loaded by the QuestionDao.
     */
    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public String getName() {
        return getName("");
    }

    /**
     * Text in the given language (e.g. the help language); "" stands for the current language.
     */
    public String getName(String language) {
        return ALanguage.name(languages, language);
    }

    public void setName(String language, String name) {
        languages = ALanguage.put(languages, language, name, () -> new QuestionLanguage(this, language));
    }

    @Override
    public String toString() {
        return "Question{" + id + ", " + code + ", points=" + points + "}";
    }
}
