package app.player.video;

import android.net.Uri;

import app.monitor.HttpClient;

/**
 * Reads a video info answer in the form-encoded shape: its url_encoded_fmt_stream_map parameter
 * holds the streams, comma separated, each itself form encoded with a url and a quality. The
 * stream played is the first, or with preferHd the first of quality hd720 when there is one.
 */
public class HttpTask extends VideoInfoLoader {
    public final boolean preferHd;

    public HttpTask(HttpClient client, String videoTitle, boolean preferHd) {
        super(client);
        this.preferHd = preferHd;
    }

    @Override
    public ParsedInfo parse(String data) {
        String streams = Uri.parse("?" + data).getQueryParameter("url_encoded_fmt_stream_map");
        String url = "";
        if (streams != null) {
            for (String stream : streams.split(",")) {
                Uri entry = Uri.parse("?" + stream);
                String streamUrl = entry.getQueryParameter("url");
                if (streamUrl == null) {
                    continue;
                }
                if (url.isEmpty()) {
                    url = streamUrl;
                }
                if (preferHd && "hd720".equals(entry.getQueryParameter("quality"))) {
                    url = streamUrl;
                    break;
                }
            }
        }
        return new ParsedInfo(url);
    }
}
