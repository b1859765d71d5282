package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the report upload endpoint, POST {data}/android/v3/{type}: reads the body (gunzipped when it says
 * Content-Encoding: gzip), keeps each report in memory and, when the system property stubs.uploads names a
 * folder, as a file per request there; answers 204.
 */
public class UploadSink implements HttpHandler {

    /** One received upload: its type (the last path segment), body as sent, JSON text and signature header. */
    public record Upload(String type, byte[] body, String json, String hmac) {
    }

    public static final List<Upload> RECEIVED = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        InputStream in = new ByteArrayInputStream(body);
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String type = path.substring(path.lastIndexOf('/') + 1);
        RECEIVED.add(new Upload(type, body, json, exchange.getRequestHeaders().getFirst("X-hmac")));
        String folder = System.getProperty("stubs.uploads");
        if (folder != null) {
            Path dir = Files.createDirectories(Paths.get(folder));
            Files.writeString(dir.resolve(type + "-" + System.nanoTime() + ".json"), json);
        }
        StubServer.send(exchange, 204, "text/plain", "");
    }
}
