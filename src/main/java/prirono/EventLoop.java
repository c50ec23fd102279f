package prirono;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Runs posted tasks one after another on its own thread, until a Closer run on it closes it.
 */
public final class EventLoop {

  /**
   * Counts every loop made in the process, which gives each loop thread a distinct name suffix.
   */
  private static final AtomicInteger instances = new AtomicInteger();

  /**
   * Set only on a loop's own thread, so current() answers null on any other thread.
   */
  private static final ThreadLocal<EventLoop> current = new ThreadLocal<EventLoop>();

  /** The number of loops made before and with this one. */
  public final int instanceCount = instances.incrementAndGet();

  /** Finishes when the loop closes; its result is the Closer, which unwraps to the problem. */
  public final Session closed = new Session();

  private final String name;

  /** Told first when a Closer closes the loop; may be null. */
  private final Consumer<Closer> onClose;

  private final ScheduledThreadPoolExecutor executor;

  public EventLoop(String name, Consumer<Closer> onClose) {
    this.name    = name;
    this.onClose = onClose;
    // One core thread runs tasks one at a time, in order of when they are due.
    executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
      @Override
      public Thread newThread(final Runnable r) {
        final Thread t = new Thread(new Runnable() {
          @Override
          public void run() {
            // Set before the first task runs, so a Closer run there finds its loop.
            current.set(EventLoop.this);
            r.run();
          }	/* run */
        }, name + "-" + instanceCount);
        // Daemon, so a loop left open does not keep the JVM alive.
        t.setDaemon(true);
        return t;
      }	/* newThread */
    });
    // A retry waiting for its time is dropped when the loop closes.
    executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
  }	/* <init> */

  /** The loop whose thread calls this, or null. */
  static EventLoop current() {
    return current.get();
  }	/* current */

  /** Runs the task on the loop after the tasks posted before it. */
  public void post(Runnable task) {
    // A zero delay queues behind tasks that are already due.
    postDelayed(task, 0);
  }	/* post */

  public void postDelayed(Runnable task, long millis) {
    try {
      executor.schedule(new Runnable() {
        @Override
        public void run() {
          // A failing task is logged, and later tasks still run.
          try {
            task.run();
          } catch (RuntimeException e) {
            log("Task " + task + " failed: " + e, 5, "loop");
          }	/* catch */
        }	/* run */
      }, millis, TimeUnit.MILLISECONDS);
    } catch (RejectedExecutionException e) {
      log("Loop is closed, dropping " + task, 15, "loop");
    }	/* catch */
  }	/* postDelayed */

  /** Logs with the loop's name and number. */
  public void log(String text, int level, String category) {
    Log.log(name + "#" + instanceCount + ": " + text, level, category);
  }	/* log */

  /** Closes the loop: tasks already posted still run, later ones are dropped. */
  void close(Closer closer) {
    log("Closing: " + closer, 15, "loop");
    // Order: onClose sees the closer first. Then the session completes and wakes its waiters, and
    // last the executor stops taking tasks.
    if (onClose != null) {
      onClose.accept(closer);
    }
    closed.complete(closer);
    closed.finish();
    // Tasks already due still run; delayed ones are dropped by the policy set in the constructor.
    executor.shutdown();
  }	/* close */

}	/* EventLoop */
