package prirono;

/**
 * An object that reports its status.
 */
public interface StatusProvider {

  /**
   * The status as text, for display.
   */
  String getStatusText();

  /** @return a StatusEvent with the current status and payload. */
  Object currentState();

}	/* StatusProvider */
