package prirono.osa2;

/**
 * Watches a connection's socket: when it closes, a SocketShutdownTask is posted on the system's
 * loop.
 */
final class SocketWatcher implements Runnable {

  private final SocketConnection connection;

  SocketWatcher(SocketConnection connection) {
    this.connection = connection;
  }	/* <init> */

  @Override
  public void run() {
    // Runs when the socket closes; the reason and failure count are read here, and the shutdown is
    // handled on the loop.
    final String reason = "socket " + SocketConnection.socket(connection).reason();
    final int retries = connection.failures;
    connection.system.loop.post(new SocketShutdownTask(this, reason, retries));
  }	/* run */

  static SocketConnection connection(SocketWatcher w) {
    return w.connection;
  }	/* connection */

}	/* SocketWatcher */
