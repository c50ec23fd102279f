package prirono.util;

/**
 * Where text is written.
 */
public interface TextOutput {

  /**
   * Each append returns the output, so calls can be chained.
   */
  TextOutput append(String text);

  TextOutput append(char c);

}	/* TextOutput */
