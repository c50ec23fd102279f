package prirono.client;

/**
 * This is the status of one named entry.
 */
public final class ClientStatus {
  /**
   * The status text shown for this entry, beside its code.
   */
  public final String text;
  
  public String codeText() {return StatusTable.codeName(code);}
    
  /**
   * This is the name of the entry.
   */
  public final String name;
  /**
   * This is the status code.
   */
  public final int code;

  public final String detail;

  public ClientStatus(String name,String text,int code,String detail) {
    this.text=text; this.code=code; this.name=name;this.detail=detail;
  }
}
