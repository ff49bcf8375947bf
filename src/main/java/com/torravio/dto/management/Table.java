package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Table {

    String name;
    String alias;
    Integer pageNumber = 1;
    Integer requestedRecords = 10;
    String hasMorePages;
    final List<Criterion> criteria = new ArrayList<Criterion>();
    final List<Record> records = new ArrayList<Record>();

    Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public void addRecord(Record record) { records.add(record); }
    public void clear() { records.clear(); }
    public void clearRecords() { records.clear(); }
    public List<Criterion> getCriteria() { return criteria; }
    public List<Record> getRecords() { return records; }
    public int getRecordCount() { return records.size(); }
    public Integer getPageNumber() { return pageNumber; }
    public Integer getRequestedRecords() { return requestedRecords; }
    public void setHasMorePages(String hasMorePages) { this.hasMorePages = hasMorePages; }

    public Criterion findCriterionByName(String name) {
        for (Criterion c : criteria)
            if (Objects.equals(c.name, name)) return c;
        return null;
    }

    /** A record's number, or its position when it has none. */
    public Record findRecordByNumber(Integer number) {
        for (int i = 0; i < records.size(); i++) {
            Record r = records.get(i);
            if (number != null && number.equals(r.number != null ? r.number : i)) return r;
        }
        return null;
    }

    Table copy() {
        Table t = new Table(name, alias);
        t.pageNumber = pageNumber;
        t.requestedRecords = requestedRecords;
        t.hasMorePages = hasMorePages;
        for (Criterion c : criteria) t.criteria.add(new Criterion(c.name, c.value));
        for (Record r : records) {
            Record n = new Record();
            n.number = r.number;
            for (Field f : r.fields) n.fields.add(f.copy());
            t.records.add(n);
        }
        return t;
    }
}
