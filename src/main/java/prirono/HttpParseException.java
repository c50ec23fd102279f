package prirono;

/**
 * An HTTP message that could not be read.
 */
public class HttpParseException extends prirono.util.ParseException {

  public HttpParseException(String text) {
    super(text);
  }	/* <init> */



  /** With the part of the line read so far. */
  public HttpParseException(String text, prirono.util.TextBuilder line) {
    // Brackets keep leading and trailing spaces of the line visible.
    super(text + " Read: [" + line + "]");
  }	/* <init> */

}	/* HttpParseException */
