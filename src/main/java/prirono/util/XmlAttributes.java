package prirono.util;

import prirono.util.xml.XmlNodeView;

/**
 * Reads typed attributes of XML tags.
 */
public final class XmlAttributes {

  private XmlAttributes() {
  }	/* <init> */



  /**
   * @return The attribute as an int, or the default when it is absent.
   * @exception ParseException If it is present and not an int.
   */
  public static int intAttribute(XmlNodeView node, String name, int dflt)
       throws ParseException {
    String value = node.attribute(name);

    // Only absence gives the default; an empty value throws, and surrounding spaces are trimmed.
    if (value == null)
      return dflt;
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new ParseException("Attribute " + name + " of <" + node.name()
                               + "> is not a number: '" + value + "'");
    }	/* try */
  }	/* intAttribute */

}	/* XmlAttributes */
