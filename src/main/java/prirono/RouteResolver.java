package prirono;

import prirono.util.xml.XmlNode;

/** 
 * Translates a destination into a route that tells how it can be
 * reached.
 */
public abstract class RouteResolver 
             implements prirono.util.xml.XmlConvertible {

  /**
   * Resolves a single hop.
   *
   * @return The route for the hop, or null if it cannot be reached.
   */
  public abstract Route resolveHop(Destination hop);



  /**
   * Resolves each hop of the destination.
   *
   * @return <b>null</b> if no hop can be reached, Route.DIRECT if
   * every hop is direct, else a route combining the hops. A
   * destination without hops is direct only for type 1024.
   */
  public final Route resolveRoute(Destination d) {
    int  i;
    Destination[]  hops = d.getHops();

    if (hops != null) {
      Route[] results	 = new Route[hops.length];
      boolean   
           allNull   = true;
      boolean   
           allDirect = true;

      for (i = 0; i < hops.length; i++) {
	// The assignment stores the hop's route; one reachable hop is enough to make the result
	// non-null.
	if ((results[i] = resolveHop(hops[i])) != null)
	   allNull = false;
        // An unreachable hop (null) is not direct, so it makes the result a combined route.
        if (results[i]  !=  Route.DIRECT)
	  allDirect = false;
      }	/* for */

      // A combined route may hold null entries for hops that cannot be reached.
      return allNull? null: allDirect? Route.DIRECT: new Route(results);
    } else {
      // Without hops, only type 1024 is taken as reachable directly.
      if (d.getType()==1024) {
	return Route.DIRECT;
      } else {
        Log.log("Don't know how to connect to " + d,
                                               12, "pe.PxRslt");
	return null;
      }	/* else if */
    }	/* else */
  }	/* resolveRoute */



  /** Resolvers are equal when their XML forms compare equal.
   */
  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof RouteResolver))
      return false;

    XmlNode me = toXmlNode();

    XmlNode him =
     ((RouteResolver)o).toXmlNode();
      
    // Equality depends only on the XML form, so it may match resolvers of different classes.
    return XmlNode.COMPARATOR.compare(me, him) == 0;
  }	/* equals */



  /**
   * For subclasses' hashCode(); consistent with equals().
   */
  protected final int computeHash() {
    // Built from the same XML form as equals(), so equal resolvers give equal hashes.
    return 0x1e739bbb ^ toXmlNode().hashCode();
  }	/* computeHash */



  @Override
  public abstract XmlNode toXmlNode();



  @Override
  public abstract int hashCode();



  @Override
  public abstract String toString();

}	/* RouteResolver */
