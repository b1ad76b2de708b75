/*
 * The name of a Category in one language.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rows of the category_language table, one per category and language, linked to the category
 * through the indexed category_id column.
 */
@DatabaseTable(tableName = "category_language")
public class CategoryLanguage extends ALanguage {

    @DatabaseField(columnName = "category_id", foreign = true, index = true)
    private Category category;

    CategoryLanguage() {
        // for ORMLite
    }

    /**
     * Sets only the owner and the language; the name is set afterwards, as ALanguage.put does.
     */
    public CategoryLanguage(Category category, String language) {
        this.category = category;
        setLanguage(language);
    }
}
