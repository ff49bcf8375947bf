/*
 * Converts a value to the Java type a caller asks for, as ApplicationDates does with a database
 * result. Null and values already of that type pass through unchanged. String, Clob, Blob and
 * date-to-date targets are handled first; every other target starts from trimmed text, where blank
 * text gives null, numbers, dates and classes are parsed, and any other type is built through its
 * static valueOf(String).
 */
package com.torravio.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.rowset.serial.SerialClob;

import org.hibernate.engine.jdbc.NonContextualLobCreator;

/**
 * Converts a value (mostly the text of a request field) to the type a caller asks for.
 */
public class BeanManager {

    @SuppressWarnings("unchecked")
    public static <T> T convertObject(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return (T) value;
        }
        try {
            if (type == String.class) {
                return (T) toText(value);
            }
            if (type == Clob.class) {
                return (T) createClob(toText(value));
            }
            if (type == Blob.class) {
                // The value must already be a byte array; anything else throws ClassCastException,
                // which reaches the caller unwrapped because runtime exceptions are rethrown as
                // they are.
                return (T) NonContextualLobCreator.INSTANCE.createBlob((byte[]) value);
            }
            if (type == Date.class && value instanceof java.util.Date) {
                return (T) new Date(((java.util.Date) value).getTime());
            }
            if (type == Timestamp.class && value instanceof java.util.Date) {
                return (T) new Timestamp(((java.util.Date) value).getTime());
            }
            // Whitespace-only text converts to null for every target below, so an empty request
            // field becomes a missing value rather than a parse error.
            String text = toText(value).trim();
            if (text.isEmpty()) {
                return null;
            }
            if (type == Class.class) {
                return (T) Class.forName(text);
            }
            if (type == BigDecimal.class) {
                return (T) new BigDecimal(text);
            }
            if (type == Integer.class) {
                // Parsing through BigDecimal lets text such as 12.0 give 12, while 12.5 or a
                // number beyond int range throws ArithmeticException.
                return (T) Integer.valueOf(new BigDecimal(text).intValueExact());
            }
            if (type == Long.class) {
                return (T) Long.valueOf(new BigDecimal(text).longValueExact());
            }
            if (type == Timestamp.class) {
                // Ten characters or fewer is read as a yyyy-MM-dd date at midnight; longer text is
                // a full timestamp, and an ISO T separator is turned into a space first, so
                // yyyy-MM-ddTHH:mm:ss parses.
                return (T) (text.length() <= 10 ? new Timestamp(Date.valueOf(text).getTime())
                        : Timestamp.valueOf(text.replace('T', ' ')));
            }
            if (type == Date.class) {
                return (T) (text.length() <= 10 ? Date.valueOf(text)
                        : new Date(Timestamp.valueOf(text.replace('T', ' ')).getTime()));
            }
            // Covers types such as Boolean or any enum, which have a public static
            // valueOf(String); a type without one raises NoSuchMethodException, wrapped below as
            // IllegalArgumentException.
            Method valueOf = type.getMethod("valueOf", String.class);
            return (T) valueOf.invoke(null, text);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("NO SE PUEDE CONVERTIR " + value + " A " + type.getName(), e);
        }
    }

    /** A Clob whose ASCII stream gives UTF-8 bytes, as the database's clobs do. */
    private static Clob createClob(String text) throws SQLException {
        return new SerialClob(text.toCharArray()) {
            private static final long serialVersionUID = 1L;

            @Override
            public InputStream getAsciiStream() {
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static String toText(Object value) throws Exception {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof BigDecimal) {
            // toPlainString keeps a decimal such as 1E+3 as 1000 in the text, so String targets
            // and the parsers below see plain digits.
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }
}
