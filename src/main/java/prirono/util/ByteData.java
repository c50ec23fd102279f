package prirono.util;

/**
 * A block of bytes, e.g. the body of an HTTP message.
 */
public final class ByteData {

  /**
   * Package-visible, so OutputBuffer can write the array without copying it.
   */
  final byte[] bytes;



  /** Keeps the array; it is not copied. */
  public ByteData(byte[] bytes) {
    this.bytes = bytes;
  }	/* <init> */



  public int length() {
    return bytes.length;
  }	/* length */



  public boolean isEmpty() {
    return bytes.length == 0;
  }	/* isEmpty */

}	/* ByteData */
