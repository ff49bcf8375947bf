package com.torravio.processor;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The start of the module. With no argument it opens the database and serves requests on
 * server.host:server.port, one request per connection, each in its own thread. With file
 * arguments it sends each request file to the running server and prints the answer.
 */
public class RequestServer {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            HbSession.getInstance();
            serve(RequestProcessorBySocket.port());
            TorravioLogger.getLogger().info("Servidor de solicitudes en " + RequestProcessorBySocket.host() + ":"
                    + RequestProcessorBySocket.port());
            return;
        }
        for (String file : args) {
            Detail request = new Detail(new XMLParser(Files.readString(Path.of(file), StandardCharsets.UTF_8)));
            System.out.println(new RequestProcessorBySocket(request).process().toXml());
        }
    }

    /** Starts accepting requests on the port; returns the listening socket. */
    public static ServerSocket serve(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(RequestProcessorBySocket.host()));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket)).start();
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        TorravioLogger.getLogger().error(e, e);
                    }
                }
            }
        });
        acceptor.start();
        return server;
    }

    private static void answer(Socket socket) {
        try (socket) {
            String xml = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Detail answer = new RequestProcessorEmbedded(new Detail(new XMLParser(xml))).process();
            socket.getOutputStream().write(answer.toXml().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e, e);
        } finally {
            HbSession.getInstance().closeSession();
        }
    }
}
