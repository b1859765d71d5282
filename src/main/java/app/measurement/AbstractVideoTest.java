package app.measurement;

import app.player.video.LoadCallback;
import app.player.video.ParsedInfo;
import app.player.video.VideoInfoLoader;

/**
 * Video test whose loading is delegated to a [monitor] created for the video title.
 */
public abstract class AbstractVideoTest extends VideoTest {

    public final String name;
    public int sampleCount;

    public transient VideoInfoLoader monitor;

    public AbstractVideoTest(String name) {
        this.name = name;
    }

    @Override
    public void setUpTest2(final ParsedInfo parsedInfo, String videoTitle) {
        this.monitor = createMonitor(videoTitle);
        // The callback overrides nothing, so load events only trigger the interface's defaults.
        final LoadCallback callback = new LoadCallback(){};
        monitor.load(parsedInfo.url, name, callback);
    }

    public abstract VideoInfoLoader createMonitor(String videoTitle);
}
