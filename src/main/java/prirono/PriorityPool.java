package prirono;

/**
 * The Java threads of one priority that run OctoThreads. A thread
 * comes back here when its body ends and waits for the next one; a
 * thread left idle too long ends.
 */
final class PriorityPool {

  /** How long an idle thread waits for work before it ends. */
  static final long IDLE_MILLIS = 60000;

  private final int priority;

  private final java.util.ArrayDeque<PooledThread> idle
  = new java.util.ArrayDeque<PooledThread>();

  /** Threads alive, idle or running. */
  private int nThreads;



  PriorityPool(int priority) {
    this.priority = priority;
  }	/* <init> */



  /** @return an idle thread, or a new one when none is idle. */
  PooledThread takeThread() {
    PooledThread thread;

    synchronized (this) {
      // Takes the thread returned most recently, so threads that stay idle longer time out.
      thread = idle.pollLast();
      if (thread != null)
	return thread;
      // Counted under the lock, before the thread is started.
      nThreads++;
    }	/* synchronized */

    thread = new PooledThread(this, "pool-" + priority);
    thread.setPriority(priority);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }	/* takeThread */



  /** Takes a thread back when its body has ended. */
  synchronized void putBack(PooledThread thread) {
    idle.addLast(thread);
  }	/* putBack */



  /** Forgets a thread that ends. */
  synchronized void retire(PooledThread thread) {
    // A retiring thread may still be in the idle deque; removing it keeps takeThread from handing
    // it out.
    idle.remove(thread);
    nThreads--;
  }	/* retire */



  /** @return a line on the pool's threads; none while it has none. */
  synchronized String describe() {
    if (nThreads == 0)
      return "";
    return "priority " + priority + ": " + nThreads + " threads, "
      + idle.size() + " idle\n";
  }	/* describe */

}	/* PriorityPool */
