package prirono;

/**
 * A monitor to synchronize on, named after its owner.
 */
public final class Lock {

  private final Object owner;



  private Lock(Object owner) {
    this.owner = owner;
  }	/* <init> */



  /**
   * A new monitor on each call; two locks for the same owner do not exclude each other.
   */
  public static Lock create(Object owner) {
    return new Lock(owner);
  }	/* create */



  /**
   * Waits until notified; the caller holds this lock, which is released while waiting. An
   * interrupt ends the wait and stays set on the thread.
   */
  public final void await() {
    try {
      // The caller must hold this lock's monitor, or wait() throws IllegalMonitorStateException.
      wait();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }	/* try */
  }	/* await */



  @Override
  public final String toString() {
    // The owner is asked for its name only now, as it may still be under construction at create().
    return "Lock " + owner;
  }	/* toString */

}	/* Lock */
