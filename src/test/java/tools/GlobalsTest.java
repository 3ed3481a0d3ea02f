/*
 * Checks Globals' snapshots: one per page and clone id, a restore that later sets don't alter, no
 * save while a value is invalid, a limit on their number, and repetition checks during generation.
 */
package tools;

import static org.junit.Assert.*;

import org.junit.Test;

public class GlobalsTest
{
  @Test
  public void snapshotsAreKeptPerPageAndCloneAndComeBackUnchanged()
  {
    Globals.clear();
    Globals.set(1, "A");
    Globals.save("p");
    // Saving "p" under clone id 1 keeps a second snapshot beside clone 0's rather than replacing
    // it.
    Globals.cloneId = 1;
    Globals.set(1, "B");
    Globals.save("p");
    assertFalse(Globals.restore("q"));

    Globals.cloneId = 0;
    assertTrue(Globals.restore("p"));
    assertEquals("A", Globals.get(1));
    Globals.set(1, "changed");
    assertTrue(Globals.restore("p"));
    assertEquals("a restored snapshot is not altered by later sets", "A", Globals.get(1));
    Globals.cloneId = 1;
    assertTrue(Globals.restore("p"));
    assertEquals("B", Globals.get(1));

    // With INVALID in any slot the save is skipped, so "invalid" is never stored.
    Globals.set(2, VarMonitor.INVALID);
    Globals.save("invalid");
    assertFalse("nothing is saved while a global is invalid", Globals.restore("invalid"));
    assertNull(Globals.get(100));

    // clear also resets cloneId to 0 and drops every snapshot.
    Globals.clear();
    assertEquals(0, Globals.cloneId);
    assertFalse(Globals.restore("p"));
  }

  @Test
  public void generationSavesOnlyItsOwnValuesAndSpotsRepetitions()
  {
    Globals.clear();
    // Set before genBegin, so it is not part of what the generation saves.
    Globals.set(5, "left over");
    Globals.genBegin();
    assertFalse("nothing generated yet", Globals.checkRepetitions("p"));
    Globals.set(1, "A");
    Globals.save("p");
    Globals.genEnd();

    Globals.genBegin();
    Globals.set(1, "A");
    // The values set so far in this generation match p's snapshot. With "Z" in slot 1 they no
    // longer do.
    assertTrue(Globals.checkRepetitions("p"));
    assertFalse(Globals.checkRepetitions("other"));
    Globals.set(1, "Z");
    assertFalse(Globals.checkRepetitions("p"));
    Globals.genEnd();

    Globals.set(1, null);
    Globals.set(5, null);
    assertTrue(Globals.restore("p"));
    // Slot 5 was set outside the generation, so the snapshot left it out and the restore leaves it
    // null.
    assertNull("only what generation set was saved", Globals.get(5));
  }

  @Test
  public void theOldestSnapshotGoesPastTheLimit()
  {
    Globals.clear();
    Globals.set(1, "x");
    // MAX_SNAPSHOTS + 1 saves push the first one out.
    for (int i = 0; i <= Globals.MAX_SNAPSHOTS; i++)
      Globals.save("p" + i);
    assertFalse(Globals.restore("p0"));
    assertTrue(Globals.restore("p1"));
  }
}
