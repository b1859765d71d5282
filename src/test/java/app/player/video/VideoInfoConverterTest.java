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

    @Test
    public void codecProfileAndResolutionTables() {
        // codec text: the first of H263, HEVC, MP4, VP9, H264 found decides
        String[] codecs = {"s263.H263", "hvc1.HEVC.H264", "mp4v.MP4", "vp09.VP9"};
        int[] codes = {3, 1, 4, 2};
        // mime with profile
        Object[][] profiles = {{"video/x-vnd.on2.vp8", 1, 1}, {"video/x-vnd.on2.vp8", 2, -1}, {"video/x-vnd.on2.vp9", 5, 2},
                {"video/avc", 1, 0}, {"video/avc", 8, 2}, {"video/hevc", 2, 1}, {"video/mp4v-es", 8, 1}, {"video/3gpp", 1, 0}};
        int[][] heights = {{240, 0}, {360, 0}, {480, 1}, {1080, 3}, {2048, 4}, {3840, 5}, {4320, 5}};
        for (int i = 0; i < codecs.length; i++) {
            PlaybackData data = new PlaybackData();
            data.codec = codecs[i];
            assertEquals(codecs[i], codes[i], new VideoInfoConverter().convert(data).videoCode);
        }
        for (Object[] profile : profiles) {
            PlaybackData data = new PlaybackData();
            data.mime = (String) profile[0];
            data.profile = (Integer) profile[1];
            assertEquals(data.mime + " " + data.profile, profile[2], new VideoInfoConverter().convert(data).videoCodeProfile);
        }
        for (int[] height : heights) {
            PlaybackData data = new PlaybackData();
            data.videoHeight = height[0];
            assertEquals(height[1], new VideoInfoConverter().convert(data).videoResolution);
        }
        PlaybackData stalledOnly = new PlaybackData();
        stalledOnly.stallTime = 10;
        assertEquals(-1, new VideoInfoConverter().convert(stalledOnly).stallingRatio, 0);
    }
}
