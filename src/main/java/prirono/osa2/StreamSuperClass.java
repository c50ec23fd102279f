package prirono.osa2;

import java.util.ArrayList;
import java.util.function.Consumer;

import prirono.Closer;
import prirono.EventLoop;
import prirono.RequestSession;
import prirono.Session;
import prirono.client.problem.Problem;
import prirono.util.ParseException;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

/**
 * A stream played or pushed through the system: a session opened for its key, and an engine that
 * hands on its stream signals. Subclasses take the signals in gotStreamSignal(). Its sessions
 * are handled on the system's loop; it stops through close(), which posts a StopTask.
 */
public class StreamSuperClass {

  final SystemWrapper system;

  public final String streamKey;

  /** 0 pulling, 1 pushing, 2 forwarding. */
  private final byte kind;

  private final EventLoop engine;

  /**
   * Touched only on the engine: signals are added and shut down there.
   */
  private final SignalDispatcher signals = new SignalDispatcher(this);

  /**
   * Volatile, since status() and stopped() read it off the system loop.
   */
  private volatile SessionHandle session;

  /** The session the current one restarts, or null. */
  private volatile SessionHandle restartSession;

  /** On the system loop: the stream is to be open, and reopens when the connection is back. */
  private boolean wanted;

  /** On the system loop: finished once the session is open or fails. */
  private final ArrayList<Session> waiting = new ArrayList<Session>();

  public StreamSuperClass(SystemWrapper system, String streamKey, byte kind) {
    this.system    = system;
    this.streamKey = streamKey;
    this.kind      = kind;
    // When the engine closes, its Closer is handed to stopped().
    engine = new EventLoop("stream-" + streamKey, new Consumer<Closer>() {
      @Override
      public void accept(Closer closer) {
        stopped(closer);
      }	/* accept */
    });
    // Registration is posted, so until it runs, documents for this key are dropped as having no
    // stream.
    system.add(this);
  }	/* <init> */

  public EventLoop engine() {
    return engine;
  }	/* engine */

  /** The current session, or null before open(). */
  public SessionHandle session() {
    return session;
  }	/* session */

  /**
   * Opens a session for the stream, unless one is open or opening; a closed one is restarted.
   * @return Finished when the session is open or has failed to open.
   */
  public Session open() {
    final Session done = new Session();
    // All open work runs on the system loop, where wanted and waiting live.
    system.loop.post(new Runnable() {
      @Override
      public void run() {
        wanted = true;
        // If not connected yet, the caller's Session stays waiting until connectionUp() opens the
        // stream.
        waiting.add(done);
        openSession();
      }	/* run */
    });
    return done;
  }	/* open */

  /** Stops the stream: onStop (which may be null) runs, then the engine closes. */
  public void close(Runnable onStop) {
    engine.post(new StopTask(this, onStop));
  }	/* close */

  /** Reports the status of the stream's session. */
  public void status(StatusListener listener) {
    SessionStatus.report(false, session, restartSession, kind, system.connection.retries, listener);
  }	/* status */

  /** Told on the engine of each stream signal, after the system was answered. */
  protected void gotStreamSignal(String type, XmlNodeView data) {
    engine.log("Stream signal " + type + ": " + data, 15, "stmsupw");
  }	/* gotStreamSignal */

  /** Sends a command for the stream to the system. */
  void send(XmlNode command) {
    system.connection.send(command);
  }	/* send */

  private void openSession() {
    // A finished session is never reused: a new handle replaces it and the old one is kept as
    // restartSession.
    if (session == null || session.isFinished()) {
      restartSession = session;
      session = new SessionHandle(streamKey, streamKey, kind);
    }
    final SessionHandle handle = session;
    if (handle.isOpen()) {
      releaseWaiting();
    } else if (!handle.isCreated() && system.connection.isConnected()) {
      // Marked created before the request, so a second open() while it is out sends no second open
      // request.
      handle.created();
      system.connection.request(new XmlNode("e").setAttribute("cmd", "open")
                                  .setAttribute("stream", streamKey),
                                new Consumer<RequestSession>() {
                                  @Override
                                  public void accept(RequestSession r) {
                                    opened(handle, r);
                                  }	/* accept */
                                });
    }
  }	/* openSession */

  /** On the system loop: the reply to the open request. */
  private void opened(SessionHandle handle, RequestSession request) {
    // A session already closed because the connection went down reopens with it.
    if (handle.isFinished()) {
      return;
    }
    // A failed open turns wanted off, so the stream does not reopen on reconnect.
    final Problem problem = Problem.ofRequest(request, false);
    if (problem != null) {
      wanted = false;
      handle.complete(problem);
      handle.finish();
    } else {
      final XmlNode reply = (XmlNode)request.result();
      final String downloaded = reply.attribute("downloaded"), maxLive = reply.attribute("maxlive");
      // Without both attributes no live times are given; wallClock is the time the reply is
      // handled.
      handle.opened(downloaded == null || maxLive == null ? null
                    : new TimeInfoLive(System.currentTimeMillis(), Long.parseLong(downloaded),
                                       Long.parseLong(maxLive)));
    }
    releaseWaiting();
  }	/* opened */

  private void releaseWaiting() {
    // Each waiter gets the current session, whether open or failed.
    for (Session s : waiting) {
      s.complete(session);
      s.finish();
    }
    waiting.clear();
  }	/* releaseWaiting */

  void connectionUp() {
    if (wanted) {
      openSession();
    }
  }	/* connectionUp */

  void connectionDown(Closer closer) {
    final SessionHandle s = session;
    // Only a stream that wants to be open closes its session here; connectionUp() then opens a
    // fresh one.
    if (wanted && s != null && !s.isFinished()) {
      s.complete(closer);
      s.finish();
    }
  }	/* connectionDown */

  /** On the system loop: the system closed the stream's session with a problem. */
  void closedBySystem(Problem problem) {
    // Turned off first, so the closed session is not reopened when the connection comes back.
    wanted = false;
    final SessionHandle s = session;
    if (s != null && !s.isFinished()) {
      s.complete(Closer.closeWith(problem));
      s.finish();
    }
  }	/* closedBySystem */

  /** On the system loop: a stream signal from the system, handed to the engine. */
  void signal(XmlNodeView streamSignal) {
    final StreamCallback signal;
    try {
      // Parsed on the system loop; a bad signal is logged and dropped, never handed to the engine.
      signal = new StreamCallback(streamSignal);
    } catch (ParseException e) {
      engine.log("Bad stream signal " + streamSignal + ": " + e, 10, "stmsupw");
      return;
    }	/* catch */
    // Posted in arrival order, so the engine sees signals in the order they reached the loop.
    engine.post(new Runnable() {
      @Override
      public void run() {
        signals.add(signal);
      }	/* run */
    });
  }	/* signal */

  /**
   * On the engine, as it closes: the session closes with the closer once the signals still
   * pending are handed on, and the system is told.
   */
  private void stopped(Closer closer) {
    final SessionHandle s = session;
    if (s != null && !s.isFinished()) {
      // The close command goes out only for a session the system had opened.
      if (s.isOpen()) {
        send(new XmlNode("e").setAttribute("cmd", "close").setAttribute("stream", streamKey));
      }
      s.complete(closer);
      // The session is completed before the pending signals are shut down with it.
      signals.shutdown(s);
    }
    // wanted lives on the system loop, so it is turned off there.
    system.loop.post(new Runnable() {
      @Override
      public void run() {
        wanted = false;
      }	/* run */
    });
  }	/* stopped */

}	/* StreamSuperClass */
