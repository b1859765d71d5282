package app.monitor;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The threads currently blocked in an HTTP call.
 */
public class Threads {
  public final Set<Thread> threads = new CopyOnWriteArraySet<>();

  public static final class Holder {
    public static final Threads instance = new Threads();
  }

  public void register(Thread thread) {
    threads.add(thread);
  }

  public void unregister(Thread thread) {
    threads.remove(thread);
  }
}
