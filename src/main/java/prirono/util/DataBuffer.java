package prirono.util;

/**
 * A buffer of bytes with a fixed capacity: data are appended at the
 * end and taken from the front.
 */
public class DataBuffer {

  private final byte[] data;
  /**
   * The bytes held are data[start..end); both only grow until append compacts them.
   */
  private int start = 0;
  private int end = 0;



  public DataBuffer(int capacity) {
    data = new byte[capacity];
  }	/* <init> */



  public int size() {
    return end - start;
  }	/* size */



  public boolean isEmpty() {
    return end == start;
  }	/* isEmpty */



  public boolean isFull() {
    return size() == data.length;
  }	/* isFull */



  /** @return How many bytes can still be appended. */
  public int space() {
    return data.length - size();
  }	/* space */



  /**
   * Appends as many of the bytes as there is space for.
   *
   * @return The number of bytes taken.
   */
  public int append(byte[] b, int off, int len) {
    int n = Math.min(len, space());

    // Compacts only when the new bytes do not fit after end, e.g. capacity 8, start 5, end 8:
    // appending 3 moves 3 bytes to 0, then end is 6.
    if (end + n > data.length) {
      System.arraycopy(data, start, data, 0, end - start);
      end -= start;
      start = 0;
    }	/* if */
    System.arraycopy(b, off, data, end, n);
    end += n;
    return n;
  }	/* append */



  /** @return An input that takes the bytes from the front of this buffer. */
  public ByteInput getInput() {
    return new ByteInput(new java.io.InputStream() {
      @Override
      public int read() {
        // Masked to 0..255 so a byte of 0xff is not read as -1, the end.
        return start < end? data[start++] & 0xff: -1;
      }	/* read */
    });
  }	/* getInput */

}	/* DataBuffer */
