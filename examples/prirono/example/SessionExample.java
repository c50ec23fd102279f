/*
 * Drives one stream through a SystemWrapper connected to a local SystemStandIn. It opens the
 * stream, has the SystemStandIn send a signal and waits until the gotStreamSignal override counts
 * down a latch. Then it lets the system close the stream with a problem, breaks the socket, and
 * reopens after each. Every step waits on a handle before report prints the session state. The
 * user close at the end waits on the loop, the engine and the session before the last report.
 */
package prirono.example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prirono.RetrySchedule;
import prirono.osa2.SessionHandle;
import prirono.osa2.SessionStatus;
import prirono.osa2.StatusListener;
import prirono.osa2.StreamSuperClass;
import prirono.osa2.SystemStandIn;
import prirono.osa2.SystemWrapper;
import prirono.util.xml.XmlNodeView;

/**
 * A session to the system's stand-in: opened, a stream signal, closed by the system with a
 * problem, reopened, the socket broken and reconnected, and closed by the user.
 */
final class SessionExample {

  private SessionExample() {
  }	/* <init> */

  static void sessions() throws Exception {
    SystemStandIn standIn = new SystemStandIn("news");
    SystemWrapper system = new SystemWrapper("127.0.0.1", standIn.port(), new RetrySchedule(300, 1000));
    // Counted down by gotStreamSignal; the await after the signal returns as soon as that callback
    // ran, or after 5 seconds if it never does.
    CountDownLatch heard = new CountDownLatch(1);
    StreamSuperClass stream = new StreamSuperClass(system, "news", (byte)0) {
      @Override
      protected void gotStreamSignal(String type, XmlNodeView data) {
        System.out.println("Stream signal heard: " + type + ", data " + data);
        heard.countDown();
      }	/* gotStreamSignal */
    };

    system.start();
    stream.open().awaitFinished(5000);
    report("Opened", stream);

    standIn.signal("news", "cue", "cb-1", "<data id=\"7\">ad break</data>");
    heard.await(5, TimeUnit.SECONDS);
    System.out.println("The system got the streamsignal command for " + standIn.nextAck(5000));

    // Taken before the close, so the wait below is on the session that the system ends and not on
    // one opened later.
    SessionHandle first = stream.session();
    standIn.closeStream("news", "<problem errno=\"7\"><pitem name=\"description\">"
                        + "<v>Stream ended by its operator. </v></pitem></problem>");
    first.awaitFinished(5000);
    report("Closed by the system", stream);
    stream.open().awaitFinished(5000);
    report("Opened again", stream);

    SessionHandle second = stream.session();
    standIn.breakConnections();
    second.awaitFinished(5000);
    report("Socket broken", stream);
    stream.open().awaitFinished(5000);
    report("Reconnected", stream);

    system.close(new Runnable() {
      @Override
      public void run() {
        System.out.println("Streams stopped and connection closed");
      }	/* run */
    });
    // The three waits make the last report see the stream after every part of the close has
    // finished.
    system.loop.closed.awaitFinished(5000);
    stream.engine().closed.awaitFinished(5000);
    stream.session().awaitFinished(5000);
    report("Closed by the user", stream);
    standIn.close();
  }	/* sessions */

  private static void report(String when, StreamSuperClass stream) {
    stream.status(new StatusListener() {
      @Override
      public void onStatus(SessionStatus s) {
        System.out.println(when + ": " + s.currentState() + " - " + s.describeSession());
      }	/* onStatus */
    });
  }	/* report */

}	/* SessionExample */
