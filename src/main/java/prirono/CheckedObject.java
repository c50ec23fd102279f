package prirono;

/**
 * Holds a check status that can be written to the log.
 */
public abstract class CheckedObject {

  /**
   * Written by setDebugEnabled() only; nothing in this class reads it.
   */
  private static boolean debugEnabled = true;

  private CheckStatus 
       checkStatus;

  @Override
  protected final void finalize() {
  }	/* finalize */

  /** Logs the check status, or that it is null. */
  public final void logStatusCheck(String text) {

    // A null status is logged as text instead of being passed to the logger.
    if (checkStatus == null) {
      Log.log("checkstatus for "
                                         + text + " is null",
                                         15, 
                                         "finalize");
    } else {
      Log.log(checkStatus, "Value of checkstatus for " + text,
                                         15,
                                         "finalize");
    }	/* else */
  }	/* logStatusCheck */

  
  public static void setDebugEnabled(boolean on) {

    debugEnabled = on;
  
  }	/* setDebugEnabled */


}	/* CheckedObject */
