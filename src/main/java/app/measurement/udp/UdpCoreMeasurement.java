package app.measurement.udp;

import android.database.Cursor;
import android.telephony.TelephonyManager;

import app.device.status.LocationProvider;
import app.device.status.LocationSnapshot;
import app.measurement.CompletionCallback;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementScheduler;
import app.measurement.VideoResultBundle;
import app.measurement.api.CollectorMarker;
import app.measurement.api.CursorSource;
import app.measurement.api.DataRecord;
import app.measurement.api.ParameterMarker;
import app.monitor.AppPrefs;
import app.monitor.DatabaseProvider;
import app.player.video.BaseTask;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;
import app.sending.DataSender;
import app.sending.SendScheduler2;
import app.settings.ClientSettings;

import c.d.a.p.telephony.TelephonyMonitor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a UDP test together with a snapshot of the collectors and a location task, and stores one
 * row per SIM in the udp table, which is uploaded as type udp. The listeners are told at the end.
 */
public class UdpCoreMeasurement extends BaseTask implements CollectorMarker, ParameterMarker, CursorSource {
    public MeasurementScheduler runner;
    public LocationProvider location;
    public UdpMeasurement test;
    public VideoResultBundle result;

    @Override
    public void start(final MeasurementInstruction instruction) {
        prepare();
        // The helpers store nothing of their own.
        MeasurementInstruction helperInstruction = new MeasurementInstruction(instruction);
        helperInstruction.enabled = false;
        runner = new MeasurementScheduler();
        final CountDownLatch snapshot = new CountDownLatch(1);
        runner.addListener(new CompletionCallback() {
            @Override
            public void onComplete() {
                snapshot.countDown();
            }
        });
        runner.start(helperInstruction);
        location = new LocationProvider();
        location.start(helperInstruction);
        instruction.duration = System.currentTimeMillis();

        test = new UdpMeasurement();
        test.addListener(new CompletionCallback() {
            @Override
            public void onComplete() {
                try {
                    snapshot.await(runner.getInterval() + 1000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // the rows are built from what has finished
                }
                storeResults(runner.getSnapshots(), instruction);
                upload();
                finish();
            }
        });
        test.start(helperInstruction);
    }

    public final void storeResults(Map<TelephonyManager, DataRecord> snapshots, MeasurementInstruction instruction) {
        for (DataRecord record : snapshots.values()) {
            if (record == null) {
                continue;
            }
            MeasurementResult measurement = (MeasurementResult) record;
            measurement.name = instruction.name;
            LocationSnapshot snapshot = (LocationSnapshot) location.getResult();
            if (snapshot != null && snapshot.getLastLocation() != null && snapshot.getLastLocation().latitude != 0) {
                measurement.addRecord(LocationSnapshot.class, snapshot);
            }
            VideoResultBundle.VideoResultBundleBuilder builder = new VideoResultBundle.VideoResultBundleBuilder();
            builder.name = instruction.name;
            builder.addEntry(test.result);
            builder.addEntry(measurement);
            result = new VideoResultBundle(builder, null);
            if (instruction.enabled) {
                UdpDatabase.getInstance().addMeasurement(result);
            }
        }
    }

    public final void upload() {
        RemoteConfigStore config = ConfigManager.getInstance().remoteConfig;
        SendScheduler2 scheduler = SendScheduler2.SchedulerHolder.instance;
        scheduler.config = config;
        if (scheduler.isCoreType(getType())) {
            ClientSettings settings = ClientSettings.SensorHolder.instance;
            settings.setPrefs(AppPrefs.DeviceInfoHolder.instance);
            DataSender sender = DataSender.SenderHolder.instance;
            sender.config = settings;
            sender.uploadBatch(getType(), this, getStorage(), DataSender.SendType.IMMEDIATE, config);
        }
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_UDP;
    }

    @Override
    public int getInterval() {
        return (test != null ? test : new UdpMeasurement()).getInterval();
    }

    @Override
    public DataRecord getResult() {
        return result;
    }

    @Override
    public Set<TelephonyMonitor> getSupportedResults() {
        return new MeasurementScheduler().getSupportedResults();
    }

    @Override
    public Cursor getRecentCursor() {
        return UdpDatabase.getInstance().getDatabase().rawQuery("select * from udp order by _id desc limit 1000", null);
    }

    @Override
    public void deleteRange(int minId, int maxId) {
        UdpDatabase.getInstance().getDatabase().delete("udp", "_id>=? AND _id<=?",
                new String[]{String.valueOf(minId), String.valueOf(maxId)});
    }

    @Override
    public String getTableName() {
        return "udp";
    }

    @Override
    public DatabaseProvider getStorage() {
        return UdpDatabase.getInstance();
    }
}
