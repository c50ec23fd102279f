package prirono;

/**
 * Base of the pumps: processStatus() runs when the pump is started
 * and again whenever its source has data; the pump ends with a
 * shutdown status.
 */
public abstract class PumpBase extends ShutdownController {

  /** Keeps one pass at a time. */
  private final Object passLock = new Object();



  protected PumpBase(Object owner) {
    // The shutdown lock is a new Lock named after the owner.
    super(Lock.create(owner));
  }	/* <init> */



  protected abstract void processStatus();



  /** Runs the first pass; later passes run when the source has data. */
  public final void start() {
    runPass();
  }	/* start */



  /** Runs processStatus() unless the pump has ended. */
  final void runPass() {
    synchronized (passLock) {
      // A pass asked for after shutdown does nothing.
      if (isRunning())
	processStatus();
    }	/* synchronized */
  }	/* runPass */



  protected final void attach(DataSource source) {
    SourceRegistry.attach(source, this);
  }	/* attach */



  protected final void detach(DataSource source) {
    SourceRegistry.detach(source, this);
  }	/* detach */



  protected final void startSource(DataSource source) {
    SourceRegistry.start(source);
  }	/* startSource */



  protected final void unregister(Registrable registrable) {
    SourceRegistry.unregister(registrable);
  }	/* unregister */



  protected final void listen(DataSource source, SourceListener listener) {
    source.listen(listener);
  }	/* listen */



  /** Sets a running status; @return the old one. */
  protected final int setPumpStatus(int status) {
    return setStatus(status);
  }	/* setPumpStatus */



  /** Ends the pump with a shutdown status. */
  protected final void finish(int status) {
    // Always ends with Payload.NONE.
    requestShutdown(status, Payload.NONE);
  }	/* finish */

}	/* PumpBase */
