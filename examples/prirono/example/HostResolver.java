/*
 * Resolves a hop to Route.DIRECT exactly when its name is one of the hosts given to the
 * constructor, and lists those hosts as the resolver's XML node.
 */
package prirono.example;

import prirono.Destination;
import prirono.Route;
import prirono.RouteResolver;
import prirono.util.xml.XmlNode;

/**
 * Reaches the hosts it was given directly, and no others.
 */
public final class HostResolver extends RouteResolver {

  private final java.util.Set<String> hosts;



  public HostResolver(String... hosts) {
    // The TreeSet copy drops duplicate names and keeps them sorted, so toXmlNode and toString list
    // each host once in sorted order.
    this.hosts = new java.util.TreeSet<String>(java.util.Arrays.asList(hosts));
  }	/* <init> */



  @Override
  public Route resolveHop(Destination hop) {
    return hosts.contains(hop.getName())? Route.DIRECT: null;
  }	/* resolveHop */



  @Override
  public XmlNode toXmlNode() {
    XmlNode node = new XmlNode("resolver");

    for (String host: hosts)
      node.addChild(new XmlNode("host").setAttribute("name", host));
    return node;
  }	/* toXmlNode */



  @Override
  public int hashCode() {
    return computeHash();
  }	/* hashCode */



  @Override
  public String toString() {
    return "HostResolver " + hosts;
  }	/* toString */

}	/* HostResolver */
