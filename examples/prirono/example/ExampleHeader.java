package prirono.example;

import java.io.IOException;

import prirono.HttpHeader;
import prirono.HttpParseException;

/**
 * An HTTP message read from bytes: a start line, the header and a
 * body of Content-Length bytes.
 */
public final class ExampleHeader extends HttpHeader {

  private String startLine;



  /** Reads the start line, the header lines and the body. */
  public static ExampleHeader read(prirono.util.ByteInput in)
       throws HttpParseException, IOException {
    ExampleHeader header = new ExampleHeader();

    // The start line is trimmed of its line end here, and writeStartLine adds CRLF back.
    header.startLine = header.readHeaderBlock(in).trim();

    long length = header.getContentLength();

    // A length of 0 or less leaves body unset.
    if (length > 0) {
      byte[] data = new byte[(int)length];

      for (int i = 0; i < data.length; i++) {
        int b = in.read();

        // Fewer bytes than Content-Length is an error: 3 of 5 gives "Body ends after 3 of 5
        // bytes".
        if (b < 0)
          throw new HttpParseException("Body ends after " + i + " of " + length + " bytes");
        data[i] = (byte)b;
      }	/* for */
      header.body = new prirono.util.ByteData(data);
    }	/* if */
    return header;
  }	/* read */



  @Override
  public String getStartLine() {
    return startLine;
  }	/* getStartLine */



  @Override
  protected void writeStartLine(prirono.util.TextOutput buf) {
    buf.append(startLine).append("\r\n");
  }	/* writeStartLine */

}	/* ExampleHeader */
