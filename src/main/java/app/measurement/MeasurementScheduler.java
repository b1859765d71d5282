/*
 * Combines a fixed set of device collectors into one composite measurement per SIM and stores it.
 * start hands the instruction to every collector and, after the longest collector interval, builds
 * a record for each telephony manager. Each record is inserted into composite_measurements when
 * the instruction is enabled, and the first becomes the current result. The scheduler then
 * messages registered result listeners and fires completion callbacks. The static lastStamp and
 * lastInstructionName pair stops a repeat run with the same timestamp and name from storing or
 * notifying again, and deleteRange folds an id range into the aggregates before deleting those raw
 * rows.
 */
package app.measurement;

import android.content.Context;
import android.database.Cursor;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import app.core.helpers.CommonHelpers;
import app.device.status.AppDataUsageMeasurement;
import app.device.status.AppStandbyProvider;
import app.device.status.BatteryProvider;
import app.device.status.BatteryStatusSensor;
import app.device.status.CellInfoSensor;
import app.device.status.CellLocationSensor;
import app.device.status.DataUsageMonitor;
import app.device.status.EsimProvider;
import app.device.status.FiveGFieldsMeasurement;
import app.device.status.HumiditySensor;
import app.device.status.LightMonitor;
import app.device.status.LocationProvider;
import app.device.status.NetworkCapabilitiesCollector;
import app.device.status.NetworkTypeMonitor;
import app.device.status.PermissionMeasurement;
import app.device.status.PressureMeasurement;
import app.device.status.ProximityProbe;
import app.device.status.ScreenOnOffMonitor;
import app.device.status.ServiceStateMeasurement;
import app.device.status.SignalStrengthProvider;
import app.device.status.SignificantMotionCollector;
import app.device.status.StepOccurrenceSensor;
import app.device.status.SystemStatusProbe;
import app.device.status.TemperatureProbe;
import app.device.status.TimeData;
import app.device.status.TimeProbe;
import app.device.status.WifiOnOffMeasurement;
import app.device.status.WifiScanner;
import app.measurement.MeasurementLauncher.MeasurementType;
import app.measurement.api.CollectorMarker;
import app.measurement.api.CursorSource;
import app.measurement.api.DataRecord;
import app.measurement.api.Measurement;
import app.measurement.api.ParameterMarker;
import app.measurement.api.ResultsListener;
import app.measurement.api.SnapshotListener;
import c.d.a.p.telephony.TelephonyMonitor;
import app.monitor.Provider;
import app.monitor.DatabaseProvider;
import app.remoteconfig.ConfigManager;
import app.sdk.RaltaTiaSdk;

