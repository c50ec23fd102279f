/*
 * Checks how RouteResolver turns the hops of a Destination into a Route, using Hosts, a resolver
 * whose answers come from a small XML document. resolveRoute combines resolveHop's answer for each
 * hop: all direct gives the shared DIRECT route, all unreachable gives null, and a mix gives a
 * route of the answers in hop order. Resolvers are compared through the XML form that toXmlNode
 * returns.
 */
package prirono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlParser;

public class RouteResolverTest {

  /** Reaches the hosts in its XML form directly; hosts named "via..." through a proxy. */
  static class Hosts extends RouteResolver {
    static final Route PROXY = new Route(new Route[] {Route.DIRECT});
    final XmlNode xml;

    Hosts(String xml) throws Exception {
      this.xml = XmlParser.parse(xml);
    }

    @Override
    public Route resolveHop(Destination d) {
      // The via prefix is checked before the host list, so via1 gets PROXY although no host entry
      // names it.
      if (d.getName().startsWith("via"))
        return PROXY;
      for (prirono.j.util.IIterator i = xml.children("host").iterator(); i.hasNext();)
        if (d.getName().equals(((XmlNode)i.next()).attribute("n")))
          return Route.DIRECT;
      return null;
    }

    @Override
    public XmlNode toXmlNode() {
      return xml;
    }

    @Override
    public int hashCode() {
      return computeHash();
    }

    @Override
    public String toString() {
      return "Hosts " + xml;
    }
  }

  /**
   * Makes one type-0 destination without hops per name, in order, and wraps them as the hops of a
   * type-0 destination named dest.
   */
  static Destination via(String... hops) {
    Destination[] d = new Destination[hops.length];
    for (int i = 0; i < hops.length; i++)
      d[i] = new Destination(hops[i], 0, null);
    return new Destination("dest", 0, d);
  }

  @Test
  public void resolvesEachHop() throws Exception {
    Hosts r = new Hosts("<r><host n=\"a\"/><host n=\"b\"/></r>");

    assertSame(Route.DIRECT, r.resolveRoute(via("a", "b")));

    Route mixed = r.resolveRoute(via("a", "far", "via1"));
    assertArrayEquals(new Route[] {Route.DIRECT, null, Hosts.PROXY}, mixed.getHops());
    assertEquals("route[direct, unreachable, route[direct]]", mixed.toString());

    assertNull(r.resolveRoute(via("far", "farther")));
  }

  @Test
  public void withoutHopsOnlyType1024IsDirect() throws Exception {
    Hosts r = new Hosts("<r/>");

    // With no hops the type alone decides: 1024 is direct though no host is listed, and 0 is
    // unreachable. An empty hops array also gives null.
    assertSame(Route.DIRECT, r.resolveRoute(new Destination("local", 1024, null)));
    assertNull(r.resolveRoute(new Destination("a", 0, null)));
    assertNull(r.resolveRoute(via()));
  }

  @Test
  public void equalWhenTheXmlFormsAre() throws Exception {
    Hosts a = new Hosts("<r k=\"1\" m=\"2\"><host n=\"a\"/>\n</r>");
    Hosts b = new Hosts("<r m=\"2\" k=\"1\"><host n=\"a\"></host></r>");
    // The anonymous subclass is a different class, yet it equals a, so equality goes by the XML
    // form and not by the class.
    RouteResolver other = new Hosts("<r k=\"1\" m=\"2\"><host n=\"a\"/></r>") {
    };

    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertEquals(a, other);
    assertNotEquals(a, new Hosts("<r k=\"1\" m=\"2\"><host n=\"b\"/></r>"));
    assertNotEquals(a, new Hosts("<r k=\"1\"><host n=\"a\"/></r>"));
    assertNotEquals(a, new Hosts("<r k=\"1\" m=\"2\"><host n=\"a\">x</host></r>"));
    assertNotEquals(a, new Hosts("<r k=\"1\" m=\"2\"><host n=\"a\"/><host n=\"a\"/></r>"));
    assertNotEquals(a, "r");
  }
}
