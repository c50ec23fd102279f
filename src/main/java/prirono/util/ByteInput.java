package prirono.util;

/**
 * Reads bytes one at a time from a stream.
 */
public class ByteInput {

  private final java.io.InputStream in;



  public ByteInput(java.io.InputStream in) {
    this.in = in;
  }	/* <init> */



  /** @return The next byte, 0 to 255, or -1 at the end of the stream. */
  public int read() throws java.io.IOException {
    // Unbuffered: each call is one read() on the underlying stream.
    return in.read();
  }	/* read */

}	/* ByteInput */
