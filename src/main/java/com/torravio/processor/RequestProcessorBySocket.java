package com.torravio.processor;

import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request to the request server (server.host, server.port of processor.properties) and
 * returns its answer.
 */
public class RequestProcessorBySocket {

    private final Detail detail;

    public RequestProcessorBySocket(Detail pDetail) {
        detail = pDetail;
    }

    public Detail process() throws Exception {
        try (Socket socket = new Socket(host(), port())) {
            OutputStream out = socket.getOutputStream();
            out.write(detail.toXml().getBytes(StandardCharsets.UTF_8));
            out.flush();
            socket.shutdownOutput();
            String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return new Detail(new XMLParser(answer));
        }
    }

    static String host() {
        return PropertiesHandler.getConfig("processor").getString("server.host", "localhost");
    }

    /** The port of processor.properties, unless the system property server.port gives another. */
    static int port() {
        return Integer.getInteger("server.port", PropertiesHandler.getConfig("processor").getInt("server.port", 7401));
    }
}
