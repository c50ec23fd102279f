/*
 * Reacts to readable-socket events for one session. It reads the available bytes, cuts each
 * complete XML document out of the session's buffer, parses it and hands the parsed node to the
 * session's receiver. End of stream, an unparseable document, or an incomplete document grown past
 * the size limit each close the session. A partial document below the limit stays buffered until a
 * later read completes it.
 */
package prirono.client;

import prirono.Log;
import prirono.SocketReadListener;
import prirono.util.IncompleteDataException;
import prirono.util.ParseException;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlParser;

public class SocketXmlReader implements SocketReadListener {
  SocketXmlReader(SocketSession session) {
    this.session=session;
  }
  final SocketSession session;
  @Override
  public void onReadable() {
    final SocketSession session=this.session;
    // read returns -1 at end of stream and 0 when nothing arrived; the bytes go into the session's
    // buffer, which keeps leftover bytes between calls.
    int bytesRead=session.socket.read(SocketSession.buffer(session));
    if (bytesRead==-1) {
      Log.log("Got eof when reading from socket",15,SocketSession.logCategory(session)); 
      SocketSession.close(session,40103);
      return;
    }
    else if (bytesRead==0) return;
    // Drains every complete document now buffered; the loop ends only when the buffer is empty,
    // the next document is still incomplete, or the session was closed.
    while (true) {
      if (SocketSession.buffer(session).isEmpty()) return;
      String xml;
      try {xml=SocketSession.buffer(session).nextDocument();} catch (IncompleteDataException e) { 
        // an incomplete document larger than 1 MB is not waited for any longer
        if (SocketSession.buffer(session).size()> 1048576) {
          Log.log("Xml document too large: "+SocketSession.buffer(session).size(), 
              10,SocketSession.logCategory(session));
          SocketSession.close(session,40029);
        }
        return;
      }
      XmlNode xmlNode;
      try                 { xmlNode=XmlParser.parse(xml); }
      catch (ParseException e) { Log.log("When parsing "+xml+" from socket: "+e,15,SocketSession.logCategory(session));
        SocketSession.close(session,40029);
        return; }
      
      // Without braces this condition guards only the log call below; receive runs for every
      // parsed document.
      if (session.shouldLogReceived(xml,xmlNode)) 

      Log.log("We received on socket:\n"+xml,15,SocketSession.logCategory(session));     
      SocketSession.receiver(session).receive(xmlNode);
    }
  }
}
