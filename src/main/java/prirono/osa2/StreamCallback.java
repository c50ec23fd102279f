package prirono.osa2;

import prirono.util.ParseException;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;
import prirono.util.xml.XmlParser;

/**
 * A stream signal consists of a type, an optional xml callback and optional data.
 */
public final class StreamCallback {
  
  public StreamCallback(String type,String xmlCallback,
                        String dataXml) throws ParseException
  {this.type=type;
   this.xmlCallback=xmlCallback;
   // The data is parsed here, so malformed data makes the constructor throw ParseException.
   this.data=dataXml==null ? null : XmlParser.parse(dataXml);
  }
  
  public StreamCallback(XmlNodeView streamSignal) throws ParseException {
    // The xml callback may be null, and buildSignal then leaves the attribute out.
    this.type=streamSignal.attribute("type");
    this.xmlCallback=streamSignal.attribute("xmlcallback");
    final XmlNodeView dataTag=streamSignal.child("data",null);
                   this.data=dataTag==null ? null : dataTag.copy();
  }

  /**
   * The type of the stream signal.
   */
  final public String type;
  /**
   * The xml callback is optional. It is put into the streamsignal command.
   */
  final public String xmlCallback; 
  /**
   * The data is optional. It is a tag with the data of the stream signal.
   */
  final public XmlNodeView data;
  /**
   * Builds the streamsignal command.
   * @param playerBufferMs The player buffer; -1 leaves it out.
   * @return You can send it to the system.
   */
  public XmlNode buildSignal(final long playerBufferMs)
  {final XmlNode signal=new XmlNode("e").setAttribute("cmd","streamsignal");
   if (xmlCallback!=null) signal.setAttribute("xmlcallback",xmlCallback);
   // -1 is the marker that leaves out the playerbuffer attribute; any other value, including 0, is
   // sent.
   if (playerBufferMs!=-1) signal.setAttribute("playerbuffer",""+playerBufferMs);
   return signal;
  }
  /**
   * @return You can send it to the system. The player buffer is left out.
   */
  public XmlNode buildDefaultSignal() {return buildSignal(-1);}

}
