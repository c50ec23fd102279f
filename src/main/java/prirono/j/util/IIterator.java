package prirono.j.util;

/**
 * Walks the elements of a collection.
 */
public interface IIterator {

  boolean hasNext();

  /**
   * Call only after hasNext() has returned true.
   */
  Object next();

}	/* IIterator */
