package prirono;

/**
 * Told once, by the source it listens to, that the source has data
 * or has ended.
 */
public interface SourceListener {

  /**
   * Called when the source has data to read.
   */
  void dataAvailable(DataSource source);

  /**
   * Called when the source will give no more data.
   */
  void sourceEnded(DataSource source);

}	/* SourceListener */
