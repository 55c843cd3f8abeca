// Stand-in for the shop's API server, which can't be had here: on 127.0.0.1 it answers the app's two calls,
// index.php?s=/api/init/versionInfo and ?s=/api/init/getNoticeList, with the files versionInfo.json and
// getNoticeList.json of a data folder, read at each request; a missing file or any other call gets 404.
// Alone: java stubs/server/api/ApiServer.java [port] [folder] (8080 and stubs/server/data by default).
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ApiServer {

    private static final String[] CALLS = {"versionInfo", "getNoticeList"};
    private final HttpServer server;

    public ApiServer(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = null;
                for (String call : CALLS) {
                    if (("s=/api/init/" + call).equals(exchange.getRequestURI().getQuery())) {
                        file = new File(folder, call + ".json");
                    }
                }
                if (file != null && file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** The base of the calls' URLs: append versionInfo or getNoticeList. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?s=/api/init/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("serving " + server.url() + "versionInfo and getNoticeList");
    }
}
