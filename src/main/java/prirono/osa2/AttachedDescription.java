package prirono.osa2;

import prirono.j.util.HashMap;
import prirono.j.util.IIterator;
import prirono.util.ParseException;
import prirono.util.XmlAttributes;
import prirono.util.xml.XmlNodeView;

/**
 * Reads the status of a closed session from the XML that the system attached to its problem:
 * &lt;attached text="..." code="0"&gt;&lt;info name="..." value="..."/&gt;&lt;/attached&gt;.
 */
final class AttachedDescription {

  private AttachedDescription() {
  }	/* <init> */

  /**
   * Sets the status's core entry from the attached tag, and adds its info entries and those of
   * the map (which may be null).
   */
  static void apply(SessionHandle session, XmlNodeView attached, SessionStatus status,
                    HashMap info) {
    int code;
    try {
      // A code that is not a number falls back to 0, as a missing one does.
      code = XmlAttributes.intAttribute(attached, "code", 0);
    } catch (ParseException e) {
      code = 0;
    }	/* catch */
    // A tag without text gets "No description available. ".
    status.setCore(attached.attributeOr("text", "No description available. "), code,
                   "Session " + session.name() + " shut down with attached description", true);
    for (IIterator i = attached.children("info").iterator(); i.hasNext(); ) {
      final XmlNodeView item = (XmlNodeView)i.next();
      // An info tag without a name is listed under "info", and one without a value gets "".
      status.putInfo(item.attributeOr("name", "info"), item.attributeOr("value", ""));
    }
    // The map's entries are added after the tag's own.
    status.putAll(info);
  }	/* apply */

}	/* AttachedDescription */
