package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the public-IP echo, GET /ip (the background config key public_ip_url points here): answers the
 * caller's address as plain text.
 */
class PublicIpEcho implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress());
    }
}
