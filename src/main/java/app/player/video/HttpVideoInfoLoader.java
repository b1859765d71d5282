package app.player.video;

import app.monitor.HttpClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a video page's HTML: the stream URL is the "hd_src" value, or the "sd_src" value when
 * there is no HD one, with its JSON-escaped slashes restored.
 */
public class HttpVideoInfoLoader extends VideoInfoLoader {
    public static final Pattern SOURCE = Pattern.compile("\"(hd_src|sd_src)\":\"([^\"]+)\"");

    public HttpVideoInfoLoader(HttpClient client, String videoId) {
        super(client);
    }

    @Override
    public ParsedInfo parse(String data) {
        String url = "";
        Matcher matcher = SOURCE.matcher(data);
        while (matcher.find()) {
            if (url.isEmpty() || matcher.group(1).equals("hd_src")) {
                url = matcher.group(2).replace("\\/", "/");
            }
            if (matcher.group(1).equals("hd_src")) {
                break;
            }
        }
        return new ParsedInfo(url);
    }
}
