/*
 * Base of the per-language name rows (SetLanguage, CategoryLanguage, QuestionLanguage,
 * AnswerLanguage): one row holds the name of its owner in one language. find and name pick a row
 * from an owner's list; an empty language means the current language from Config.
 */
package ch.swift.engine.model;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

public abstract class ALanguage {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "language", index = true)
    private String language;

    @DatabaseField(columnName = "name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The row of the given language, or null.
     */
    public static <L extends ALanguage> L find(List<L> rows, String language) {
        if (rows != null && language != null) {
            for (L row : rows) {
                if (language.equalsIgnoreCase(row.getLanguage())) {
                    return row;
                }
            }
        }
        return null;
    }

    public interface RowFactory<L> {
        L make();
    }

    /**
     * Sets the name in one language, adding a row made by newRow where the language has none;
     * returns the list, made when there was none.
     */
    public static <L extends ALanguage> List<L> put(List<L> rows, String language, String name, RowFactory<L> newRow) {
        L row = find(rows, language);
        if (row == null) {
            row = newRow.make();
            if (rows == null) {
                rows = new ArrayList<>();
            }
            rows.add(row);
        }
        row.setName(name);
        return rows;
    }

    /**
     * The name in the given language (empty or null: the current language), else in the default
     * language, else the first row's; "" when the owner has no rows.
     */
    public static String name(List<? extends ALanguage> rows, String language) {
        if (rows == null || rows.size() == 0) {
            return "";
        }
        if (language == null || language.length() == 0) {
            language = Config.getInstance().getLanguage("");
        }
        ALanguage row = find(rows, language);
        if (row == null) {
            row = find(rows, Config.getInstance().getDefaultLanguage());
        }
        if (row == null) {
            row = rows.get(0);
        }
        return row.getName() != null ? row.getName() : "";
    }
}
