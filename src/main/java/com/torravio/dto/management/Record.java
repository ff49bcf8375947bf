/*
 * Groups the fields of one table row with an optional row number; name lookups are passed to
 * Detail over the field list, with findFieldByNameCreate going to Detail.findCreate.
 */
package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.List;

public class Record {

    /**
     * Stays null with the no-argument constructor; Table.findRecordByNumber then matches the
     * record by its list position instead.
     */
    private Integer number;
    private final List<Field> fields = new ArrayList<Field>();

    public Record() {
    }

    public Record(int number) {
        this.number = number;
    }

    Integer getNumber() {
        return number;
    }

    void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * Returns the live list, so changes made through it change this record.
     */
    List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public Field findFieldByName(String name) {
        return Detail.find(fields, name);
    }

    public Field findFieldByNameCreate(String name) {
        return Detail.findCreate(fields, name);
    }
}
