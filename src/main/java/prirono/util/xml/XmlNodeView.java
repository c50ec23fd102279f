package prirono.util.xml;

import prirono.j.util.ObjectList;
import prirono.util.ParseException;

/**
 * Read access to an XML tag: its name, attributes, text and child
 * tags.
 */
public interface XmlNodeView {

  String name();

  /** @return The attribute's value, or null if it is absent. */
  String attribute(String name);

  /** @return The attribute's value, or dflt if it is absent. */
  String attributeOr(String name, String dflt);

  /** @return The text directly inside the tag, "" if none. */
  String text();

  /** @return The first child tag of that name, or dflt if none. */
  XmlNodeView child(String name, XmlNodeView dflt);

  /** @return The child tags of that name, in document order. */
  ObjectList children(String name);

  /** @return A deep copy that can be changed. */
  XmlNode copy();

  /** @exception ParseException If the tag has another name. */
  void expectName(String name) throws ParseException;

}	/* XmlNodeView */
