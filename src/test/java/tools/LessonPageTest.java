/*
 * Opens the lesson page in AppletHost and drives its Edit, Push, Check, Select, Scroll, IButton
 * and GraphXY applets through their handlers. It then polls with Pages.waitFor until the effect
 * shows in the graph, the globals, the status line or the host's page, because the applets work on
 * their own threads. Each test starts from a fresh page showing 3/4 with its controls ready.
 */
package tools;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.TextField;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import host.AppletHost;

/** The lesson page, opened through the host and driven through the applets' handlers. */
public class LessonPageTest
{
  AppletHost host;
  GraphXY graph;
  Fraction f;

  @Before
  public void open() throws Exception
  {
    host = AppletHost.open("site/lesson/index.html");
    graph = (GraphXY) host.getApplet("graph");
    // graphInit adds the one fraction, so a size of 1 means the descriptor has run.
    Pages.waitFor("the graph", () -> graph.fractions.size() == 1);
    f = (Fraction) graph.fractions.elementAt(0);
    // The page starts at 6/8, so a numerator of 3 means the processor's "show" has run.
    Pages.waitFor("the page shown", () -> "3".equals(f.numer));
    Pages.waitForControls(host.getApplets());
  }

  @After
  public void close() throws Exception
  {
    // close stops the applets, joining their threads, then destroys them, all on the event thread,
    // as host.open does.
    EventQueue.invokeAndWait(() -> { host.close(); host.dispose(); });
  }

  Object applet(String name) { return host.getApplet(name); }

  void waitForFraction(String whole, String numer, String denom)
  {
    Pages.waitFor(whole + " " + numer + "/" + denom,
      () -> whole.equals(f.whole) && numer.equals(f.numer) && denom.equals(f.denom));
  }

  @Test
  public void editClampsAndStepsATypedValueThenReportsIt()
  {
    Edit numer = (Edit) applet("numer");
    TextField field = (TextField) numer.getComponent(0);
    // 12.4 becomes 12, and 12/8 simplifies to 1 1/2.
    field.setText("12.4");
    numer.action(null, null);
    assertEquals("12", field.getText());
    waitForFraction("1", "1", "2");
    // 250 is clamped to the maximum 99, and 99/8 gives 12 3/8.
    field.setText("250");
    numer.action(null, null);
    assertEquals("99", numer.get("value"));
    waitForFraction("12", "3", "8");

    numer.set(null, "min");
    numer.set(2.0, "step");
    field.setText("-4.2");
    numer.action(null, null);
    assertEquals("without min, steps round to the nearest from zero", "-4", field.getText());
    numer.set(0.0, "min");
    numer.set(5.0, "max");
    // From min 0 with step 2, 5 lies between 4 and 6, and 6 is past max, so the value goes back to
    // 4.
    field.setText("5");
    numer.action(null, null);
    assertEquals("a step past max goes back", "4", field.getText());
  }

  @Test
  public void pushEventReachesTheProcessor()
  {
    ((Edit) applet("numer")).set("10", null);
    ((Edit) applet("denom")).set("4", null);
    // Setting the values leaves the fraction as it was; only the push's "simplify" event
    // recomputes it, and 10/4 gives 2 1/2.
    assertEquals("3", f.numer);
    ((Push) applet("simplify")).action(null, null);
    waitForFraction("2", "1", "2");
  }

  @Test
  public void checkSwitchesTheGrid()
  {
    Check grid = (Check) applet("grid");
    ((Checkbox) grid.getComponent(0)).setState(true);
    grid.action(null, null);
    assertEquals(Boolean.TRUE, grid.get(null));
    // graphLoop copies "grid" into both axes' ticksNet on each frame.
    Pages.waitFor("the grid", () -> graph.xAxes.ticksNet && graph.yAxes.ticksNet);
  }

