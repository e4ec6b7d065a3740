// Stand-in plumbing for the servers the app calls that can't be had here (not any real server): a
// small HTTP server on this machine's loopback that hands each request's path and body to answer.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

public abstract class StubServer {
    private final HttpServer server;

    /** Serves on 127.0.0.1 at the port of baseUrl, such as "http://127.0.0.1:18231/". */
    protected StubServer(String baseUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                byte[] answer;
                int status = 200;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), body.toString("UTF-8")).getBytes("UTF-8");
                } catch (Exception e) {
                    status = 400;
                    answer = String.valueOf(e).getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(status, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    protected abstract String answer(String path, String body) throws Exception;

    public void stop() {
        server.stop(0);
    }
}
