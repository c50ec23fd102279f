package prirono;

/**
 * The library's log: each line goes to System.err with its level and
 * category, e.g. "[12 HttpHeader] Dropping strange http line 3: x".
 * Lower levels are more severe (5 an error, 15 a debug note).
 */
public final class Log {

  private Log() {
  }	/* <init> */



  /**
   * Nothing is filtered by level; every call prints.
   */
  public static void log(String text, int level, String category) {
    write(level, category, text);
  }	/* log */



  /**
   * Logs a text about an object, e.g. a status or an exception, which
   * is written after the text.
   */
  public static void log(Object about, String text, int level, String category) {
    // A null about prints as "null".
    write(level, category, text + ": " + about);
  }	/* log */



  /** Logs a text on behalf of an object, which is written first. */
  public static void logFor(Object owner, String text, int level, String category) {
    write(level, category, owner + ": " + text);
  }	/* logFor */



  private static void write(int level, String category, String text) {
    // Level 12 and category "Source" give "[12 Source] ". A null text prints as "null".
    String prefix = "[" + level + " " + category + "] ";

    // Every line of a long message carries the prefix.
    System.err.println(prefix + String.valueOf(text).replace("\n", "\n" + prefix));
  }	/* write */

}	/* Log */
