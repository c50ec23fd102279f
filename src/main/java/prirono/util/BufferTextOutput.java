/*
 * Adapts an OutputBuffer to TextOutput, so text writers fill a byte buffer directly, one
 * ISO-8859-1 byte per char, returning itself for chaining.
 */
package prirono.util;

/**
 * Writes text into an OutputBuffer.
 */
public class BufferTextOutput implements TextOutput {

  private final OutputBuffer out;



  public BufferTextOutput(OutputBuffer out) {
    this.out = out;
  }	/* <init> */



  @Override
  public TextOutput append(String text) {
    out.write(text);
    return this;
  }	/* append */



  @Override
  public TextOutput append(char c) {
    // The char goes through the same String path as append(String), so both overloads encode
    // alike.
    out.write(String.valueOf(c));
    return this;
  }	/* append */

}	/* BufferTextOutput */
