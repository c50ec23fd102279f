package prirono;

/**
 * Keeps the sources in use with the pumps attached to them, and the
 * started sources that have a name, so they can be found.
 */
public final class SourceRegistry {

  /** [source -> pumps attached] */
  private static final java.util.Map<DataSource, java.util.List<Object>> inUse
  = new java.util.IdentityHashMap<DataSource, java.util.List<Object>>();

  /** [name -> started source] */
  private static final java.util.Map<String, Registrable> named
  = new java.util.HashMap<String, Registrable>();



  private SourceRegistry() {
  }	/* <init> */



  static synchronized void attach(DataSource source, Object pump) {
    java.util.List<Object> pumps = inUse.get(source);

    if (pumps == null)
      inUse.put(source, pumps = new java.util.ArrayList<Object>());
    // Attaching the same pump twice lists it twice, and detach() then removes only one entry.
    pumps.add(pump);
  }	/* attach */



  /**
   * Detaching leaves the source listed with an empty list until release() forgets it.
   */
  static synchronized void detach(DataSource source, Object pump) {
    java.util.List<Object> pumps = inUse.get(source);

    if (pumps != null)
      pumps.remove(pump);
  }	/* detach */



  /** Starts a source; one that has a name is found by it until unregistered. */
  static void start(DataSource source) {
    if (source instanceof Registrable) {
      Registrable registrable = (Registrable)source;

      // Only the map is locked; source.start() runs outside the lock. A later source with the same
      // name replaces the earlier one.
      synchronized (SourceRegistry.class) {
	named.put(registrable.getRegistryName(), registrable);
      }	/* synchronized */
    }	/* if */
    source.start();
  }	/* start */



  static synchronized void unregister(Registrable registrable) {
    // The name is removed only while it still maps to this object, so a newer source of that name
    // stays registered.
    named.remove(registrable.getRegistryName(), registrable);
  }	/* unregister */



  /**
   * Forgets a source once no pump is attached to it.
   *
   * @return false if a pump is still attached.
   */
  public static synchronized boolean release(DataSource source) {
    java.util.List<Object> pumps = inUse.get(source);

    // A source that has no entry also counts as released.
    if (pumps != null && !pumps.isEmpty())
      return false;
    inUse.remove(source);
    return true;
  }	/* release */



  /** @return the started source of that name, or null. */
  public static synchronized Registrable lookup(String name) {
    return named.get(name);
  }	/* lookup */



  /** @return true while a pump is attached to the source or it is not released. */
  public static synchronized boolean isInUse(DataSource source) {
    return inUse.containsKey(source);
  }	/* isInUse */

}	/* SourceRegistry */
