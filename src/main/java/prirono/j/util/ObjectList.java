package prirono.j.util;

/**
 * A list of objects in the order they were added.
 */
public class ObjectList {

  private final java.util.ArrayList<Object> list;



  public ObjectList() {
    this(10);
  }	/* <init> */



  public ObjectList(int capacity) {
    list = new java.util.ArrayList<Object>(capacity);
  }	/* <init> */



  public void add(Object o) {
    list.add(o);
  }	/* add */



  /** Replaces the first element equal to o, else adds o at the end. */
  public void put(Object o) {
    // indexOf() uses equals(), so put() replaces an equal element in its place, e.g. a ProblemItem
    // of the same name.
    int ix = list.indexOf(o);

    if (ix >= 0)
      list.set(ix, o);
    else
      list.add(o);
  }	/* put */



  public void addAll(Object[] all) {
    // A null array throws NullPointerException.
    list.addAll(java.util.Arrays.asList(all));
  }	/* addAll */



  public Object get(int ix) {
    return list.get(ix);
  }	/* get */



  public int size() {
    return list.size();
  }	/* size */



  public boolean isEmpty() {
    return list.isEmpty();
  }	/* isEmpty */



  public IIterator iterator() {
    final java.util.Iterator<Object> it = list.iterator();

    return new IIterator() {
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }	/* hasNext */

      @Override
      public Object next() {
        return it.next();
      }	/* next */
    };
  }	/* iterator */

}	/* ObjectList */
