/*
 * Runs a speed measurement and may chain a video or UDP test after it. start launches a
 * measurement scheduler, a public IP probe and a location provider on a non-storing copy of the
 * instruction, and hands them to the result publisher. It then starts a Pipeline whose completion
 * listener stores one ResultBundle per snapshot, notifies listeners and uploads at once for core
 * types. That listener then picks a follow-up test or finishes. The static running flag keeps a
 * new start from overlapping a running one, except for manual requests.
 */
package app.measurement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import app.sdk.RaltaTiaSdk;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.CursorSource;
import app.measurement.api.DataRecord;
import app.measurement.api.Measurement;
import app.measurement.api.ParameterMarker;
import app.core.helpers.CommonHelpers;
import app.speedtest.result.CompletionListener;
import app.speedtest.result.Pipeline;
import app.device.status.PublicIpMeasurement;
import app.device.status.LocationProvider;
import app.device.status.LocationSnapshot;
import c.d.a.p.telephony.TelephonyMonitor;
import app.measurement.udp.UdpCoreMeasurement;
import app.player.video.BaseTask;
import app.monitor.Provider;
import app.monitor.DatabaseProvider;
import app.monitor.AppPrefs;
import app.monitor.Utils;
import app.network.NetworkInfoProvider;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.ConfigStore;
import app.remoteconfig.RemoteConfigStore;
import app.remoteconfig.SessionInfo;
import app.sending.DataSender;
import app.sending.SendScheduler2;
import app.settings.ClientSettings;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedTask extends BaseTask implements CollectorMarker, ParameterMarker, CursorSource {



    public MeasurementScheduler runner;
    public LocationProvider jitterTask;
    public ResultBundle result;
    public Pipeline pipeline;
    public PublicIpMeasurement probeTask;
    /**
     * Static, so it is shared by every SpeedTask: set in start and cleared when the pipeline
     * completes.
     */
    public static boolean running;

    public transient ConfigStore settings;

    public transient ResultPublisher sessionHandler;
    public final transient List<CompletionListener> listeners = new CopyOnWriteArrayList<>();


    @Override
    public void start(final MeasurementInstruction instruction) {
        // While a run is in progress, a "manual" instruction sets the pipeline's manual flag and
        // still goes on to start a full new run; any other instruction is dropped.
        if (running) {
            if (instruction.name.equals("manual")) {
                Pipeline.manualRequested = true;
            } else {
                return;
            }
        }

        prepare();
        running = true;

        MeasurementInstruction samplerInstruction = new MeasurementInstruction(instruction);
        // The samplers get a copy with enabled off; whether rows are stored is decided by the
        // original instruction's enabled flag in distributeResults.
        samplerInstruction.enabled = false;
        runner = new MeasurementScheduler();
        runner.start(samplerInstruction);

        probeTask = new PublicIpMeasurement();
        probeTask.start(samplerInstruction);

        jitterTask = new LocationProvider();
        jitterTask.start(samplerInstruction);

        // The duration field receives the start time in milliseconds.
        instruction.duration = System.currentTimeMillis();

        // The result publisher is optional; when present, it gets the three providers before the
        // Pipeline is built around it.
        if (sessionHandler != null) {
            sessionHandler.sessionProvider = runner;
            sessionHandler.locationProvider = jitterTask;
            sessionHandler.networkProvider = probeTask;
        }

        pipeline = new Pipeline(sessionHandler, new NetworkInfoProvider(RaltaTiaSdk.appContext, Provider.INSTANCE), settings);
        final Pipeline finalPipeline = this.pipeline;


        CompletionListener listener = new CompletionListener() {

            @Override
            public void onComplete() {
                // The flag is cleared first, so a start made from the listeners or the follow-up
                // test below is not turned away.
                SpeedTask.running = false;
                // Results are distributed before the listeners run, so getResult already returns
                // the new bundle when they are called.
                distributeResults(runner.getSnapshots(), instruction, jitterTask, pipeline, probeTask);
                for (CompletionListener listener : listeners) {
                    listener.onComplete();
                }


                ConfigManager manager = ConfigManager.getInstance();

                RemoteConfigStore mRemoteConfigStore = manager.remoteConfig;
                SendScheduler2 mSendScheduler = SendScheduler2.SchedulerHolder.instance;
                // The current remote config is put on the send scheduler before isCoreType is
                // asked.
                mSendScheduler.config = mRemoteConfigStore;



                if (mSendScheduler.isCoreType(getType())) {


                    AppPrefs mDeviceInfo = AppPrefs.DeviceInfoHolder.instance;
                    ClientSettings mClientSettings = ClientSettings.SensorHolder.instance;
                    // The device prefs go into the client settings before the sender is given them
                    // and uploads from the speed storage.
                    mClientSettings.setPrefs(mDeviceInfo);

                    DataSender mDataSender = DataSender.SenderHolder.instance;

                    mDataSender.config = mClientSettings;
                    mDataSender.uploadBatch(getType(), SpeedTask.this, getStorage(), DataSender.SendType.IMMEDIATE, mRemoteConfigStore);


                }

                // An active instruction hands over to launchVideoOrSpeed, which finishes the task
                // itself when it chains nothing; otherwise the task finishes here.
                if (instruction.active) {
                    launchVideoOrSpeed(manager, instruction.name);
                } else {
                    finish();
                }
            }
        };
        // The completion listener is registered before the pipeline starts.
        finalPipeline.listeners.add(listener);

        pipeline.start(instruction);
    }


    @Override
    public DatabaseProvider getStorage() {
        return SpeedDatabase.getInstance();
    }

    @Override
    public DataRecord getResult() {
        return result;
    }

    @Override
    public Cursor getRecentCursor() {
        // Returns the newest 1000 rows, highest _id first.
        return SpeedDatabase.getInstance().getDatabase().rawQuery("select * from speed order by _id desc limit 1000", null);
    }


    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_SPEED;
    }


    @Override
    public Set<TelephonyMonitor> getSupportedResults() {
        // A throwaway MeasurementScheduler is built only to report which results it supports.
        return new MeasurementScheduler().getSupportedResults();
    }

    public final void launchVideoOrSpeed(ConfigManager manager, String tag) {
        // The roll is compared with "video_probability_post_speed". With a chance of 30, a roll of
        // 29 picks a video test and 30 does not. A missing or unreadable key leaves the chance at
        // 0, so no video is picked.
        int rouletteInt = manager.randomPercent();

        JSONObject json = manager.remoteConfig.backgroundConfig.json;
        int mediaChance = 0;
        try {
            mediaChance = json.getInt("video_probability_post_speed");
        } catch (Exception e) {

        }
        boolean mediaTestEnabled = rouletteInt < mediaChance;

        if (mediaTestEnabled) {
            // The weighted test's label is matched against the values of exoPlayerLabels; the
            // first entry found in iteration order wins.
            SessionInfo randomTest = manager.pickWeightedTest();
            String testKey = randomTest.label;
            Measurement videoTest = null;

            for (Map.Entry<MeasurementType, String> entry : ConfigManager.exoPlayerLabels.entrySet()) {
                if (entry.getValue().equals(testKey)) {
                    videoTest = entry.getKey();
                    break;
                }
            }

            if (videoTest!=null) {


                // These four types need the request queue. If initRequestQueue returns false, the
                // task finishes without a video test.
                boolean requiresWebView = videoTest.getType() == MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST ||
                        videoTest.getType() == MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST ||
                        videoTest.getType() == MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST ||
                        videoTest.getType() == MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST;


                if (requiresWebView && !Utils.initRequestQueue(RaltaTiaSdk.appContext)) {
                    finish();
                } else {

                    VideoTestTask task = new VideoTestTask(videoTest.getType(), null, true, randomTest);

                    // The tag picks the video name: "speeds_wifi" gives "video_wifi",
                    // "speeds_oneshot" gives "video_oneshot", and any other tag gives "video". A
                    // null or empty tag leaves the name as VideoTestTask set it.
                    if (tag != null && !tag.isEmpty()) {
                        switch (tag) {
                            case "manual":
                                task.name = "video";
                                break;
                            case "speeds":
                                task.name = "video";
                                break;
                            case "speeds_oneshot":
                                task.name = "video_oneshot";
                                break;
                            case "speeds_wifi":
                                task.name = "video_wifi";
                                break;
                            default:
                                task.name = "video";
                                break;
                        }
                    }

                    videoTest.start(task);
                }


            } else {
                finish();   //skip if there is no matching video test
            }

            // When UDP is enabled and a video test matched, a UDP run is queued behind the video's
            // completion. ensureMeasurement comes first so that measurementCallback can be read;
            // when it is null, no UDP run is queued.
            if (manager.shouldUseUdp() && videoTest != null) {
                CompletionCallback udpper = new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        runUdpTest( "udp_after_video");
                    }
                };
                // The cast holds because videoTest was taken from the keys of a map keyed by
                // MeasurementType.
                MeasurementType videoType = (MeasurementType) videoTest;
                videoType.ensureMeasurement();
                ListenerRegistry2 audio = videoType.measurementCallback;
                if (audio != null) {
                    audio.addListener(udpper);
                }
            }


        } else if (manager.shouldUseUdp()) {
            // No video was rolled, so UDP runs at once when enabled; otherwise the task finishes.
            runUdpTest("udp_after_speed");

        } else {
            finish();
        }


    }


    /**
     * Builds one ResultBundle per non-null snapshot; null snapshots are skipped here, unlike in
     * LatchWaitTask. probeTask.finish is called once for each snapshot. this.result ends up as the
     * bundle of the last snapshot.
     */
    public void distributeResults(Map<TelephonyManager, DataRecord> summaryResults,
                                  MeasurementInstruction instruction, LocationProvider jitter, Pipeline pipeline, PublicIpMeasurement probeTask) {
        for (DataRecord record : summaryResults.values()) {

            if (record != null) {

                MeasurementResult result = (MeasurementResult) record;

                result.name = instruction.name;

                LocationSnapshot location = (LocationSnapshot) jitter.getResult();

                // The location is attached only when a last fix exists and its latitude is not 0.
                if (location != null && location.getLastLocation() != null && location.getLastLocation().latitude != 0) {
                    result.addRecord(LocationSnapshot.class, location);
                }


                ResultBundle.ResultBundleBuilder builder = new ResultBundle.ResultBundleBuilder();
                builder.name = instruction.name;
                // Entries are keyed by class, so the pipeline result is replaced if a later entry
                // has the same class.
                builder.addEntry(pipeline.result);
                builder.addEntry(result);

                probeTask.finish();
                builder.addEntry(probeTask.result);
                ResultBundle bundle = new ResultBundle(builder, null);
                this.result = bundle;

                if (instruction.enabled) {
                    SpeedDatabase db = SpeedDatabase.getInstance();
                    db.addMeasurement(bundle);
                }
            }
        }
    }

    @Override
    public int getInterval() {
        // The result is the larger of the runner's interval and 20000: 12000 gives 20000, and
        // 25000 gives 25000.
        int base = runner.getInterval();
        pipeline.getInterval();
        return Math.max(base, 20000);
    }

    public final void runUdpTest(String udpName) {
        UdpCoreMeasurement udpMeasurement = new UdpCoreMeasurement();
        // The name records where the UDP run was chained from, "udp_after_video" or
        // "udp_after_speed".
        MeasurementInstruction udpInstruction = new MeasurementInstruction(udpName, MeasurementType.CORE_X_UDP, true);
        CompletionCallback completionCallback = new CompletionCallback() {
            @Override
            public void onComplete() {
                // The speed task finishes only once the chained UDP run completes.
                finish();
            }
        };
        udpMeasurement.start(udpInstruction);
        udpMeasurement.addListener(completionCallback);
    }


    @Override
    public void deleteRange(int from, int to) {

        SQLiteDatabase database = SpeedDatabase.getInstance().getDatabase();
        // Both bounds are inclusive: from 5 to 8 removes ids 5, 6, 7 and 8. The vacuum then gives
        // the freed space back to the file.
        CommonHelpers.execSqlQuietly(database, "delete from speed where _id>=" + from + " AND _id<=" + to);
        CommonHelpers.execSqlQuietly(database, "vacuum;");

    }


    @Override
    public String getTableName() {
        return "speed";
    }

}
