/*
 * Base video measurement. start runs a measurement scheduler, a public IP probe and a location
 * provider on a non-storing copy of the instruction. Each of them counts down a shared latch of 3
 * through its own listener. The video metrics tracker is then started with a LatchWaitTask as its
 * completion listener. That listener waits on the latch, then builds, stores and uploads the
 * result and notifies listeners. Storage, the recent-rows cursor and deletion all use the "video"
 * table of VideoDatabase.
 */
package app.measurement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.CursorSource;
import app.measurement.api.DataRecord;
import app.measurement.api.ParameterMarker;
import app.measurement.api.TaskSchedule;
import app.core.helpers.CommonHelpers;
import app.speedtest.result.CompletionListener;
import app.device.status.PublicIpMeasurement;
import app.device.status.LocationProvider;
import c.d.a.p.telephony.TelephonyMonitor;
import app.player.video.BaseTask;
import app.player.video.DurationTask;
import app.player.video.VideoMetricsTracker;
import app.monitor.DatabaseProvider;
import app.remoteconfig.ConfigManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoTask extends BaseTask implements CollectorMarker, ParameterMarker, TaskSchedule, CursorSource {

    public MeasurementScheduler runner;
    public PublicIpMeasurement taskA;
    public LocationProvider taskB;
    /**
     * probe is not assigned in this class; start passes it to the tracker, so it must be set
     * before start.
     */
    public DurationTask probe;
    public VideoMetricsTracker scheduler;
    public VideoResultBundle result;

    public transient CompletionListener onFinish;


    public final List<CompletionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Static and shared by every VideoTask: start does nothing while it is set, and LatchWaitTask
     * clears it.
     */
    public static AtomicBoolean sessionActive = new AtomicBoolean(false);

    public VideoTask() {
        // created and discarded
        new CopyOnWriteArrayList<>();
    }


    @Override
    public void start(final MeasurementInstruction instruction) {
        VideoTestTask task;
        MeasurementInstruction samplerInstruction;
        // A plain instruction is wrapped in a VideoTestTask with the video test configured for
        // this type.
        if (instruction instanceof VideoTestTask) {
            task = (VideoTestTask) instruction;
        } else {
            task = new VideoTestTask(instruction);
            task.config = ConfigManager.getInstance().getTestForProvider(getType());
        }

        // While a session is active, the instruction is neither run nor reported to any listener.
        if (task != null && !sessionActive.get()) {
            prepare();

            samplerInstruction = new MeasurementInstruction(task);
            // The samplers get a copy with enabled off, while LatchWaitTask checks the original
            // request's enabled flag before storing.
            samplerInstruction.enabled = false;

            // The count of 3 matches the three latch listeners registered below, each counting
            // down once.
            CountDownLatch done = new CountDownLatch(3);


            // The duration field receives the start time in milliseconds.
            task.duration = System.currentTimeMillis();
            scheduler = new VideoMetricsTracker(probe);
            runner = new MeasurementScheduler();
            runner.start(samplerInstruction);
            runner.addListener(new MainLatchListener(VideoTask.this, done));

            taskA = new PublicIpMeasurement();
            taskA.start(samplerInstruction);
            taskA.addListener(new VideoLatchListener(VideoTask.this, done));

            taskB = new LocationProvider();
            taskB.start(samplerInstruction);
            taskB.addListener(new ResultLatchListener(VideoTask.this, done));


            // The finishing listener is kept in onFinish and registered before the tracker is
            // started.
            onFinish = new LatchWaitTask(VideoTask.this, done, task);
            scheduler.addListener(onFinish);
            scheduler.start(task);
        }

    }

    @Override
    public DatabaseProvider getStorage() {
        return VideoDatabase.getInstance();
    }

    @Override
    public DataRecord getResult() {
        return result;
    }

    @Override
    public Cursor getRecentCursor() {
        return VideoDatabase.getInstance().getDatabase().rawQuery("select * from video order by _id desc limit 1000", null);
    }

    public void notifyListeners() {

        // Iterating a CopyOnWriteArrayList needs no lock; this block excludes only other code
        // synchronized on the same list.
        synchronized (listeners) {

            for (CompletionListener listener : listeners) {
                listener.onComplete();
            }
        }

    }

    @Override
    public Set<TelephonyMonitor> getSupportedResults() {
        return (new MeasurementScheduler()).getSupportedResults();
    }

    @Override
    public int getInterval() {

        // The larger of the runner's interval and 2500 is also how long LatchWaitTask waits on the
        // latch: 1800 gives 2500, and 4000 gives 4000.
        int samplerDuration = runner.getInterval();
        scheduler.getInterval();

        // Never below 2500 milliseconds.
        return Math.max(samplerDuration, 2500);
    }


    @Override
    public void deleteRange(int from, int to) {

        SQLiteDatabase database = VideoDatabase.getInstance().getDatabase();
        // Both bounds are inclusive; the vacuum afterwards gives the freed space back to the file.
        CommonHelpers.execSqlQuietly(database, "delete from video where _id >= "
                + from + " AND _id <= " + to);
        CommonHelpers.execSqlQuietly(database, "vacuum;");

    }


    @Override
    public MeasurementType getType() {
        throw null;
    }

    @Override
    public String getTableName() {
        return "video";
    }

}
