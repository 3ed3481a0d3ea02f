/*
 * Checks the topic tree loaded from a gzipped tree.gz under BaseApplet.root: its topics,
 * replicated problems, paths and levels, the handling of a malformed file, the iterator's
 * filtering, and how orders are clamped and turned into a test. loadTree writes the shared tree
 * used here and by TestMonitorTest, then waits for Tree.isReady since loading completes
 * asynchronously. Tree's state is static, so the tests that change it put it back: the broken-load
 * test reloads the site and the iterator test removes its nodes.
 */
package tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class TreeTest
{
  static File site;

  static void writeTree(File folder, String text) throws Exception
  {
    try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(folder, "tree.gz"))))
    {
      out.write(text.getBytes("ISO-8859-1"));
    }
  }

  // Loads a topic "algebra" with two clones of problemA (complexity 1), problemB (2) and, under
  // "sub", problemC with a complexity past the maximum and a bad replication
  static void loadTree() throws Exception
  {
    site = Files.createTempDirectory("site").toFile();
    // Each line names a node, optionally followed by *complexity*replication; a trailing > opens a
    // folder and each < closes one.
    writeTree(site, "algebra>problemA*1*2\nproblemB*2\nsub>problemC*9*x\n<<");
    BaseApplet.root = site.toURI().toURL();
    Pages.waitFor("the tree", Tree::isReady);
  }

  @BeforeClass
  public static void setUp() throws Exception { loadTree(); }

  @Test
  public void loadingBuildsTopicsAndReplicatedProblems() throws Exception
  {
    Tree algebra = Tree.find("algebra");
    // The two clones of problemA fill the first slot, problemB the second and problemC the last.
    assertArrayEquals(new int[] { 2, 1, 0, 1 }, algebra.countProblems());
    Problem a1 = (Problem) algebra.nodes.elementAt(0), a2 = (Problem) algebra.nodes.elementAt(1);
    assertSame("a clone takes its text from the first", a1, a2.master);
    // A clone shares its master's page.
    assertEquals("/algebra/problemA/problem.html", a2.getPath());
    Tree sub = Tree.find("algebra/sub");
    assertEquals("/algebra/sub/index.html", sub.getPath());
    assertEquals(1, sub.nodes.size());
    assertEquals(2, algebra.getDepth());
    assertEquals(2, sub.getLevel());
    assertNull(Tree.find("algebra/none"));

    File broken = Files.createTempDirectory("broken").toFile();
    writeTree(broken, "open>problemD\n");
    BaseApplet.root = broken.toURI().toURL();
    Tree.load();
    assertTrue("a folder left open is an error", Tree.error);
    // the failed load left no tree; the other tests need it again
    BaseApplet.root = site.toURI().toURL();
    Tree.load();
  }

  @Test
  public void iterationLeavesOutAFilteredNodeAndItsChildren()
  {
    Tree top = new Tree(Tree.root, "top"), problems = new Tree(top, "Problems");
    new Tree(problems, "problemE");
    Tree next = new Tree(top, "next");
    top.expanded = problems.expanded = true;
    TreeIterator iterator = new TreeIterator(top);
    // The node named Problems and its child are skipped, so only next follows top.
    assertSame(next, iterator.getNext());
    assertNull(iterator.getNext());
    Tree.root.nodes.removeElement(top);
  }

  @Test
  public void ordersAreClampedBetweenChildrenAndAvailableAndGenerateThatManyProblems()
  {
    Tree.reset();
    Tree algebra = Tree.find("algebra"), sub = Tree.find("algebra/sub");
    algebra.setOrder(0, 5);
    // Only two complexity-1 problems exist, so the order of 5 becomes 2.
    assertEquals("no more than available", 2, algebra.getOrder()[0]);
    sub.setOrder(3, 1);
    algebra.setOrder(3, 0);
    assertEquals("no fewer than the children order", 1, algebra.getOrder()[3]);
    // The children count sees only sub's 1 in the last slot, while algebra's own counts also
    // include its 2 at index 0.
    assertArrayEquals(new int[] { 2, -1, -1, 1 }, algebra.countProblemsOrdered());
    assertArrayEquals(new int[] { -1, -1, -1, 1 }, algebra.countProblemsOrderedInChildren());
    assertArrayEquals(new int[] { 0, 0, 0, 1 }, sub.countProblemsAvailable());
    sub.setOrder(3, -1);
    assertFalse(sub.isOrdered());
    assertTrue(algebra.isOrdered());

    algebra.setOrder(0, 1);
    algebra.setOrder(1, 1);
    Problem[] test = algebra.generateTest();
    assertEquals(3, test.length);
    int[] compl = new int[5];
    for (Problem p : test) compl[p.compl]++;
    // Orders of 1 at indexes 0, 1 and 3 give problems of complexity 1, 2 and, from the last slot,
    // 4.
    assertArrayEquals(new int[] { 0, 1, 1, 0, 1 }, compl);
  }
}
