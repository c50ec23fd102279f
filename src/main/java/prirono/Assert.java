package prirono;

/**
 * Checks that stop the caller when they fail.
 */
public final class Assert {

  private Assert() {
  }	/* <init> */



  /** A failed argument check: throws IllegalArgumentException. */
  public static void require(boolean ok, String text) {
    // text is an argument, so it is built even when the check passes; keep it cheap.
    if (!ok)
      throw new IllegalArgumentException(text);
  }	/* require */



  /** A failed state check: throws IllegalStateException. */
  public static void verify(boolean ok, String text) {
    if (!ok)
      throw new IllegalStateException(text);
  }	/* verify */

}	/* Assert */
