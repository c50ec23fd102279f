package prirono.osa2;

/**
 * Told the status of a session when it is asked for.
 */
public interface StatusListener {

  /**
   * Receives the status reported for one call of status().
   */
  void onStatus(SessionStatus status);

}	/* StatusListener */
