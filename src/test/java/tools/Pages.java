package tools;

import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for a condition, and a stub that places an applet on a page. */
final class Pages
{
  /**
   * Polls every 20 ms for up to 15 s and fails the test on timeout or interrupt. The condition is
   * checked before the clock, so a condition that turns true at the deadline still passes.
   */
  static void waitFor(String what, BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      try { Thread.sleep(20); } catch (InterruptedException e) { fail("interrupted"); }
    }
  }

  // Waits until each control of the page has made its component or image
  static void waitForControls(java.util.Enumeration applets)
  {
    while (applets.hasMoreElements())
    {
      Object applet = applets.nextElement();
      if (applet instanceof Control)
      {
        Control c = (Control) applet;
        waitFor(c.getName(), () -> c.component != null || c.offscreenImage != null);
      }
    }
  }

  /**
   * Unlike Runnable, a Body may throw checked exceptions.
   */
  interface Body { void run() throws Exception; }

  // Runs body on the BaseThread of an applet on the page at path, as a processor runs
  static void onPage(URL root, String path, AppletContext context, Body body) throws Throwable
  {
    // A one-element array lets the anonymous applet hand its failure back to this method.
    Throwable[] failure = { null };
    BaseApplet page = place(new BaseApplet()
    {
      void doRun()
      {
        // Every throwable, assertion errors included, is kept and rethrown after the join, so a
        // failed assertion on the applet's thread still fails the test.
        try { body.run(); } catch (Throwable t) { failure[0] = t; }
      }
    }, root, path, context);
    page.start();
    // Waits for the body to finish before the failure is looked at.
    page.thread.join();
    if (failure[0] != null) throw failure[0];
  }

  // A context that records the documents it is asked to show
  static AppletContext recorder(java.util.List<Object> shown)
  {
    // Every method returns null. Only showDocument calls are recorded, each as the list of its
    // arguments.
    return (AppletContext) java.lang.reflect.Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
      new Class[] { AppletContext.class }, (proxy, method, args) ->
      {
        if (method.getName().equals("showDocument")) shown.add(java.util.Arrays.asList(args));
        return null;
      });
  }

  // An applet on the page at path (under root) with the given context and parameters, given as
  // name, value pairs
  static <A extends java.applet.Applet> A place(A applet, URL root, String path, AppletContext context,
    String... parameters) throws Exception
  {
    // Resolved against root, so a root of file:/site/ and "lesson/index.html" give
    // file:/site/lesson/index.html.
    URL page = new URL(root, path);
    applet.setStub(new AppletStub()
    {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return page; }
      public URL getCodeBase() { return root; }
      public String getParameter(String name)
      {
        // Names are matched exactly and the first pair wins. An unknown name gives null.
        for (int i = 0; i < parameters.length; i += 2)
          if (parameters[i].equals(name)) return parameters[i + 1];
        return null;
      }
      public AppletContext getAppletContext() { return context; }
      public void appletResize(int width, int height) {}
    });
    return applet;
  }
}
