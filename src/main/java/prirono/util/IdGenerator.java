package prirono.util;

/**
 * Hands out serial numbers, 1 first; safe for several threads.
 */
public class IdGenerator {

  private final java.util.concurrent.atomic.AtomicLong last
    = new java.util.concurrent.atomic.AtomicLong();



  /**
   * Takes a block of count numbers.
   *
   * @return The first number of the block.
   */
  public long next(int count) {
    // A fresh generator's next(3) gives 1 and reserves 1 to 3; the next call starts at 4.
    return last.getAndAdd(count) + 1;
  }	/* next */

}	/* IdGenerator */
