package prirono;

/**
 * Unwraps objects until one stands for itself.
 */
public final class Unwrapper {

  private Unwrapper() {
  }	/* <init> */

  /** Returns what o stands for at the end of its chain of wrappers; null stays null. */
  public static Object unwrap(Object o) {
    while (o instanceof Unwrappable) {
      final Object inner = ((Unwrappable)o).unwrap();
      // An object that returns itself ends the chain; without this check the loop would never end.
      if (inner == o) {
        break;
      }
      o = inner;
    }
    return o;
  }	/* unwrap */

}	/* Unwrapper */
