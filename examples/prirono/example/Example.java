/*
 * Runs five demonstrations in a fixed order from main. They are an HTTP message parsed and written
 * back, route lookups through a HostResolver, a stream signal built from XML, then the thread
 * demos of ThreadsExample and the session demo of SessionExample. Each step prints its results to
 * standard output, and any exception ends main.
 */
package prirono.example;

import prirono.Destination;
import prirono.osa2.StreamCallback;
import prirono.util.xml.XmlParser;

/**
 * Runs each part of the prirono library once and prints what it does.
 */
public final class Example {

  public static void main(String[] args) throws Exception {
    httpHeader();
    route();
    streamSignal();
    ThreadsExample.run();
    SessionExample.sessions();
  }	/* main */



  /** Reads an HTTP message from bytes and writes it back. */
  static void httpHeader() throws Exception {
    String message = "HTTP/1.1 200 OK\r\n"
                   + "content-type: text/plain\r\n"
                   + "X-Note: first,\r\n"
                   + "  folded\r\n"
                   + "Pragma: no-cache, file=\"a,b.txt\"\r\n"
                   + "Content-Length: 5\r\n"
                   + "\r\n"
                   + "hello";
    // ISO-8859-1 turns each character into one byte, so the 5 characters of hello are the 5 body
    // bytes.
    ExampleHeader header = ExampleHeader.read(new prirono.util.ByteInput(
      new java.io.ByteArrayInputStream(message.getBytes("ISO-8859-1"))));

    System.out.println("Read: " + header.getStartLine() + ", Content-Type "
                       + header.getContentType() + ", Content-Length "
                       + header.getContentLength() + ", pragmas " + header.formatPragmas());
    System.out.println("Written back:\n" + new String(header.toBytes(), "ISO-8859-1"));
  }	/* httpHeader */



  /** Resolves routes through a resolver that reaches two hosts. */
  static void route() {
    HostResolver resolver = new HostResolver("edge1", "edge2");
    Destination[] destinations = {
      new Destination("edge1 then edge2", 0, new Destination[] {
        new Destination("edge1", 0, null), new Destination("edge2", 0, null)}),
      new Destination("edge1 then far", 0, new Destination[] {
        new Destination("edge1", 0, null), new Destination("far", 0, null)}),
      new Destination("far", 0, new Destination[] {new Destination("far", 0, null)}),
      new Destination("local", 1024, null),
    };

    System.out.println("Resolver: " + resolver.toXmlNode());
    for (Destination d: destinations)
    {
      // resolveHop answers DIRECT only for the hop names edge1 and edge2; far and local get null
      // from it.
      prirono.Route route = resolver.resolveRoute(d);

      System.out.println("Route to " + d + ": " + (route != null? route: "none, no hop is reachable"));
    }	/* for */
  }	/* route */



  /** Builds the streamsignal commands of a signal read from XML. */
  static void streamSignal() throws Exception {
    StreamCallback signal = new StreamCallback(XmlParser.parse(
      "<streamsignal type=\"cue\" xmlcallback=\"cb-1\"><data id=\"7\">ad break</data></streamsignal>"));

    System.out.println("Signal " + signal.type + " with data " + signal.data);
    System.out.println("Command: " + signal.buildDefaultSignal());
    // The same signal is built again with 1500 passed as the player buffer and printed after the
    // default command for comparison.
    System.out.println("Command with player buffer: " + signal.buildSignal(1500));
  }	/* streamSignal */

}	/* Example */
