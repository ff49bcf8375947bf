package com.torravio.common.hb;

import com.torravio.common.Helper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;

/**
 * One HQL query on the working session: its text, named parameters and paging.
 */
@SuppressWarnings("rawtypes")
public class UtilHB {

    private String sentence;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private Integer page;
    private Integer recordperpage;

    public UtilHB() {
    }

    public UtilHB(String sentence) {
        this.sentence = sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setString(String name, String value) {
        parameters.put(name, value);
    }

    public void setInteger(String name, Integer value) {
        parameters.put(name, value);
    }

    public void setLong(String name, Long value) {
        parameters.put(name, value);
    }

    public void setTimestamp(String name, Timestamp value) {
        parameters.put(name, value);
    }

    public void setDate(String name, Date value) {
        parameters.put(name, value);
    }

    /**
     * Accepted and ignored: callers save rows that such a lookup loaded (SetExecutedAuthorization),
     * so the rows stay writable (a Hibernate read-only entity's changes are never flushed).
     */
    public void setReadonly(boolean readonly) {
    }

    /** 1-based page; used with setRecordperpage. */
    public void setPage(Integer page) {
        this.page = page;
    }

    public void setRecordperpage(Integer recordperpage) {
        this.recordperpage = recordperpage;
    }

    private Query createQuery() {
        Query query = Helper.getSession().createQuery(sentence);
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            query.setParameter(parameter.getKey(), parameter.getValue());
        }
        if (page != null && recordperpage != null) {
            query.setFirstResult((page - 1) * recordperpage);
            query.setMaxResults(recordperpage);
        }
        return query;
    }

    public List getList() {
        return getList(false);
    }

    /** The rows (an empty list when none); cacheable marks the query for Hibernate's query cache. */
    public List getList(boolean cacheable) {
        return createQuery().setCacheable(cacheable).list();
    }

    /** The first row, or null. */
    public Object getObject() {
        List rows = getList(false);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public ScrollableResults getScroll() {
        return createQuery().scroll();
    }
}
