package prirono.client.problem;

import prirono.util.xml.XmlNode;

/**
 * Makes the problems that the library reports, and tells what they mean.
 */
public final class Problems {

  /** The flyweight for "no problem"; writeTo() writes nothing for it. */
  public static final Problem NONE = new Problem(0);

  private Problems() {
  }	/* <init> */

  /** The user closed the session; this is harmless. */
  public static Problem userClosed() {
    // Each call makes a new Problem; only NONE is shared and compared by identity.
    return new Problem(0).addKey("userclosed").logDefault();
  }	/* userClosed */

  public static Problem withMessage(String message) {
    return new Problem(0).addMessage(message).logDefault();
  }	/* withMessage */

  public static Problem withDebug(String debug) {
    return new Problem(0).setDebugMessage(debug).logDefault();
  }	/* withDebug */

  /** A problem that says no more than that something went wrong. */
  public static Problem createDefault() {
    return new Problem(0).addKey("unspecified").logDefault();
  }	/* createDefault */

  /**
   * A problem for a session's result that is no problem itself: the problem tag of a reply, an
   * exception, or nothing.
   * @param address Where the request went, added as the item address; may be null.
   */
  public static Problem forResult(Object result, String address) {
    final Problem p;
    if (result instanceof XmlNode) {
      p = Problem.fromXml((XmlNode)result, true);
    } else if (result instanceof Throwable) {
      p = new Problem(0).setDebug((Throwable)result);
    } else if (result == null) {
      p = new Problem(0).addKey("noresult");
    } else {
      // Any other result is kept only as debug text.
      p = new Problem(0).setDebugMessage(String.valueOf(result));
    }
    if (address != null) {
      // Added after the result is turned into a problem, so every kind of result carries the
      // address.
      p.addItem("address", address);
    }
    // logDefault() runs once here, for all four kinds of result.
    return p.logDefault();
  }	/* forResult */

  /** The HTTP status of a problem that names none: 404 for notfound, else 500. */
  static int httpStatusOf(Problem p) {
    // Only notfound maps to 404; anything else, a harmless problem included, gives 500.
    return p.hasItem("notfound") ? 404 : 500;
  }	/* httpStatusOf */

  /** No problem, or the user's own close. */
  public static boolean isHarmless(Problem p) {
    // NONE is compared by identity, so a separate Problem(0) without userclosed is not harmless.
    return p == NONE || p.hasItem("userclosed");
  }	/* isHarmless */

}	/* Problems */
