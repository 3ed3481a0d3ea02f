/*
 * Checks Retriever.retrieve on temporary HTML files: the text between a start and an end mark is
 * trimmed and its lines joined with single spaces, running to the end of the file when the end
 * mark is missing.
 */
package tools;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class RetrieverTest
{
  static URL page(String text) throws Exception
  {
    File file = File.createTempFile("page", ".html");
    Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
    return file.toURI().toURL();
  }

  @Test
  public void theTextBetweenTheMarksIsJoinedFromItsLines() throws Exception
  {
    assertEquals("Sum", Retriever.retrieve(page("<b>x</b><title> Sum </title></title>"), "<title>", "</title>"));
    assertEquals("first second third",
      Retriever.retrieve(page("<title>\n first \nsecond\n third</title>\n"), "<title>", "</title>"));
    assertEquals("to the end", Retriever.retrieve(page("<title>to\nthe end"), "<title>", "</title>"));
    // No start mark gives an empty string, an unreadable page gives "?", and a null mark gives
    // null.
    assertEquals("", Retriever.retrieve(page("no marks"), "<title>", "</title>"));
    assertEquals("?", Retriever.retrieve(new URL("file:/no/such/page.html"), "<title>", "</title>"));
    assertNull(Retriever.retrieve(page("<title>x</title>"), null, "</title>"));

    String[] got = { null };
    // The four-argument form hands the text to a listener later, so the test polls until it
    // arrives.
    Retriever.retrieve(page("<title>later</title>"), "<title>", "</title>", s -> got[0] = s);
    Pages.waitFor("the listener", () -> got[0] != null);
    assertEquals("later", got[0]);
  }
}
