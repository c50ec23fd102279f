package prirono;

/**
 * The name of an HTTP header field. Names match whatever their case,
 * so a map keyed by fields finds a field however it was spelt.
 */
public final class HeaderField {

  public static final HeaderField CONTENT_LENGTH = new HeaderField("Content-Length");
  public static final HeaderField CONTENT_TYPE = new HeaderField("Content-Type");
  public static final HeaderField LOCATION = new HeaderField("Location");
  public static final HeaderField PRAGMA = new HeaderField("Pragma");
  public static final HeaderField TRANSFER_ENCODING = new HeaderField("Transfer-Encoding");

  /** The name as spelt when the field was made. */
  public final String name;



  private HeaderField(String name) {
    this.name = name;
  }	/* <init> */



  /** @return A field spelt as given, equal to any other spelling of its name. */
  public static HeaderField forName(String name) {
    // Makes a new object each call, so compare with equals or matches, never with ==.
    return new HeaderField(name);
  }	/* forName */



  public boolean matches(HeaderField other) {
    // Null never matches.
    return other != null && name.equalsIgnoreCase(other.name);
  }	/* matches */



  @Override
  public boolean equals(Object o) {
    return o instanceof HeaderField && matches((HeaderField)o);
  }	/* equals */



  @Override
  public int hashCode() {
    // Lower-cased in the root locale so that spellings equals matches hash alike, e.g.
    // "content-length" and "Content-Length", whatever the default locale.
    return name.toLowerCase(java.util.Locale.ROOT).hashCode();
  }	/* hashCode */



  @Override
  public String toString() {
    return name;
  }	/* toString */

}	/* HeaderField */
