package prirono;

/**
 * A thread's label, shared by the threads that an OctoThread creates.
 */
public final class ThreadLabel {

  public final String name;



  /**
   * The name is kept as given; null is not checked.
   */
  public ThreadLabel(String name) {
    this.name = name;
  }	/* <init> */

}	/* ThreadLabel */