  @Test
  public void selectPicksAnItemAsComboListAndImage()
  {
    Select color = (Select) applet("color");
    Curve parabola = (Curve) graph.curves.elementAt(0);
    // graphLoop reads "color" into the parabola on each frame: item 0 gives blue and item 1 gives
    // red.
    Pages.waitFor("blue", () -> Color.blue.equals(parabola.color));
    ((Choice) color.getComponent(0)).select(1);
    color.action(null, null);
    assertEquals("red", color.get(null));
    Pages.waitFor("red", () -> Color.red.equals(parabola.color));

    color.set("list", "mode");
    java.awt.List list = (java.awt.List) color.getComponent(0);
    list.select(0);
    color.handleEvent(new java.awt.Event(list, java.awt.Event.LIST_SELECT, null));
    Pages.waitFor("blue again", () -> Color.blue.equals(parabola.color));

    color.set("image", "mode");
    // Image mode has no child component. A press and release steps the index, and the step from
    // index 1 goes back to 0.
    assertEquals(0, color.getComponentCount());
    color.mouseDown(null, 1, 1);
    color.mouseUp(null, 1, 1);
    assertEquals(1, color.get("index"));
    Pages.waitFor("red again", () -> Color.red.equals(parabola.color));
    color.mouseUp(null, 1, 1);
    assertEquals("the image button wraps round", 0, color.get("index"));
  }

  @Test
  public void scrollChangesItsValueOnAClickAndADrag()
  {
    Scroll a = (Scroll) applet("a");
    // The scroll's sizes come from its images, so getSizes is retried until they are in.
    Pages.waitFor("the scroll's images", () -> { a.getSizes(); return a.sizesGot; });
    int y = a.h / 2;
    // A click near the right end steps a from 1.0 to 1.1, and the processor copies it into global
    // 1, %1.
    a.mouseDown(null, a.w - 2, y);
    a.mouseUp(null, a.w - 2, y);
    assertEquals(1.1, a.value, 1e-9);
    Pages.waitFor("a in %1", () -> Double.valueOf(a.value).equals(Globals.get(1)));

    // The middle of the thumb. Dragging it 75 pixels left moves a from 1.1 to -0.9.
    int x = a.pos + a.startW + a.thumbW / 2;
    a.mouseDown(null, x, y);
    a.mouseDrag(null, x - 75, y);
    a.mouseUp(null, x - 75, y);
    assertEquals(-0.9, a.value, 1e-9);
    Pages.waitFor("a in %1", () -> Double.valueOf(a.value).equals(Globals.get(1)));
  }

  @Test
  public void iButtonOpensThePageItLinksTo()
  {
    ((IButton) applet("test")).mouseUp(null, 1, 1);
    // The host swaps pages on the event thread, and the test page is known by its "list" applet.
    Pages.waitFor("the test page", () -> host.page.toString().endsWith("site/test/index.html")
      && host.getApplet("list") != null);
    assertNotNull("the test was set up first", Tree.subtree);
  }

  // The colour of the graph's point at x, y as last drawn
  int pixel(Point p)
  {
    // BaseApplet.run holds initMutex around doInit and doDestroy, so holding it here keeps those
    // steps out while the pixel is read.
    synchronized (graph.initMutex)
    {
      return ((BufferedImage) graph.offscreenImage).getRGB(p.x, p.y);
    }
  }

