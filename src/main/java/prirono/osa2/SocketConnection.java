package prirono.osa2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.function.Consumer;

import prirono.EventLoop;
import prirono.RequestSession;
import prirono.RetrySchedule;
import prirono.client.SocketSession;
import prirono.client.XmlReceiver;
import prirono.client.problem.Problem;
import prirono.client.problem.Problems;
import prirono.util.xml.XmlNode;

/**
 * The connection to the system: requests go over a socket session one at a time, and each reply
 * (&lt;r&gt;) completes the pending one. Stream signals (&lt;streamsignal stream=...&gt;) and
 * closes (&lt;close stream=...&gt; with a problem) go to their stream. When the socket goes down,
 * a SocketWatcher posts a SocketShutdownTask. All of it runs on the system's loop.
 */
public final class SocketConnection implements XmlReceiver {

  final SystemWrapper system;

  private final String host;

  private final int port;

  /** The delays between attempts to reconnect. */
  final RetrySchedule retries;

  /**
   * Volatile, and read once into a local where used: send() also runs off the loop, from a
   * stream's engine in StreamSuperClass.stopped().
   */
  private volatile SocketSession socket;

  /**
   * At most one request is in flight, and every r reply completes this one, so replies are matched
   * by order alone.
   */
  private RequestSession pendingRequest;

  /** Requests waiting for the pending one, or for the connection. */
  private final ArrayDeque<RequestSession> queued = new ArrayDeque<RequestSession>();

  /** Failed attempts to connect since the last connection. */
  volatile int failures;

  /** Closed by close(): no more attempts to connect. */
  private boolean closed;

  SocketConnection(SystemWrapper system, String host, int port, RetrySchedule retries) {
    this.system  = system;
    this.host    = host;
    this.port    = port;
    this.retries = retries;
  }	/* <init> */

  public String address() {
    return host + ":" + port;
  }	/* address */

  void connect() {
    if (closed) {
      return;
    }
    final SocketChannel channel;
    try {
      // SocketChannel.open with an address connects before returning, so the loop waits for the
      // connect.
      channel = SocketChannel.open(new InetSocketAddress(host, port));
    } catch (IOException e) {
      // The count goes up first, so the first failed attempt asks the schedule for retry 1.
      reconnect(this, "connecting to " + address() + " failed: " + e, ++failures);
      return;
    }	/* catch */
    // A reply on the new socket must not complete a request sent over the old one; clearing it
    // also lets sendNext() send again.
    failures       = 0;
    pendingRequest = null;
    retries.done();
    // The socket is set and started before connectionUp(), since the streams reopening there check
    // isConnected().
    socket = new SocketSession(channel, this, new SocketWatcher(this), "scon");
    socket.start();
    system.loop.log("Connected to " + address(), 15, "scon");
    system.connectionUp();
    // Sends the first of the requests that queued up while the connection was down.
    sendNext();
  }	/* connect */

  boolean isConnected() {
    final SocketSession s = socket;
    return s != null && s.isOpen();
  }	/* isConnected */

  /**
   * Sends the request once those before it are answered.
   * @param onFinished Told on the loop when it is answered or fails; may be null.
   */
  public RequestSession request(XmlNode command, Consumer<RequestSession> onFinished) {
    // The request is created here but queued on the loop, so queued and pendingRequest are only
    // touched there.
    final RequestSession r = new RequestSession(this, command, onFinished);
    system.loop.post(new Runnable() {
      @Override
      public void run() {
        queued.add(r);
        sendNext();
      }	/* run */
    });
    return r;
  }	/* request */

  private void sendNext() {
    // Nothing is sent while a request waits for its reply or while down; the queue keeps its
    // order.
    if (pendingRequest == null && isConnected() && !queued.isEmpty()) {
      pendingRequest = queued.poll();
      socket.send(pendingRequest.request);
    }
  }	/* sendNext */

  /** Sends a command that has no reply; dropped while not connected. */
  void send(XmlNode command) {
    // Read once, so a concurrent connect cannot swap the socket between the check and the send.
    final SocketSession s = socket;
    if (s != null && s.isOpen()) {
      s.send(command);
    } else {
      system.loop.log("Not connected, dropping " + command, 10, "scon");
    }
  }	/* send */

  /** Closes the socket cleanly: it is not reconnected. */
  void close() {
    // Set first, so a reconnect already scheduled finds it in connect() and does nothing.
    closed = true;
    retries.done();
    if (socket != null) {
      socket.close();
    }
  }	/* close */

  @Override
  public void receive(XmlNode document) {
    // Called by the socket session; the document is handled on the loop, where the state lives.
    system.loop.post(new Runnable() {
      @Override
      public void run() {
        handle(document);
      }	/* run */
    });
  }	/* receive */

  private void handle(XmlNode document) {
    final String name = document.name();
    if (name.equals("r")) {
      final RequestSession r = pendingRequest;
      if (r == null) {
        system.loop.log("Reply without a request: " + document, 10, "scon");
        return;
      }
      pendingRequest = null;
      // When fromXml finds no problem it gives null, and the reply itself becomes the result.
      final Problem problem = Problem.fromXml(document, false);
      r.complete(problem != null ? problem : document);
      r.finish();
      // The next queued request goes out only after this one is finished.
      sendNext();
      return;
    }
    // Every other document is routed by its stream attribute to a stream registered with the
    // system.
    final StreamSuperClass stream = system.stream(document.attributeOr("stream", ""));
    if (stream == null) {
      system.loop.log("Dropping " + document + ", no such stream", 10, "scon");
    } else if (name.equals("streamsignal")) {
      stream.signal(document);
    } else if (name.equals("close")) {
      stream.closedBySystem(Problem.fromXml(document, true));
    } else {
      system.loop.log("Dropping unknown " + document, 10, "scon");
    }
  }	/* handle */

  /** The socket went down: the sessions over it close, harmlessly if it was closed cleanly. */
  static void onShutdown(SocketConnection c) {
    // A clean close ends sessions as closed by the user; anything else ends them with a
    // broken-connection problem.
    c.system.connectionDown(c.socket.isClosedCleanly() ? Problems.userClosed()
                            : Problems.withMessage("socket connection broke down."));
  }	/* onShutdown */

  static EventLoop logger(SocketConnection c) {
    return c.system.loop;
  }	/* logger */

  static RequestSession pendingRequest(SocketConnection c) {
    return c.pendingRequest;
  }	/* pendingRequest */

  static SocketSession socket(SocketConnection c) {
    return c.socket;
  }	/* socket */

  /** Connects again after the schedule's delay for the number of retries so far. */
  static void reconnect(SocketConnection c, String reason, int retries) {
    // The delay comes from the schedule for this retry count; the connect then runs on the loop.
    final long delay = c.retries.schedule(retries);
    c.system.loop.log("Reconnecting in " + delay + " ms (retry " + retries + ") after " + reason,
                      12, "scon");
    c.system.loop.postDelayed(new Runnable() {
      @Override
      public void run() {
        c.connect();
      }	/* run */
    }, delay);
  }	/* reconnect */

}	/* SocketConnection */
