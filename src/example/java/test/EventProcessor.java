package test;

import tools.BaseThread;
import tools.EventProcessorInterface;
import tools.TestMonitor;
import tools.TestReportGenerator;
import tools.TraceMonitor;
import tools.VarMonitor;

/**
 * The test page's processor: sets the test up when the page is opened directly, orders problems
 * for the chosen topic, starts and stops the test and writes its report to standard output, the
 * stand-in for the page script that called generateReport() in a browser.
 */
public class EventProcessor implements EventProcessorInterface
{
  public boolean process(String event)
  {
    // A null subtree path means no test was set up, so the page was opened directly; it is set up
    // and the page reloaded, and false ends this chain.
    if ("onLoad".equals(event) && TestMonitor.subtreePath == null)
    {
      TestMonitor._Init("algebra", "algebra", "/lesson/index.html");
      while (!TestMonitor.isReady())
        try { Thread.sleep(100); } catch (InterruptedException e) { return false; }
      ((BaseThread) Thread.currentThread()).applet.reload();
      return false;
    }
    if ("count".equals(event))
      TestMonitor.setOrderForSelectedTopic(0, VarMonitor.getInteger("count"));
    if ("show".equals(event) || "tree".equals(event) || "count".equals(event))
      VarMonitor.setInteger("count", TestMonitor.getOrderForSelectedTopic()[0]);
    if ("start".equals(event))
    {
      TestMonitor._Start();
      TraceMonitor.eventGo("/test/index.html");
    }
    if ("stop".equals(event))
    {
      TestMonitor._Stop();
      TestReportGenerator report = (TestReportGenerator)
        ((BaseThread) Thread.currentThread()).applet.getAppletContext().getApplet("report");
      System.out.println(report.generateReport());
    }
    return true;
  }
}
