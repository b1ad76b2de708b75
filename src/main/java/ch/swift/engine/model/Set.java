/*
 * A question set: one exam variant in a group (what a licence or subscription unlocks) with its
 * test rules: number of questions, points, total points, the error points that still pass, and
 * the time in minutes. Its names (SetLanguage) and its categories with their question counts
 * (SetCategory) are child rows that SetDaoImpl loads and saves with it.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "sets")
public class Set {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "code", index = true)
    private String code;

    @DatabaseField(columnName = "group")
    private String group;

    @DatabaseField(columnName = "sort")
    private String sort;

    @DatabaseField(columnName = "countquestions")
    private int countQuestions;

    @DatabaseField(columnName = "points")
    private int points;

    @DatabaseField(columnName = "totalpoints")
    private int totalPoints;

    @DatabaseField(columnName = "maxerrors")
    private int maxErrors;

    /**
     * Minutes a test of this set may take.
     */
    @DatabaseField(columnName = "time")
    private int time;

    @DatabaseField(columnName = "status")
    private int status;

    private List<SetLanguage> languages;
    private List<SetCategory> categories;

    Set() {
        // for ORMLite
    }

    public Set(String code) {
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

    public void setGroup(String group) {
        this.group = group;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getCountQuestions() {
        return countQuestions;
    }

    public void setCountQuestions(int countQuestions) {
        this.countQuestions = countQuestions;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getMaxErrors() {
        return maxErrors;
    }

    public void setMaxErrors(int maxErrors) {
        this.maxErrors = maxErrors;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<SetLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<SetLanguage> languages) {
        this.languages = languages;
    }

    public List<SetCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<SetCategory> categories) {
        this.categories = categories;
    }

    public String getName() {
        return getName("");
    }

    /**
     * Name in the given language; "" stands for the current language.
     */
    public String getName(String language) {
        return ALanguage.name(languages, language);
    }

    /**
     * Sets the name of one language, adding its row when the set has none for it yet.
     */
    public void setName(String language, String name) {
        languages = ALanguage.put(languages, language, name, () -> new SetLanguage(this, language));
    }

    /**
     * The share of points a test must reach: 1 - maxErrors / totalPoints. This flavor's tests
     * have one part, so the chart's series count does not change it.
     */
    public double goal(boolean twoSeries) {
        return totalPoints > 0 ? 1 - (double) maxErrors / totalPoints : 0;
    }

    @Override
    public String toString() {
        return "Set{" + id + ", " + code + ", group=" + group + "}";
    }
}
