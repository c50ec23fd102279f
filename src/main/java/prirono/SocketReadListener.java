package prirono;

/**
 * Told each time its socket can be read.
 */
public interface SocketReadListener {

  /**
   * Called once for each time the socket can be read.
   */
  void onReadable();

}	/* SocketReadListener */
