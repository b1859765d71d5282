package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the remote-config endpoint, GET {api}/config/back: answers the JSON the app reads, with every
 * address in it pointing at this server, and 304 when the request's config_hash is the current one.
 */
class ConfigHandler implements HttpHandler {

    static final String HASH = "stub-config-1";

    private final StubServer server;

    ConfigHandler(StubServer server) {
        this.server = server;
    }

    String config() {
        return """
            {"content": {
              "crashreporter_enabled": false,
              "job_scheduler_enabled": true,
              "cohort_id": "stub",
              "metaId": 1,
              "config_id": 1,
              "config_hash": "HASH",
              "config": {
                "background": {
                  "core_enabled": true,
                  "run_core_on_low_battery": true,
                  "speed_cell_enabled": true,
                  "speed_oneshot_enabled": true,
                  "speed_wifi_enabled": true,
                  "udp_cell_enabled": true,
                  "udp_wifi_enabled": true,
                  "fused_location_provider_enabled": false
                },
                "speedtest": {},
                "video": {},
                "udp": {}
              }
            }}
            """.replace("HASH", HASH).replace("SERVER", server.url());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.contains("config_hash=" + HASH)) {
            StubServer.send(exchange, 304, "application/json", "");
        } else {
            StubServer.send(exchange, 200, "application/json", config());
        }
    }
}
