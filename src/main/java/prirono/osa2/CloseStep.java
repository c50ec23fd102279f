package prirono.osa2;

/**
 * The first step of closing the system: its streams are stopped, each stop running to its end so
 * that the stream's close reaches the system, and then its connection is closed cleanly, so that
 * it is not reconnected.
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
    // Every stream is asked to close first, so their closes go on together rather than one after
    // another.
    for (StreamSuperClass stream : system.streams) {
      stream.close(null);
    }
    for (StreamSuperClass stream : system.streams) {
      // Waits without a limit; one stream that never finishes holds up the connection close.
      stream.engine().closed.awaitFinished(Long.MAX_VALUE);
    }
    // Runs only after all the waits, so no stream's close is cut off by the connection closing.
    system.connection.close();
  }	/* run */

}	/* CloseStep */
