/*
 * Runs the lesson page's events. It recomputes the simplified fraction's whole, numerator and
 * denominator when the page is shown or either input changes, passes each event to the animation
 * of "a", and copies a into %1 on the events that can change it. It puts the marker's position on
 * the status line, and on "test" it sets the self-test up.
 */
package lesson;

import tools.EventProcessorInterface;
import tools.Fraction;
import tools.TestMonitor;
import tools.TraceMonitor;
import tools.VarMonitor;

/**
 * The lesson page's processor: the simplified fraction, the parabola's coefficient and its
 * animation, and the set-up of the self-test before its page opens.
 */
public class EventProcessor implements EventProcessorInterface
{
  public boolean process(String event)
  {
    if ("show".equals(event) || "numer".equals(event) || "denom".equals(event) || "simplify".equals(event))
    {
      String[] f = Fraction.simplify(VarMonitor.getInteger("numer"), VarMonitor.getInteger("denom"));
      VarMonitor.set("f.whole", f[0]);
      VarMonitor.set("f.numer", f[1]);
      VarMonitor.set("f.denom", f[2]);
    }
    VarMonitor.animate(event, "animate", 100, "a", null, null, null, null);
    if ("generate".equals(event) || "a".equals(event) || "animate".equals(event) || "aTimer".equals(event))
      VarMonitor.set("%1", VarMonitor.get("a"));
    if ("m".equals(event))
      TraceMonitor.eventStatus("m: x = " + VarMonitor.getString("m.x") + ", y = " + VarMonitor.getString("m.y"));
    if ("test".equals(event))
    {
      TestMonitor._Init("algebra", "algebra", "/lesson/index.html");
      // Polls every 100 ms until the test is ready; an interrupt returns false, which stops the
      // chain.
      while (!TestMonitor.isReady())
        try { Thread.sleep(100); } catch (InterruptedException e) { return false; }
    }
    return true;
  }
}
