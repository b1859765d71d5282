/*
 * Sets up the abstract video test for the YouTube player type. It passes a video-info URL template
 * whose %s takes the video id, builds an HttpTask loader over a new HttpClient for each URL, and
 * reports the type and the name "YOUTUBE".
 */
package app.measurement;

import app.sdk.RaltaTiaSdk;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.player.video.HttpTask;
import app.player.video.VideoInfoLoader;
import app.monitor.HttpClient;

public class YoutubeVideoTest extends AbstractVideoTest {

    public YoutubeVideoTest() {
        super("https://www.youtube.com/get_video_info?video_id=%s");
    }

//we create monitor for a specific task/measurement
    @Override
    public VideoInfoLoader createMonitor(String url) {
        return new HttpTask(new HttpClient(RaltaTiaSdk.appContext),url,true);
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST;
    }

    @Override
    public String getVideoTestName() {
        return "YOUTUBE";
    }
}
