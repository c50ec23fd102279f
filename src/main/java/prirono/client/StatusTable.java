package prirono.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The status of each named entry of a session, in the order the entries were first set.
 * Codes 0 to 4 rate an entry from error to ok; information entries carry Integer.MAX_VALUE.
 */
public final class StatusTable {

  /**
   * Setting a name again replaces its status but keeps its first place.
   */
  private final LinkedHashMap<String, ClientStatus> entries = new LinkedHashMap<String, ClientStatus>();

  /** The name shown for a code. */
  public static String codeName(int code) {
    switch (code) {
    // Codes 0 and 1 both show as error.
    case 0: return "error";
    case 1: return "error";
    case 2: return "initializing";
    case 3: return "warning";
    case 4: return "ok";
    }
    // Any other code, Integer.MAX_VALUE of info entries and negatives included, shows as info.
    return "info";
  }	/* codeName */

  public synchronized void set(String name, String text, int code, String detail) {
    entries.put(name, new ClientStatus(name, text, code, detail));
  }	/* set */

  /** Sets an information entry, which does not rate the session. */
  public synchronized void putInfo(String name, String text) {
    set(name, text, Integer.MAX_VALUE, null);
  }	/* putInfo */

  public synchronized ClientStatus get(String name) {
    return entries.get(name);
  }	/* get */

  /** The entries whose code is at most maxCode. */
  public synchronized ClientStatus[] statuses(int maxCode) {
    final ArrayList<ClientStatus> result = new ArrayList<ClientStatus>();
    for (ClientStatus s : entries.values()) {
      // statuses(Integer.MAX_VALUE) gives every entry; statuses(3) leaves out ok and info entries.
      if (s.code <= maxCode) {
        result.add(s);
      }
    }
    return result.toArray(new ClientStatus[0]);
  }	/* statuses */

  /** The lowest code of all entries, Integer.MAX_VALUE if there is none. */
  public synchronized int lowestCode() {
    int lowest = Integer.MAX_VALUE;
    for (ClientStatus s : entries.values()) {
      lowest = Math.min(lowest, s.code);
    }
    return lowest;
  }	/* lowestCode */

  /** Copies the other table's entries into this one. */
  public void merge(StatusTable other) {
    // Read before this table is locked, so only one lock is held at a time; merging two tables
    // into each other cannot deadlock.
    final ClientStatus[] all = other.statuses(Integer.MAX_VALUE);
    synchronized (this) {
      for (ClientStatus s : all) {
        // A name held by both tables takes the other table's status.
        entries.put(s.name, s);
      }
    }
  }	/* merge */

}	/* StatusTable */
