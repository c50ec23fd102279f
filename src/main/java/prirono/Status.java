package prirono;

/**
 * Status codes: 1xxxx while running, 4xxxx once shut down.
 */
public final class Status {

  private Status() {
  }	/* <init> */



  public static boolean isRunningStatus(int status) {
    // 10000 to 19999 inclusive; shutdown codes are 40000 to 49999.
    return status >= 10000 && status < 20000;
  }	/* isRunningStatus */



  public static boolean isShutdownStatus(int status) {
    return status >= 40000 && status < 50000;
  }	/* isShutdownStatus */



  /** @return the code and its meaning, e.g. "10006 paused". */
  public static String describe(int status) {
    String text;

    switch (status) {
    case 10000: text = "running";	break;
    case 10006: text = "paused";	break;
    case 40001: text = "finished";	break;
    case 40025: text = "shut down";	break;
    default:
      // Codes without text of their own take the text of their range, e.g. 10003 gives "10003
      // running" and 30000 gives "30000 unknown".
      text = isRunningStatus(status)? "running":
             isShutdownStatus(status)? "shut down": "unknown";
    }	/* switch */
    return status + " " + text;
  }	/* describe */

}	/* Status */
