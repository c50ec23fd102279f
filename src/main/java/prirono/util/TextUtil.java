package prirono.util;

/**
 * Joins and splits lists of values.
 */
public final class TextUtil {

  private TextUtil() {
  }	/* <init> */



  /** Joins the elements with ", ". */
  public static String join(prirono.j.util.ObjectList list) {
    TextBuilder buf = new TextBuilder();

    for (int i = 0; i < list.size(); i++) {
      if (i > 0)
        buf.append(", ");
      // Null elements appear as "null"; an empty list gives "".
      buf.appendValue(list.get(i));
    }	/* for */
    return buf.toString();
  }	/* join */



  /** Joins the values with ", "; null gives "". */
  public static String joinArray(String[] values) {
    // Null entries inside the array are written as "null".
    return values == null? "": String.join(", ", values);
  }	/* joinArray */



  /** @see Strings#split */
  public static String[] split(String text, char separator, boolean keepEmpty) {
    return Strings.split(text, separator, keepEmpty);
  }	/* split */

}	/* TextUtil */
