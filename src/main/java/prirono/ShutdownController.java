package prirono;

/**
 * The shutdown controller manages an object's lifecycle. Repeated
 * requests to shut down are ignored.<br>When an object should do some
 * shutdown-related work <i>after</i> it has moved to a shutdown state,
 * it can register a shutdown hook. The hooks run only after there are
 * no pending "holds" that prevent shutdown.
 */
public class ShutdownController extends MutableObject implements Shutdownable, StatusProvider {

  /**
   * Runnables run once by runShutdownHooks(); null after they have run, which makes
   * addShutdownHook() run late hooks at once.
   */
  private prirono.j.util.ObjectList shutdownHooks
  = new prirono.j.util.ObjectList(7);	// type: Runnable

  /**
   * Listeners fired once by fireEvent(); null after the event has fired, which marks that firing
   * is done.
   */
  private prirono.j.util.ObjectList pendingListeners
  = new prirono.j.util.ObjectList(7);	// type: ShutdownListener

  /**
   * Counts holds from holdShutdown() plus one taken by requestShutdown() while listeners fire;
   * hooks run only when it is zero.
   */
  private int		holdCount = 0;
  /**
   * Holders that hold shutdown back; a holder may be added only once and must be removed by
   * allowShutdown().
   */
  private final prirono.j.util.IdSet	holdIds	   = new prirono.j.util.IdSet();

  protected final Lock	 lock;


  /** Called after the shutdown event has been fired. */
  protected final void onShutdownComplete() {
  }	/* onShutdownComplete */



  /**
   * Hook for subclasses to transform the payload before the shutdown
   * status is set. Returns the payload unchanged by default.
   */
  protected Object transformPayload(int status, Object payload) {
    return payload;
  }	/* transformPayload */



