package app.threads;

import android.os.Build;
import android.os.Process;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool that runs the submitted measurement tasks.
 */

public class MeasurementExecutor {
  /**
   * For example, 4 processors give 9 threads.
   */
  public static final int MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2 + 1;
  public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
  public final ThreadPoolExecutor executor;

  @SuppressWarnings("deprecation") private MeasurementExecutor() {
    // With no core threads and a SynchronousQueue, each task takes an idle thread or starts a new
    // one. Once MAX_POOL_SIZE threads are busy, submit throws RejectedExecutionException, execute
    // catches it, and the task runs on its own unpooled thread. Idle threads end after 60 seconds.
    executor = new ThreadPoolExecutor(
        0, //corePoolSize A core thread is a thread that doesn't time out
        MeasurementExecutor.MAX_POOL_SIZE, //max threads
        60, //keep alive
        KEEP_ALIVE_UNIT, //the time unit for the keepalive
        new SynchronousQueue<Runnable>(),//the work queue
        new MeasurementThreadFactory(Process.THREAD_PRIORITY_BACKGROUND)); //the thread factory
  }

  /**
   * Singleton instance holder avoids need for synchronised
   */
  public static final class InstanceHolder {
    public static final MeasurementExecutor INSTANCE = new MeasurementExecutor();
  }

  public static MeasurementExecutor getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * @param runnable the {@link Runnable} that we will execute
   */
  @SuppressWarnings("all") public void execute(Runnable runnable) {
    // On API 18 and 19 every task gets its own unpooled thread. These threads run at default
    // priority, not background priority.
    if (Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19) {
      final Thread t = new Thread(runnable);
      t.setName("MEAS_API18_THR");
      try {
        t.start();
      } catch (IllegalThreadStateException e) {

      }
    } else {
      try {
        // submit wraps the task in a Future, so an exception thrown by the runnable stays inside
        // that Future.
        executor.submit(runnable);
      } catch (RejectedExecutionException | NullPointerException re) {
        if (re instanceof RejectedExecutionException) {
          final Thread t = new Thread(runnable);
          t.setName("MEAS_OVERFLOW_THR");
          t.start();
        }
      }
    }
  }
}
