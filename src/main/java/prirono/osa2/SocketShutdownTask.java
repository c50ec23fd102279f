/*
 * Completes a socket connection's shutdown for its watcher. It runs the connection's shutdown
 * hook, fails any pending request with a broken-connection problem, and reconnects unless the
 * socket closed cleanly.
 */
package prirono.osa2;

import prirono.Closer;

public class SocketShutdownTask implements Runnable {
  final prirono.osa2.SocketWatcher owner;

  @Override
  public void run() {
    prirono.osa2.SocketWatcher watcher=owner;
    SocketConnection.onShutdown(SocketWatcher.connection(watcher));
    SocketConnection.logger(SocketWatcher.connection(watcher)).log("XmlExchangeSocket completed shutdown.",15,"scon");
    // A request still waiting for a reply would otherwise never complete; it is completed with a
    // closer first and finished after that.
    if (SocketConnection.pendingRequest(SocketWatcher.connection(watcher))!=null) {
      SocketConnection.logger(SocketWatcher.connection(watcher)).log("socket reason: "+SocketConnection.socket(SocketWatcher.connection(watcher)).reason(),15,"scon");
      SocketConnection.pendingRequest(SocketWatcher.connection(watcher)).complete(Closer.closeWith(prirono.client.problem.Problems.withMessage(
        "socket connection broke down.")));
      SocketConnection.pendingRequest(SocketWatcher.connection(watcher)).finish();
    }
    // Only an unclean close triggers a reconnect, which gets the reason and retry count given at
    // construction.
    if (!SocketConnection.socket(SocketWatcher.connection(watcher)).isClosedCleanly()) 
      SocketConnection.reconnect(SocketWatcher.connection(watcher),reason,retries);
    else
      SocketConnection.logger(SocketWatcher.connection(watcher)).log("Socket shutdown ok.",15,"scon");
  }

  SocketShutdownTask(prirono.osa2.SocketWatcher owner,String reason,int retries) {
    this.owner=owner;
    this.reason=reason;
    this.retries=retries;
  }
  private final String reason;
  private final int retries;

}
