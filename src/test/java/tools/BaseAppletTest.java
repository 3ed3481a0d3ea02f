/*
 * Tests BaseApplet's path helpers against a page placed under a site root, its navigation through
 * the applet context, and the order of its thread's steps when the applet starts and stops.
 */
package tools;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BaseAppletTest
{
  @Test
  public void pathsAndUrlsAreTakenFromThePageUnderTheSiteRoot() throws Exception
  {
    // With no root recorded, the URL built from a null context has no protocol and throws, which
    // makeURL turns into null.
    assertNull("no site root before any init", BaseApplet.makeURL("/tree.gz"));
    URL root = new URL("file:/site/");
    BaseApplet problem = Pages.place(new BaseApplet(), root, "algebra/problemA/problem.html", null);
    problem.init();
    // The code base path "/site/" and the ".html" ending are cut off. The name follows the last
    // '/', and the offset runs up to and includes it.
    assertEquals("algebra/problemA/problem", problem._getDocPath());
    assertEquals("problem", problem._getDocName());
    assertEquals("algebra/problemA/", problem._getBasesOffset());
    assertEquals("file:/site/decor/x.png", problem._makeURL("/decor/x.png").toString());
    assertEquals("file:/site/algebra/problemA/x.png", problem._makeURL("x.png").toString());
    assertEquals("file:/site/tree.gz", BaseApplet.makeURL("/tree.gz").toString());
    // A scheme with no handler makes the URL constructor throw, which is caught into null.
    assertNull(problem._makeURL("nohandler:x"));

    BaseApplet top = Pages.place(new BaseApplet(), root, "index.html", null);
    // A root page's path has no '/', so lastIndexOf gives -1 and the offset is empty.
    assertEquals("", top._getBasesOffset());
    assertEquals("index", top._getDocName());
  }

  @Test
  public void goAndReloadShowDocumentsThroughTheContext() throws Exception
  {
    List<Object> shown = new ArrayList<>();
    BaseApplet page = Pages.place(new BaseApplet(), new URL("file:/site/"), "lesson/index.html", Pages.recorder(shown));
    // "/test/index.html" is taken from the code base, and reload sends the document base with
    // "_self".
    page._go("/test/index.html", "_top");
    page.reload();
    assertEquals(Arrays.asList(
      Arrays.asList(new URL("file:/site/test/index.html"), "_top"),
      Arrays.asList(new URL("file:/site/lesson/index.html"), "_self")), shown);
  }

  @Test
  public void stopReturnsOnceTheThreadHasUnregisteredAndDestroyed() throws Exception
  {
    // A synchronized Vector, since the steps are added on the applet's thread and read here.
    List<String> steps = new java.util.Vector<>();
    BaseApplet page = Pages.place(new BaseApplet()
    {
      void doInit() { steps.add("init"); }
      void doRegister(boolean doIt) { steps.add("register " + doIt); }
      void doDestroy() { steps.add("destroy"); }
    }, new URL("file:/site/"), "lesson/index.html", null);
    page.start();
    BaseThread thread = page.thread;
    Pages.waitFor("registration", () -> steps.contains("register true"));
    // Gives doRun time to loop, to show that the thread does not end by itself.
    Thread.sleep(300);
    assertTrue("the thread stays while the page is shown", thread.isAlive());
    // stop clears the thread so doRun's loop ends, then joins, so all four steps are recorded
    // before it returns.
    page.stop();
    assertFalse(thread.isAlive());
    assertEquals(Arrays.asList("init", "register true", "register false", "destroy"), steps);
  }
}
