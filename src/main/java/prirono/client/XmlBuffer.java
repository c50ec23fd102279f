package prirono.client;

import java.nio.charset.StandardCharsets;

import prirono.util.IncompleteDataException;

/**
 * The bytes read from a socket, cut into XML documents. Each document ends with a zero byte.
 */
public final class XmlBuffer {

  private byte[] data = new byte[0];

  private int size;

  /** Appends len bytes of b. */
  void append(byte[] b, int len) {
    if (size + len > data.length) {
      // Capacity at least doubles, e.g. 10 bytes held in 16, appending 20 grows it to max(30, 32)
      // = 32.
      data = java.util.Arrays.copyOf(data, Math.max(size + len, data.length * 2));
    }
    System.arraycopy(b, 0, data, size, len);
    size += len;
  }	/* append */

  public boolean isEmpty() {
    return size == 0;
  }	/* isEmpty */

  /** The number of bytes waiting. */
  public int size() {
    return size;
  }	/* size */

  /**
   * Takes the next complete document out of the buffer.
   * @throws IncompleteDataException if its end has not arrived yet.
   */
  public String nextDocument() throws IncompleteDataException {
    for (int i = 0; i < size; i++) {
      if (data[i] == 0) {
        // The zero byte ends the document and is not part of it.
        final String doc = new String(data, 0, i, StandardCharsets.UTF_8);
        // Moves the rest to the front, e.g. size 10 with the zero at 3: bytes 4 to 9 move and size
        // becomes 6.
        System.arraycopy(data, i + 1, data, 0, size - i - 1);
        size -= i + 1;
        return doc;
      }
    }
    // Nothing is taken out, so the bytes stay for the next try.
    throw new IncompleteDataException("no end of document in " + size + " bytes");
  }	/* nextDocument */

  /** A document as it is sent: its UTF-8 bytes and the zero byte. */
  public static byte[] frame(String document) {
    final byte[] b = document.getBytes(StandardCharsets.UTF_8);
    // copyOf pads with a zero, which is the end marker.
    return java.util.Arrays.copyOf(b, b.length + 1);
  }	/* frame */

}	/* XmlBuffer */
