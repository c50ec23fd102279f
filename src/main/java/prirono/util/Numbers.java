package prirono.util;

/**
 * Reads numbers from text.
 */
public final class Numbers {

  private Numbers() {
  }	/* <init> */



  /**
   * Reads a decimal long; spaces around it are ignored.
   *
   * @exception BadNumberException If the text is not one number.
   */
  public static long parseLong(String text) throws BadNumberException {
    try {
      return Long.parseLong(text.trim());
    } catch (NumberFormatException | NullPointerException e) {
      throw new BadNumberException("Not a number: '" + text + "'");
    }	/* try */
  }	/* parseLong */

}	/* Numbers */
