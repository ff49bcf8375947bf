package com.torravio.common;

import com.torravio.common.conectivity.HbSession;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.resource.transaction.spi.TransactionStatus;

/**
 * Works on the thread's working session: the last one given to setSession, or the thread's own
 * HbSession session when none was given.
 */
public class Helper {

    private static final ThreadLocal<Deque<Session>> SESSIONS = ThreadLocal.withInitial(ArrayDeque::new);

    public static void setSession(Session session) {
        SESSIONS.get().push(session);
    }

    public static Session getSession() {
        Session session = SESSIONS.get().peek();
        return session != null ? session : HbSession.getInstance().getSession();
    }

    /** Closes the working session and goes back to the previous one. */
    public static void closeSession() {
        Session session = getSession();
        SESSIONS.get().poll();
        if (session.isOpen()) {
            session.close();
        }
    }

    private static Transaction transaction() {
        return getSession().getTransaction();
    }

    /** Begins a transaction unless one is already active on the working session. */
    public static void beginTransaction() {
        if (!transaction().isActive()) {
            transaction().begin();
        }
    }

    public static void commitTransaction() {
        transaction().commit();
    }

    public static void rollbackTransaction() {
        transaction().rollback();
    }

    public static void flushTransaction() {
        getSession().flush();
    }

    /** True when the transaction was committed or none is active. */
    public static boolean isCommitted() {
        return transaction().getStatus() == TransactionStatus.COMMITTED || !transaction().isActive();
    }

    public static boolean isRolledBack() {
        return transaction().getStatus() == TransactionStatus.ROLLED_BACK;
    }

    public static void save(Object bean) {
        getSession().save(bean);
    }

    public static void saveOrUpdate(Object bean) {
        getSession().saveOrUpdate(bean);
    }

    public static void update(Object bean) {
        getSession().update(bean);
    }

    public static <T> T getBean(Class<T> type, Object key) {
        return getSession().get(type, (Serializable) key);
    }
}
