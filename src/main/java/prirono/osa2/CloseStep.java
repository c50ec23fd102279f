package prirono.osa2;

/**
 * The first step of closing the system: its streams are stopped and its connection is closed
 * cleanly, so that it is not reconnected.
 */
final class CloseStep implements Runnable {

  private final CloseTask task;

  CloseStep(CloseTask task) {
    this.task = task;
  }	/* <init> */

  @Override
  public void run() {
    final SystemWrapper system = CloseTask.systemOf(task);
    system.loop.log("Stopping " + system.streams.size() + " streams, closing the connection", 15, "oswrap");
    for (StreamSuperClass stream : system.streams) {
      stream.close(null);
    }
    system.connection.close();
  }	/* run */

}	/* CloseStep */
