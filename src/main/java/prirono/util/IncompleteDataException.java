package prirono.util;

/**
 * The data end before the item being read does; more data may
 * complete it.
 */
public class IncompleteDataException extends ParseException {

  /**
   * Lets callers tell this apart and retry once more data arrive.
   */
  public IncompleteDataException(String text) {
    super(text);
  }	/* <init> */

}	/* IncompleteDataException */
