package prirono.util.xml;

import prirono.j.util.ObjectList;

/**
 * Writes a list of items, each XmlConvertible, as XML tags.
 */
public final class ItemSerializer {

  private ItemSerializer() {
  }	/* <init> */



  /** @return One tag per item, in the list's order. */
  public static XmlNodeView[] toXml(ObjectList items) {
    XmlNodeView[] nodes = new XmlNodeView[items.size()];

    for (int i = 0; i < nodes.length; i++)
      nodes[i] = ((XmlConvertible)items.get(i)).toXmlNode();
    return nodes;
  }	/* toXml */

}	/* ItemSerializer */
