package prirono.util.xml;

import prirono.j.util.ObjectList;
import prirono.util.ParseException;

/**
 * An XML tag that can be built and changed: a name, attributes in the
 * order they were set, text and child tags. toString() writes it as
 * XML.
 */
public class XmlNode implements XmlNodeView {

  /**
   * Orders tags by name, attributes (whatever their order), text and
   * children; 0 for tags with the same content.
   */
  public static final java.util.Comparator<XmlNodeView> COMPARATOR
    = new java.util.Comparator<XmlNodeView>() {
      @Override
      public int compare(XmlNodeView a, XmlNodeView b) {
        // Both views must be XmlNode instances; any other XmlNodeView throws ClassCastException.
        XmlNode x = (XmlNode)a;
        XmlNode y = (XmlNode)b;
        int c = x.name.compareTo(y.name);

        // Sorted copies, so attributes set in a different order still compare equal.
        java.util.Iterator<java.util.Map.Entry<String, String>> ia
          = new java.util.TreeMap<String, String>(x.attributes).entrySet().iterator();
        java.util.Iterator<java.util.Map.Entry<String, String>> ib
          = new java.util.TreeMap<String, String>(y.attributes).entrySet().iterator();

        while (c == 0 && ia.hasNext() && ib.hasNext()) {
          java.util.Map.Entry<String, String> ea = ia.next();
          java.util.Map.Entry<String, String> eb = ib.next();

          c = ea.getKey().compareTo(eb.getKey());
          if (c == 0)
            c = ea.getValue().compareTo(eb.getValue());
        }	/* while */
        if (c == 0)
          c = Boolean.compare(ia.hasNext(), ib.hasNext());
        if (c == 0)
          c = x.text.compareTo(y.text);
        if (c == 0)
          c = Integer.compare(x.children.size(), y.children.size());
        for (int i = 0; c == 0 && i < x.children.size(); i++)
          c = compare(x.children.get(i), y.children.get(i));
        return c;
      }	/* compare */
    };

  private final String name;

  private final java.util.LinkedHashMap<String, String> attributes
    = new java.util.LinkedHashMap<String, String>();

  private String text = "";

  private final java.util.ArrayList<XmlNode> children
    = new java.util.ArrayList<XmlNode>();



  public XmlNode(String name) {
    this.name = name;
  }	/* <init> */



  /** @param deep With the child tags, else only name, attributes and text. */
  public static XmlNode copyOf(XmlNodeView view, boolean deep) {
    // Only XmlNode views can be copied; the text string is shared, and children are copied only
    // when deep.
    XmlNode from = (XmlNode)view;
    XmlNode node = new XmlNode(from.name);

    node.attributes.putAll(from.attributes);
    node.text = from.text;
    if (deep)
      for (XmlNode child: from.children)
        node.children.add(copyOf(child, true));
    return node;
  }	/* copyOf */



  public XmlNode setAttribute(String name, String value) {
    attributes.put(name, value);
    return this;
  }	/* setAttribute */



  public XmlNode setText(String text) {
    this.text = text;
    return this;
  }	/* setText */



  /** Adds the tag itself, not a copy. */
  public XmlNode addChild(XmlNodeView child) {
    // The tag is kept, not copied: later changes to it show here, and adding it twice writes it
    // twice.
    children.add((XmlNode)child);
    return this;
  }	/* addChild */



  public XmlNode addChild(XmlNodeView[] all) {
    for (XmlNodeView child: all)
      addChild(child);
    return this;
  }	/* addChild */



  /** @return The first child tag of that name, or dflt if none. */
  public XmlNode childNode(String name, XmlNode dflt) {
    for (XmlNode child: children)
      if (child.name.equals(name))
        return child;
    return dflt;
  }	/* childNode */



  @Override
  public String name() {
    return name;
  }	/* name */



  @Override
  public String attribute(String name) {
    return attributes.get(name);
  }	/* attribute */



  @Override
  public String attributeOr(String name, String dflt) {
    String value = attributes.get(name);

    return value != null? value: dflt;
  }	/* attributeOr */



  @Override
  public String text() {
    return text;
  }	/* text */



  @Override
  public XmlNodeView child(String name, XmlNodeView dflt) {
    XmlNode child = childNode(name, null);

    return child != null? child: dflt;
  }	/* child */



  @Override
  public ObjectList children(String name) {
    ObjectList list = new ObjectList();

    for (XmlNode child: children)
      if (child.name.equals(name))
        list.add(child);
    return list;
  }	/* children */



  @Override
  public XmlNode copy() {
    return copyOf(this, true);
  }	/* copy */



  @Override
  public void expectName(String name) throws ParseException {
    if (!this.name.equals(name))
      throw new ParseException("Expected <" + name + ">, got <" + this.name + ">");
  }	/* expectName */



  @Override
  public boolean equals(Object o) {
    return o instanceof XmlNode && COMPARATOR.compare(this, (XmlNode)o) == 0;
  }	/* equals */



  /** Consistent with COMPARATOR: the attributes' order does not count. */
  @Override
  public int hashCode() {
    // LinkedHashMap's hash ignores entry order, matching the comparator's sorted attributes.
    return ((name.hashCode() * 31 + attributes.hashCode()) * 31 + text.hashCode()) * 31
           + children.hashCode();
  }	/* hashCode */



  @Override
  public String toString() {
    StringBuilder out = new StringBuilder();

    write(out);
    return out.toString();
  }	/* toString */



  private void write(StringBuilder out) {
    out.append('<').append(name);
    // Attribute values also get quotes escaped, which text between tags does not need.
    for (java.util.Map.Entry<String, String> a: attributes.entrySet())
      out.append(' ').append(a.getKey()).append("=\"")
         .append(escape(a.getValue()).replace("\"", "&quot;")).append('"');
    // A tag without text or children is written self-closing, e.g. <e cmd="open"/>.
    if (text.isEmpty() && children.isEmpty()) {
      out.append("/>");
      return;
    }	/* if */
    out.append('>').append(escape(text));
    for (XmlNode child: children)
      child.write(out);
    out.append("</").append(name).append('>');
  }	/* write */



  private static String escape(String s) {
    // & is replaced first, so the & of &lt; and &gt; is not escaped again.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }	/* escape */

}	/* XmlNode */
