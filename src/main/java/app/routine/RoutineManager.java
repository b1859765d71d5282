/*
 * Keeps the routine state of the process. Routines are saved to and read from RoutineDatabase,
 * their instructions are scheduled or cancelled through the Scheduler gate, and their measurements
 * are started through the MeasurementLauncher. handleEvent is the main path: it runs the upload
 * checks, applies base-routine refreshes and interruptions, runs or defers the routines tied to
 * the event, and ends by dispatching the event's instructions. Several HashMaps cache database
 * lookups per event or per routine name, and calls that change the stored routines clear them so
 * the next lookup queries the database again. The maps are plain HashMaps with no locking.
 */
package app.routine;

import android.app.job.JobScheduler;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;

import app.sdk.RaltaTiaSdk;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementLauncher;
import app.monitor.DatabaseProvider;
import app.measurement.api.ParameterMarker;
import app.measurement.api.CursorSource;
import c.d.a.p.telephony.ListenRunnable;
import c.d.a.p.telephony.TelephonyMonitorBase;
import app.monitor.AppPrefs;
import app.monitor.Provider;
import app.remoteconfig.ConfigManager;
import app.remoteconfig.RemoteConfigStore;
import app.schedule.Instruction;
import app.schedule.Schedulable;
import app.schedule.ScheduleMonitor;
import app.schedule.Scheduler;
import app.schedule.Scheduler.ScheduleEvent;
import app.sdk.core.schedule.timebased.AlarmDatabase;
import app.sending.UploadState;
import app.sending.DataSender;
import app.sending.ReportUploader;
import app.sending.SendScheduler;
import app.sending.SendScheduler2;
import app.sending.SendingStore;
import app.sending.UploadRequest;
import app.settings.ClientSettings;