  /**
   * Fires the event to the pending listeners. Only the first call
   * fires; later calls do nothing.
   */
  protected final void fireEvent(StatusEvent event) {
    prirono.j.util.ObjectList listeners;

    synchronized (lock) {
      if (pendingListeners == null) {
	return;
      }
      // Swapping the list out under the lock makes a second or concurrent call return early, so
      // listeners fire exactly once.
      listeners	       = pendingListeners;
      pendingListeners = null;
      this.event        = event;
    }

    // Run firing outside the lock
    prirono.j.util.IIterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      ShutdownListener listener = (ShutdownListener)iterator.next();
	
      // Listeners run without the lock held, so a listener may call back into this object without
      // deadlock.
      listener.run();
    }	/* while */
  }	/* fireEvent */



  /** This is the only "internal" method that is allowed to alter
   * internal shutdown state.
   *
   * @param status A shutdown status; any other status is replaced
   * by 40025.
   * @param payload Target dependent payload, passed through
   * transformPayload().
   *
   * @return <B>true</B> if shutdown was accepted, <B>false</B> if a
   * shutdown status was already set. */
  @Override
  protected final boolean requestShutdown(int status, Object payload) {
    boolean noPayload = false;

    if (!Status.isShutdownStatus(status)) {
      Log.log("Not a shutdown status "
                                           + Status.describe(status), 5, "MTShutdn");
      // A non-shutdown status is replaced rather than rejected, so the request still shuts the
      // object down.
      status = 40025;
    }	/* if */    
    
    synchronized (lock) {
      if (isShutdown()) {
	return false;
      }	/* if */

      // The subclass hook runs under the lock but may itself set the shutdown state, which is why
      // the state is checked again below.
      Object transformed = transformPayload(status, payload);

      // If the transform already shut the object down and the event has fired, there is nothing
      // left to do.
      if (isShutdown()) {
	// Shutdown was set meanwhile; nothing to do once the event has fired.
	if (pendingListeners == null) {
	  return true;
	}	/* if */
      } else {
        boolean noTransformedPayload = (transformed == Payload.NONE);
        if (payload == Payload.NONE) {
          noPayload = true;
        }

        // Both payloads must agree on being Payload.NONE; a transform may change a payload but not
        // add or drop one.
        if (noTransformedPayload != noPayload) {
          Assert.verify(false, "prirono.syncexec2.shutdown.MTEvtShutdown.java(MTEvtShutdown.java:478)");
        }	/* if */
        setShutdownStatus(status, transformed);
      }	/* if */

      notifyStatusChanged();

      // This hold stops hooks from running in another thread's allowShutdown() while listeners are
      // still firing.
      holdCount++;
    }	/* synchronized */

    // Fired outside the lock; listeners run before the hold is dropped and before any hook.
    fireEvent(event);

    synchronized (lock) {
      holdCount--;
    }	/* synchronized */

    onShutdownComplete();

    // Hooks run only if no other holds remain; otherwise the last allowShutdown() runs them.
    runShutdownHooks();

    return true;
  }	/* requestShutdown */



  /**
   * Releases a hold taken with holdShutdown(). The hooks run after
   * all holds are gone and the object is shut down.
   *
   * @param <CODE>holder</CODE>   The instance that has been holding back
   * shutdown with a call to holdShutdown().
   */
  protected final void allowShutdown(Object holder) {

    synchronized (lock) {
      if (!holdIds.remove(holder)) {
	Assert.verify(false, "id did not exists when " +
                                               "allowing: " + holder);
      }	/* if */

      // Guards against more releases than holds, so the count never goes below zero.
      if (holdCount <= 0) {
	Log.log("Cannot allow shutdown", 5, "MTShutdn");
        return;
      }	/* if */

      holdCount--;
    }	/* synchronized */

    // Called after every release; runShutdownHooks() itself checks for shutdown and a zero count.
    runShutdownHooks();
  }	/* allowShutdown */



  /**
   * Sets a running status and returns the old one. The status is only
   * changed while the object is running.
   */
  protected final int setStatus(int status) {
    int oldStatus;

    if (!Status.isRunningStatus(status)) {
      Log.log("Not a running status "
                                           + Status.describe(status), 5, "MTShutdn");
      // Returned without the lock, so the value may already be stale.
      return this.status;
    }	/* if */

    synchronized (lock) {
      // Once the object is no longer running the status is left as it is, but the current value is
      // still returned.
      if (!isRunning())
	oldStatus = this.status;
      else {
	oldStatus = this.status;
	this.status	 = status;
      }	/* if */
    }	
    return oldStatus;
  }	/* setStatus */



  /**
   * Takes a hold that delays the hooks until allowShutdown(holder); returns false and takes no
   * hold once shut down.
   */
  protected final boolean holdShutdown(Object holder) {
    boolean success = false;

    synchronized (lock) {
      if (!isShutdown()) {
	holdCount++;
	if (!holdIds.add(holder)) {
	  Assert.verify(false, "id exists: " + holder);
	}
	success = true;
      }	/* if */
    }	/* synchronized */
    return success;
  }	/* holdShutdown */



  @Override
  public final String getStatusText() {
    synchronized (lock) {
      return super.getStatusText();
    }
  }	/* getStatusText */



  /**
   * Registers a hook to run at shutdown. If the hooks have already
   * run, the hook is run right away and false is returned.
   */
  public final boolean addShutdownHook(ShutdownListener listener) {

    synchronized (lock) {
      if (shutdownHooks != null) {
	shutdownHooks.add(listener);
	return true;
      }	/* if */
    }	/* synchronized */

    // Run on the caller's thread and outside the lock, because the hooks have already run.
    listener.run();
    return false;
  }	/* addShutdownHook */



  /**
   * Registers a listener fired once with the shutdown event, before
   * the hooks; returns false once the event has fired.
   */
  public final boolean addShutdownListener(ShutdownListener listener) {
    synchronized (lock) {
      if (pendingListeners == null)
	return false;
      pendingListeners.add(listener);
      return true;
    }	/* synchronized */
  }	/* addShutdownListener */



  /**
   * Runs the shutdown hooks once, when shut down and no holds remain.
   */
  private void runShutdownHooks() {
    prirono.j.util.ObjectList hooks;

    synchronized (lock) {
      if (!isShutdown())
	// A shutdown has not been signalled yet.
	return;

      if (holdCount > 0)
	return;
      
      if (shutdownHooks == null) {
	return;
      }	/* if */

      hooks	    = shutdownHooks;
      // Nulling the list makes the hooks run at most once and makes later addShutdownHook() calls
      // run their hook directly.
      shutdownHooks = null;
    }	/* synchronized */

    prirono.j.util.IIterator iterator = hooks.iterator();
    while (iterator.hasNext()) {
      Runnable hook = (Runnable)iterator.next();

      // Hooks run outside the lock so they may call back into this object.
      hook.run();
    }	/* while */
  }	/* runShutdownHooks */



  @Override
  public final Object currentState() {
    synchronized (lock) {
      return super.currentState();
    }	/* synchronized */
  }	/* currentState */


  public ShutdownController(Lock lock) {
    this.lock = lock;
  }	/* <init> */
}	/* ShutdownController */
