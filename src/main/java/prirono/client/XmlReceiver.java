package prirono.client;

import prirono.util.xml.XmlNode;

/**
 * Takes each XML document a socket session reads.
 */
public interface XmlReceiver {

  /**
   * Called once for each document read, in the order received.
   */
  void receive(XmlNode document);

}	/* XmlReceiver */
