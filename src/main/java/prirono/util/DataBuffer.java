package prirono.util;

/**
 * A buffer of bytes with a fixed capacity: data are appended at the
 * end and taken from the front.
 */
public class DataBuffer {

  private final byte[] data;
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
        return start < end? data[start++] & 0xff: -1;
      }	/* read */
    });
  }	/* getInput */



  /**
   * Takes the next complete XML document from the front: white space
   * and zero bytes before it are dropped; the document ends where its
   * root tag closes.
   *
   * @exception IncompleteDataException If the buffer does not yet
   * hold a whole document; nothing is taken then.
   */
  public String nextDocument() throws IncompleteDataException {
    while (start < end && (data[start] <= ' '))
      start++;

    int depth = 0;
    int i = start;

    while (i < end) {
      if (data[i] != '<') {
        i++;
        continue;
      }	/* if */

      int close;
      boolean element = false;

      if (at(i, "<?")) {
        close = find(i, "?>");
      } else if (at(i, "<!--")) {
        close = find(i, "-->");
      } else if (at(i, "<![CDATA[")) {
        close = find(i, "]]>");
      } else {
        // A tag ends at the first '>' outside quotes.
        element = !at(i, "<!");
        close = -1;
        char quote = 0;

        for (int k = i + 1; k < end && close < 0; k++) {
          char c = (char)data[k];

          if (quote != 0) {
            if (c == quote)
              quote = 0;
          } else if (c == '"' || c == '\'') {
            quote = c;
          } else if (c == '>') {
            close = k + 1;
          }	/* if */
        }	/* for */
      }	/* else */

      if (close < 0)
        break;

      boolean done = false;

      if (element && data[i + 1] == '/') {
        done = --depth == 0;
      } else if (element && data[close - 2] == '/') {
        done = depth == 0;
      } else if (element) {
        depth++;
      }	/* if */
      i = close;

      if (done) {
        String doc = new String(data, start, i - start,
                                java.nio.charset.StandardCharsets.UTF_8);

        start = i;
        return doc;
      }	/* if */
    }	/* while */

    throw new IncompleteDataException("No whole xml document in " + size() + " bytes");
  }	/* nextDocument */



  private boolean at(int ix, String text) {
    if (ix < start || ix + text.length() > end)
      return false;
    for (int k = 0; k < text.length(); k++)
      if (data[ix + k] != text.charAt(k))
        return false;
    return true;
  }	/* at */



  /** @return The index after text, searched from ix; -1 if absent. */
  private int find(int ix, String text) {
    for (int k = ix; k + text.length() <= end; k++)
      if (at(k, text))
        return k + text.length();
    return -1;
  }	/* find */

}	/* DataBuffer */
