package prirono.osa2;

import prirono.Log;
import prirono.Session;

/**
 * A stream's session in the system, as its status reports it: created once its open request
 * is sent, open once the system accepted it, closed when it finished, with its problem as the
 * result.
 */
public final class SessionHandle extends Session {

  /** The stream the session is for. */
  public final String streamKey;

  private final String name;

  private final byte kind;

  private volatile boolean created;

  private volatile boolean open;

  /** Where the live stream stood when it opened; null if the system did not say. */
  private volatile TimeInfoLive live;

  SessionHandle(String name, String streamKey, byte kind) {
    this.name      = name;
    this.streamKey = streamKey;
    this.kind      = kind;
  }	/* <init> */

  public String name() {
    return name;
  }	/* name */

  public boolean isCreated() {
    return created;
  }	/* isCreated */

  public boolean isOpen() {
    // A finished session is never open, even after opened().
    return open && !isFinished();
  }	/* isOpen */

  public boolean isClosed() {
    return isFinished();
  }	/* isClosed */

  void created() {
    created = true;
  }	/* created */

  void opened(TimeInfoLive live) {
    // live is written before open, and both are volatile, so a reader that sees open also sees
    // live.
    this.live = live;
    open      = true;
  }	/* opened */

  /**
   * Reports the status of the open session.
   * @param previous The status of the session this one restarts, or null.
   * @param throwException Lets an exception of the listener through, else it is logged.
   */
  void reportStatus(boolean throwException, SessionStatus previous, StatusListener listener) {
    final SessionStatus status = new SessionStatus(name, kind);
    if (live != null) {
      // The time line entry is added only when the system said where the live stream stood.
      status.set(4, SessionStatus.describeTimeLine(live), "Live time line", true);
    }
    // A restart's text starts with the previous core description, then "Restarted. Open. ".
    status.setCore((previous == null ? "" : previous.describeCore() + "Restarted. ") + "Open. ", 4,
                   "Session " + name + " is open", true);
    try {
      listener.onStatus(status);
    } catch (RuntimeException e) {
      if (throwException) {
        throw e;
      }
      // The failure is only logged, at level 10 in the session category.
      Log.log(e, "Status listener failed", 10, "session");
    }	/* catch */
  }	/* reportStatus */

}	/* SessionHandle */
