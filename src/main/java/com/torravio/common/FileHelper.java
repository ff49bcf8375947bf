/*
 * Loads UTF-8 text for callers such as HbSession, which hands its schema script stream to
 * readStream.
 */
package com.torravio.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileHelper {

    /** Reads a text file; when no such file exists, the classpath resource of that name. */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        }
        // A path is tried on disk first, relative to the working directory, so a file there
        // shadows a classpath resource of the same name.
        InputStream in = FileHelper.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("ARCHIVO " + path + " NO EXISTE");
        }
        try {
            return readStream(in);
        } finally {
            // Closed here because this method opened the stream; readStream leaves closing to its
            // caller.
            in.close();
        }
    }

    public static String readStream(InputStream in) throws IOException {
        return IOUtils.toString(in, StandardCharsets.UTF_8);
    }
}
