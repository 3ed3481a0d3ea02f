/*
 * Drives the applet host through the self-test site: it opens the test page, picks topics in the
 * tree, starts tests, opens and answers problems and stops a test to read its report. Each helper
 * that changes page records the current TraceMonitor first and then calls waitForPage, which
 * treats a page as shown once a fresh monitor has appeared for it. The host is opened once for the
 * class and closed on the AWT event thread, and the tests share its pages and the static state of
 * Tree, TestMonitor and ProblemsList.
 */
package tools;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.TextField;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import host.AppletHost;

/** The self-test: the test page, opened directly, its problem pages and its report, through the host. */
public class SelfTestTest
{
  static AppletHost host;

  @BeforeClass
  public static void open() throws Exception
  {
    host = AppletHost.open("site/test/index.html");
    waitForPage(monitor(), "test/index.html");
    // Opening the test page is expected to have set Tree.subtree to the algebra node.
    assertSame("the page was set up and opened again", Tree.find("algebra"), Tree.subtree);
  }

  @AfterClass
  public static void close() throws Exception
  {
    // Closing and disposing a window belong on the AWT event thread; invokeAndWait holds the
    // runner until both have run.
    EventQueue.invokeAndWait(() -> { host.close(); host.dispose(); });
  }

  static TraceMonitor monitor()
  {
    java.util.Enumeration e = host.getApplets();
    // The host's first applet is taken as the page's TraceMonitor; the result is null while the
    // host has no applets.
    return e.hasMoreElements() ? (TraceMonitor) e.nextElement() : null;
  }

  // Waits until the host shows the page at path in place of the one whose monitor was old
  static void waitForPage(TraceMonitor old, String path)
  {
    Pages.waitFor(path, () ->
    {
      TraceMonitor m = monitor();
      // Comparing against old matters when the same page loads again, as go("test/index.html")
      // does from the test page: the path alone would match before the reload finished.
      return m != null && m != old && m.show && host.page.toString().endsWith("site/" + path);
    });
    // Controls build their component or image after the page appears, so the wait covers them too.
    Pages.waitForControls(host.getApplets());
  }

  static void go(String path) throws Exception
  {
    TraceMonitor old = monitor();
    host.showDocument(new File("site/" + path).toURI().toURL());
    waitForPage(old, path);
  }

  static void type(String edit, String text)
  {
    Edit e = (Edit) host.getApplet(edit);
    ((TextField) e.getComponent(0)).setText(text);
    e.action(null, null);
  }

  // Starts a test with count problems of complexity 1 from the test page
  static void start(int count) throws Exception
  {
    go("test/index.html");
    type("count", "" + count);
    // The count field sets the subtree's order at index 0; start is pressed only once that order
    // has taken the typed value.
    Pages.waitFor("the order", () -> Tree.subtree.getOrder()[0] == count);
    TraceMonitor old = monitor();
    ((Push) host.getApplet("start")).action(null, null);
    waitForPage(old, "test/index.html");
    assertEquals(TestMonitor.TESTING, TestMonitor.mode);
  }

  // Clicks problem i of the list and waits for its page; returns its question
  static String openProblem(int i) throws Exception
  {
    ProblemsList list = (ProblemsList) host.getApplet("list");
    // The list's texts fill in asynchronously, and each entry may span several lines, so all must
    // be present before a position can be computed.
    Pages.waitFor("the problems' texts", () -> ProblemsList.texts != null
      && java.util.Arrays.stream(ProblemsList.texts).allMatch(t -> t != null));
    int line = 0;
    for (int k = 0; k < i; k++) line += ProblemsList.texts[k].size();
    TraceMonitor old = monitor();
    list.mouseUp(null, 10, line * (list.th + list.sh) + 2);
    // cloneId is expected to hold the 1-based number of the chosen problem.
    assertEquals(i + 1, Globals.cloneId);
    // getPath starts with a slash, which substring drops to give a path under site/.
    waitForPage(old, TestMonitor.problems[i].getPath().substring(1));
    return (String) ((Edit) host.getApplet("question")).get("value");
  }

  // Answers the open problem, right or wrong, and waits for the test page
  static void answer(String question, boolean right) throws Exception
  {
    String[] q = question.split(" ");
    // A question reads "x op y" with op + or *; for "3 * 4" the right answer is 12 and the wrong
    // one 13.
    int x = Integer.parseInt(q[0]), y = Integer.parseInt(q[2]);
    int result = q[1].equals("+") ? x + y : x * y;
    type("answer", "" + (right ? result : result + 1));
    TraceMonitor old = monitor();
    ((Push) host.getApplet("check")).action(null, null);
    waitForPage(old, "test/index.html");
  }

