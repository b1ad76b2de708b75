/*
 * The text of an Answer in one language.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "answer_language")
public class AnswerLanguage extends ALanguage {

    @DatabaseField(columnName = "answer_id", foreign = true, index = true)
    private Answer answer;

    AnswerLanguage() {
        // for ORMLite
    }

    public AnswerLanguage(Answer answer, String language) {
        this.answer = answer;
        setLanguage(language);
    }
}
