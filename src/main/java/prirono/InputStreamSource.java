package prirono;

/**
 * A data source on an input stream, e.g. a socket's: a read takes
 * what the stream has without waiting, and an OctoThread waits for
 * more while a listener listens.
 */
public class InputStreamSource implements DataSource, Registrable {

  /**
   * Pushback lets the watch thread read one byte to learn that data is there, then put it back for
   * read().
   */
  private final java.io.PushbackInputStream in;
  private final Object owner;
  private final String name;

  private final Lock lock = Lock.create(this);

  private boolean started;
  private boolean ended;

  /** Listens until told; then null. */
  private SourceListener listener;



  public InputStreamSource(java.io.InputStream in, Object owner, String name) {
    this.in    = new java.io.PushbackInputStream(in);
    this.owner = owner;
    this.name  = name;
  }	/* <init> */



  @Override
  public Object getOwner() {
    return owner;
  }	/* getOwner */



  @Override
  public String getRegistryName() {
    return name;
  }	/* getRegistryName */



  @Override
  public void start() {
    synchronized (lock) {
      started = true;
    }	/* synchronized */
    watch();
  }	/* start */



  @Override
  public int read(prirono.util.DataBuffer into) {
    synchronized (lock) {
      // Before start() a read moves nothing, even if the stream has data.
      if (!started)
	return 0;
    }	/* synchronized */
    try {
      // available() bounds the read so that it does not block. Zero available gives 0, not the
      // end; only watch() finds the end.
      byte[] bytes = new byte[Math.min(in.available(), into.space())];
      int    n	   = bytes.length > 0? in.read(bytes): 0;

      return n > 0? into.append(bytes, 0, n): n;
    } catch (java.io.IOException e) {
      Log.log(e, "Reading " + name, 12, "Source");
      // A read failure is reported like the end of the stream.
      return -1;
    }	/* try */
  }	/* read */



  @Override
  public void listen(SourceListener listener) {
    synchronized (lock) {
      this.listener = listener;
    }	/* synchronized */
    watch();
  }	/* listen */



  /** Once started and listened to, waits on an OctoThread for a byte or the end. */
  private void watch() {
    final SourceListener told;
    boolean		 atEnd;

    synchronized (lock) {
      // Both start and a listener are needed, so whichever of start() or listen() comes second
      // begins the wait.
      if (!started || listener == null)
	return;
      told     = listener;
      // Cleared so that each listener is told only once; a further wait needs another listen().
      listener = null;
      atEnd    = ended;
    }	/* synchronized */

    // Once ended, a new listener is told at once, on the caller's thread.
    if (atEnd) {
      told.sourceEnded(this);
      return;
    }	/* if */

    new OctoThread("watch " + name, new ThreadBody() {
      @Override
      public void run() {
	int b;

	try {
	  // Blocks for one byte or the end. The byte is pushed back, and available() counts it, so the
	  // next read() gets it.
	  b = in.read();
	  if (b >= 0)
	    in.unread(b);
	} catch (java.io.IOException e) {
	  Log.log(e, "Waiting on " + name, 12, "Source");
	  b = -1;
	}	/* try */
	if (b < 0) {
	  synchronized (lock) {
	    ended = true;
	  }	/* synchronized */
	  // The listener is called on the OctoThread, outside the lock.
	  told.sourceEnded(InputStreamSource.this);
	} else
	  told.dataAvailable(InputStreamSource.this);
      }	/* run */
    }).start();
  }	/* watch */



  @Override
  public void close() {
    try {
      in.close();
    } catch (java.io.IOException e) {
      Log.log(e, "Closing " + name, 12, "Source");
    }	/* try */
  }	/* close */



  @Override
  public String toString() {
    return "source " + name;
  }	/* toString */

}	/* InputStreamSource */
