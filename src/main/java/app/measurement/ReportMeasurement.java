/*
 * Runs a core measurement session through a MeasurementScheduler. When the session completes, it
 * stores one report row combining the ReportData with the session result. It then uploads at once
 * if the shared send scheduler treats this type as core. The class also acts as the sender's
 * cursor source for the reports table. start must run before getResult or getInterval, because
 * both read the scheduler that start creates.
 */
package app.measurement;

import android.database.Cursor;

import app.device.status.ReportData;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.ReportBundle.ReportBundleBuilder;
import app.measurement.api.CollectorMarker;
import app.measurement.api.CursorSource;
import app.measurement.api.DataRecord;
import app.measurement.api.ParameterMarker;
import c.d.a.p.telephony.TelephonyMonitor;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;
import app.sending.SendScheduler2;
import app.sending.DataSender;
import app.monitor.DatabaseProvider;
import app.settings.ClientSettings;

import java.util.Set;

import static app.core.helpers.CommonHelpers.execSqlQuietly;

public class ReportMeasurement
        extends
        ListenerRegistry
        implements
        CollectorMarker,
        ParameterMarker,
        CursorSource {
    public MeasurementScheduler measurement;
    public ReportData dataSource;

    public ReportMeasurement() {
    }

    /**
     * With the no-argument constructor dataSource stays null, and it must be assigned before an
     * enabled run completes.
     */
    public ReportMeasurement(ReportData dataSource) {
        this.dataSource = dataSource;
    }


    @Override
    public void start(final MeasurementInstruction instruction) {

        // The scheduler gets a disabled copy; the original instruction keeps its enabled flag,
        // which the completion callback checks.
        final MeasurementInstruction dailyMeasurement =
                new MeasurementInstruction(instruction);

        dailyMeasurement.enabled = false;
        measurement = new MeasurementScheduler();
        measurement.start(dailyMeasurement);
        // Stores the current wall-clock time in the instruction's duration field once the
        // scheduler has started.
        instruction.duration = System.currentTimeMillis();

        measurement.addListener(new CompletionCallback() {
            @Override
            public void onComplete() {

                // Disabled instructions skip storing and uploading, but listeners are still
                // notified below.
                if (instruction.enabled) {

                    ReportBundleBuilder builder = new ReportBundleBuilder();

                    ReportData reportData = dataSource;
                    // Records are keyed by runtime class, so a second record of the same class
                    // would replace the first.
                    builder.measurements.put(reportData.getClass(), reportData);
                    MeasurementResult currentResult = measurement.currentMeasurement;
                    builder.measurements.put(currentResult.getClass(), currentResult);


                    ReportBundle reportBundle = new ReportBundle(builder);

                    ReportDatabase.getInstance().insertReport(reportBundle);

                    // The remote config is handed to the shared send scheduler before it is asked
                    // whether this type is core.
                    final RemoteConfigStore config = ConfigManager.getInstance().remoteConfig;
                    final SendScheduler2 checker = SendScheduler2.SchedulerHolder.instance;
                    checker.config = config;

                    if (checker.isCoreType(getType())) {
                        ClientSettings environment = ClientSettings.SensorHolder.instance;
                        DataSender sender = DataSender.SenderHolder.instance;
                        sender.config = environment;
                        MeasurementType type = getType();
                        // Passes this object as the cursor source and the reports database as
                        // storage, so the sender reads rows through getRecentCursor and removes
                        // them through deleteRange.
                        sender.uploadBatch(
                                type,

                                ReportMeasurement.this,

                                ReportMeasurement.this.getStorage(),

                                DataSender.SendType.IMMEDIATE,

                                config
                        );
                    }

                }
                notifyListeners();
            }
        });
    }

    @Override
    public DataRecord getResult() {
        return measurement.currentMeasurement;
    }


    @Override
    public DatabaseProvider getStorage() {
        return ReportDatabase.getInstance();
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_REPORT;
    }

    @Override
    public Set<TelephonyMonitor> getSupportedResults() {
        // Builds a separate scheduler just to query it, so this works even before start has
        // created one.
        return new MeasurementScheduler().getSupportedResults();
    }

    @Override
    public int getInterval() {
        return measurement.getInterval();
    }


    @Override
    public void deleteRange(int startPointer, int endPointer) {
        execSqlQuietly(
                ReportDatabase.getInstance().getDatabase(),
                "delete from " + getTableName() + " where _id>=" + startPointer + " AND _id<=" + endPointer
        );
    }

    @Override
    public Cursor getRecentCursor() {
        // Returns at most the newest 1000 rows, highest _id first.
        return
                ReportDatabase.getInstance()
                        .getDatabase()
                        .rawQuery("select * from " + getTableName() + " order by _id desc limit 1000", null);
    }

    @Override
    public String getTableName() {
        return "reports";
    }
}
