package prirono;

/**
 * How a destination can be reached: DIRECT, or one route per hop,
 * null for a hop that cannot be reached.
 */
public class Route {

  /**
   * DIRECT is told apart only by its null hops; getHops() and toString() rely on that.
   */
  public static final Route DIRECT = new Route(null);

  private final Route[] hops;



  public Route(Route[] hops) {
    this.hops = hops;
  }	/* <init> */



  /** @return The route of each hop; null for DIRECT. */
  public final Route[] getHops() {
    return hops;
  }	/* getHops */



  @Override
  public String toString() {
    if (hops == null)
      return "direct";

    prirono.util.TextBuilder buf = new prirono.util.TextBuilder();

    buf.append("route[");
    for (int i = 0; i < hops.length; i++) {
      if (i > 0)
        buf.append(", ");
      // A null hop stands for one that cannot be reached, so it is printed instead of being
      // dereferenced.
      buf.append(hops[i] == null? "unreachable": hops[i].toString());
    }	/* for */
    return buf.append("]").toString();
  }	/* toString */

}	/* Route */
