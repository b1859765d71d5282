/*
 * Creates threads named MEASUREMENT_THREAD that set their own Android priority before running the
 * task; MeasurementExecutor uses it with the background priority.
 */
package app.threads;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class MeasurementThreadFactory implements ThreadFactory {

  public final int priority;

  public MeasurementThreadFactory(int priority) {
    // Values below 1 or above THREAD_PRIORITY_BACKGROUND fall back to it, so 0 or 19 become 10 and
    // 5 is kept.
    if (priority < 1) {
      this.priority = Process.THREAD_PRIORITY_BACKGROUND;
    } else if (priority > Process.THREAD_PRIORITY_BACKGROUND) {
      this.priority = Process.THREAD_PRIORITY_BACKGROUND;
    } else {
      this.priority = priority;
    }
  }

  @Override public Thread newThread(final Runnable runnable) {

    Runnable sourceRunnable = new Runnable() {
      @Override public void run() {
        //some protection in case thread priority level can't be set.
        try {
          // Called inside the new thread because Process.setThreadPriority applies to the calling
          // thread; a failure is ignored and the task still runs.
          Process.setThreadPriority(priority);
        } catch (Throwable throwable) {
        }
        runnable.run();
      }
    };
    Thread thread = new Thread(sourceRunnable);
    thread.setName("MEASUREMENT_THREAD");
    return thread;
  }
}
