package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in server: one small program, on loopback only, that does the work of every outside server the app talks
 * to. Each part registers its paths in {@link #start(int)}. Run alone with: java stubs.StubServer [port]
 */
public class StubServer {

    public final HttpServer http;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.handle("/config/back", new ConfigHandler(server));
        server.handle("/android/v3/", new UploadSink());
        server.handle("/ip", new PublicIpEcho());
        server.handle("/speed/", new SpeedEndpoints());
        server.handle("/video/", new VideoEndpoints(server));
        server.handle("/api/", new SentrySink());
        http.start();
        return server;
    }

    /** The root URL of this server, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.url());
    }
}
