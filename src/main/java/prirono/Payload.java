package prirono;

/**
 * What comes with a shutdown status; NONE when nothing does.
 */
public final class Payload {

  /**
   * The single instance, so == tells that no payload came.
   */
  public static final Payload NONE = new Payload();



  private Payload() {
  }	/* <init> */



  @Override
  public String toString() {
    return "no payload";
  }	/* toString */

}	/* Payload */
