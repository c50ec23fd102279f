package prirono.osa2;

public class StreamSignalTask implements Runnable {
  final prirono.osa2.SignalDispatcher owner;

  @Override
  public void run() {
    final prirono.osa2.SignalDispatcher omm = owner;
    // A pending shutdown session is finished before any signals are delivered.
    if (SignalDispatcher.shutdownSession(omm) != null
        && !SignalDispatcher.shutdownSession(omm).isFinished())
      SignalDispatcher.shutdownSession(omm).finish();

    if (SignalDispatcher.pendingSignals(omm).isEmpty())
      return;

    final prirono.osa2.StreamCallback[]
        signals = new prirono.osa2.StreamCallback[SignalDispatcher.pendingSignals(omm).size()];
    // Signals are copied out and the pending set is cleared first, so signals added while these
    // are dispatched wait for the next run.
    SignalDispatcher.pendingSignals(omm).keys(signals);
    SignalDispatcher.pendingSignals(omm).clear();

    // All streamsignal commands are sent before any listener is notified of a signal.
    for (int i = 0; i < signals.length; i++)
      SignalDispatcher.target(omm).send(signals[i].buildDefaultSignal());

    for (int i = 0; i < signals.length; i++)
      SignalDispatcher.target(omm).gotStreamSignal(signals[i].type, signals[i].data);
  }

  StreamSignalTask(prirono.osa2.SignalDispatcher owner) {
    this.owner = owner;
  }

}