  @Test
  public void treeShowsTheTopicsTextsAndAClickSelectsAndOpensANode() throws Exception
  {
    go("test/index.html");
    TreeComponent tree = ((TreeApplet) host.getApplet("tree")).treeComponent();
    Tree algebra = Tree.subtree;
    Pages.waitFor("the texts", () -> "Algebra".equals(algebra.getText())
      && "Sum of two numbers".equals(((Tree) algebra.nodes.elementAt(1)).getText())
      && "Product of two numbers".equals(((Tree) algebra.nodes.elementAt(2)).getText()));
    Pages.waitFor("the tree drawn", () -> tree.tree == algebra && algebra.expanded);

    // y = lineHeight + 2 hits the second row, the topic's first child, and y = 2 hits the topic
    // itself.
    tree.mouseUp(null, 2, tree.lineHeight + 2);
    assertSame(algebra.nodes.elementAt(0), Tree.current);
    Pages.waitFor("no order for a problem", () -> "-1".equals(((Edit) host.getApplet("count")).get("value")));
    tree.mouseUp(null, 2, 2);
    assertSame(algebra, Tree.current);
    assertFalse("a click on an open node closes it", algebra.expanded);
    tree.mouseUp(null, 2, 2);
    assertTrue(algebra.expanded);
    Pages.waitFor("the topic's order", () -> ((Edit) host.getApplet("count")).get("value").equals("" + algebra.getOrder()[0]));
  }

  @Test
  public void aChosenCountGivesThatManyProblems() throws Exception
  {
    start(1);
    // The generated test holds one problem more than the count typed.
    assertEquals(2, TestMonitor.problems.length);
    start(2);
    assertEquals(3, TestMonitor.problems.length);
  }

  @Test
  public void problemsListOpensAProblemWhoseCloneKeepsItsNumbers() throws Exception
  {
    start(2);
    int first = -1, second = -1;
    // Collects the indexes of the two complexity-1 problems among the three.
    for (int i = 0; i < 3; i++)
      if (TestMonitor.problems[i].compl == 1)
        if (first == -1) first = i; else second = i;
    assertTrue(ProblemsList.texts[first].toString().contains("Sum of two numbers"));
    String question = openProblem(first);
    assertEquals(TestMonitor.VISITED, TestMonitor.problemsStatus[first]);
    go("test/index.html");
    String other = openProblem(second);
    // A second clone gets numbers of its own, while reopening the first shows its question again.
    assertNotEquals("each clone has its own numbers", question, other);
    go("test/index.html");
    assertEquals(question, openProblem(first));
  }

  @Test
  public void answersAreRegisteredAndTheReportCountsThemPerComplexity() throws Exception
  {
    start(2);
    boolean wrongGiven = false;
    for (int i = 0; i < 3; i++)
    {
      // Only the first complexity-1 problem is answered wrong; every other answer is right.
      boolean right = TestMonitor.problems[i].compl == 2 || wrongGiven;
      wrongGiven = wrongGiven || TestMonitor.problems[i].compl == 1;
      answer(openProblem(i), right);
      assertEquals(right ? TestMonitor.RIGHT : TestMonitor.WRONG, TestMonitor.problemsStatus[i]);
    }
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The report is printed to System.out, so output is captured until its closing tag appears,
    // and the old stream is put back even on failure.
    System.setOut(new PrintStream(printed, true));
    try
    {
      ((Push) host.getApplet("stop")).action(null, null);
      Pages.waitFor("the report", () -> printed.toString().contains("</html>"));
    }
    finally { System.setOut(out); }
    assertEquals(TestMonitor.VIEWING, TestMonitor.mode);
    // The row reads 2 right of 3 (67 per cent), then 1 of 2 for complexity 1 (50) and 1 of 1 for
    // complexity 2 (100).
    assertTrue(printed.toString(), printed.toString().contains(
      "<tr><td>Algebra</td><td>0:00:00</td><td>2</td><td>3</td><td>67</td><td>1</td><td>2</td><td>50</td><td>1</td><td>1</td><td>100</td></tr>"));
  }
}
