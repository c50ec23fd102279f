package prirono.j;

/**
 * Describes a Java thread for diagnostics.
 */
public final class ThreadInfo {

  private ThreadInfo() {
  }	/* <init> */



  public static String describe(Thread thread) {
    if (thread == null)
      return "no thread";
    // e.g. "main RUNNABLE priority 5".
    return thread.getName() + " " + thread.getState() + " priority " + thread.getPriority();
  }	/* describe */

}	/* ThreadInfo */
