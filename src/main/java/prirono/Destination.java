package prirono;

/**
 * A place to connect to: a named address of some type, possibly
 * reached through hops, each of which is a destination itself.
 */
public class Destination {

  private final String name;
  private final int type;
  /**
   * Each hop is a Destination itself, so hops can nest. The array is kept as given.
   */
  private final Destination[] hops;



  /** @param hops Null when the destination has no hops. */
  public Destination(String name, int type, Destination[] hops) {
    this.name = name;
    this.type = type;
    this.hops = hops;
  }	/* <init> */



  public final String getName() {
    return name;
  }	/* getName */



  public final int getType() {
    return type;
  }	/* getType */



  /**
   * The array itself, not a copy, so a caller's change shows in this destination.
   */
  public final Destination[] getHops() {
    return hops;
  }	/* getHops */



  @Override
  public String toString() {
    // Hops are not printed.
    return name + " (type " + type + ")";
  }	/* toString */

}	/* Destination */
