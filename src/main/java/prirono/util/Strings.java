package prirono.util;

/**
 * Splits text.
 */
public final class Strings {

  private Strings() {
  }	/* <init> */



  /**
   * Splits the text at each separator, e.g. "a,,b" gives "a", "b", or
   * with keepEmpty "a", "", "b". The parts are not trimmed.
   */
  public static String[] split(String text, char separator, boolean keepEmpty) {
    java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
    int start = 0;
    int end;

    while (true) {
      end = text.indexOf(separator, start);
      if (end < 0)
        end = text.length();
      // An empty text gives no parts, or one empty part with keepEmpty.
      if (keepEmpty || end > start)
        parts.add(text.substring(start, end));
      // A trailing separator: "a," gives "a", or "a", "" with keepEmpty.
      if (end == text.length())
        break;
      start = end + 1;
    }	/* while */
    return parts.toArray(new String[parts.size()]);
  }	/* split */

}	/* Strings */
