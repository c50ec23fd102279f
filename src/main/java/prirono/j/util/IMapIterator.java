package prirono.j.util;

/**
 * Walks the keys of a map: next() returns a key, value() the value
 * of the key that next() returned last.
 */
public interface IMapIterator extends IIterator {

  /**
   * Only meaningful after next() has returned a key.
   */
  Object value();

}	/* IMapIterator */
