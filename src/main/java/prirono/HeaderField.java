package prirono;

/**
 * The name of an HTTP header field. Names match whatever their case,
 * so a map keyed by fields finds a field however it was spelt.
 */
public final class HeaderField {

  private static final java.util.HashMap<String, HeaderField> known
    = new java.util.HashMap<String, HeaderField>();

  public static final HeaderField CONTENT_LENGTH = define("Content-Length");
  public static final HeaderField CONTENT_TYPE = define("Content-Type");
  public static final HeaderField LOCATION = define("Location");
  public static final HeaderField PRAGMA = define("Pragma");
  public static final HeaderField TRANSFER_ENCODING = define("Transfer-Encoding");

  /** The name as spelt when the field was made. */
  public final String name;



  private HeaderField(String name) {
    this.name = name;
  }	/* <init> */



  private static HeaderField define(String name) {
    HeaderField field = new HeaderField(name);

    known.put(name.toLowerCase(java.util.Locale.ROOT), field);
    return field;
  }	/* define */



  /**
   * Returns the field of that name: a known field in its usual
   * spelling, else a new field spelt as given.
   */
  public static HeaderField forName(String name) {
    HeaderField field = known.get(name.toLowerCase(java.util.Locale.ROOT));

    return field != null? field: new HeaderField(name);
  }	/* forName */



  public boolean matches(HeaderField other) {
    return other != null && name.equalsIgnoreCase(other.name);
  }	/* matches */



  @Override
  public boolean equals(Object o) {
    return o instanceof HeaderField && matches((HeaderField)o);
  }	/* equals */



  @Override
  public int hashCode() {
    return name.toLowerCase(java.util.Locale.ROOT).hashCode();
  }	/* hashCode */



  @Override
  public String toString() {
    return name;
  }	/* toString */

}	/* HeaderField */
