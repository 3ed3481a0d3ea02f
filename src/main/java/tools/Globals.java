/*
 * Keeps a fixed table of 100 shared values plus a bounded, named history of copies of that table,
 * all guarded by one lock on the snapshots vector. Between genBegin and genEnd, writes made by the
 * registered generating thread are also mirrored into a second table, and save from that thread
 * copies the mirror instead of the main table. restore swaps a stored copy in as the main table,
 * and checkRepetitions tests whether the mirror equals any copy already saved under a label.
 * Snapshot names join the label and the current cloneId with "$", so each cloneId keeps its own
 * history per label.
 */
package tools;

import java.util.Vector;

public final class Globals{
/*===== Static Members =====*/

public static int cloneId;
static final int MAX_SNAPSHOTS = 200;
static Vector snapshotNames = new Vector (MAX_SNAPSHOTS);
static Vector snapshots = new Vector (MAX_SNAPSHOTS);
static final int GLOBAL_COUNT = 100;
static Object [] globals = new Object[GLOBAL_COUNT];
/**
 * Holds only the values that the generating thread has written since the last genBegin.
 */
static Object [] threadGlobals = new Object[GLOBAL_COUNT];
static Thread genThread;

/*===== Methods =====*/

public static void clear()
{
  // Locking on snapshots is what every method here does, so this one monitor serializes all access
  // to the tables, the history and genThread.
  synchronized (snapshots) {
    snapshotNames.removeAllElements();
    snapshots.removeAllElements();
    cloneId = 0;
  }
}

public static void genBegin()
{
  synchronized (snapshots) {
    genThread = Thread.currentThread();
    for (int i = 0; i < GLOBAL_COUNT; ++i)
      threadGlobals[i] = null;
  }
}

public static void genEnd()
{
  synchronized (snapshots) {
    genThread = null;
  }
}

public static void save (String labelName)
{
  synchronized (snapshots) {
    if (labelName == null) {
      System.out.println ("Globals.save(null)");
      return;
    }
    // Calls from any thread other than the generating one save the main table, and calls from the
    // generating thread save its mirror.
    Object [] source = (Thread.currentThread() != genThread) ?
      globals : threadGlobals;
    int i;
    for (i = 0; i < GLOBAL_COUNT; ++i)
      if (source [i] != null) break;
    // An all-null table is never saved.
    if (i == GLOBAL_COUNT) return;
    for (i = 0; i < GLOBAL_COUNT; ++i)
      if (source [i] == VarMonitor.INVALID) return;
    // With label "L" and cloneId 3 the name becomes "L$3".
    String name = labelName + "$" + cloneId;

    // A name already present is removed first, so each name appears at most once and the new copy
    // goes to the end.
    i = snapshotNames.lastIndexOf (name);
    if (i != -1) {
      snapshotNames.removeElementAt (i);
      snapshots.removeElementAt (i);
    }
    // Once 200 copies are held, the oldest one at index 0 is dropped before the new one is
    // appended.
    if (snapshotNames.size() == MAX_SNAPSHOTS) {
      snapshotNames.removeElementAt (0);
      snapshots.removeElementAt (0);
    }
    snapshotNames.addElement (name);
    snapshots.addElement (source.clone());
  }
}

public static boolean restore (String labelName)
{
  synchronized (snapshots) {
    if (labelName == null) {
      System.out.println ("Globals.restore(null)");
      return false;
    }
    String name = labelName + "$" + cloneId;
    int i = snapshotNames.lastIndexOf (name);
    if (i == -1) return false;
    // The stored array itself becomes the main table, and a clone is put back in the history so
    // later set calls cannot alter it.
    globals = (Object[]) snapshots.elementAt (i);
    snapshotNames.removeElementAt (i);
    snapshots.removeElementAt (i);
    // Re-appending moves the restored entry to the newest position, so it is the last one evicted
    // by save.
    snapshotNames.addElement (name);
    snapshots.addElement (globals.clone());
    return true;
  }
}

public static Object get (int n)
{
  synchronized (snapshots) {
    if (n < 0 || n >= GLOBAL_COUNT) {
      System.out.println ("Globals.get(" + n + ")");
      return null;
    }
    return globals[n];
  }
}
    
public static void set (int n, Object value)
{
  synchronized (snapshots) {
    if (n < 0 || n >= GLOBAL_COUNT) 
      System.out.println ("Globals.set(" + n + ")");
    else {
      globals [n] = value;
      if (Thread.currentThread() == genThread)
        threadGlobals [n] = value;
    }
  }
}

public static
boolean checkRepetitions (String labelName)
{
  synchronized (snapshots) {
    int i, j;
    for (i = 0; i < GLOBAL_COUNT; ++i)
      if (threadGlobals [i] != null) break;
    // With an empty mirror there is nothing to compare, so no repetition is reported.
    if (i == GLOBAL_COUNT) return false;
    for (j = 0; j < snapshots.size(); ++j) {
      String name = (String) snapshotNames.elementAt (j);
      Object [] snapshot = (Object[]) snapshots.elementAt (j);
      if (name.startsWith (labelName + "$")) {
        // Slots match when both are null or both are non-null and equal; the first mismatch breaks
        // out early, leaving i below 100.
        for (i = 0; i < GLOBAL_COUNT; ++i)
          if ((snapshot [i] == null && threadGlobals [i] == null) ||
              (snapshot [i] != null && threadGlobals [i] != null &&
               snapshot [i].equals (threadGlobals [i])))
            continue;
        else
          break;
        if (i == GLOBAL_COUNT) break;
      }
    }
    // The outer loop stops early only on a full match, so j stays below the size exactly when some
    // saved copy under this label equals the mirror.
    return j < snapshots.size();
  }
}

} // End of class Globals
