/*
 * The text of a Question in one language.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per question and language; question_id links it to its Question, whose language list
 * QuestionDaoImpl reads and writes.
 */
@DatabaseTable(tableName = "question_language")
public class QuestionLanguage extends ALanguage {

    @DatabaseField(columnName = "question_id", foreign = true, index = true)
    private Question question;

    QuestionLanguage() {
        // for ORMLite
    }

    /**
     * Question.setName uses this when the question has no row for that language yet.
     */
    public QuestionLanguage(Question question, String language) {
        this.question = question;
        setLanguage(language);
    }
}
