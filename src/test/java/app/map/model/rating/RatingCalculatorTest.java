package app.map.model.rating;

import static app.data.performance.PerformanceLevel.AWESOME;
import static app.data.performance.PerformanceLevel.OK;
import static app.data.performance.PerformanceLevel.POOR;
import static app.data.performance.PerformanceLevel.VERY_GOOD;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.AppInfo;
import app.model.SpeedTestResult;
import app.model.repository.AppRepository;
import app.speedtest.result.SpeedResult.MeasureKind;

@RunWith(RobolectricTestRunner.class)
public class RatingCalculatorTest {

    @Test
    public void reachingAThresholdGivesItsLevelAndAResultTakesItsWeakest() {
        AppRepository.init(RuntimeEnvironment.getApplication());
        RatingCalculator general = AppRepository.ratingCalculator; // 50000/10000/30, 20000/5000/60, 5000/1000/100
        assertEquals(AWESOME, general.rate(50000, MeasureKind.DOWNLOAD));
        assertEquals(VERY_GOOD, general.rate(49999, MeasureKind.DOWNLOAD));
        assertEquals(AWESOME, general.rate(10000, MeasureKind.UPLOAD));
        assertEquals(POOR, general.rate(999, MeasureKind.UPLOAD));
        assertEquals(AWESOME, general.rate(30, MeasureKind.LATENCY));
        assertEquals(OK, general.rate(61, MeasureKind.LATENCY));
        assertEquals(POOR, general.rate(0, MeasureKind.LATENCY)); // no ping measured

        SpeedTestResult result = new SpeedTestResult();
        result.downloadSpeed = 50000;
        result.uploadSpeed = 10000;
        result.ping = 61;
        assertEquals(OK, AppInfo.performanceFor(general, result));
    }
}
