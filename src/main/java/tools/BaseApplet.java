package tools;

import java.applet.Applet;
import java.net.URL;

/**
 * Base of the library's applets: the applet is its own Runnable and runs on a BaseThread, which
 * initializes, registers, runs and destroys it. Paths are taken relative to the code base, the
 * site root.
 */
public class BaseApplet extends Applet implements Runnable
{
  // The applet's current thread; loops end once it is no longer theirs
  volatile BaseThread thread;
  /**
   * Held by run around doInit and doDestroy.
   */
  Object initMutex = new Object();

  // Site root recorded by the first init, for makeURL
  static URL root;

  public void init()
  {
    // Static, so each init overwrites it; every applet of a site has the same code base.
    root = getCodeBase();
  }

  public void start()
  {
    // Each start makes a new thread; the previous one sees the field change and leaves doRun.
    thread = new BaseThread(this);
    thread.start();
  }

  /**
   * Waits until the old thread has ended (unless called on it), so the applet has left
   * VarMonitor before the host opens the next page.
   */
  public void stop()
  {
    Thread old = thread;
    // Clearing first ends the old thread's loop; joining on the thread itself would never return,
    // so that case is skipped.
    thread = null;
    if (old != null && old != Thread.currentThread())
      try { old.join(); } catch (InterruptedException e) {}
  }

  public void run()
  {
    // Order: init, register, run, unregister, destroy.
    synchronized (initMutex) { doInit(); }
    doRegister(true);
    doRun();
    doRegister(false);
    synchronized (initMutex) { doDestroy(); }
  }

  void doInit() {}
  void doDestroy() {}
  void doRegister(boolean doIt) {}

  // Keeps the thread alive until it is replaced
  void doRun()
  {
    Thread t = Thread.currentThread();
    // Ends within 100 ms of a stop or a new start, both of which change the field.
    while (t == thread)
      try { Thread.sleep(100); } catch (InterruptedException e) { return; }
  }

  // Page path under the site root without extension, e.g. "lesson/index"
  public String _getDocPath()
  {
    String path = getDocumentBase().getPath();
    String base = getCodeBase().getPath();
    // "/site/algebra/problemA/problem.html" under "/site/" gives "algebra/problemA/problem".
    if (path.startsWith(base)) path = path.substring(base.length());
    int dot = path.lastIndexOf('.');
    // A dot counts as an extension only after the last '/'.
    return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
  }

  public String _getDocName()
  {
    String path = _getDocPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  // Page folder under the site root with a trailing '/', "" at the root
  public String _getBasesOffset()
  {
    String path = _getDocPath();
    // "algebra/problemA/" for the path above.
    return path.substring(0, path.lastIndexOf('/') + 1);
  }

  // A path starting with '/' is taken from the site root, any other from the page
  public URL _makeURL(String path)
  {
    try
    {
      // A malformed URL, e.g. with an unknown protocol, gives null.
      return path.startsWith("/") ? new URL(getCodeBase(), path.substring(1))
                                  : new URL(getDocumentBase(), path);
    }
    catch (Exception e) { return null; }
  }

  public static URL makeURL(String path)
  {
    // Before any init root is null and no relative path resolves, so this gives null.
    try { return new URL(root, path.startsWith("/") ? path.substring(1) : path); }
    catch (Exception e) { return null; }
  }

  public void _go(String url, String target)
  {
    URL u = _makeURL(url);
    if (u != null) getAppletContext().showDocument(u, target);
  }

  public void reload()
  {
    getAppletContext().showDocument(getDocumentBase(), "_self");
  }

  // Passed on to the browser's applet control where the host has it
  public static void setAppletPruningThreshold(int threshold)
  {
    try
    {
      // Reflective; any failure, the class being absent included, is ignored.
      Class.forName("netscape.applet.Control")
        .getMethod("setAppletPruningThreshold", int.class).invoke(null, threshold);
    }
    catch (Throwable e) {}
  }
}
