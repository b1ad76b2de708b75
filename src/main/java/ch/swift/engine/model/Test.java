/*
 * A test of one set: its questions are Reply rows (drawn by TestDao.createTest), it is timed by
 * secondsTotal and passed when its error points stay within maxErrors. A test taken in demo is a
 * guest test. The replies are loaded by the TestDao that reads the test.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "test")
public class Test {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "code")
    private String code;

    @DatabaseField(columnName = "set_id", foreign = true, foreignAutoRefresh = true)
    private Set set;

    /**
     * Creation time in ms.
     */
    @DatabaseField(columnName = "created")
    private long created;

    @DatabaseField(columnName = "guest")
    private boolean isGuest;

    @DatabaseField(columnName = "completed")
    private boolean isCompleted;

    /**
     * Seconds taken so far.
     */
    @DatabaseField(columnName = "seconds")
    private int seconds;

    /**
     * Seconds allowed, from the set's time.
     */
    @DatabaseField(columnName = "secondstotal")
    private int secondsTotal;

    /**
     * Error points that still pass, from the set.
     */
    @DatabaseField(columnName = "maxerrors")
    private int maxErrors;

    @DatabaseField(columnName = "count")
    private int count;

    private List<Reply> replies;

    public Test() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Set getSet() {
        return set;
    }

    public void setSet(Set set) {
        this.set = set;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSecondsTotal() {
        return secondsTotal;
    }

    public void setSecondsTotal(int secondsTotal) {
        this.secondsTotal = secondsTotal;
    }

    public int getMaxErrors() {
        return maxErrors;
    }

    public void setMaxErrors(int maxErrors) {
        this.maxErrors = maxErrors;
    }

    /**
     * Number of questions.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The questions in test order, with what was answered; null when not loaded.
     */
    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    /**
     * Sum of the questions' points.
     */
    public int getTotalPoints() {
        int total = 0;
        if (replies != null) {
            for (Reply reply : replies) {
                total += reply.getPoints();
            }
        }
        return total;
    }

    /**
     * Points of the questions answered correctly (all and only their correct answers chosen).
     */
    public int getPoints() {
        int points = 0;
        if (replies != null) {
            for (Reply reply : replies) {
                if (reply.getIsCorrect()) {
                    points += reply.getPoints();
                }
            }
        }
        return points;
    }

    /**
     * Points lost: wrong and unanswered questions.
     */
    public int getErrorPoints() {
        return getTotalPoints() - getPoints();
    }

    /**
     * Points reached / total points, 0..1.
     */
    public double getPercent() {
        int total = getTotalPoints();
        return total > 0 ? (double) getPoints() / total : 0;
    }

    /**
     * Share of the specific part; this flavor's tests have a single part, so it is getPercent().
     */
    public double getPercentSpecific() {
        return getPercent();
    }

    public boolean isPassed() {
        return getTotalPoints() > 0 && getErrorPoints() <= maxErrors;
    }

    /**
     * Colour resource of the test in lists and the chart: green passed, red failed, blue open.
     */
    public int color() {
        if (!isCompleted) {
            return android.R.color.holo_blue_dark;
        }
        return isPassed() ? android.R.color.holo_green_dark : android.R.color.holo_red_dark;
    }

    @Override
    public String toString() {
        return "Test{" + id + ", " + code + ", completed=" + isCompleted + ", count=" + count + "}";
    }
}
