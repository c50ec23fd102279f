package prirono.util;

/**
 * Writes a point in time, in milliseconds since 1970, as UTC text,
 * e.g. "2026-12-12 21:00:00.000".
 */
public final class TimeFormat {

  /**
   * DateTimeFormatter is immutable and thread-safe, so one shared instance serves all callers.
   */
  private static final java.time.format.DateTimeFormatter FORMAT
    = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
        .withZone(java.time.ZoneOffset.UTC);

  private TimeFormat() {
  }	/* <init> */



  public static String format(long millis) {
    return FORMAT.format(java.time.Instant.ofEpochMilli(millis));
  }	/* format */

}	/* TimeFormat */
