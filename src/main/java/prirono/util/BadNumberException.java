package prirono.util;

/**
 * A text that is not a number.
 */
public class BadNumberException extends ParseException {

  /**
   * A ParseException, so callers catching ParseException also get bad numbers.
   */
  public BadNumberException(String text) {
    super(text);
  }	/* <init> */

}	/* BadNumberException */
