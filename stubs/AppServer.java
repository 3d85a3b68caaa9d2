/*
 * Stand-in for FastOrder's web server, which can't be had here: it serves only the two notification
 * addresses that the app polls and shows. Run it as
 *   java stubs/AppServer.java PORT "uid|title|message|url" ...
 * It listens on 127.0.0.1 and numbers the notifications it is given from 1, in order.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AppServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("AppServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on the loopback port (0 for a free one) with notifications "uid|title|message|url". */
    public static HttpServer start(int port, String... notifications) throws IOException {
        final String[][] notis = new String[notifications.length][];
        for (int i = 0; i < notis.length; i++) {
            notis[i] = notifications[i].split("\\|", 4);
        }
        final boolean[] sent = new boolean[notis.length];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Notifications/Get_Noti/", exchange -> {
            String uid = last(exchange);
            String body = "";
            for (int i = 0; i < notis.length; i++) {
                if (!sent[i] && notis[i][0].equals(uid)) {
                    sent[i] = true;
                    body = "mnc|" + (i + 1) + "|" + notis[i][1] + "|" + notis[i][2] + "|" + notis[i][3];
                    break;
                }
            }
            reply(exchange, 200, "text/plain", body);
        });
        server.createContext("/Notifications/View_Noti/", exchange -> {
            int id;
            try {
                id = Integer.parseInt(last(exchange));
            } catch (NumberFormatException e) {
                id = 0;
            }
            if (id < 1 || id > notis.length) {
                reply(exchange, 404, "text/plain", "No such notification");
            } else {
                reply(exchange, 200, "text/html", "<html><head><title>" + notis[id - 1][1] + "</title></head><body><h2>"
                        + notis[id - 1][1] + "</h2><p>" + notis[id - 1][2] + "</p></body></html>");
            }
        });
        server.start();
        return server;
    }

    private static String last(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
