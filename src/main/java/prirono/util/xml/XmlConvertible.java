package prirono.util.xml;

/**
 * An object that can be written as an XML tag.
 */
public interface XmlConvertible {

  /**
   * Returns a tag for this object, as ItemSerializer.toXml writes it.
   */
  XmlNodeView toXmlNode();

}	/* XmlConvertible */
