package prirono.p;

/**
 * Puts the calling thread to sleep; one tick is one millisecond.
 */
public final class Sleeper {

  private static final Sleeper instance = new Sleeper();



  public static Sleeper getInstance() {
    return instance;
  }	/* getInstance */



  /** Sleeps; an interrupt ends the sleep early and stays set on the thread. */
  public void sleep(int nTicks) {
    // Zero or negative ticks return at once, without sleeping.
    if (nTicks <= 0)
      return;
    try {
      Thread.sleep(nTicks);
    } catch (InterruptedException e) {
      // The interrupt is set again so callers further up still see it.
      Thread.currentThread().interrupt();
    }	/* try */
  }	/* sleep */

}	/* Sleeper */
