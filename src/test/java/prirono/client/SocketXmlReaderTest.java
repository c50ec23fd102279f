/*
 * Drives a SocketSession over a real loopback connection. The test writes bytes from the accepted
 * peer socket and reads back the XML documents that the session hands to received, one per
 * document ended by a zero byte. An oversized or malformed document, or the peer closing, ends the
 * session uncleanly. closedWith reads the reason once the close callback has run.
 */
package prirono.client;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import prirono.util.xml.XmlNode;

public class SocketXmlReaderTest {

  ServerSocket server;
  Socket peer;
  OutputStream out;
  SocketSession session;
  final LinkedBlockingQueue<XmlNode> received = new LinkedBlockingQueue<XmlNode>();
  final CountDownLatch closed = new CountDownLatch(1);

  @Before
  public void connect() throws Exception {
    server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    // The channel connects before accept is called; with a backlog of 1 the connection completes
    // while it waits to be accepted. start comes only once peer exists.
    session = new SocketSession(SocketChannel.open(server.getLocalSocketAddress()),
                                received::add, closed::countDown, "test");
    peer = server.accept();
    out = peer.getOutputStream();
    session.start();
  }

  @After
  public void close() throws Exception {
    session.close();
    peer.close();
    server.close();
  }

  String closedWith() throws Exception {
    assertTrue(closed.await(10, TimeUnit.SECONDS));
    assertFalse(session.isClosedCleanly());
    return session.reason();
  }

  @Test
  public void severalDocumentsAndAnIncompleteOne() throws Exception {
    // The third document has no terminating zero, so only two arrive. The rest, including the
    // two-byte UTF-8 é, completes it later.
    out.write("<a/>\0<b x=\"1\"/>\0<c".getBytes("UTF-8"));
    out.flush();
    assertEquals("<a/>", received.poll(10, TimeUnit.SECONDS).toString());
    assertEquals("<b x=\"1\"/>", received.poll(10, TimeUnit.SECONDS).toString());
    out.write(">é</c>\0".getBytes("UTF-8"));
    assertEquals("é", received.poll(10, TimeUnit.SECONDS).text());
    assertTrue(session.isOpen());
  }

  @Test
  public void tooLarge() throws Exception {
    // 1048577 bytes of text with no terminating zero leave one unfinished document too large for
    // the session, which closes without delivering anything.
    byte[] text = new byte[1048577];
    java.util.Arrays.fill(text, (byte)'x');
    out.write("<a>".getBytes("UTF-8"));
    out.write(text);
    assertEquals("bad data received (40029)", closedWith());
    assertTrue(received.isEmpty());
  }

  @Test
  public void badXml() throws Exception {
    out.write("<a>\0<b/>\0".getBytes("UTF-8"));
    assertEquals("bad data received (40029)", closedWith());
    assertTrue(received.isEmpty());
  }

  @Test
  public void endOfStream() throws Exception {
    out.write("<a/>\0".getBytes("UTF-8"));
    peer.close();
    assertEquals("connection lost (40103)", closedWith());
    assertEquals("<a/>", received.poll().toString());
  }
}
