package com.torravio.common;

import com.torravio.dto.management.Detail;

/**
 * The request being processed on this thread (the one that originated the work).
 */
public class RequestData {

    private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

    /** Binds the detail when none is bound to the thread. */
    public static void setSession(Detail detail) {
        if (DETAIL.get() == null) {
            DETAIL.set(detail);
        }
    }

    public static Detail getDetail() {
        return DETAIL.get();
    }

    public static Detail getOrigin() {
        return DETAIL.get();
    }

    public static void clear() {
        DETAIL.remove();
    }
}
