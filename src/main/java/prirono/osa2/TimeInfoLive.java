package prirono.osa2;

/**
 * Where a live session stands, as wall clock times in milliseconds: now, how far it has
 * downloaded, and the oldest point the live window still holds.
 */
public final class TimeInfoLive {

  /**
   * Set with System.currentTimeMillis() when the open reply is handled.
   */
  public final long wallClock;

  /**
   * Parsed from the open reply's downloaded attribute.
   */
  public final long currentdownloaded;

  public final long maxLive;

  public TimeInfoLive(long wallClock, long currentdownloaded, long maxLive) {
    this.wallClock         = wallClock;
    this.currentdownloaded = currentdownloaded;
    this.maxLive           = maxLive;
  }	/* <init> */

}	/* TimeInfoLive */
