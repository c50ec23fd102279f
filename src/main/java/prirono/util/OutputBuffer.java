package prirono.util;

/**
 * A growing buffer of bytes to be sent. Text is written one byte a
 * char (ISO-8859-1), as HTTP headers are read.
 */
public class OutputBuffer extends java.io.ByteArrayOutputStream {

  public OutputBuffer(int capacity) {
    super(capacity);
  }	/* <init> */



  /** Makes room for at least the given number of bytes in all. */
  public void ensureCapacity(int capacity) {
    // Copies into a larger array only when growing; it never shrinks, and count stays.
    if (buf.length < capacity)
      buf = java.util.Arrays.copyOf(buf, capacity);
  }	/* ensureCapacity */



  public void write(String text) {
    // Chars outside ISO-8859-1 become '?' here, as String.getBytes replaces them.
    byte[] b = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

    write(b, 0, b.length);
  }	/* write */



  public void writeCrlf() {
    write('\r');
    write('\n');
  }	/* writeCrlf */



  public void write(ByteData data) {
    write(data.bytes, 0, data.bytes.length);
  }	/* write */

}	/* OutputBuffer */
