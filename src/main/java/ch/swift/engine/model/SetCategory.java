/*
 * Links a Set to a Category (or to a part by partcode) and says how many questions a test of the
 * set draws from it.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "set_category")
public class SetCategory {

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Foreign key to the owning set, stored as its id. The index lets queries that pick the rows
     * of one set filter on this column without scanning the table.
     */
    @DatabaseField(columnName = "set_id", foreign = true, index = true)
    private Set set;

    /**
     * ORMLite stores only the category's id here. Because foreignAutoRefresh is not set, a loaded
     * row's category carries its id but not its other fields until it is refreshed.
     * TestDaoImpl.createTest skips a row whose category is null, so a row linked only by partCode
     * adds no questions there.
     */
    @DatabaseField(columnName = "category_id", foreign = true)
    private Category category;

    @DatabaseField(columnName = "partcode")
    private String partCode;

    /**
     * Number of questions a test takes from this category. createTest passes it to draw, which
     * returns fewer when the category has fewer active questions, so a test can end up shorter
     * than the sum of these counts.
     */
    @DatabaseField(columnName = "countquestions")
    private int countQuestions;

    @DatabaseField(columnName = "countimages")
    private int countImages;

    @DatabaseField(columnName = "points")
    private int points;

    @DatabaseField(columnName = "countsimple")
    private int countSimple;

    @DatabaseField(columnName = "countmedium")
    private int countMedium;

    @DatabaseField(columnName = "countdifficult")
    private int countDifficult;

    @DatabaseField(columnName = "limit")
    private int limit;

    public Integer getId() {
        return id;
    }

    public void setSet(Set set) {
        this.set = set;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public int getCountQuestions() {
        return countQuestions;
    }

    public void setCountQuestions(int countQuestions) {
        this.countQuestions = countQuestions;
    }

    public void setCountImages(int countImages) {
        this.countImages = countImages;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setCountSimple(int countSimple) {
        this.countSimple = countSimple;
    }

    public void setCountMedium(int countMedium) {
        this.countMedium = countMedium;
    }

    public void setCountDifficult(int countDifficult) {
        this.countDifficult = countDifficult;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
