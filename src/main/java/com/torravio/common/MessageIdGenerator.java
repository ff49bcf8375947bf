package com.torravio.common;

import java.util.concurrent.atomic.AtomicLong;

public class MessageIdGenerator {

    private static final MessageIdGenerator INSTANCE = new MessageIdGenerator();

    private final AtomicLong counter = new AtomicLong();

    public static MessageIdGenerator getInstance() {
        return INSTANCE;
    }

    /** A new message id: channel, current time and a counter. */
    public String generateId(String channel) {
        return channel + System.currentTimeMillis() + counter.incrementAndGet();
    }
}
