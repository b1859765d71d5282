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
                  "public_ip_url": "SERVER/ip",
                  "video_probability_post_speed": 100, "udp_probability_post_speed": 100,
                  "core_enabled": true,
                  "run_core_on_low_battery": true,
                  "speed_cell_enabled": true,
                  "speed_oneshot_enabled": true,
                  "speed_wifi_enabled": true,
                  "udp_cell_enabled": true,
                  "udp_wifi_enabled": true,
                  "fused_location_provider_enabled": false
                },
                "speedtest": {
                  "servers": [{"name": "stand-in", "endpoint": "SERVER/speed"}],
                  "test_config": {"latency_requests": 3, "latency_timeout": 2000,
                    "download_threads": 2, "download_duration": 1000, "upload_threads": 2, "upload_duration": 1000}
                },
                "video": {"tests": [
                  {"name": "youtube", "label": "ExoPlayer-youtube", "type": 0, "duration": 1000, "url": "yt1",
                    "info_url": "SERVER/video/info?video_id=%s"},
                  {"name": "facebook", "label": "ExoPlayer-facebook", "type": 0, "duration": 1000, "url": "fb1",
                    "info_url": "SERVER/video/page/%s"},
                  {"name": "netflix", "label": "ExoPlayer-netflix", "type": 0, "duration": 1000, "url": "SERVER/video/nf1.mp4"},
                  {"name": "vendor", "label": "ExoPlayer-raltatia", "type": 100, "duration": 1000, "url": "SERVER/video/v1.mp4"}
                ]},
                "udp": {"tests": [{"name": "echo", "host": "UDP_HOST", "port": UDP_PORT, "packet_count": 20,
                  "packet_size": 100, "bitrate": 800, "timeout": 500}]}
              }
            }}
            """.replace("HASH", HASH).replace("SERVER", server.url())
                .replace("UDP_HOST", server.http.getAddress().getAddress().getHostAddress())
                .replace("UDP_PORT", Integer.toString(server.http.getAddress().getPort()));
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