  @Test
  public void graphDrawsItsAreaMarkersAndActivePoint() throws Exception
  {
    // At a = 1, (0.5, 1) is above the parabola's 0.25 and below y = 2, so its id is 1 | 2 = 3 and
    // it is yellow. (0.5, 3) is above 2, and (2.5, 1) is below the parabola's 6.25, so neither is
    // in the area.
    Pages.waitFor("the area", () -> pixel(graph.XY2Point(new XY(0.5, 1))) == Color.yellow.getRGB());
    assertNotEquals("above y = 2", Color.yellow.getRGB(), pixel(graph.XY2Point(new XY(0.5, 3))));
    assertNotEquals("below the parabola", Color.yellow.getRGB(), pixel(graph.XY2Point(new XY(2.5, 1))));
    assertEquals("6/8 shows as 3/4", "", f.whole);
    assertEquals("4", f.denom);

    Marker m = (Marker) graph.markers.elementAt(0);
    Pages.waitFor("the marker drawn", () -> m.rect != null);
    Point p = new Point(m.rect.x + m.rect.width / 2, m.rect.y + m.rect.height / 2);
    // Hovering over the marker's rectangle makes it the active marker. Dragging 66 pixels left
    // takes x from 2 to 1 with y kept at 1, and the "m" event writes the new position to the
    // status line.
    graph.mouseMove(null, p.x, p.y);
    assertSame(m, graph.activeMarker);
    graph.mouseDown(null, p.x, p.y);
    graph.mouseDrag(null, p.x - 66, p.y);
    graph.mouseUp(null, p.x - 66, p.y);
    Pages.waitFor("the marker's event", () -> host.status.getText().startsWith("m: x = 1.0"));
    assertEquals(1, m.y, 1e-9);

    // At x = -2 the parabola is at 4, so (-2, 0.5) lies in curve 1 alone, has no area and stays
    // white. Pressing there draws the active point's cross, and releasing removes it.
    Point q = graph.XY2Point(new XY(-2, 0.5));
    graph.mouseMove(null, q.x, q.y);
    assertEquals(Color.white.getRGB(), pixel(q));
    graph.mouseDown(null, q.x, q.y);
    Pages.waitFor("the active point", () -> pixel(q) == Color.black.getRGB());
    graph.mouseUp(null, q.x, q.y);
    Pages.waitFor("the active point gone", () -> pixel(q) == Color.white.getRGB());
  }

  // The top left pixel of colour c in the graph as last drawn, or null
  Point corner(Color c)
  {
    for (int y = 0; y < graph.height; y++)
      for (int x = 0; x < graph.width; x++)
        if (pixel(new Point(x, y)) == c.getRGB()) return new Point(x, y);
    return null;
  }

  @Test
  public void aNullBackColourLeavesMarkerAndFormulaTransparent()
  {
    // Each one's background is first painted magenta to find its corner, then cleared to null. The
    // same pixel must show the white behind it.
    for (Var v : new Var[] { (Var) graph.markers.elementAt(0), (Var) graph.formulas.elementAt(0) })
    {
      v.set(Color.magenta, "backColor");
      Point[] p = { null };
      Pages.waitFor(v.getName() + "'s background", () -> (p[0] = corner(Color.magenta)) != null);
      v.set(null, "backColor");
      Pages.waitFor(v.getName() + " transparent", () -> pixel(p[0]) == Color.white.getRGB());
    }
  }

  @Test
  public void graphTakesItsDescriptorByAbsoluteClassPath() throws Exception
  {
    // A desc starting with '/' names the descriptor's class file from the site root.
    GraphXY absolute = Pages.place(new GraphXY(), graph.getCodeBase(), "lesson/index.html",
      graph.getAppletContext(), "desc", "/lesson/Graph.class");
    absolute.init();
    assertTrue(absolute.graphDesc instanceof lesson.Graph);
  }

  @Test
  public void animateStepsAToItsMaximumOnATimerThatThenStops()
  {
    Scroll a = (Scroll) applet("a");
    ((Push) applet("animate")).action(null, null);
    // The push makes a start below zero and step up to its maximum 2. The "aTimer" timer is gone
    // by then, and %1 follows a.
    Pages.waitFor("a at its minimum", () -> a.value < 0);
    Pages.waitFor("a at its maximum", () -> a.value == 2);
    assertEquals(0, VarMonitorTest.timers("aTimer"));
    Pages.waitFor("%1", () -> Double.valueOf(2).equals(Globals.get(1)));
  }

  @Test
  public void traceMonitorRunsGenerateAndShowAndPassesStatusTexts()
  {
    // "generate" ran when the page loaded and put a's 1.0 into %1.
    assertEquals("generate put a into %1", 1.0, Globals.get(1));
    Push simplify = (Push) applet("simplify");
    // Entering the push puts its status text up, and leaving clears it.
    simplify.mouseEnter(null, 1, 1);
    Pages.waitFor("the status", () -> "simplify".equals(host.status.getText()));
    simplify.mouseExit(null, 1, 1);
    Pages.waitFor("no status", () -> "".equals(host.status.getText()));
  }
}
