package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the video hosts, under {server}/video, and for the UDP echo:
 * GET /video/{id}.mp4 answers a small MP4 made here (ftyp, moov with an mvhd of {@link #DURATION_MS}, mdat of
 * {@link #MEDIA_BYTES} bytes; {@link #SIZE} in all); GET /video/info?video_id={id} answers a form-encoded info
 * page whose url_encoded_fmt_stream_map lists a medium and an hd720 stream of that id; GET /video/page/{id}
 * answers an HTML page with the JSON-escaped "sd_src" and "hd_src" of that id. The UDP echo listens on the
 * server's own port number (loopback) and sends every datagram back unchanged.
 */
public class VideoEndpoints implements HttpHandler {

    public static final long DURATION_MS = 2000;
    public static final int MEDIA_BYTES = 250_000;
    static final byte[] MP4 = mp4();
    public static final int SIZE = MP4.length;

    private final StubServer server;

    VideoEndpoints(StubServer server) throws IOException {
        this.server = server;
        DatagramSocket echo = new DatagramSocket(server.http.getAddress());
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[65536];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    echo.receive(packet);
                    echo.send(packet);
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-udp-echo");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String media = server.url() + "/video/";
        if (path.endsWith(".mp4")) {
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(MP4);
            } catch (IOException e) {
                // the player stopped reading
            }
        } else if (path.equals("/video/info")) {
            String id = exchange.getRequestURI().getQuery().replace("video_id=", "");
            String streams = "url=" + encode(media + id + ".mp4?quality=medium") + "&quality=medium,url="
                    + encode(media + id + ".mp4?quality=hd720") + "&quality=hd720";
            StubServer.send(exchange, 200, "application/x-www-form-urlencoded",
                    "status=ok&url_encoded_fmt_stream_map=" + encode(streams));
        } else if (path.startsWith("/video/page/")) {
            String id = path.substring("/video/page/".length());
            String src = (media + id + ".mp4?quality=").replace("/", "\\/");
            StubServer.send(exchange, 200, "text/html", "<html><script>{\"sd_src\":\"" + src + "sd\",\"hd_src\":\""
                    + src + "hd\"}</script></html>");
        } else {
            StubServer.send(exchange, 404, "text/plain", "");
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** ftyp, moov holding one version-0 mvhd (timescale 1000), mdat of zeros. */
    private static byte[] mp4() {
        ByteBuffer mp4 = ByteBuffer.allocate(24 + 116 + 8 + MEDIA_BYTES);
        mp4.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        mp4.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) DURATION_MS).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            mp4.putInt(m);
        }
        mp4.put(new byte[24]).putInt(1);
        mp4.putInt(8 + MEDIA_BYTES).put("mdat".getBytes());
        return mp4.array();
    }
}
