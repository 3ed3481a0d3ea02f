/*
 * Tests VarMonitor's page-scoped variables with V, a minimal Var whose value and properties sit in
 * a Hashtable. Each test registers variables under a page key and runs its body through
 * Pages.onPage, so VarMonitor sees the page the variables belong to. Names take the forms
 * variable.property, %n for a global, or a radio group's name. The tests cover reading and writing
 * values, linking, animation with timer threads, and the reload when a name is not on the current
 * page.
 */
package tools;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class VarMonitorTest
{
  // A page variable: a value and named properties
  static final class V implements Var
  {
    final String name, radio;
    final Hashtable<String, Object> props = new Hashtable<>();
    V(String name, String radio) { this.name = name; this.radio = radio; }
    public String getName() { return name; }
    public String getRadioGroup() { return radio; }
    public String getRadioField() { return "on"; }
    /**
     * A null property stands for "value".
     */
    public Object get(String p) { return props.get(p == null ? "value" : p); }
    /**
     * Hashtable rejects null values, so null is stored as the string "null".
     */
    public void set(Object v, String p) { props.put(p == null ? "value" : p, v == null ? "null" : v); }
  }

  static final URL ROOT = url("file:/site/");

  /**
   * Wraps the checked MalformedURLException so the URL can initialise a static field.
   */
  static URL url(String s) { try { return new URL(s); } catch (Exception e) { throw new RuntimeException(e); } }

  @Test
  public void valuesByNameAndPropertyGlobalsAndRadioGroupsOfThePage() throws Throwable
  {
    V x = new V("x", null), r1 = new V("r1", "g"), r2 = new V("r2", "g"), other = new V("y", null);
    VarMonitor.register("lesson/index", x, null, true);
    VarMonitor.register("lesson/index", r1, null, true);
    VarMonitor.register("lesson/index", r2, null, true);
    VarMonitor.register("test/index", other, null, true);
    // Variables registered under lesson/index are the ones expected to resolve inside this page.
    Pages.onPage(ROOT, "lesson/index.html", null, () ->
    {
      VarMonitor.setDouble("x", 2.5);
      VarMonitor.set("x.min", "1");
      assertEquals(2.5, VarMonitor.getDouble("x"), 0);
      // getString formats the number with two decimals.
      assertEquals("2.50", VarMonitor.getString("x"));
      assertEquals(1, VarMonitor.getInteger("x.min"));
      // let copies x.min into r1's property t.
      VarMonitor.let("r1.t", "x.min");
      assertEquals("1", r1.get("t"));

      VarMonitor.set("%7", "seven");
      assertEquals("seven", Globals.get(7));
      assertEquals("seven", VarMonitor.get("%7"));
      VarMonitor.setDouble("%1", 1.5);
      // %1 becomes 1.50, %12 gives nothing here, and a % followed by no digit stays as it is.
      assertEquals("1.50 and x, 100%", VarMonitor.parseString("%1 and %12x, 100%"));

      VarMonitor.setBoolean("r1.on", true);
      VarMonitor.setBoolean("r2.on", true);
      // Setting r2 on turns r1 off, and the group name reads back the chosen member.
      assertEquals(Boolean.FALSE, r1.get("on"));
      assertEquals("r2", VarMonitor.get("g"));
    });
  }

  // Timers of the name that run on
  static long timers(String name)
  {
    // Counts TimerThreads of that name that are still running and not yet marked stopping.
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof TimerThread
      && ((TimerThread) t).name.equals(name) && !((TimerThread) t).stopping).count();
  }

  @Test
  public void linkCopiesBothWaysAndAnimateStepsToTheMaximum() throws Throwable
  {
    V target = new V("target", null), control = new V("control", null), x = new V("x", null);
    VarMonitor.register("link/index", target, null, true);
    VarMonitor.register("link/index", control, null, true);
    VarMonitor.register("link/index", x, null, true);
    target.set(0.5, "step"); target.set(-1.0, "min"); target.set(1.0, "max"); target.set(0.0, null);
    x.set(0.4, "step"); x.set(0.0, "min"); x.set(1.0, "max");
    Pages.onPage(ROOT, "link/index.html", null, () ->
    {
      VarMonitor.link("show", "target", "control");
      // The link named show copies the target's step, min and value into control.
      assertEquals(0.5, control.get("step"));
      assertEquals(-1.0, control.get("min"));
      assertEquals(0.0, control.get("value"));
      control.set(0.7, null);
      VarMonitor.link("control", "target", "control");
      // Named control, the link copies the value the other way, into target.
      assertEquals(0.7, target.get("value"));

      VarMonitor.animate("go", "go", 1000, "x", "control", null, null, null);
      assertEquals(0.0, x.get("value"));
      VarMonitor.animate("xTimer", "go", 1000, "x", "control", null, null, null);
      VarMonitor.animate("xTimer", "go", 1000, "x", "control", null, null, null);
      // Two steps of 0.4 from 0 give 0.8, with a single timer running.
      assertEquals(0.8, (Double) x.get("value"), 1e-9);
      assertEquals(1, timers("xTimer"));
      VarMonitor.animate("xTimer", "go", 1000, "x", "control", null, null, null);
      // A third step would reach 1.2, past max 1.0, so x is held at 1.0.
      assertEquals("the last step lands on the maximum", 1.0, x.get("value"));
      assertEquals(1.0, control.get("value"));
      assertEquals("and stops the timer", 0, timers("xTimer"));
    });
  }

  @Test
  public void anUnknownNameGivesInvalidAndReloadsThePage() throws Throwable
  {
    List<Object> shown = new ArrayList<>();
    VarMonitor.register("test/index", new V("elsewhere", null), null, true);
    Pages.onPage(ROOT, "lesson/index.html", Pages.recorder(shown), () ->
    {
      // elsewhere belongs to test/index, not to the page being run.
      assertSame(VarMonitor.INVALID, VarMonitor.get("elsewhere"));
    });
    // The recorder saw exactly one showDocument call.
    assertEquals(1, shown.size());
  }
}
