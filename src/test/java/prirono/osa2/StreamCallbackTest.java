/*
 * Checks StreamCallback built from a signal element or from type, callback and data text, and the
 * streamsignal commands it builds. These carry xmlcallback only when one was given, and
 * playerbuffer only through buildSignal.
 */
package prirono.osa2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import prirono.util.ParseException;
import prirono.util.xml.XmlParser;

public class StreamCallbackTest {

  @Test
  public void fromXmlAndSignals() throws Exception {
    StreamCallback s = new StreamCallback(XmlParser.parse(
      "<signal type=\"cue\" xmlcallback=\"cb&amp;1\"><x/><data id=\"7\">ad <b/>break</data></signal>"));

    assertEquals("cue", s.type);
    assertEquals("cb&1", s.xmlCallback);
    // Only the data child is kept, and when it is written out its text pieces are joined ahead of
    // its child element.
    assertEquals("<data id=\"7\">ad break<b/></data>", s.data.toString());
    assertEquals("<e cmd=\"streamsignal\" xmlcallback=\"cb&amp;1\"/>", s.buildDefaultSignal().toString());
    assertEquals("<e cmd=\"streamsignal\" xmlcallback=\"cb&amp;1\" playerbuffer=\"0\"/>",
                 s.buildSignal(0).toString());

    StreamCallback bare = new StreamCallback(XmlParser.parse("<signal type=\"end\"/>"));
    assertNull(bare.xmlCallback);
    assertNull(bare.data);
    assertEquals("<e cmd=\"streamsignal\" playerbuffer=\"2500\"/>", bare.buildSignal(2500).toString());
  }

  @Test
  public void dataFromText() throws Exception {
    StreamCallback s = new StreamCallback("cue", "cb", "<data><n v=\"1\"/></data>");
    assertEquals("<data><n v=\"1\"/></data>", s.data.toString());
    assertNull(new StreamCallback("cue", null, null).data);

    // An unclosed element, a mismatched element, empty text and two top-level elements are each
    // rejected with a ParseException.
    for (String bad: new String[] {"<data>", "<data></x>", "", "<a/><b/>"})
      try {
        new StreamCallback("cue", null, bad);
        fail(bad);
      } catch (ParseException e) {
        // expected
      }
  }
}
