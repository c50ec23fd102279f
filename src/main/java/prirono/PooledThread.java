package prirono;

/**
 * A Java thread of a PriorityPool; it runs the bodies of the
 * OctoThreads assigned to it, one after the other.
 */
final class PooledThread extends Thread {

  private final PriorityPool pool;

  /** The OctoThread being run; null while idle. */
  private OctoThread octoThread;

  /** Set when the thread ends; it then takes no more work. */
  private boolean retired;



  PooledThread(PriorityPool pool, String name) {
    super(name);
    this.pool = pool;
  }	/* <init> */



  synchronized OctoThread getOctoThread() {
    return octoThread;
  }	/* getOctoThread */



  /**
   * Gives the thread an OctoThread to run.
   *
   * @return false if the thread is busy or has ended.
   */
  synchronized boolean assign(OctoThread thread, String name) {
    // A thread that has retired or is running a body refuses work, and the caller must use
    // another.
    if (retired || octoThread != null)
      return false;
    octoThread = thread;
    // Named after the work while it runs, and renamed "pool-<priority>" when it is done.
    setName(name);
    notifyAll();
    return true;
  }	/* assign */



  @Override
  public void run() {
    OctoThread current;

    while (true) {
      synchronized (this) {
	// The idle deadline is fixed when the wait starts; each wakeup waits only the time left.
	long end = System.currentTimeMillis() + PriorityPool.IDLE_MILLIS;

	while (octoThread == null) {
	  long left = end - System.currentTimeMillis();

	  if (left <= 0) {
	    // Set under the same lock as assign, so a racing assign either lands first or is refused.
	    retired = true;
	    break;
	  }	/* if */
	  try {
	    wait(left);
	  } catch (InterruptedException e) {
	    // Only work ends the wait.
	  }	/* try */
	}	/* while */
	current = octoThread;
      }	/* synchronized */

      // Only a thread that has retired leaves with no work.
      if (current == null) {
	pool.retire(this);
	return;
      }	/* if */

      try {
	current.runBody();
      } catch (Throwable exc) {
	current.reportError(exc);
      }	/* try */

      // A body that was interrupted leaves no interrupt for the next one.
      Thread.interrupted();
      synchronized (this) {
	// Cleared under the lock before putBack, so a thread in the idle deque accepts assign.
	octoThread = null;
	setName("pool-" + getPriority());
      }	/* synchronized */
      pool.putBack(this);
    }	/* while */
  }	/* run */

}	/* PooledThread */
