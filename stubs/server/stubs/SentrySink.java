package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crash-reporting server: POST /api/{project}/store/ takes an event the crash reporter sends
 * (with compression=false in its DSN, plain JSON) and keeps its body in {@link #events}.
 */
public class SentrySink implements HttpHandler {

    public static final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        StubServer.send(exchange, 200, "application/json", "{\"id\":\"stub\"}");
    }
}
