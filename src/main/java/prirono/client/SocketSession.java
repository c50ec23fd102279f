package prirono.client;

import java.nio.channels.SocketChannel;

import prirono.Log;
import prirono.SocketReadListener;
import prirono.util.xml.XmlNode;

/**
 * A connected socket over which XML documents, each ending with a zero byte, go both ways. A
 * thread of its own reads them through SocketXmlReader and hands each to the receiver. When the
 * socket closes, for whatever reason, the watcher is told once.
 */
public final class SocketSession {

  final XmlSocket socket;

  private final XmlBuffer buffer = new XmlBuffer();

  private final XmlReceiver receiver;

  /** Run once when the socket has closed; may be null. */
  private final Runnable watcher;

  private final String logCategory;

  private final SocketReadListener reader = new SocketXmlReader(this);

  /** -1 while open; 0 when closed by close(); else the code of the fault that closed it. */
  private int closeCode = -1;

  public SocketSession(SocketChannel channel, XmlReceiver receiver, Runnable watcher,
                       String logCategory) {
    this.socket      = new XmlSocket(channel);
    this.receiver    = receiver;
    this.watcher     = watcher;
    this.logCategory = logCategory;
  }	/* <init> */

  /** Starts reading on a thread of its own. */
  public void start() {
    final Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        // Loops until the session closes, letting the reader handle whatever has arrived on each
        // pass.
        while (isOpen()) {
          reader.onReadable();
        }
      }	/* run */
    }, logCategory + "-reader");
    // Daemon, so an open session does not keep the JVM from exiting.
    t.setDaemon(true);
    t.start();
  }	/* start */

  public synchronized boolean isOpen() {
    return closeCode == -1;
  }	/* isOpen */

  /** Sends one document; a failed write closes the session. */
  public void send(XmlNode document) {
    if (!socket.write(XmlBuffer.frame(document.toString()))) {
      // reason() reports code 40103 as "connection lost".
      close(this, 40103);
    }
  }	/* send */

  /** Closes the socket cleanly. */
  public void close() {
    // Code 0 marks a clean close; isClosedCleanly() tests for it.
    close(this, 0);
  }	/* close */

  /** True if close() closed it, rather than the other end or a fault. */
  public synchronized boolean isClosedCleanly() {
    return closeCode == 0;
  }	/* isClosedCleanly */

  /** Why the socket closed. */
  public synchronized String reason() {
    final String why;
    switch (closeCode) {
    case -1:    why = "open"; break;
    case 0:     why = "closed"; break;
    case 40103: why = "connection lost"; break;
    case 40029: why = "bad data received"; break;
    default:    why = "error";
    }
    // Any kept socket error is appended, e.g. "connection lost (40103): " followed by the error.
    return socket.error == null ? why + " (" + closeCode + ")"
                                : why + " (" + closeCode + "): " + socket.error;
  }	/* reason */

  /** Only documents of up to 4 KB are written to the log whole. */
  boolean shouldLogReceived(String xml, XmlNode node) {
    // The limit counts chars, not bytes; node is not looked at.
    return xml.length() <= 4096;
  }	/* shouldLogReceived */

  static XmlBuffer buffer(SocketSession s) {
    return s.buffer;
  }	/* buffer */

  static String logCategory(SocketSession s) {
    return s.logCategory;
  }	/* logCategory */

  static XmlReceiver receiver(SocketSession s) {
    return s.receiver;
  }	/* receiver */

  /** Closes the socket with the code, once; later calls do nothing. */
  static void close(SocketSession s, int code) {
    // Only the code is set under the lock; closing, logging and the watcher run outside it, so a
    // slow watcher does not block other callers.
    synchronized (s) {
      // The first code wins; later closes, clean or faulty, change nothing, so the watcher runs at
      // most once.
      if (s.closeCode != -1) {
        return;
      }
      s.closeCode = code;
    }
    // The code is set before reason() is read, so the log line shows why the socket closed.
    s.socket.close();
    Log.log("Socket closed: " + s.reason(), 15, s.logCategory);
    if (s.watcher != null) {
      s.watcher.run();
    }
  }	/* close */

}	/* SocketSession */
