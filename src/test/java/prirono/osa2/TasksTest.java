/*
 * Runs SystemWrapper with its connection and loop, and StreamSuperClass engines, against loopback
 * sockets to check ordering. It checks what has finished when close callbacks run, and what a
 * pending request gets when the peer drops. It also checks that SignalDispatcher sends each
 * signal's command before the stream hears any signal. events collects, in order, what the
 * callbacks see.
 */
package prirono.osa2;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prirono.RequestSession;
import prirono.RetrySchedule;
import prirono.client.problem.Problem;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;
import prirono.util.xml.XmlParser;

public class TasksTest {

  final List<String> events = new ArrayList<String>();

  synchronized void event(String e) {
    events.add(e);
  }

  static Problem problemOf(prirono.Session s) {
    // Fails unless the session finishes within 10 seconds, then reads its problem without making
    // one up when the session has none.
    assertTrue(s.awaitFinished(10000));
    return Problem.ofSession(s, false);
  }

  @Test
  public void closeAndStopOrder() throws Exception {
    SystemStandIn standIn = new SystemStandIn("k", "n");
    SystemWrapper system = new SystemWrapper("127.0.0.1", standIn.port(), new RetrySchedule(0));
    StreamSuperClass stream = new StreamSuperClass(system, "k", (byte)0);
    StreamSuperClass open = new StreamSuperClass(system, "n", (byte)0);
    system.start();
    assertTrue(stream.open().awaitFinished(10000));
    assertTrue(open.open().awaitFinished(10000));
    SessionHandle session = stream.session();
    assertTrue(session.isOpen());

    // The stop callback runs while the engine's closed session is still unfinished, as the
    // recorded false shows. Both the stream session and the engine then end as userclosed.
    stream.close(() -> event("stop: engine closed " + stream.engine().closed.isFinished()));
    assertTrue(problemOf(session).hasItem("userclosed"));
    assertTrue(problemOf(stream.engine().closed).hasItem("userclosed"));

    // When the close callback runs, the socket has already closed cleanly but the loop has not
    // finished.
    system.close(() -> event("close: socket closed cleanly " + SocketConnection.socket(system.connection)
                             .isClosedCleanly() + ", loop closed " + system.loop.closed.isFinished()));
    assertTrue(problemOf(system.loop.closed).hasItem("userclosed"));
    assertEquals("[stop: engine closed false, close: socket closed cleanly true, loop closed false]", events.toString());
    // The stream still open when the system closed sent its close before the connection closed.
    assertEquals("k", standIn.nextClose(10000));
    assertEquals("n", standIn.nextClose(10000));
    standIn.close();
  }

  @Test
  public void brokenPendingRequestAndReconnect() throws Exception {
    ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    server.setSoTimeout(10000);
    RetrySchedule retries = new RetrySchedule(50);
    SystemWrapper system = new SystemWrapper("127.0.0.1", server.getLocalPort(), retries);
    system.start();
    Socket peer = server.accept();
    // The request is still pending when the peer breaks off. Reading up to the first zero byte, or
    // to end of stream, consumes the sent command first.
    RequestSession request = system.connection.request(new XmlNode("e").setAttribute("cmd", "x"), null);
    InputStream in = peer.getInputStream();
    while (in.read() > 0) { }
    peer.close();
    assertEquals("socket connection broke down.", problemOf(request).toString());
    // With a 50 ms retry schedule the system connects again, and this accept waits up to the
    // 10-second timeout for it.
    Socket again = server.accept();

    CountDownLatch done = new CountDownLatch(1);
    // The countdown is posted from inside the close task, so the check below runs only after the
    // close is handled. Closing this way leaves no retry scheduled.
    system.loop.post(() -> {
      system.connection.close();
      system.loop.post(done::countDown);
    });
    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals(-1, retries.millisToRetry());
    system.close(null);
    assertTrue(system.loop.closed.awaitFinished(10000));
    again.close();
    server.close();
  }

  @Test
  public void signalsSentBeforeTheTargetHearsOfThem() throws Exception {
    CountDownLatch heard = new CountDownLatch(3);
    SystemWrapper system = new SystemWrapper("127.0.0.1", 0, new RetrySchedule(0));
    StreamSuperClass stream = new StreamSuperClass(system, "k", (byte)0) {
      @Override
      void send(XmlNode command) {
        event("sent " + command.attribute("xmlcallback"));
      }

      @Override
      protected void gotStreamSignal(String type, XmlNodeView data) {
        event("heard " + type);
        heard.countDown();
      }
    };
    SignalDispatcher d = new SignalDispatcher(stream);
    StreamCallback a = new StreamCallback(XmlParser.parse("<s type=\"a\" xmlcallback=\"1\"/>"));
    StreamCallback b = new StreamCallback(XmlParser.parse("<s type=\"b\" xmlcallback=\"2\"/>"));
    StreamCallback c = new StreamCallback(XmlParser.parse("<s type=\"c\"/>"));
    // All three are added in one engine task. Each command, including c's without an xmlcallback,
    // is sent before any type is heard.
    stream.engine().post(() -> {
      d.add(a);
      d.add(b);
      d.add(c);
    });
    assertTrue(heard.await(10, TimeUnit.SECONDS));
    assertEquals("[sent 1, sent 2, sent null, heard a, heard b, heard c]", events.toString());
    system.close(null);
    assertTrue(stream.engine().closed.awaitFinished(10000));
  }
}
