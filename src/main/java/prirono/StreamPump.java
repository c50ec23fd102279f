package prirono;

/**
 * Moves data from a source into a buffer until the buffer is full or
 * the source has no more data, then waits for the source again.
 * <p>With <tt>autoStart == true</tt> the source is started at once
 * and released when the pump finishes. Use <tt>setActive()</tt> to
 * choose the status reported once the buffer is full.
 */
public final class StreamPump extends PumpBase {

  private final DataSource	source;
  private final prirono.util.DataBuffer	input;
  private boolean	autoStart;

  /** Status returned once the buffer is full; set by setActive(). */
  private int		pendingStatus = 40001;

  public Runnable	completionHandler;

  /** Tracks number of bytes read. */
  private long		totalBytes;

  private final SourceListener listener 
   = new PumpSourceListener(this);

  

  public final void setActive(boolean on) {
    // 40001 lets a full buffer finish the pump; 10006 leaves the pump paused until setActive(true)
    // resumes it.
    pendingStatus = on? 40001: 10006;
    // A pump paused in 10006 reruns processStatus() so a new active setting takes effect at once.
    resumeIfPaused();
  }	/* setActive */



  /** To read from. */
  public StreamPump(DataSource source, prirono.util.DataBuffer input) {
    this(source, input, false);
  }	/* <init> */



  /**
   * @param input Is the buffer the drained data are put into.
   */
  public StreamPump(DataSource source, prirono.util.DataBuffer input, 
                    boolean autoStart) {
    super(source.getOwner());

    this.source    = source;
    this.input	   = input;

    attach(source);
    this.autoStart = autoStart;
    if (autoStart) {
      // Started only here; handleStatus() releases the source only when autoStart was set.
      startSource(source);
    }	/* if */
  }	/* <init> */



  @Override
  protected final void processStatus() {
    // A shutdown status from the read finishes the pump; any other status is kept and the pump
    // goes on.
    int drainStatus = readAvailable();

    if (!Status.isShutdownStatus(drainStatus)) {
      setPumpStatus(drainStatus);

      // Wait for the source when it had no data
      if (status == 10000)
        listen(source, listener);
      // With 10006 the pump stays paused until resumeIfPaused(); with 10000 the listener wakes it
      // when data arrive.
      return;
    }	/* if */

    handleStatus(drainStatus);
  }	/* processStatus */



  /** Reads until the buffer is full.
      @return 10000 if the source had no more data, else the
      pending status.
      */
  public int readAvailable() {
    int	bytes;

    while (!input.isFull()) {
      bytes = source.read(input);

      // Zero or fewer bytes means the source is empty for now; bytes already read stay in the
      // buffer.
      if (bytes <= 0) {
        return 10000;
      } else {
        totalBytes += bytes;
      }
    }	/* while */


    // A full buffer reports the status chosen by setActive().
    return pendingStatus;
  }	/* readAvailable */



  public final void resumeIfPaused() {
    if (status == 10006) {
      processStatus();
    }	/* if */
  }	/* resumeIfPaused */



  /** Releases an auto-started source when done and sets the final status.
      */
  private void handleStatus(int status) {
    // The source is released only on 40001 and only if this pump started it; close, unregister,
    // detach, release run in that order.
    if (status == 40001) {
      if (autoStart) {
	source.close();
        unregister((Registrable)source);
	detach(source);
        SourceRegistry.release(source);
      }	/* if */
    }	/* if */
    finish(status);
    if (completionHandler != null)
      completionHandler.run();
  }	/* handleStatus */



  // Accessors used by PumpSourceListener.
  static int statusOf(StreamPump pump) {
    return pump.status;
  }	/* statusOf */

  static void handleStatusOf(StreamPump pump, int status) {
    pump.handleStatus(status);
  }	/* handleStatusOf */

  static DataSource sourceOf(StreamPump pump) {
    return pump.source;
  }	/* sourceOf */

  static int setPumpStatusOf(StreamPump pump, int status) {
    return pump.setPumpStatus(status);
  }	/* setPumpStatusOf */



  public final long getTotalBytes() {
    return totalBytes;
  }	/* getTotalBytes */

}	/* StreamPump */
