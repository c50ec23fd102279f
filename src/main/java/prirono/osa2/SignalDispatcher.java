package prirono.osa2;

import prirono.Session;
import prirono.j.util.HashMap;

/**
 * Collects the stream signals that arrive for a stream and hands them on in a StreamSignalTask
 * on the stream's engine. All of it runs on that engine.
 */
public final class SignalDispatcher {

  private final StreamSuperClass target;

  /** The signals not handed on yet, in the order they came; keys only. */
  private final HashMap pendingSignals = new HashMap();

  /** Finished by the next task; null if none is pending. */
  private Session shutdownSession;

  SignalDispatcher(StreamSuperClass target) {
    this.target = target;
  }	/* <init> */

  /** Collects a signal; the first one collected posts the task that hands them on. */
  void add(StreamCallback signal) {
    // Checked before the put, so only the first signal of a batch posts a task; later ones join
    // the pending map.
    if (pendingSignals.isEmpty()) {
      target.engine().post(new StreamSignalTask(this));
    }
    // The value is null; a signal already pending keeps its place and is held once.
    pendingSignals.put(signal, null);
  }	/* add */

  /** Ends the stream: the next task finishes the session, then hands on what is still pending. */
  void shutdown(Session session) {
    shutdownSession = session;
    // Posts its own task even while signals are pending.
    target.engine().post(new StreamSignalTask(this));
  }	/* shutdown */

  static Session shutdownSession(SignalDispatcher d) {
    return d.shutdownSession;
  }	/* shutdownSession */

  static HashMap pendingSignals(SignalDispatcher d) {
    return d.pendingSignals;
  }	/* pendingSignals */

  static StreamSuperClass target(SignalDispatcher d) {
    return d.target;
  }	/* target */

}	/* SignalDispatcher */
