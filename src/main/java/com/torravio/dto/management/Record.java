package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.List;

public class Record {

    Integer number;
    final List<Field> fields = new ArrayList<Field>();

    public Record() {
    }

    public Record(int number) {
        this.number = number;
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
