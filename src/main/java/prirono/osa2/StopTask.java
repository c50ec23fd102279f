/*
 * Handles a user's close of a stream: it logs the close, then posts the optional stop callback
 * followed by a closer carrying the user-closed problem onto the stream's engine.
 */
package prirono.osa2;

import prirono.Closer;

public class StopTask implements Runnable {
  final prirono.osa2.StreamSuperClass stream;

  StopTask(prirono.osa2.StreamSuperClass stream,Runnable onStop) {
    this.stream=stream;
    this.onStop=onStop;
  }

  @Override
  public void run() {
    stream.engine().log("User called close on StreamPlayer/Pusher. (internal id count "+stream.engine().instanceCount+") "
                 ,15,"stmsupw");
    if (onStop!=null)
      stream.engine().post(onStop);
    stream.engine().post(Closer.closeWith(prirono.client.problem.Problems.userClosed()));
  }
  private final Runnable onStop;
}
