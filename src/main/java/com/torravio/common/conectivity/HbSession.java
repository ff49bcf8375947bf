/*
 * Builds the application's single Hibernate SessionFactory lazily on the first getInstance and
 * keeps one session per thread on top of it. Construction applies the system settings, scans the
 * entity package in every classpath location, jar or folder, registers the @Entity classes found
 * and then executes the schema script in its own transaction. openSession, unlike getSession,
 * hands out an independent session that the caller must close.
 */
package com.torravio.common.conectivity;

import com.torravio.common.FileHelper;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import javax.persistence.Entity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;

/**
 * The one SessionFactory (hibernate.properties, overridden by hibernate.* system properties) over
 * every entity of com.torravio.hb.persistence; schema.sql runs once it is built.
 */
public class HbSession {

    private static final String PACKAGE = "com/torravio/hb/persistence";

    /**
     * Null until the first getInstance, which is synchronized and so builds it at most once.
     */
    private static HbSession instance;

    private final SessionFactory factory;

    /**
     * Each thread sees only the session it opened; Helper.getSession falls back to it when no
     * session was pushed.
     */
    private final ThreadLocal<Session> sessions = new ThreadLocal<Session>();

    private HbSession() throws Exception {
        StandardServiceRegistryBuilder builder = new StandardServiceRegistryBuilder();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("hibernate.")) {
                builder.applySetting(name, System.getProperty(name));
            }
        }
        StandardServiceRegistry registry = builder.build();
        MetadataSources sources = new MetadataSources(registry);
        for (Class<?> entity : findEntities()) {
            sources.addAnnotatedClass(entity);
        }
        factory = sources.buildMetadata().buildSessionFactory();
        // The script runs only once the factory exists, since it needs a session; any failure
        // leaves instance null, so the next getInstance tries again from scratch.
        runSchema();
    }

    public static synchronized HbSession getInstance() {
        if (instance == null) {
            try {
                instance = new HbSession();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("NO SE PUDO ABRIR LA BASE DE DATOS", e);
            }
        }
        return instance;
    }

    /** The thread's own session, opened again once closed. */
    public Session getSession() {
        Session session = sessions.get();
        // A session closed elsewhere, for example by Helper.closeSession, is replaced by a new one
        // on the next call.
        if (session == null || !session.isOpen()) {
            session = factory.openSession();
            sessions.set(session);
        }
        return session;
    }

    /** Closes the thread's own session, if one is open. */
    public void closeSession() {
        Session session = sessions.get();
        // The ThreadLocal entry is removed before closing, so a pooled thread does not keep a
        // stale session.
        sessions.remove();
        if (session != null && session.isOpen()) {
            session.close();
        }
    }

    public Session openSession() {
        return factory.openSession();
    }

    private static List<Class<?>> findEntities() throws Exception {
        List<String> names = new ArrayList<String>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> urls = loader.getResources(PACKAGE);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            // A jar URL lists every entry of the whole jar, so entries are filtered by the package
            // prefix.
            if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(PACKAGE + "/") && entry.endsWith(".class")) {
                        names.add(entry);
                    }
                }
            } else {
                Path root = Paths.get(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    // Folder files are turned back into package-relative names, with the platform
                    // separator changed to slashes, so both branches yield names like
                    // com/torravio/hb/persistence/trans/Transactionid.class.
                    files.filter(p -> p.toString().endsWith(".class")).forEach(
                            p -> names.add(PACKAGE + "/" + root.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
        }
        List<Class<?>> entities = new ArrayList<Class<?>>();
        for (String name : names) {
            // Strips .class and turns slashes into dots; loading without initialization keeps
            // static initializers of non-entity classes from running.
            Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
            if (type.isAnnotationPresent(Entity.class) && !entities.contains(type)) {
                entities.add(type);
            }
        }
        return entities;
    }

    private void runSchema() throws Exception {
        String script;
        try (InputStream in = HbSession.class.getClassLoader().getResourceAsStream("schema.sql")) {
            script = FileHelper.readStream(in);
        }
        Session session = factory.openSession();
        try {
            session.beginTransaction();
            // Statements are split at every semicolon, so a semicolon inside a literal or body
            // would break a statement apart; blank pieces, such as the one after the last
            // semicolon, are skipped.
            for (String sql : script.split(";")) {
                if (!sql.trim().isEmpty()) {
                    session.createNativeQuery(sql.trim()).executeUpdate();
                }
            }
            session.getTransaction().commit();
        } finally {
            session.close();
        }
    }
}
