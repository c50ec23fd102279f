package prirono;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A piece of work that ends with a result: a reply, or something that unwraps to its problem.
 * The result is set by complete(); finish() ends the session and releases those waiting for it.
 */
public class Session {

  private Object result;

  private final CountDownLatch finished = new CountDownLatch(1);

  /** The result, or null while there is none. */
  public synchronized Object result() {
    return result;
  }	/* result */

  /** Sets the result; a finished session keeps the result it has. */
  public synchronized void complete(Object result) {
    // Once finish() has run, the result is frozen and a late complete() is dropped.
    if (!isFinished()) {
      this.result = result;
    }
  }	/* complete */

  public void finish() {
    finished.countDown();
  }	/* finish */

  public boolean isFinished() {
    return finished.getCount() == 0;
  }	/* isFinished */

  /** Waits at most millis for the session to finish; true if it has. */
  public boolean awaitFinished(long millis) {
    try {
      return finished.await(millis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      // Restores the interrupt flag so callers still see it, then answers whether the session
      // finished meanwhile.
      return isFinished();
    }	/* catch */
  }	/* awaitFinished */

}	/* Session */
