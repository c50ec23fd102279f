package prirono;

/**
 * An object whose status moves from running codes to one shutdown
 * code, which then stays.
 */
public abstract class MutableObject {

  /** A running status until a shutdown status is set. */
  protected int status = 10000;

  /** Set with the shutdown status. */
  protected StatusEvent event;

  /**
   * Starts as Payload.NONE, so before shutdown currentState reports that rather than null.
   */
  private Object payload = Payload.NONE;



  public final boolean isRunning() {
    return Status.isRunningStatus(status);
  }	/* isRunning */



  public final boolean isShutdown() {
    return Status.isShutdownStatus(status);
  }	/* isShutdown */



  /** @return true if shutdown was accepted. */
  protected abstract boolean requestShutdown(int status, Object payload);



  /**
   * Overwrites any earlier status. The event records this status and payload together.
   */
  protected final void setShutdownStatus(int status, Object payload) {
    this.status  = status;
    this.payload = payload;
    event	 = new StatusEvent(this, status, payload);
  }	/* setShutdownStatus */



  /** Logs the status after a change. */
  protected final void notifyStatusChanged() {
    // Logged at level 15, the debug level.
    Log.log(this + ": " + getStatusText(), 15, "status");
  }	/* notifyStatusChanged */



  public String getStatusText() {
    return Status.describe(status);
  }	/* getStatusText */



  public Object currentState() {
    // A new event each call, holding the status and payload at that moment.
    return new StatusEvent(this, status, payload);
  }	/* currentState */

}	/* MutableObject */
