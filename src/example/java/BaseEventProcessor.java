import tools.BaseApplet;
import tools.BaseThread;
import tools.EventProcessorInterface;
import tools.TestMonitor;
import tools.TraceMonitor;
import tools.Tree;
import tools.VarMonitor;

/**
 * The site-wide processor: node texts are the pages' titles, and it runs the self-test's problem
 * pages (problem.html): a sum of two numbers, or their product under problemB.
 */
public class BaseEventProcessor implements EventProcessorInterface
{
  /**
   * Runs once when the class loads, so from then on every tree node's text is read between the
   * page's <title> tags.
   */
  static
  {
    Tree.TextBegMark = "<title>";
    Tree.TextEndMark = "</title>";
  }

  public boolean process(String event)
  {
    BaseApplet page = ((BaseThread) Thread.currentThread()).applet;
    // Pages other than problem pass every event on unchanged; true keeps the chain going.
    if (!"problem".equals(page._getDocName()))
      return true;
    // The offset is the page's folder with a trailing '/', so "algebra/problemB/" asks for a
    // product and any other folder for a sum.
    boolean product = page._getBasesOffset().endsWith("problemB/");
    if ("onLoad".equals(event))
      TestMonitor.problemLoaded();
    if ("generate".equals(event))
    {
      // Each operand is 1..9: Math.random() stays below 1, so the cast gives 0..8.
      VarMonitor.setInteger("%1", 1 + (int) (Math.random() * 9));
      VarMonitor.setInteger("%2", 1 + (int) (Math.random() * 9));
    }
    if ("show".equals(event))
      VarMonitor.set("question", VarMonitor.parseString(product ? "%1 * %2 = ?" : "%1 + %2 = ?"));
    if ("check".equals(event))
    {
      int x = VarMonitor.getInteger("%1"), y = VarMonitor.getInteger("%2");
      // The typed answer is compared as a double with the int result, so for 3 and 4 under
      // problemB only 12.0 counts as right.
      TestMonitor.registerAnswer(VarMonitor.getDouble("answer") == (product ? x * y : x + y));
      TestMonitor.timeStamp();
      TraceMonitor.eventGo("/test/index.html");
    }
    return true;
  }
}
