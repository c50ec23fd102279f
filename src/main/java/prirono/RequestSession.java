package prirono;

import java.util.function.Consumer;

import prirono.osa2.SocketConnection;
import prirono.util.xml.XmlNode;

/**
 * A request sent over a socket connection; its result is the reply, or the problem it failed with.
 */
public class RequestSession extends Session {

  private final SocketConnection connection;

  /** The request that is sent. */
  public final XmlNode request;

  /** Told on the connection's loop when the request finishes, before those waiting wake; may be null. */
  private final Consumer<RequestSession> onFinished;

  public RequestSession(SocketConnection connection, XmlNode request,
                        Consumer<RequestSession> onFinished) {
    this.connection = connection;
    this.request    = request;
    this.onFinished = onFinished;
  }	/* <init> */

  public SocketConnection connection() {
    return connection;
  }	/* connection */

  @Override
  public void finish() {
    // The callback runs only on the first finish. A later call skips it and still calls
    // super.finish().
    if (onFinished != null && !isFinished()) {
      onFinished.accept(this);
    }
    // Runs after the callback, so waiters wake only once it has run.
    super.finish();
  }	/* finish */

}	/* RequestSession */
