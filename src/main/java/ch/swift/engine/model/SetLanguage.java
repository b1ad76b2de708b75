/*
 * The name of a Set in one language.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "set_language")
public class SetLanguage extends ALanguage {

    @DatabaseField(columnName = "set_id", foreign = true, index = true)
    private Set set;

    SetLanguage() {
        // for ORMLite
    }

    public SetLanguage(Set set, String language) {
        this.set = set;
        setLanguage(language);
    }
}
