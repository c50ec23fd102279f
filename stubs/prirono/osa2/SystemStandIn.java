/*
 * Stand-in for the streaming system that prirono's SocketConnection talks to, which can't be had
 * here: a small server on a loopback port that speaks the same XML, each document ending with a
 * zero byte. It opens sessions for the stream keys it is given (<e cmd="open" stream="k"/>,
 * answered by <r .../>, or by <r> with a notfound problem), records the streamsignal commands
 * that answer its signals and the streams' close commands, and lets its caller send stream
 * signals, close a stream's session with a problem, and break the connections.
 */
package prirono.osa2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class SystemStandIn {

  private final ServerSocket server;

  private final Set<String> streams = ConcurrentHashMap.newKeySet();

  private final CopyOnWriteArrayList<Client> clients = new CopyOnWriteArrayList<Client>();

  /** The xmlcallback of each streamsignal command received. */
  private final BlockingQueue<String> acks = new LinkedBlockingQueue<String>();

  /** The stream of each close command received. */
  private final BlockingQueue<String> closes = new LinkedBlockingQueue<String>();

  public SystemStandIn(String... streamKeys) throws IOException {
    for (String k : streamKeys) {
      streams.add(k);
    }
    server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    final Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        accept();
      }	/* run */
    }, "stand-in");
    t.setDaemon(true);
    t.start();
  }	/* <init> */

  public int port() {
    return server.getLocalPort();
  }	/* port */

  /** Sends a stream signal to each client with the stream open. */
  public void signal(String streamKey, String type, String xmlCallback, String dataXml) {
    String doc = "<streamsignal stream=\"" + streamKey + "\" type=\"" + type + "\""
                 + (xmlCallback == null ? "" : " xmlcallback=\"" + xmlCallback + "\"") + ">"
                 + (dataXml == null ? "" : dataXml) + "</streamsignal>";
    for (Client c : clients) {
      if (c.open.contains(streamKey)) {
        c.write(doc);
      }
    }
  }	/* signal */

  /** Closes the stream's sessions with the problem tag. */
  public void closeStream(String streamKey, String problemXml) {
    for (Client c : clients) {
      if (c.open.remove(streamKey)) {
        c.write("<close stream=\"" + streamKey + "\">" + problemXml + "</close>");
      }
    }
  }	/* closeStream */

  /** Drops every connection without a word. */
  public void breakConnections() {
    for (Client c : clients) {
      c.close();
    }
  }	/* breakConnections */

  /** The xmlcallback of the next streamsignal command, waiting at most millis; null if none came. */
  public String nextAck(long millis) throws InterruptedException {
    return acks.poll(millis, TimeUnit.MILLISECONDS);
  }	/* nextAck */

  /** The stream of the next close command, waiting at most millis; null if none came. */
  public String nextClose(long millis) throws InterruptedException {
    return closes.poll(millis, TimeUnit.MILLISECONDS);
  }	/* nextClose */

  public void close() throws IOException {
    server.close();
    breakConnections();
  }	/* close */

  private void accept() {
    try {
      while (true) {
        final Client c = new Client(server.accept());
        clients.add(c);
        final Thread t = new Thread(new Runnable() {
          @Override
          public void run() {
            c.run();
          }	/* run */
        }, "stand-in-client");
        t.setDaemon(true);
        t.start();
      }
    } catch (IOException e) {
      // closed
    }	/* catch */
  }	/* accept */

  private final class Client {

    final Socket socket;

    final Set<String> open = ConcurrentHashMap.newKeySet();

    Client(Socket socket) {
      this.socket = socket;
    }	/* <init> */

    void run() {
      try {
        final InputStream in = socket.getInputStream();
        final ByteArrayOutputStream doc = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
          if (b != 0) {
            doc.write(b);
            continue;
          }
          handle(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                 .parse(new InputSource(new StringReader(doc.toString("UTF-8")))).getDocumentElement());
          doc.reset();
        }
      } catch (Exception e) {
        // dropped or bad data: the connection ends
      }	/* catch */
      close();
    }	/* run */

    private void handle(Element e) {
      final String cmd = e.getAttribute("cmd"), key = e.getAttribute("stream");
      if (cmd.equals("open")) {
        if (streams.contains(key)) {
          open.add(key);
          final long now = System.currentTimeMillis();
          write("<r stream=\"" + key + "\" downloaded=\"" + (now - 2000) + "\" maxlive=\""
                + (now - 3600000) + "\"/>");
        } else {
          write("<r stream=\"" + key + "\"><problem errno=\"404\" http=\"404\">"
                + "<pitem name=\"notfound\"/></problem></r>");
        }
      } else if (cmd.equals("streamsignal")) {
        acks.add(e.getAttribute("xmlcallback"));
      } else if (cmd.equals("close")) {
        open.remove(key);
        closes.add(key);
      }
    }	/* handle */

    synchronized void write(String doc) {
      try {
        final OutputStream out = socket.getOutputStream();
        out.write(doc.getBytes(StandardCharsets.UTF_8));
        out.write(0);
        out.flush();
      } catch (IOException e) {
        close();
      }	/* catch */
    }	/* write */

    void close() {
      clients.remove(this);
      try {
        socket.close();
      } catch (IOException e) {
        // already closed
      }	/* catch */
    }	/* close */

  }	/* Client */

}	/* SystemStandIn */
