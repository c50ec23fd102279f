package prirono.util;

/**
 * Writes a duration in milliseconds as "h:mm:ss.mmm", e.g. 2500 as
 * "0:00:02.500" and -61000 as "-0:01:01.000".
 */
public final class DurationFormat {

  private DurationFormat() {
  }	/* <init> */



  public static String format(long millis) {
    long ms = Math.abs(millis);

    return String.format("%s%d:%02d:%02d.%03d", millis < 0? "-": "",
                         ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
  }	/* format */

}	/* DurationFormat */
