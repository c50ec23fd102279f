package prirono.osa2;

import java.util.ArrayList;

import prirono.Closer;
import prirono.EventLoop;
import prirono.RetrySchedule;
import prirono.client.problem.Problem;

/**
 * The client's side of the system: a connection to it, and the streams opened over it. All of it
 * runs on the system's loop. It closes through close(), which posts a CloseTask.
 */
public class SystemWrapper {

  public final EventLoop loop = new EventLoop("system", null);

  final SocketConnection connection;

  /** On the loop only. */
  final ArrayList<StreamSuperClass> streams = new ArrayList<StreamSuperClass>();

  /** @param retries The delays between attempts to reconnect. */
  public SystemWrapper(String host, int port, RetrySchedule retries) {
    connection = new SocketConnection(this, host, port, retries);
  }	/* <init> */

  /** Connects to the system. */
  public void start() {
    loop.post(new Runnable() {
      @Override
      public void run() {
        connection.connect();
      }	/* run */
    });
  }	/* start */

  /**
   * Stops the streams, closes the connection, runs onClosed (which may be null) and then closes
   * the loop; loop.closed finishes then.
   */
  public void close(Runnable onClosed) {
    loop.post(new CloseTask(this, onClosed));
  }	/* close */

  void add(StreamSuperClass stream) {
    // Posted, since streams is only touched on the loop and a constructor may run on any thread.
    loop.post(new Runnable() {
      @Override
      public void run() {
        streams.add(stream);
      }	/* run */
    });
  }	/* add */

  StreamSuperClass stream(String streamKey) {
    // Linear search; with two streams of one key, the first one added wins.
    for (StreamSuperClass s : streams) {
      if (s.streamKey.equals(streamKey)) {
        return s;
      }
    }
    return null;
  }	/* stream */

  /** The connection is up: the streams that want to be open open. */
  void connectionUp() {
    // Runs on the loop once the socket is up; only streams with wanted set reopen.
    for (StreamSuperClass s : streams) {
      s.connectionUp();
    }
  }	/* connectionUp */

  /** The connection is down: open sessions close with the problem. */
  void connectionDown(Problem problem) {
    for (StreamSuperClass s : streams) {
      // Each stream gets its own Closer, made from the same problem.
      s.connectionDown(Closer.closeWith(problem));
    }
  }	/* connectionDown */

}	/* SystemWrapper */
