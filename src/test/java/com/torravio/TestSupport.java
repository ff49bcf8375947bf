/*
 * Test helpers that reset and seed the database with native SQL, read a column or a single value
 * back, and send request XML through the embedded processor. Tests then inspect the response code
 * or one field of a record.
 */
package com.torravio;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.processor.RequestProcessorEmbedded;

import java.util.List;

import org.hibernate.Session;

/**
 * Tests run against an in-memory H2 database; each request runs in a thread of its own, as the
 * request server runs it.
 */
public final class TestSupport {

    /**
     * SQL timestamp literal that the tests splice into FHASTA values.
     */
    public static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

    static {
        // Set before any HbSession use, so Hibernate connects to in-memory H2; DB_CLOSE_DELAY=-1
        // keeps that database alive for the life of the JVM, even with no connection open.
        System.setProperty("hibernate.connection.url", "jdbc:h2:mem:torravio;DB_CLOSE_DELAY=-1");
    }

    private TestSupport() {
    }

    /** Empties every table but the shipped TAUTORIZACIONCAMPOSCOMANDO. */
    @SuppressWarnings("unchecked")
    public static void reset() {
        Session session = HbSession.getInstance().openSession();
        try {
            session.beginTransaction();
            // Lists only tables of the PUBLIC schema, so H2's own metadata tables are left alone.
            List<String> tables = session.createNativeQuery("select TABLE_NAME from INFORMATION_SCHEMA.TABLES "
                    + "where TABLE_SCHEMA='PUBLIC' and TABLE_NAME<>'TAUTORIZACIONCAMPOSCOMANDO'").list();
            for (String table : tables) {
                session.createNativeQuery("delete from " + table).executeUpdate();
            }
            session.getTransaction().commit();
        } finally {
            session.close();
        }
    }

    public static void sql(String... statements) {
        Session session = HbSession.getInstance().openSession();
        try {
            session.beginTransaction();
            for (String statement : statements) {
                // All statements share one transaction; if one of them fails, commit is never
                // reached and the exception propagates.
                session.createNativeQuery(statement).executeUpdate();
            }
            session.getTransaction().commit();
        } finally {
            session.close();
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Object> column(String query) {
        Session session = HbSession.getInstance().openSession();
        try {
            // Reads without a transaction; a one-column query yields one value per row.
            return session.createNativeQuery(query).list();
        } finally {
            session.close();
        }
    }

    public static Object value(String query) {
        List<Object> rows = column(query);
        // Returns null when there are no rows, otherwise only the first row.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Sends the request XML through RequestProcessorEmbedded, as the server does. */
    public static Detail run(String xml) throws Exception {
        Detail request = new Detail(new XMLParser(xml));
        // One-slot arrays carry the answer and the error out of the lambda, whose captured locals
        // must be effectively final.
        Detail[] answer = new Detail[1];
        Exception[] error = new Exception[1];
        Thread worker = new Thread(() -> {
            try {
                answer[0] = new RequestProcessorEmbedded(request).process();
            } catch (Exception e) {
                error[0] = e;
            } finally {
                // Closes the worker thread's session, as the server does after each answer.
                HbSession.getInstance().closeSession();
            }
        });
        worker.start();
        // join waits for the worker, so its writes to the arrays are visible here afterwards.
        worker.join();
        if (error[0] != null) {
            throw error[0];
        }
        return answer[0];
    }

    public static String code(Detail detail) {
        return detail.getResponse().getCode();
    }

    public static Object field(Table table, int record, String name) {
        Field field = table.getRecords().get(record).findFieldByName(name);
        // Null when the record has no such field; an out-of-range record index throws.
        return field == null ? null : field.getValue();
    }
}
