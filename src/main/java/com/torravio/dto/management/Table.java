/*
 * Holds one named, aliased table of records with its paging state and search criteria. Records are
 * added one at a time and found by number, and a record without a number is matched by its list
 * position; criteria are found by name. copy builds a separate table whose criteria and records
 * are rebuilt and whose fields are copied along with their old values. Adding, removing or setting
 * fields in the copy therefore leaves this table's own lists and Field objects untouched.
 */
package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Table {

    private String name;
    private String alias;
    /**
     * Paging starts on page 1 with 10 records requested until the setters change them.
     */
    private Integer pageNumber = 1;
    private Integer requestedRecords = 10;
    /**
     * Kept as whatever string callers set; copy carries it over unchanged.
     */
    private String hasMorePages;
    private final List<Criterion> criteria = new ArrayList<Criterion>();
    private final List<Record> records = new ArrayList<Record>();

    Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    String getName() {
        return name;
    }

    String getAlias() {
        return alias;
    }

    public void addRecord(Record record) {
        records.add(record);
    }

    /**
     * Same effect as clearRecords: only the records are emptied, while criteria, paging and
     * hasMorePages stay as they were.
     */
    public void clear() {
        records.clear();
    }

    public void clearRecords() {
        records.clear();
    }

    /**
     * Live list; callers add criteria through it.
     */
    public List<Criterion> getCriteria() {
        return criteria;
    }

    public List<Record> getRecords() {
        return records;
    }

    public int getRecordCount() {
        return records.size();
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    void setRequestedRecords(Integer requestedRecords) {
        this.requestedRecords = requestedRecords;
    }

    String getHasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(String hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    /**
     * The first criterion with an equal name wins; a null name matches a criterion whose name is
     * null, and no match gives null.
     */
    public Criterion findCriterionByName(String criterionName) {
        for (Criterion criterion : criteria) {
            if (Objects.equals(criterion.getName(), criterionName)) {
                return criterion;
            }
        }
        return null;
    }

    /** A record's number, or its position when it has none. */
    public Record findRecordByNumber(Integer number) {
        // Walks the records in order and returns the first match. With records [A numbered 7, B
        // unnumbered], 7 finds A, 1 finds B by its position, and 0 finds nothing because A's
        // number takes the place of its position; a null number always gives null.
        for (int position = 0; position < records.size(); position++) {
            Record record = records.get(position);
            if (number != null && number.equals(record.getNumber() != null ? record.getNumber() : position)) {
                return record;
            }
        }
        return null;
    }

    Table copy() {
        Table table = new Table(name, alias);
        table.pageNumber = pageNumber;
        table.requestedRecords = requestedRecords;
        table.hasMorePages = hasMorePages;
        // Criteria are rebuilt from name and value, so the copy's list holds new Criterion
        // objects.
        for (Criterion criterion : criteria) {
            table.criteria.add(new Criterion(criterion.getName(), criterion.getValue()));
        }
        for (Record record : records) {
            // Each record is rebuilt with the same number and with copies of its fields, so
            // oldValue survives and isChanged gives the same answers on the copy.
            Record recordCopy = new Record();
            recordCopy.setNumber(record.getNumber());
            for (Field field : record.getFields()) {
                recordCopy.addField(field.copy());
            }
            table.records.add(recordCopy);
        }
        return table;
    }
}
