package prirono;

/**
 * An object's status and payload at one moment.
 */
public final class StatusEvent {

  public final Object source;

  public final int status;

  public final Object payload;



  public StatusEvent(Object source, int status, Object payload) {
    this.source  = source;
    this.status  = status;
    this.payload = payload;
  }	/* <init> */



  @Override
  public String toString() {
    // e.g. status 40001 with payload x gives "40001 finished (x)".
    return Status.describe(status) + " (" + payload + ")";
  }	/* toString */

}	/* StatusEvent */
