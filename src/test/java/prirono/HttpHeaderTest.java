package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HttpHeaderTest {

  static final class Msg extends HttpHeader {
    String start;

    static Msg read(String text) throws Exception {
      Msg m = new Msg();
      m.start = m.readHeaderBlock(new prirono.util.ByteInput(
        new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)))).trim();
      return m;
    }

    @Override
    public String getStartLine() {
      return start;
    }

    @Override
    protected void writeStartLine(prirono.util.TextOutput buf) {
      // The start line must end with its own CRLF; the fields are written after it.
      buf.append(start).append("\r\n");
    }
  }

  static HeaderField field(String name) {
    return HeaderField.forName(name);
  }

  static void assertFails(String text, String expected) throws Exception {
    try {
      Msg.read(text);
      // Reaching here means the text parsed; the message gives only the input's length, since the
      // text can be over 8 KB.
      fail("read " + text.length() + " chars");
    } catch (HttpParseException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(expected));
    }
  }

  @Test
  public void readsFoldedRepeatedAndPragmaFieldsAndWritesThemBack() throws Exception {
    // Field names match without regard to case: x-list and X-LIST merge into one comma-joined
    // value under the first spelling, a tab-led line continues X-Fold, and the later Location
    // replaces the earlier one.
    Msg m = Msg.read("\r\nGET /a HTTP/1.1\r\nx-list: a \r\nX-LIST: b\r\nX-Fold: one\r\n\t two\r\n"
                     + "Pragma: no-cache, file=\"a,b.bin\",k=v\r\nLocation: /x\r\nlocation: /y\r\n\r\n");

    assertEquals("GET /a HTTP/1.1", m.getStartLine());
    assertEquals("a,b", m.getHeader(field("X-List")));
    assertEquals("one two", m.getHeader(field("x-fold")));
    assertEquals("/y", m.getHeader(HeaderField.LOCATION));
    assertEquals("no-cache, file=\"a,b.bin\", k=v", m.getHeader(HeaderField.PRAGMA));
    assertEquals("GET /a HTTP/1.1\r\nx-list: a,b\r\nX-Fold: one two\r\nLocation: /y\r\n"
                 + "Pragma: no-cache\r\nPragma: file=\"a,b.bin\"\r\nPragma: k=v\r\n\r\n",
                 new String(m.toBytes(), StandardCharsets.ISO_8859_1));
  }

  @Test
  public void contentLengthOfListsAndNegatives() throws Exception {
    // A list whose values agree, or whose other values are 0, gives that length; disagreeing or
    // unreadable values give -1.
    String[][] cases = {{"10,10", "10"}, {"0,10", "10"}, {"5,10", "-1"}, {"5,x", "-1"},
                        {"abc", "-1"}, {"7", "7"}};
    for (String[] c: cases)
      assertEquals(c[0], Long.parseLong(c[1]),
                   Msg.read("HTTP/1.1 200 OK\r\nContent-Length: " + c[0] + "\r\n\r\n").getContentLength());

    // Without the header, an HTTP start line gives -1 while an RTSP start line gives 0.
    assertEquals(-1, Msg.read("HTTP/1.1 200 OK\r\n\r\n").getContentLength());
    assertEquals(0, Msg.read("RTSP/1.0 200 OK\r\n\r\n").getContentLength());

    // A negative or unreadable length is not written.
    Msg m = Msg.read("HTTP/1.1 200 OK\r\nContent-Length: -5\r\nA: b\r\n\r\n");
    assertEquals("HTTP/1.1 200 OK\r\nA: b\r\n\r\n", m.toString());
    m.setContentLength(3);
    // The set field is written ahead of A, where the dropped field stood.
    assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 3\r\nA: b\r\n\r\n", m.toString());
    m.setContentLength(-1);
    // Setting -1 removes the field.
    assertNull(m.getHeader(HeaderField.CONTENT_LENGTH));

    // Without the header the body's length is written.
    m.body = new prirono.util.ByteData("hello".getBytes(StandardCharsets.ISO_8859_1));
    // The supplied length comes after the other fields.
    assertEquals("HTTP/1.1 200 OK\r\nA: b\r\nContent-Length: 5\r\n\r\nhello",
                 new String(m.toBytes(), StandardCharsets.ISO_8859_1));
  }

  @Test
  public void chunkedBodyIsWrittenAsOneChunkAndTrailersAreRead() throws Exception {
    Msg m = Msg.read("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nContent-Length: 5\r\n\r\n");
    assertEquals("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n0\r\n\r\n",
                 new String(m.toBytes(), StandardCharsets.ISO_8859_1));

    m.body = new prirono.util.ByteData("hello world".getBytes(StandardCharsets.ISO_8859_1));
    // The whole body becomes one chunk with its size in hex: 11 bytes give b.
    assertEquals("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nb\r\nhello world\r\n0\r\n\r\n",
                 new String(m.toBytes(), StandardCharsets.ISO_8859_1));

    m.setHeader(HeaderField.TRANSFER_ENCODING, "gzip, chunked");
    // With Transfer-Encoding gzip, chunked, the body follows the blank line as is, with no chunk
    // framing.
    assertTrue(new String(m.toBytes(), StandardCharsets.ISO_8859_1).endsWith("\r\n\r\nhello world"));

    prirono.util.DataBuffer trailers = new prirono.util.DataBuffer(64);
    byte[] t = "X-Sum: 42\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
    trailers.append(t, 0, t.length);
    // parseTrailers reads the fields into the header and consumes the buffer, blank line included,
    // leaving it empty.
    m.parseTrailers(trailers);
    assertEquals("42", m.getHeader(field("x-sum")));
    assertTrue(trailers.isEmpty());
  }

  @Test
  public void lineAndLineCountLimits() throws Exception {
    // With its "\r\n" a line may be 8193 bytes long.
    char[] big = new char[8189];
    java.util.Arrays.fill(big, 'a');
    // 3 chars of "X: " plus 8189 make an 8192-char line; without its last char, 8191 plus CRLF is
    // 8193 and passes with an 8188-char value, while the full line with CRLF is 8194 and fails.
    String line = "X: " + new String(big);
    assertEquals(8188, Msg.read("GET / HTTP/1.1\r\n" + line.substring(0, line.length() - 1) + "\r\n\r\n")
                       .getHeader(field("x")).length());
    assertFails("GET / HTTP/1.1\r\n" + line + "\r\n\r\n", "longer than allowed");

    StringBuilder many = new StringBuilder("GET / HTTP/1.1\r\n");
    // The start line plus 127 fields, 128 lines in all, still parses; one more field fails.
    for (int i = 0; i < 127; i++)
      many.append("H").append(i).append(": v\r\n");
    assertEquals("v", Msg.read(many + "\r\n").getHeader(field("h126")));
    assertFails(many + "H127: v\r\n\r\n", "Too many lines");
  }

  @Test
  public void endOfStreamBeforeTheHeaderEnds() throws Exception {
    // An empty stream and a header missing its closing blank line both fail with EOF; a last line
    // without CRLF reports the partial text read.
    assertFails("", "EOF");
    assertFails("GET / HTTP/1.1\r\nA: b\r\n", "EOF");
    assertFails("GET / HTTP/1.1\r\nA: b", "Read: [A: b]");
  }
}