import com.raltatia.datacollection.measurements.CoreMeasurementListenerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public class MeasurementScheduler extends ListenerRegistry implements CollectorMarker, SnapshotListener, ParameterMarker, CursorSource {

	/**
	 * Static, so the repeat check spans every scheduler instance.
	 */
	public static String lastInstructionName = "";
	public static long lastStamp;
	public MeasurementResult currentMeasurement;
	public final Set<CollectorMarker> measurers = new CopyOnWriteArraySet<CollectorMarker>();
	public static final Set<ResultsListener> resultListeners = new CopyOnWriteArraySet<ResultsListener>();
	/**
	 * Fetches the newest 1000 raw rows, ordered by _id with the highest first.
	 */
	public final String latestQuery;
	public Map<TelephonyManager, DataRecord> measurementsBySim;
	public MeasurementInstruction instruction;

	/**
	 * The set keeps insertion order, which is the order buildMeasurement visits the collectors.
	 */
	public MeasurementScheduler() {
		this.measurers.add(new LocationProvider());
		this.measurers.add(new ScreenOnOffMonitor());
		this.measurers.add(new TimeProbe());
		this.measurers.add(new SignalStrengthProvider());
		this.measurers.add(new PressureMeasurement());
		this.measurers.add(new LightMonitor());
		this.measurers.add(new TemperatureProbe());
		this.measurers.add(new HumiditySensor());
		this.measurers.add(new CellInfoSensor());
		this.measurers.add(new WifiScanner());
		this.measurers.add(new NetworkTypeMonitor());
		this.measurers.add(new ServiceStateMeasurement());
		this.measurers.add(new BatteryProvider());
		this.measurers.add(new BatteryStatusSensor());
		this.measurers.add(new SignificantMotionCollector());
		this.measurers.add(new StepOccurrenceSensor());
		this.measurers.add(new CellLocationSensor());
		this.measurers.add(new WifiOnOffMeasurement());
		this.measurers.add(new DataUsageMonitor(ConfigManager.getInstance().remoteConfig.getTargetDtDeltaInterval()));
		this.measurers.add(new PermissionMeasurement());
		this.measurers.add(new ProximityProbe());
		this.measurers.add(new AppDataUsageMeasurement(ConfigManager.SingletonHolder.instance.remoteConfig.getTargetDtDeltaInterval()));
		this.measurers.add(new SystemStatusProbe());
		this.measurers.add(new AppStandbyProvider());
		this.measurers.add(new EsimProvider());
		this.measurers.add(new NetworkCapabilitiesCollector());
		this.measurers.add(new FiveGFieldsMeasurement());
		this.latestQuery = "select * from " + "composite_measurements" + " order by _id desc limit " + 1000;
	}

	/**
	 * Reads this.instruction, so start must have set it first. Collectors that implement
	 * SnapshotListener supply the record for the given SIM, and the rest supply their single
	 * result. Records are keyed by their class, so if two collectors return the same record class,
	 * the one visited later wins; null records are skipped.
	 */
	public final MeasurementResult buildMeasurement(TelephonyManager telephonyManager) {
		MeasurementResult.Builder instruction = new MeasurementResult.Builder();
		instruction.name = this.instruction.name;
		Iterator it = this.measurers.iterator();

		while (it.hasNext()) {
			Class obj = SnapshotListener.class;
			CollectorMarker next = (CollectorMarker) it.next();
			boolean isAssignableFrom = obj.isAssignableFrom(next.getClass());
			DataRecord currentMeasurement;
			if (isAssignableFrom) {
				currentMeasurement = ((SnapshotListener) next).getSnapshots().get(telephonyManager);
			} else {
				currentMeasurement = next.getResult();
			}

			if (currentMeasurement != null) {
				instruction.records.put(currentMeasurement.getClass(), currentMeasurement);
			}
		}

		return new MeasurementResult(instruction);
	}

	@Override
	public DatabaseProvider getStorage() {
		return MeasurementDatabase.getInstance();
	}


	@Override
	public DataRecord getResult() {
		return this.currentMeasurement;
	}

	/**
	 * Before a run completes, this returns a map with the default telephony manager mapped to
	 * currentMeasurement, which may still be null. Each completed run replaces the map.
	 */
	@Override
	public Map<TelephonyManager, DataRecord> getSnapshots() {
		if (this.measurementsBySim == null) {
			this.measurementsBySim = new HashMap<TelephonyManager, DataRecord>();
			TelephonyManager defaultTelephonyManager = (TelephonyManager) RaltaTiaSdk.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			this.measurementsBySim.put(defaultTelephonyManager, currentMeasurement);
		}
		return measurementsBySim;
	}


	@Override
	public Cursor getRecentCursor() {
		// The caller owns the returned Cursor and must close it.
		return MeasurementDatabase.getInstance().getDatabase().rawQuery(this.latestQuery, null);
	}

	@Override
	public MeasurementType getType() {
		return MeasurementType.CORE;
	}

	@Override
	public Set<TelephonyMonitor> getSupportedResults() {
		// A union of the results from collectors that implement ParameterMarker; other collectors
		// add nothing.
		Set<TelephonyMonitor> set = new HashSet();
		for (Measurement measurement : this.measurers) {
			if (measurement instanceof ParameterMarker) {
				set.addAll(((ParameterMarker) measurement).getSupportedResults());
			}
		}
		return set;
	}

	@Override
	public void start(MeasurementInstruction measurementInstruction) {
		this.instruction = measurementInstruction;
		// Collectors are started before the timer, so they have the full delay to gather data
		// before the snapshot is read.
		for (Measurement collectorMarker : this.measurers) {
			((CollectorMarker) collectorMarker).start(measurementInstruction);
		}
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task runs only once; cancelling ends the timer's thread.
				timer.cancel();
				if (instruction == null) {
					throw new IllegalStateException("Was perform not called?");
				}
				final Map<TelephonyManager, DataRecord> snapshots = new HashMap<TelephonyManager, DataRecord>();
				List<TelephonyManager> simManagers = Provider.INSTANCE.getTelephonyManagers(RaltaTiaSdk.appContext);
				long timestamp = 0;
				// The repeat check uses the first SIM's TimeData timestamp; with no SIMs it stays
				// 0.
				if (!simManagers.isEmpty()) {
					timestamp = ((TimeData) buildMeasurement(simManagers.get(0)).records.get(TimeData.class)).getTimestamp();
				}
				final String str = instruction.name;
				// A run whose timestamp and name both equal the last stored pair does nothing.
				// With no SIMs, a new name still passes, the loop builds nothing,
				// measurementsBySim becomes empty, and listeners are notified anyway.
				if (timestamp != MeasurementScheduler.lastStamp || !str.equals(MeasurementScheduler.lastInstructionName)) {
					MeasurementScheduler.lastStamp = timestamp;
					MeasurementScheduler.lastInstructionName = str;

					boolean first = true;
					for (TelephonyManager telephonyManager : simManagers) {
						MeasurementResult buildMeasurement = buildMeasurement(telephonyManager);
						snapshots.put(telephonyManager, buildMeasurement);
						// A disabled instruction still builds and publishes records, but none are
						// stored.
						if (instruction.enabled) {
							MeasurementDatabase.getInstance().insertMeasurement(buildMeasurement);
						}
						if (first) {
							currentMeasurement = buildMeasurement;
							first = false;
						}
					}
					measurementsBySim = snapshots;
					// Every entry in resultListeners must be a MeasurementResultListener, or this
					// cast throws.
					for (MeasurementResultListener resultsListener : (Set<MeasurementResultListener>) (Set) resultListeners) {
						for (Messenger messenger : (Set<Messenger>) resultsListener.pendingTypes) {
							// Each pending Messenger of each listener receives message code 3
							// through the listener's service.
							CoreMeasurementListenerService.sendMessage(resultsListener.service, messenger, 3);
						}
					}
					// Completion callbacks run after every listener message has been sent.
					notifyListeners();
				}
			}
		}, (long) getInterval());
	}

	@Override
	public int getInterval() {
		// The largest collector interval is the delay; with intervals of 1000 and 5000 it returns
		// 5000.
		int delay = -1;
		for (Measurement measurement : this.measurers) {
			delay = Math.max(delay, measurement.getInterval());
		}
		return delay;
	}

	@Override
	public void deleteRange(int minId, int maxId) {
		// Aggregation must happen before the delete, or the rows would vanish before they are
		// summarized. Both bounds are inclusive.
		MeasurementDatabase.getInstance().updateAggregateDbs(MeasurementDatabase.getInstance().getDatabase(), minId, maxId);
		CommonHelpers.execSqlQuietly(MeasurementDatabase.getInstance().getDatabase(), "delete from composite_measurements where _id<=" + maxId + " and _id>=" + minId);
	}

	@Override
	public String getTableName() {
		return "composite_measurements";
	}
}
