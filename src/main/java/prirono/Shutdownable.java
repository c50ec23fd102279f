package prirono;

/**
 * An object that shuts down and runs hooks when it has.
 */
public interface Shutdownable {

  /**
   * Registers a listener to run once the object has shut down.
   */
  boolean addShutdownHook(ShutdownListener listener);

}	/* Shutdownable */
