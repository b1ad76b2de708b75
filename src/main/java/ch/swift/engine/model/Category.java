/*
 * A category of questions (e.g. right of way). Its names are CategoryLanguage rows. The counts of
 * its questions in each answer state for the current set are filled by updatePercentage and are
 * not stored.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "category")
public class Category {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "code", index = true)
    private String code;

    @DatabaseField(columnName = "sort")
    private String sort;

    @DatabaseField(columnName = "points")
    private int points;

    @DatabaseField(columnName = "status")
    private int status;

    @DatabaseField(columnName = "set_id", foreign = true)
    private Set set;

    private List<CategoryLanguage> languages;

    /**
     * Question counts per QuestionDao.NUMBER_TYPE (by ordinal), filled by updatePercentage.
     */
    private int[] counts = new int[QuestionDao.NUMBER_TYPE.values().length];

    Category() {
        // for ORMLite
    }

    public Category(String code) {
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

    public String getSort() {
        return sort != null ? sort : "";
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Set getSet() {
        return set;
    }

    public void setSet(Set set) {
        this.set = set;
    }

    public List<CategoryLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<CategoryLanguage> languages) {
        this.languages = languages;
    }

    public String getName() {
        return ALanguage.name(languages, "");
    }

    public void setName(String language, String name) {
        languages = ALanguage.put(languages, language, name, () -> new CategoryLanguage(this, language));
    }

    /**
     * Counts this category's active questions of the given set in each answer state. Returns
     * false when the set has no question of this category, so the category is not shown.
     */
    public boolean updatePercentage(QuestionDao dao, String setCode) throws SQLException {
        counts = dao.countByState(id, setCode, "0");
        return counts[QuestionDao.NUMBER_TYPE.all.ordinal()] > 0;
    }

    /**
     * Number of questions in one state, as of the last updatePercentage.
     */
    public int getCount(QuestionDao.NUMBER_TYPE type) {
        return counts[type.ordinal()];
    }

    /**
     * Share of questions answered correctly (once or more), 0..1.
     */
    public float getPercentage() {
        int all = getCount(QuestionDao.NUMBER_TYPE.all);
        return all > 0 ? (float) (getCount(QuestionDao.NUMBER_TYPE.correct)
                + getCount(QuestionDao.NUMBER_TYPE.correctMultiple)) / all : 0;
    }

    @Override
    public String toString() {
        return "Category{" + id + ", " + code + ", sort=" + sort + ", status=" + status + "}";
    }
}
