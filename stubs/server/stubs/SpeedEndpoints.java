package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the speed-test servers, under {server}/speed (the endpoint the config's speedtest.servers[] names):
 * GET /speed/latency answers 200 at once (no body); GET /speed/download streams a body for as long as the client reads;
 * POST /speed/upload reads the body to its end, counts it and answers 200 with the count.
 */
public class SpeedEndpoints implements HttpHandler {

    /** Bytes written to download clients and read from upload bodies since the server started. */
    public static final AtomicLong downloaded = new AtomicLong();
    public static final AtomicLong uploaded = new AtomicLong();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/latency")) {
            // headers only, in one write: a body in a second small write would wait for the client's delayed ACK
            StubServer.send(exchange, 200, "text/plain", "");
        } else if (path.endsWith("/download")) {
            byte[] block = new byte[64 * 1024];
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                while (true) {
                    out.write(block);
                    downloaded.addAndGet(block.length);
                }
            } catch (IOException e) {
                // the client stopped reading
            } finally {
                exchange.close();
            }
        } else if (path.endsWith("/upload")) {
            long count = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = exchange.getRequestBody()) {
                for (int read; (read = in.read(buffer)) != -1; count += read) {
                    uploaded.addAndGet(read);
                }
            }
            StubServer.send(exchange, 200, "text/plain", Long.toString(count));
        } else {
            StubServer.send(exchange, 404, "text/plain", "");
        }
    }
}
