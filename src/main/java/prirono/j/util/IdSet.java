package prirono.j.util;

/**
 * A set of objects told apart by identity, not by equals().
 */
public class IdSet {

  /**
   * Identity map, so two equal but distinct objects both stay in the set.
   */
  private final java.util.Set<Object> set
    = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());



  /** @return false if the object was in the set already. */
  public boolean add(Object o) {
    return set.add(o);
  }	/* add */



  /** @return false if the object was not in the set. */
  public boolean remove(Object o) {
    return set.remove(o);
  }	/* remove */

}	/* IdSet */
