/*
 * One answer of the user to one question, in a test (test set) or while learning (test null).
 * A test's replies are created unanswered when the test is drawn; answer() records the chosen
 * answers, whether that was correct, and when. Question states come from the answered replies.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "reply")
public class Reply {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "test_id", foreign = true, index = true)
    private Test test;

    @DatabaseField(columnName = "question_id", foreign = true, index = true)
    private Question question;

    /**
     * Position in the test.
     */
    @DatabaseField(columnName = "sort")
    private int sort;

    /**
     * The question's points when drawn.
     */
    @DatabaseField(columnName = "points")
    private int points;

    /**
     * Ids of the chosen answers, comma separated; null while unanswered.
     */
    @DatabaseField(columnName = "answers")
    private String answers;

    @DatabaseField(columnName = "iscorrect")
    private boolean isCorrect;

    /**
     * When it was answered in ms, 0 while unanswered.
     */
    @DatabaseField(columnName = "date", index = true)
    private long date;

    Reply() {
        // for ORMLite
    }

    public Reply(Test test, Question question, int sort) {
        this.test = test;
        this.question = question;
        this.sort = sort;
        this.points = question.getPoints();
    }

    /**
     * Records the chosen answers of the question (its answers loaded): correct when all and only
     * its correct answers are chosen.
     */
    public void answer(Question question, Collection<Integer> chosenAnswerIds) {
        StringBuilder chosen = new StringBuilder();
        boolean correct = question.getAnswers() != null && question.getAnswers().size() > 0;
        if (question.getAnswers() != null) {
            for (Answer answer : question.getAnswers()) {
                boolean isChosen = chosenAnswerIds.contains(answer.getId());
                if (isChosen) {
                    chosen.append(chosen.length() > 0 ? "," : "").append(answer.getId());
                }
                correct &= isChosen == answer.getIsCorrect();
            }
        }
        this.answers = chosen.toString();
        this.isCorrect = correct;
        this.date = System.currentTimeMillis();
    }

    public boolean isAnswered() {
        return date > 0;
    }

    /**
     * Whether the answer was chosen.
     */
    public boolean isChosen(Answer answer) {
        return answers != null && ("," + answers + ",").contains("," + answer.getId() + ",");
    }

    /**
     * The question; only its id is filled until it is read through the QuestionDao.
     */
    public Question getQuestion() {
        return question;
    }

    public int getPoints() {
        return points;
    }

    public boolean getIsCorrect() {
        return isCorrect;
    }

    @Override
    public String toString() {
        return "Reply{" + id + ", question=" + (question != null ? question.getId() : null) + ", correct=" + isCorrect + "}";
    }
}
