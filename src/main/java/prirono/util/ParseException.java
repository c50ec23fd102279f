package prirono.util;

/**
 * Text or data that could not be read as expected.
 */
public class ParseException extends Exception {

  /**
   * A checked exception: callers must catch it or declare it.
   */
  public ParseException(String text) {
    super(text);
  }	/* <init> */

}	/* ParseException */
