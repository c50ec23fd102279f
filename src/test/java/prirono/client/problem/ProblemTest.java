/*
 * Checks how Problem is read from and written to XML and found on a session. A problem element
 * carries errno, debug and a comma-separated msgs attribute, pitem children whose v children are
 * the values, and an attached element. toString joins them as debug, items, errno in parentheses,
 * then messages.
 */
package prirono.client.problem;

import static org.junit.Assert.*;

import org.junit.Test;

import prirono.Closer;
import prirono.Session;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlParser;

public class ProblemTest {

  static final String XML = "<problem debug=\"boom\" errno=\"7\" msgs=\"a,b\" extra=\"kept\">"
    + "<pitem name=\"onurl\"><v>x</v><v>y</v></pitem><pitem name=\"notfound\"/>"
    + "<attached text=\"Blocked\"/></problem>";

  @Test
  public void parse() throws Exception {
    Problem p = Problem.parse(XmlParser.parse(XML));
    assertEquals(7, p.errno);
    assertEquals("boom", p.getDebug());
    // value(1, null) takes the second v. A pitem without v children has null values rather than an
    // empty list.
    assertEquals("y", p.findItem("onurl").value(1, null));
    assertNull(p.findItem("notfound").values);
    assertFalse(p.hasItem("description"));
    assertEquals(404, p.httpStatus());
    assertEquals("Blocked", p.getAttached().attribute("text"));
    assertEquals("boom: onurl=x/y, notfound(7)a, b", p.toString());
  }

  @Test
  public void writtenBackUnmodifiedAndModified() throws Exception {
    XmlNode out = new XmlNode("r");
    Problem.writeTo(out, Problem.parse(XmlParser.parse(XML)));
    // Unchanged, the parsed problem is written back equal to its source, including the unknown
    // extra attribute. Once modified, it is rebuilt and extra is dropped.
    assertEquals(XmlParser.parse(XML), out.childNode("problem", null));

    Problem p = Problem.parse(XmlParser.parse(XML)).addItem("description", "gone").addMessage("c");
    out = new XmlNode("r");
    Problem.writeTo(out, p);
    assertNull(out.childNode("problem", null).attribute("extra"));
    Problem back = Problem.fromXml(out, false);
    assertEquals("gone", back.findItem("description").value(0, null));
    assertEquals("boom: onurl=x/y, notfound, description=gone(7)a, b, c", back.toString());
    assertEquals("Blocked", back.getAttached().attribute("text"));
    assertEquals(404, back.http);

    out = new XmlNode("r");
    // Neither NONE nor null writes a problem element.
    Problem.writeTo(out, Problems.NONE);
    Problem.writeTo(out, null);
    assertNull(out.childNode("problem", null));
  }

  @Test
  public void fromXmlWithABadTag() throws Exception {
    // A non-numeric errno gives a problem whose debug text names errno, instead of an exception.
    Problem p = Problem.fromXml(XmlParser.parse("<r><problem errno=\"x\"/></r>"), false);
    assertTrue(p.getDebug(), p.getDebug().contains("errno"));
    assertNull(Problem.fromXml(new XmlNode("r"), false));
    assertNotNull(Problem.fromXml(new XmlNode("r"), true));
  }

  @Test
  public void ofSession() throws Exception {
    Session s = new Session();
    assertNull(Problem.ofSession(s, false));
    assertTrue(Problem.ofSession(s, true).hasItem("noresult"));

    Problem closed = Problems.userClosed();
    s.complete(Closer.closeWith(closed));
    assertSame(closed, Problem.ofSession(s, false));
    assertTrue(Problems.isHarmless(closed));

    s = new Session();
    s.complete(XmlParser.parse("<r><problem errno=\"3\"/></r>"));
    // A problem found only in the completion XML does not count as an existing one, yet ofSession
    // parses it.
    assertNull(Problem.existingOf(s));
    assertEquals(3, Problem.ofSession(s, true).errno);
  }
}
