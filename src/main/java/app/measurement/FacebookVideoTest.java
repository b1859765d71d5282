/*
 * Configures the shared video test for Facebook: a URL template with one %s slot, an HTTP-based
 * info loader built on the SDK application context, and fixed name and type identifiers.
 */
package app.measurement;

import app.measurement.MeasurementLauncher.MeasurementType;
import app.monitor.HttpClient;
import app.player.video.HttpVideoInfoLoader;
import app.player.video.VideoInfoLoader;
import app.sdk.RaltaTiaSdk;

public class FacebookVideoTest extends AbstractVideoTest {

    public FacebookVideoTest() {
        super("https://www.facebook.com/facebook/videos/%s");
    }

    @Override
    public VideoInfoLoader createMonitor(String videoId) {
        // Each call builds a new HttpClient and loader, so nothing is shared between videos.
        return new HttpVideoInfoLoader(new HttpClient(RaltaTiaSdk.appContext), videoId);
    }

    @Override
    public String getVideoTestName() {
        return "FACEBOOK";
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST;
    }
}
