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
    public void setUpTest(final ParsedInfo parsedInfo, final String videoTitle) {
        this.monitor = createMonitor(videoTitle);
        // The stream URL found plays as the test's resource; without one the test ends as one
        // with an empty URL.
        final LoadCallback callback = new LoadCallback() {
            @Override
            public void onLoaded(ParsedInfo info) {
                AbstractVideoTest.super.setUpTest(info, videoTitle);
            }

            @Override
            public void onFailed() {
                AbstractVideoTest.super.setUpTest(new ParsedInfo(""), videoTitle);
            }
        };
        monitor.load(parsedInfo.url, runner.sessionInfo.infoUrl.isEmpty() ? name : runner.sessionInfo.infoUrl, callback);
    }

    public abstract VideoInfoLoader createMonitor(String videoTitle);
}
