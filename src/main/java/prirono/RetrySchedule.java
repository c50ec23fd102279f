package prirono;

/**
 * When the next attempt to reconnect is made: the n-th retry waits the n-th delay, and the last
 * delay repeats.
 */
public final class RetrySchedule {

  private final long[] delays;

  /** When the next retry is due, in wall clock milliseconds; -1 if none is scheduled. */
  private long retryAt = -1;

  public RetrySchedule(long... delaysMillis) {
    // The array is kept as given, not copied.
    this.delays = delaysMillis;
  }	/* <init> */

  /** Schedules the retry after the given number of earlier retries; returns its delay. */
  public synchronized long schedule(int retries) {
    // Retries past the end reuse the last delay: with delays 1000 and 5000, retries 4 waits 5000.
    // An empty array or negative retries throw ArrayIndexOutOfBoundsException.
    final long delay = delays[Math.min(retries, delays.length - 1)];
    retryAt = System.currentTimeMillis() + delay;
    return delay;
  }	/* schedule */

  /** No retry is pending any more. */
  public synchronized void done() {
    retryAt = -1;
  }	/* done */

  /** Milliseconds until the next retry, 0 if it is due, -1 if none is scheduled. */
  public synchronized long millisToRetry() {
    // Never negative while a retry is scheduled; an overdue retry gives 0.
    return retryAt < 0 ? -1 : Math.max(0, retryAt - System.currentTimeMillis());
  }	/* millisToRetry */

}	/* RetrySchedule */
