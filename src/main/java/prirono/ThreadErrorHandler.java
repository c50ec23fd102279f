package prirono;

/**
 * Reports a throwable that escaped an OctoThread's body.
 */
public class ThreadErrorHandler {

  public void handle(OctoThread thread, Throwable exc) {
    // Only logs; a subclass can override this to react otherwise.
    Log.log(exc, "Uncaught in " + thread.getName(), 5, "OctoThread");
  }	/* handle */

}	/* ThreadErrorHandler */
