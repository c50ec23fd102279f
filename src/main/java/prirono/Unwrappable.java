package prirono;

/**
 * An object that stands for another one, such as a closer standing for its problem.
 */
public interface Unwrappable {

  /** Returns the object this one stands for; an object that stands for itself returns this. */
  Object unwrap();

}	/* Unwrappable */
