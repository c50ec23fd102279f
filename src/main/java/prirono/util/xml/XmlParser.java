package prirono.util.xml;

import prirono.util.ParseException;

/**
 * Reads an XML document into XmlNodes, through the JDK's parser.
 */
public final class XmlParser {

  /**
   * Only static use: there are no instances.
   */
  private XmlParser() {
  }	/* <init> */



  /**
   * @return The document's root tag.
   * @exception ParseException If the text is not well-formed XML.
   */
  public static XmlNode parse(String xml) throws ParseException {
    org.w3c.dom.Document doc;

    try {
      javax.xml.parsers.DocumentBuilderFactory factory
        = javax.xml.parsers.DocumentBuilderFactory.newInstance();

      // No document type: nothing outside the text is read.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();

      // A fatal parse error still comes out of parse as SAXException and is caught below.
      builder.setErrorHandler(null);
      doc = builder.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
    } catch (org.xml.sax.SAXException | java.io.IOException
             | javax.xml.parsers.ParserConfigurationException e) {
      // Every failure, including a parser that cannot be configured, ends as ParseException with
      // the JDK's message.
      throw new ParseException("Not well-formed xml: " + e.getMessage());
    }	/* try */
    // Only the root element is converted, so comments and processing instructions outside it are
    // dropped.
    return convert(doc.getDocumentElement());
  }	/* parse */



  /**
   * Copies a DOM element recursively, so the depth of recursion is the tag nesting depth. CDATA
   * sections are Text nodes too, so their text is kept; comments are skipped.
   */
  private static XmlNode convert(org.w3c.dom.Element element) {
    XmlNode node = new XmlNode(element.getTagName());
    org.w3c.dom.NamedNodeMap attributes = element.getAttributes();
    StringBuilder text = new StringBuilder();

    // Attributes come in NamedNodeMap order, which need not be document order.
    for (int i = 0; i < attributes.getLength(); i++)
      node.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());

    // Text runs between child tags are joined, e.g. "a<b/>c" gives text "ac" and one child b.
    for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof org.w3c.dom.Element)
        node.addChild(convert((org.w3c.dom.Element)n));
      else if (n instanceof org.w3c.dom.Text)
        text.append(n.getNodeValue());
    }	/* for */

    // Text that is only white space between tags is layout, not content.
    if (text.toString().trim().length() > 0)
      node.setText(text.toString());
    return node;
  }	/* convert */

}	/* XmlParser */
