package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Record implements Serializable {

    private static final long serialVersionUID = 1L;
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
