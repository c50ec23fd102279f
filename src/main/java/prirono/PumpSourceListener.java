package prirono;

/**
 * Runs a waiting StreamPump again when its source has data, and
 * finishes it when the source has ended.
 */
final class PumpSourceListener implements SourceListener {

  private final StreamPump pump;



  PumpSourceListener(StreamPump pump) {
    this.pump = pump;
  }	/* <init> */



  @Override
  public void dataAvailable(DataSource source) {
    // Only a pump still waiting (10000) for this source reads again.
    if (source == StreamPump.sourceOf(pump) && StreamPump.statusOf(pump) == 10000)
      pump.runPass();
  }	/* dataAvailable */



  @Override
  public void sourceEnded(DataSource source) {
    // An end counts only for the pump's current source while it is waiting; the pump is then given
    // status 40001.
    if (source == StreamPump.sourceOf(pump) && StreamPump.statusOf(pump) == 10000)
      StreamPump.handleStatusOf(pump, 40001);
  }	/* sourceEnded */

}	/* PumpSourceListener */
