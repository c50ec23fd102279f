package prirono.client.problem;

import prirono.j.util.IIterator;
import prirono.j.util.ObjectList;
import prirono.util.ParseException;
import prirono.util.xml.XmlConvertible;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

/**
 * One item of a problem: a name and its values, such as notfound, or onurl with the options
 * found on the URL. Written as &lt;pitem name="onurl"&gt;&lt;v&gt;a&lt;/v&gt;&lt;/pitem&gt;.
 * Items are equal when their names are, so a problem holds each name once.
 */
public final class ProblemItem implements XmlConvertible {

  public final String name;

  /** The values; null if the item has none. */
  public final String[] values;

  public ProblemItem(String name, String[] values) {
    this.name   = name;
    this.values = values;
  }	/* <init> */

  static ProblemItem parse(XmlNodeView item) throws ParseException {
    item.expectName("pitem");
    final String name = item.attribute("name");
    // The name is required because equals() and hashCode() use it.
    if (name == null) {
      throw new ParseException("pitem without a name");
    }
    final ObjectList v = item.children("v");
    // No v children gives null values rather than an empty array, so toXmlNode() writes the item
    // back the same way.
    if (v.isEmpty()) {
      return new ProblemItem(name, null);
    }
    final String[] values = new String[v.size()];
    int i = 0;
    for (IIterator it = v.iterator(); it.hasNext(); ) {
      values[i++] = ((XmlNodeView)it.next()).text();
    }
    return new ProblemItem(name, values);
  }	/* parse */

  /** The value at index, or dflt if there is none. */
  public String value(int index, String dflt) {
    // e.g. values {a, b}: value(1, "x") gives "b", value(2, "x") gives "x".
    return values != null && index < values.length ? values[index] : dflt;
  }	/* value */

  @Override
  public XmlNodeView toXmlNode() {
    final XmlNode node = new XmlNode("pitem").setAttribute("name", name);
    if (values != null) {
      for (String v : values) {
        node.addChild(new XmlNode("v").setText(v));
      }
    }
    return node;
  }	/* toXmlNode */

  @Override
  public boolean equals(Object o) {
    // Only names are compared; items with different values are equal.
    return o instanceof ProblemItem && ((ProblemItem)o).name.equals(name);
  }	/* equals */

  @Override
  public int hashCode() {
    return name.hashCode();
  }	/* hashCode */

  @Override
  public String toString() {
    // e.g. onurl with values a and b prints "onurl=a/b".
    return values == null ? name : name + "=" + String.join("/", values);
  }	/* toString */

}	/* ProblemItem */
