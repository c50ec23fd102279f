package prirono.j.util;

/**
 * A map that keeps its keys in the order they were first put. Null
 * values are allowed.
 */
public class HashMap {

  private final java.util.LinkedHashMap<Object, Object> map;



  public HashMap() {
    this(16);
  }	/* <init> */



  public HashMap(int capacity) {
    // Insertion-ordered; putting an existing key again keeps its place.
    map = new java.util.LinkedHashMap<Object, Object>(capacity);
  }	/* <init> */



  public Object get(Object key) {
    return map.get(key);
  }	/* get */



  /** @return The old value, or null. */
  public Object put(Object key, Object value) {
    return map.put(key, value);
  }	/* put */



  /** @return The removed value, or null. */
  public Object remove(Object key) {
    return map.remove(key);
  }	/* remove */



  public int size() {
    return map.size();
  }	/* size */



  public boolean isEmpty() {
    return map.isEmpty();
  }	/* isEmpty */



  public void clear() {
    map.clear();
  }	/* clear */



  /** Copies the keys into the array, which holds at least size() elements. */
  public void keys(Object[] into) {
    // If into is shorter, toArray fills a new array and leaves into untouched. If it is longer,
    // the element after the last key is set to null.
    map.keySet().toArray(into);
  }	/* keys */



  public IMapIterator mapIterator() {
    return iterator();
  }	/* mapIterator */



  public MMapIterator iterator() {
    final java.util.Iterator<java.util.Map.Entry<Object, Object>> entries
      = map.entrySet().iterator();

    return new MMapIterator() {
      private java.util.Map.Entry<Object, Object> entry;

      @Override
      public boolean hasNext() {
        return entries.hasNext();
      }	/* hasNext */

      @Override
      public Object next() {
        // The map must not change while iterating; LinkedHashMap's iterator fails fast.
        entry = entries.next();
        return entry.getKey();
      }	/* next */

      @Override
      public Object value() {
        // Valid only after next(); before that entry is null and this throws NullPointerException.
        return entry.getValue();
      }	/* value */
    };
  }	/* iterator */

}	/* HashMap */
