/*
 * Flushes a dispatcher's queued stream signals. It first finishes any unfinished shutdown session,
 * then sends each pending signal to the target as a command, and afterwards reports each one to
 * the target's signal handler.
 */
package prirono.osa2;

public class StreamSignalTask implements Runnable {
  final prirono.osa2.SignalDispatcher owner;

  @Override
  public void run() {
    final prirono.osa2.SignalDispatcher dispatcher = owner;
    if (SignalDispatcher.shutdownSession(dispatcher) != null
        && !SignalDispatcher.shutdownSession(dispatcher).isFinished())
      SignalDispatcher.shutdownSession(dispatcher).finish();

    if (SignalDispatcher.pendingSignals(dispatcher).isEmpty())
      return;

    final prirono.osa2.StreamCallback[]
        signals = new prirono.osa2.StreamCallback[SignalDispatcher.pendingSignals(dispatcher).size()];
    SignalDispatcher.pendingSignals(dispatcher).keys(signals);
    // The queue is copied and cleared before sending, so signals queued during the sends wait for
    // a later run; every send happens before any gotStreamSignal call.
    SignalDispatcher.pendingSignals(dispatcher).clear();

    for (int i = 0; i < signals.length; i++)
      SignalDispatcher.target(dispatcher).send(signals[i].buildDefaultSignal());

    for (int i = 0; i < signals.length; i++)
      SignalDispatcher.target(dispatcher).gotStreamSignal(signals[i].type, signals[i].data);
  }

  StreamSignalTask(prirono.osa2.SignalDispatcher owner) {
    this.owner = owner;
  }

}