import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RoutineManager implements RoutineSchedulerApi {
  /**
   * Holder idiom: INSTANCE is created the first time this nested class is used, and the JVM runs
   * that initialization only once.
   */
  public static class InstanceHolder {
    public static final RoutineManager INSTANCE = new RoutineManager();
  }

  /**
   * These caches are filled lazily from routineDatabase: instructions per event, events per
   * routine name, whether an event has an interrupter, measurements per event and per name,
   * whether an event has waiting routines, and whether a routine name has an alarm.
   */
  public final Map<ScheduleEvent, List<Instruction>> routinesByEvent = new HashMap<>();
  public final Map<String, List<ScheduleEvent>> eventsByName = new HashMap<>();
  public final Map<ScheduleEvent, Boolean> eventEnabledCache = new HashMap<>();
  public final Map<ScheduleEvent, List<MeasurementInstruction>> pendingMeasurementsByEvent =
      new HashMap<>();
  public final Map<String, List<MeasurementInstruction>> measurementsByName = new HashMap<>();
  public final Map<ScheduleEvent, Boolean> eventLoadedFlags = new HashMap<>();
  public final Map<String, Boolean> enabledByName = new HashMap<>();

  public MeasurementLauncher taskQueue;
  public Scheduler routineGate;
  public RoutineDatabase routineDatabase;
  public AlarmDatabase permissionPolicy;

  private RoutineManager() {
    this.routineDatabase = RoutineDatabase.getInstance();
    this.permissionPolicy = AlarmDatabase.getInstance();
    this.taskQueue = new MeasurementLauncher();
    this.routineGate = new Scheduler();
  }

  /**
   * The alarm cleanup receives the names of the routines still stored for the given event name.
   */
  public final void stopRoutines(String value) {
    List<String> names = routineDatabase.getRoutineNamesForEvent(value);
    permissionPolicy.deleteAlarmsNotIn(names);
  }

  @Override
  public void handleEvent(ScheduleEvent event, String data) {
    // The upload checks below run for every event, EMPTY included, before any routine handling.
    RemoteConfigStore remoteConfig = ConfigManager.getInstance().remoteConfig;

    SendScheduler2 sendScheduler = SendScheduler2.SchedulerHolder.instance;
    sendScheduler.config = remoteConfig;
    // The static uploadInProgress flag keeps a later handleEvent from starting a second upload
    // pass while this one has the flag set.
    if (sendScheduler.trySend() && !UploadState.uploadInProgress) {
      UploadState.uploadInProgress = true;
      // Built on first use and reused afterwards: every MeasurementType except EMPTY and DAILY
      // whose measurement class implements CursorSource, since the loop below casts each
      // measurement to CursorSource.
      if (UploadState.pendingBatches == null) {
        UploadState.pendingBatches = new ArrayList<>();
        for (MeasurementLauncher.MeasurementType type : MeasurementLauncher.MeasurementType.values()) {
          if (type != MeasurementLauncher.MeasurementType.EMPTY
              && type != MeasurementLauncher.MeasurementType.DAILY
              && CursorSource.class.isAssignableFrom(type.measurementClass)) {
            UploadState.pendingBatches.add(type);
          }
        }
      }

      // Send the stored data of every sendable measurement type
      for (MeasurementLauncher.MeasurementType type : UploadState.pendingBatches) {
        type.ensureMeasurement();
        CursorSource measurement = (CursorSource) type.measurement;
        // A SQLiteException ends only that type's upload, and the loop goes on with the next type.
        try {
          AppPrefs deviceInfo = AppPrefs.DeviceInfoHolder.instance;
          ClientSettings settings = ClientSettings.SensorHolder.instance;
          settings.setPrefs(deviceInfo);
          DataSender dataSender = DataSender.SenderHolder.instance;
          dataSender.config = settings;
          DatabaseProvider store = measurement.getStorage();
          RemoteConfigStore currentConfig = ConfigManager.SingletonHolder.instance.remoteConfig;
          dataSender.uploadBatch(type, measurement, store, DataSender.SendType.STANDARD, currentConfig);
        } catch (SQLiteException e) {
        }
      }
      UploadState.uploadInProgress = false;
    }

    // Separately from the per-type uploads, a daily report is sent on a new thread of its own when
    // SendScheduler.shouldSend allows it, so handleEvent does not wait for it.
    if (SendScheduler.shouldSend(remoteConfig)) {
      AppPrefs deviceInfo = AppPrefs.DeviceInfoHolder.instance;
      ClientSettings settings = ClientSettings.SensorHolder.instance;
      settings.setPrefs(deviceInfo);

      UploadRequest upload = new UploadRequest(settings, remoteConfig);
      SendingStore.SendingRecord record = new SendingStore.SendingRecord();
      record.schedule = DataSender.SendType.DAILY;
      new Thread(new ReportUploader(upload, record)).start();
    }

    // EMPTY stops here, so it only triggers the upload checks above.
    if (event == ScheduleEvent.EMPTY) {
      return;
    }

    // For events whose monitor class is a ScheduleMonitor, data carries the name of the routine to
    // run.
    if (ScheduleMonitor.class.isAssignableFrom(event.monitorClass)) {
      runRoutineByName(data);
    }

    // REFRESH_BASE_ROUTINES first reapplies interruptions for the interrupter events that the gate
    // reports empty, then resets event monitoring.
    if (event == ScheduleEvent.REFRESH_BASE_ROUTINES) {
      List<String> names = routineDatabase.getInterrupterEvents();
      for (String name : names) {
        if (routineGate.isEventEmpty(name)) {
          routineDatabase.applyInterruptions(name);
        }
      }

      Set<ScheduleEvent> events = new HashSet<>();

      // Every event with a Schedulable monitor is stopped first, and then only those the database
      // reports as waiting are started again, so events nothing waits for end up off.
      for (ScheduleEvent e : ScheduleEvent.values()) {
        Class cls = e.monitorClass;
        boolean isSchedHandler = cls != null && Schedulable.class.isAssignableFrom(cls);

        if (isSchedHandler) {
          events.add(e);
        }
      }

      for (ScheduleEvent e : events) {
        e.stopMonitoring();
      }

      List<ScheduleEvent> events2 = routineDatabase.getWaitingEvents();
      for (ScheduleEvent e : events2) {
        e.startMonitoring();
      }

      // Routines interrupted above skip their refresh rows, so their resume events are listened
      // for here, as after an interrupting event.
      for (Instruction instruction : routineDatabase.getResumingInstructions()) {
        routineGate.scheduleInstruction(instruction);
      }
    }

    // Whether the event has an interrupter is read from the database once per event and then taken
    // from the cache until clearCaches runs.
    Boolean enabled = eventEnabledCache.get(event);
    if (enabled == null) {
      enabled = routineDatabase.hasInterrupter(event);
      eventEnabledCache.put(event, enabled);
    }

    if (enabled) {
      // The result carries two flags, and each is checked on its own.
      RoutineDatabase.UpdateResult updateResult = routineDatabase.applyInterruptionsForEvent(event);

      boolean changedToInterrupted = updateResult.interrupted;
      boolean changedToNotInterrupted = updateResult.resumed;
      // On a switch to interrupted, continuous monitors stop, the interrupted routines'
      // instructions are cancelled in the gate, and the instructions that wait for their resume
      // are scheduled.
      if (changedToInterrupted) {
        startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptState.INTERRUPTED);

        List<Instruction> interrupted = routineDatabase.getInterruptedInstructions();
        for (Instruction instruction : interrupted) {
          routineGate.cancelInstruction(instruction);
        }

        List<Instruction> interrupters = routineDatabase.getResumingInstructions();
        for (Instruction instruction : interrupters) {
          routineGate.scheduleInstruction(instruction);
        }
      }

      if (changedToNotInterrupted) {
        startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptState.NOT_INTERRUPTED);
      }
    }

    // In the second refresh pass, which runs after interruptions were applied, delayed events that
    // the gate reports empty get their interruptions applied and their instructions dispatched,
    // and then overdue measurements are run by routine name.
    if (event == ScheduleEvent.REFRESH_BASE_ROUTINES) {
      List<String> events = routineDatabase.getDelayedEvents();
      // A reboot clears the alarms, so routines that start on boot keep the boot receiver on.
      if (events.contains(ScheduleEvent.DEVICE_BOOT.name())) {
        ScheduleEvent.DEVICE_BOOT.startMonitoring();
      }
      for (String name : events) {
        if (routineGate.isEventEmpty(name)) {
          routineDatabase.applyInterruptions(name);
          dispatchEvent(ScheduleEvent.valueOf(name));
        }
      }

      List<MeasurementInstruction> instructions = RoutineDatabase.getInstance()
          .getOverdueMeasurements();
      // Each overdue instruction reruns its whole routine through runRoutineByName, which may mark
      // the routine waiting instead of running it.
      for (MeasurementInstruction instruction : instructions) {
        String name = instruction.name;
        ScheduleEvent periodic = ScheduleEvent.PERIODIC;
        runRoutineByName(name);
      }
    }

    Class cls = event.monitorClass;
    // Events that are not ScheduleMonitor events can release waiting routines and can carry
    // measurements of their own.
    if (!ScheduleMonitor.class.isAssignableFrom(cls)) {
      Boolean waiting = eventLoadedFlags.get(event);
      if (waiting == null) {
        waiting = routineDatabase.isWaiting(event);
        eventLoadedFlags.put(event, waiting);
      }

      // The waiting flags are cleared in the database at once, and the RoutineStopTask for those
      // names runs two seconds later on a one-off thread.
      if (waiting) {
        List<String> names = routineDatabase.getWaitingRoutineNames(event);
        for (String name : names) {
          routineDatabase.setWaiting(name, event, false);
        }

        int delaySec = 2;
        Runnable task = new RoutineStopTask(this, names, event);
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.schedule(task, delaySec, TimeUnit.SECONDS);
        // Under the default policy of the scheduled pool, shutdown does not cancel the delayed
        // task: the task still runs, and the thread ends after it.
        service.shutdown();
      }

      List<MeasurementInstruction> waitingList = pendingMeasurementsByEvent.get(event);
      if (waitingList == null) {
        waitingList = routineDatabase.getEventMeasurements(event);
        pendingMeasurementsByEvent.put(event, waitingList);
      }

      for (MeasurementInstruction instruction : waitingList) {
        // duration is set on the cached instruction objects themselves, so the -1 stays in
        // pendingMeasurementsByEvent for later calls.
        instruction.duration = -1L;
        taskQueue.start(instruction);
      }
    }

    // This runs for every event except EMPTY, after all the steps above.
    dispatchEvent(event);
  }

  /**
   * Schedules in the gate every instruction stored for the event and caches the list per event;
   * for REFRESH_BASE_ROUTINES it first starts the continuous monitors of routines that are not
   * interrupted.
   */
  public void dispatchEvent(ScheduleEvent event) {
    if (event == ScheduleEvent.REFRESH_BASE_ROUTINES) {
      startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptState.NOT_INTERRUPTED);
    }

    List<Instruction> list = routinesByEvent.get(event);
    if (list == null) {
      list = routineDatabase.getInstructions(event);
      routinesByEvent.put(event, list);
    }

    for (Instruction instruction : list) {
      routineGate.scheduleInstruction(instruction);
    }
  }

  @Override
  public void removeRoutine(String name) {
    // Instructions are read and cancelled before deleteRoutine, because they are read from
    // routineDatabase and would no longer be found after the routine's rows are deleted.
    List<Instruction> instructions = routineDatabase.getRoutineInstructions(name);
    for (Instruction instruction : instructions) {
      routineGate.cancelInstruction(instruction);
    }

    routineDatabase.deleteRoutine(name);
    // The per-name caches lose only this name, while the per-event lists are emptied whole so the
    // next lookup of any event queries the database again.
    measurementsByName.remove(name);
    eventsByName.remove(name);
    enabledByName.remove(name);
    pendingMeasurementsByEvent.clear();

    routinesByEvent.clear();
  }

  @Override
  public void removeRoutines(List<String> routines) {
    // Each name goes through removeRoutine in turn, so the per-event caches are cleared once per
    // name.
    for (String name : routines) {
      removeRoutine(name);
    }
  }

  @Override
  public void stopAll() {
    // Monitors of listener measurements are stopped before routineDatabase.clear, while their rows
    // can still be read.
    List<MeasurementInstruction> instructions = routineDatabase.queryListenerMeasurements("");
    for (MeasurementInstruction instruction : instructions) {
      ParameterMarker measurer = (ParameterMarker) instruction.measurer;
      // The result is cast through a raw Set, so its elements must be TelephonyMonitorBase, or the
      // loop throws ClassCastException.
      Set<TelephonyMonitorBase> monitors =
          (Set<TelephonyMonitorBase>) (Set) measurer.getSupportedResults();

      for (TelephonyMonitorBase monitor : monitors) {
        monitor.stop();
      }
    }

    routineDatabase.clear();
    clearCaches();

    // The alarm cleanup runs after the database is cleared, so it receives whatever routine names
    // are still stored for PERIODIC and ONE_SHOT at that point.
    stopRoutines(ScheduleEvent.PERIODIC.name());
    stopRoutines(ScheduleEvent.ONE_SHOT.name());
  }

  /**
   * Empties six caches; enabledByName is left as it is and loses entries only in removeRoutine.
   */
  public void clearCaches() {
    measurementsByName.clear();
    eventLoadedFlags.clear();
    pendingMeasurementsByEvent.clear();
    routinesByEvent.clear();
    eventEnabledCache.clear();
    eventsByName.clear();
  }

  @Override
  public void stopReceivers() {
    OneShotReceiver.getInstance().stop();
    PeriodicReceiver.getInstance().stop();
  }

  @Override
  public void registerRoutine(Routine routine) {
    routineDatabase.saveRoutine(routine);
    // The caches are cleared after saving so that later lookups include the new routine.
    clearCaches();
  }

  public void runRoutineByName(String value) {
    List<ScheduleEvent> list = eventsByName.get(value);
    if (list == null) {
      list = routineDatabase.getRoutineEvents(value);
      eventsByName.put(value, list);
    }

    // If the gate reports any of the routine's events as not empty, the routine is marked waiting
    // on the first such event, that event's monitoring starts, and no measurement runs now.
    for (ScheduleEvent event : list) {
      if (!routineGate.isEventEmpty(event)) {
        routineDatabase.setWaiting(value, event, true);
        event.startMonitoring();
        return;
      }
    }

    if (list.isEmpty()) {
    }

    // Take the measurements from the cache, or query them when none are cached
    List<MeasurementInstruction> instructions = measurementsByName.get(value);
    String text = "measurements from cache " + instructions;

    // An empty cached list is treated like a missing one, so a routine with no measurements
    // queries the database on every run.
    if (instructions == null || instructions.isEmpty()) {
      instructions = routineDatabase.getMeasurementInstructions(value);
      measurementsByName.put(value, instructions);
    }

    // Execute the measurements
    for (MeasurementInstruction instruction : instructions) {
      taskQueue.start(instruction);

      // Whether the routine name has an alarm is cached per name in enabledByName; only then is
      // the last run stored, keyed by the instruction's name, at the current wall-clock time.
      Boolean flag;
      if ((enabledByName != null) && (enabledByName.containsKey(value))) {
        flag = enabledByName.get(value);
      } else {
        flag = permissionPolicy.containsAlarm(value);
        enabledByName.put(value, flag);
      }

      if (flag) {
        routineDatabase.setLastRun(instruction.name, System.currentTimeMillis());
      }
    }
  }

  @Override
  public void cancelAllJobs() {
    // Jobs are cancelled only on API 26 and above, and older versions return without touching
    // JobScheduler.
    if (Build.VERSION.SDK_INT < 26) {
      return;
    }

    Context context = RaltaTiaSdk.appContext;
    Class serviceClass = JobScheduler.class;
    JobScheduler sched = (JobScheduler) context.getSystemService(serviceClass);
    if (sched != null) {
      try {
        // cancelAll drops every pending job that this app registered with JobScheduler.
        sched.cancelAll();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Starts or stops the continuous telephony monitors of the listener measurements that the
   * database returns for the given interrupt state, and the same state picks which action is
   * taken.
   */
  public void startStopContinuousMonitors(
      RoutineDatabase singleton, RoutineDatabase.InterruptState value) {

    List<MeasurementInstruction> instructions = singleton.getListenerMeasurements(value);
    for (MeasurementInstruction instruction : instructions) {
      ParameterMarker measurer = (ParameterMarker) instruction.measurer;
      Set<TelephonyMonitorBase> monitors =
          (Set<TelephonyMonitorBase>) (Set) measurer.getSupportedResults();

      for (TelephonyMonitorBase monitor : monitors) {
        if (value == RoutineDatabase.InterruptState.NOT_INTERRUPTED) {
          // Start the monitor on its handler thread unless it is already running
          if (monitor.running.compareAndSet(false, true)) {
            monitor.managers =
                Provider.INSTANCE.getTelephonyManagers(RaltaTiaSdk.appContext);
            // A Handler cannot be built on a null looper, so when the monitor's thread has none,
            // the thread is restarted first.
            if (monitor.handlerThread.getLooper() == null) {
              monitor.restartThread();
            }
            new Handler(monitor.handlerThread.getLooper()).post(new ListenRunnable(monitor));
          } else {
            monitor.onAlreadyRunning();
            (new Object[1])[0] = "start() called but Already Running";
          }
        } else if (value == RoutineDatabase.InterruptState.INTERRUPTED) {
          monitor.stop();
        } else {
          // Any state other than the two handled ones throws, but with an empty instruction list
          // nothing is checked and no exception is raised.
          throw new IllegalStateException(
              "Status must be NOT_INTERRUPTED or INTERRUPTED" + " for starting/stopping "
                  + "ContinuousMonitors");
        }
      }
    }
  }

  @Override
  public void handleSdkMethod(int sdkMethod) {
    // Delegates to the RoutineScheduler singleton without using any state of this class.
    RoutineScheduler.Holder.INSTANCE.startDataCollection(sdkMethod);
  }
}
