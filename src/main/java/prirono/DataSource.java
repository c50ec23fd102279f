package prirono;

/**
 * Data that a pump moves into a buffer.
 */
public interface DataSource {

  /** The object the source belongs to; a pump's lock is named after it. */
  Object getOwner();

  /** The source gives data once started. */
  void start();

  /**
   * Moves what the source has now into the buffer, as much as fits, without waiting.
   *
   * @return the bytes moved; zero or less when there are none now.
   */
  int read(prirono.util.DataBuffer into);

  /**
   * Tells the listener once that data are available or that the source has ended; at once if
   * either is already so.
   */
  void listen(SourceListener listener);

  /**
   * Closes what the source reads from; InputStreamSource closes its stream and only logs a
   * failure.
   */
  void close();

}	/* DataSource */
