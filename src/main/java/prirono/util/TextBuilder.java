package prirono.util;

/**
 * Builds a text in memory.
 */
public class TextBuilder implements TextOutput {

  private final StringBuilder buf;



  public TextBuilder() {
    // Starts with room for 16 chars and grows as needed.
    this(16);
  }	/* <init> */



  public TextBuilder(int capacity) {
    buf = new StringBuilder(capacity);
  }	/* <init> */



  @Override
  public TextBuilder append(String text) {
    buf.append(text);
    return this;
  }	/* append */



  @Override
  public TextBuilder append(char c) {
    buf.append(c);
    return this;
  }	/* append */



  public TextBuilder appendChar(char c) {
    buf.append(c);
    return this;
  }	/* appendChar */



  /** Appends the value's text, "null" for null. */
  public TextBuilder appendValue(Object value) {
    buf.append(value);
    return this;
  }	/* appendValue */



  public int length() {
    return buf.length();
  }	/* length */



  public void clear() {
    // Keeps the capacity, so the builder can be reused.
    buf.setLength(0);
  }	/* clear */



  @Override
  public String toString() {
    return buf.toString();
  }	/* toString */

}	/* TextBuilder */
