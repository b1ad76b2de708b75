/*
 * A person known by a code (an empty code in PersonDaoImpl stands for this device's Android ID).
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "person")
public class Person {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "code", index = true)
    private String code;

    @DatabaseField(columnName = "status")
    private int status;

    Person() {
        // for ORMLite
    }

    public Person(String code) {
        this.code = code;
    }

    public Integer getId() {
        return id;
    }
}
