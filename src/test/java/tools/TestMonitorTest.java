/*
 * Exercises TestMonitor over the tree written by TreeTest.loadTree: choosing a topic, ordering
 * problems, starting a test, registering visits and answers, and timing. Set-up completes
 * asynchronously, so a test polls isReady after _Init. The monitor keeps its state in static
 * fields shared between tests, so each test that needs a topic begins with its own _Init.
 */
package tools;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TestMonitorTest
{
  @BeforeClass
  public static void setUp() throws Exception { TreeTest.loadTree(); }

  @Test
  public void aTestOfTenIsOrderedFromTheEasiestLevelsAvailable()
  {
    TestMonitor._Init("algebra", "algebra/sub", "/lesson/index.html");
    Pages.waitFor("the test set-up", TestMonitor::isReady);
    assertSame(Tree.find("algebra/sub"), Tree.current);
    // For algebra/sub only the last slot, holding problemC, gets an order.
    assertArrayEquals(new int[] { -1, -1, -1, 1 }, TestMonitor.getOrderForSelectedTopic());

    TestMonitor._Init("algebra", "missing", "/lesson/index.html");
    // With a missing topic set-up is ready at once, and the topic falls back to the subtree.
    assertTrue(TestMonitor.isReady());
    assertSame("the topic falls back to the subtree", Tree.subtree, Tree.current);
    assertArrayEquals(new int[] { 2, 1, -1, 1 }, TestMonitor.getOrderForSelectedTopic());
    assertArrayEquals(new int[] { 2, 1, 0, 1 }, TestMonitor.howManyProblemsInSelectedTopicTotal());
    TestMonitor.setOrderForSelectedTopic(0, 1);
    // Ordering one problem at index 0 lowers that slot from 2 to 1.
    assertArrayEquals(new int[] { 1, 1, -1, 1 }, TestMonitor.howManyProblemsHaveOrderedTotal());

    TestMonitor._Start();
    // The orders of 1 in the three filled slots give three problems.
    assertEquals(3, TestMonitor.problems.length);
    assertEquals(TestMonitor.VIRGIN, TestMonitor.problemsStatus[0]);
  }

  @Test
  public void answersAndTimesCountOnlyForTheLoadedProblemWhileTesting()
  {
    TestMonitor._Init("algebra", "algebra", "/lesson/index.html");
    Pages.waitFor("the test set-up", TestMonitor::isReady);
    TestMonitor._Start();
    ProblemsList.selProblem = 1;
    TestMonitor.problemLoaded();
    assertEquals(TestMonitor.VISITED, TestMonitor.problemsStatus[1]);
    TestMonitor.registerAnswer(true);
    // A later visit leaves the RIGHT status in place.
    TestMonitor.problemLoaded();
    assertEquals("an answer stays after a new visit", TestMonitor.RIGHT, TestMonitor.problemsStatus[1]);
    // Moving startTime back 65 s makes the next timeStamp add 65000 ms, shown as 0:01:05.
    TestMonitor.startTime -= 65000;
    TestMonitor.timeStamp();
    assertEquals("0:01:05", TestMonitor.getProblemTime(1, TestMonitor.SHOW_TIME_SEC));
    assertEquals("0:01:05", TestMonitor.getTotalTime());
    TestMonitor._Stop();
    TestMonitor.startTime -= 65000;
    // After _Stop the same shift adds nothing to the total.
    TestMonitor.timeStamp();
    assertEquals("no time counts after the test", "0:01:05", TestMonitor.getTotalTime());
  }

  @Test
  public void timesAndLimits()
  {
    // 3725000 ms is 1 h 2 min 5 s.
    assertEquals("1:02:05", TestMonitor.t2s(3725000, TestMonitor.SHOW_TIME_SEC));
    assertEquals("1:02", TestMonitor.t2s(3725000, TestMonitor.SHOW_TIME_MIN));
    assertEquals("", TestMonitor.t2s(3725000, TestMonitor.SHOW_TIME_NOT));
    // Two fields read as hours and minutes, three as hours, minutes and seconds; a bare number
    // stays as milliseconds and text gives 0.
    assertEquals(3720000, TestMonitor.s2t("1:02"));
    assertEquals(3725000, TestMonitor.s2t("1:02:05"));
    assertEquals(90, TestMonitor.s2t("90"));
    assertEquals(0, TestMonitor.s2t("soon"));

    TestMonitor.totalTime = 61000;
    TestMonitor.setTimeLimit("");
    assertFalse("no limit", TestMonitor.isTimeLimitExhausted());
    TestMonitor.setTimeLimit("0:01");
    assertEquals("0:01", TestMonitor.getTimeLimit());
    // With 61000 ms spent, a limit of 60000 is exhausted but one of exactly 61000 is not.
    assertTrue(TestMonitor.isTimeLimitExhausted());
    TestMonitor.setTimeLimit("0:01:01");
    assertFalse(TestMonitor.isTimeLimitExhausted());
  }
}
