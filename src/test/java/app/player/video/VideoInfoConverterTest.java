package app.player.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoConverterTest {

    @Test
    public void convertsRecordedPlaybackIntoReportedFigures() {
        PlaybackData data = new PlaybackData();
        data.totalTime = 20000;
        data.stallTime = 1000;
        data.eventTime = 500;
        data.startupDelay = 800;
        data.bufferDelay = 400;
        data.bitrate = 2500000;
        data.codec = "avc1.H264";
        data.mime = "video/avc";
        data.profile = 2;
        data.videoHeight = 720;

        VideoFullInfo info = new VideoInfoConverter().convert(data);

        assertEquals(1.2, info.initialBufferTime, 1e-9);
        assertEquals(1000.0 / 17300, info.stallingRatio, 1e-9);
        assertEquals(17.3, info.videoPlayDuration, 1e-9);
        assertEquals(2500.0, info.videoBitrate, 1e-9);
        assertEquals(0, info.videoCode);
        assertEquals(1, info.videoCodeProfile);
        assertEquals(2, info.videoResolution);
        assertEquals(info, data.videoFullInfo);
    }

    @Test
    public void unknownCodecMimeAndHeightGiveMinusOne() {
        PlaybackData data = new PlaybackData();
        data.codec = "av01";
        data.mime = "video/unknown";
        data.videoHeight = 1440;

        VideoFullInfo info = new VideoInfoConverter().convert(data);

        assertEquals(-1, info.initialBufferTime, 1e-9);
        assertEquals(-1, info.videoBitrate, 1e-9);
        assertEquals(-1, info.videoCode);
        assertEquals(-1, info.videoCodeProfile);
        assertEquals(-1, info.videoResolution);
    }
}
