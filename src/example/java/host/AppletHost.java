package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain stand-in for the browser, not a browser: it opens one page, creates the applets of its
 * <applet> tags with their <param>s, gives each a stub and this context, and shows them in one
 * window with a status line. A navigation opens the next page in the same window.
 *
 * Usage: java -cp target/classes host.AppletHost site/lesson/index.html
 */
public final class AppletHost extends Frame implements AppletContext
{
  static final Pattern TAG = Pattern.compile("<(/?\\w+)([^>]*)>");
  /**
   * A value is double-quoted (group 2), single-quoted (group 3) or bare (group 4); exactly one of
   * them matches.
   */
  static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
  /**
   * MARGIN is the gap round and between applets; an applet that would end past ROW moves to a new
   * row unless it is its row's first.
   */
  static final int MARGIN = 8, ROW = 600;

  public volatile URL page;
  public Label status = new Label();
  Panel panel = new Panel(null);
  Vector applets = new Vector();
  Hashtable streams = new Hashtable();

  // The stub of one applet: its tag's attributes and params, names in lower case
  final class Stub implements AppletStub
  {
    Hashtable params = new Hashtable();
    /**
     * document is the page open when the stub was made, so isActive turns false once the host has
     * opened another page.
     */
    URL document = page, codeBase;

    public boolean isActive() { return document == page; }
    public URL getDocumentBase() { return document; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return (String) params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return AppletHost.this; }
    public void appletResize(int width, int height) {}
  }

  AppletHost()
  {
    add("Center", panel);
    add("South", status);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        close();
        System.exit(0);
      }
    });
  }

  public static void main(String[] args) throws Exception
  {
    open(args[0]);
  }

  // Opens the page in a new window on the event thread and returns once its applets started
  public static AppletHost open(String file) throws Exception
  {
    AppletHost host = new AppletHost();
    URL url = new File(file).toURI().toURL();
    // invokeAndWait, so open returns only after every applet's init and start have run on the
    // event thread.
    EventQueue.invokeAndWait(() -> host.open(url));
    return host;
  }

  void open(URL url)
  {
    page = url;
    String html;
    // ISO-8859-1 maps each byte to one char, so any file decodes without error.
    try (InputStream in = url.openStream()) { html = new String(in.readAllBytes(), "ISO-8859-1"); }
    catch (Exception e) { status.setText(e.toString()); return; }

    // Applets flow left to right; a <br>, <p> or <hr> starts a new row, as does a full row
    int x = 0, y = 0, rowHeight = 0, width = 0;
    Stub stub = null;
    Matcher tag = TAG.matcher(html);
    while (tag.find())
    {
      String name = tag.group(1).toLowerCase();
      Hashtable attrs = new Hashtable();
      for (Matcher a = ATTR.matcher(tag.group(2)); a.find();)
        attrs.put(a.group(1).toLowerCase(),
          a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4));
      if (name.equals("title"))
        setTitle(html.substring(tag.end(), Math.max(tag.end(), html.indexOf("</title>", tag.end()))));
      else if (name.equals("br") || name.equals("p") || name.equals("hr"))
      {
        // A break after an empty row moves nothing: the margin is added only under a row that held
        // an applet.
        x = 0; y += rowHeight + (rowHeight > 0 ? MARGIN : 0); rowHeight = 0;
      }
      else if (name.equals("applet"))
      {
        stub = new Stub();
        // Tag attributes such as code, codebase, width, height and name become params; a later
        // <param> of the same name replaces one.
        stub.params.putAll(attrs);
      }
      else if (name.equals("param") && stub != null && attrs.get("name") != null)
        stub.params.put(((String) attrs.get("name")).toLowerCase(), attrs.get("value") == null ? "" : attrs.get("value"));
      else if (name.equals("/applet") && stub != null)
      {
        Applet applet = create(stub);
        // Cleared so params after </applet> go nowhere; a failed applet takes no room.
        stub = null;
        if (applet == null) continue;
        Dimension d = applet.getSize();
        if (x > 0 && x + d.width > ROW) { x = 0; y += rowHeight + MARGIN; rowHeight = 0; }
        applet.setBounds(MARGIN + x, MARGIN + y, d.width, d.height);
        panel.add(applet);
        applets.addElement(applet);
        // Two 200-wide applets land at x 8 and 216, leaving x at 416.
        x += d.width + MARGIN;
        rowHeight = Math.max(rowHeight, d.height);
        width = Math.max(width, x);
      }
    }
    // At least 200 wide; e.g. a widest row ending at 416 gives 424.
    panel.setPreferredSize(new Dimension(Math.max(width, 200) + MARGIN, y + rowHeight + 2 * MARGIN));
    pack();
    setVisible(true);
    status.setText("");
    // Every applet is initialised before any starts, so a start finds all its page's applets
    // through getApplet.
    for (Iterator i = applets.iterator(); i.hasNext();)
    {
      Applet applet = (Applet) i.next();
      // A failing applet is logged and the others still run.
      try { applet.init(); } catch (Exception e) { e.printStackTrace(); }
      applet.validate();
    }
    for (Iterator i = applets.iterator(); i.hasNext();)
      try { ((Applet) i.next()).start(); } catch (Exception e) { e.printStackTrace(); }
  }

  // Creates the tag's applet with its stub and size, or null where its class can't be had
  Applet create(Stub stub)
  {
    try
    {
      String code = stub.getParameter("code");
      // "lesson/Graph.class" loads lesson.Graph: the suffix is cut and slashes become dots.
      if (code.endsWith(".class")) code = code.substring(0, code.length() - 6);
      String codeBase = stub.getParameter("codebase");
      if (codeBase == null) codeBase = ".";
      // Without the trailing '/' the URL would replace the page's last path segment instead of
      // resolving below it.
      if (!codeBase.endsWith("/")) codeBase += "/";
      stub.codeBase = new URL(page, codeBase);
      Applet applet = (Applet) Class.forName(code.replace('/', '.')).getDeclaredConstructor().newInstance();
      applet.setStub(stub);
      // A missing or non-numeric width or height throws into the catch, and the applet is skipped.
      applet.setBounds(0, 0, Integer.parseInt(stub.getParameter("width")), Integer.parseInt(stub.getParameter("height")));
      return applet;
    }
    catch (Exception e)
    {
      System.out.println("applet not created: " + e);
      return null;
    }
  }

  // Stops, then destroys the page's applets and takes them off the window
  public void close()
  {
    // All applets are stopped before any is destroyed.
    for (Iterator i = applets.iterator(); i.hasNext();)
      ((Applet) i.next()).stop();
    for (Iterator i = applets.iterator(); i.hasNext();)
      ((Applet) i.next()).destroy();
    panel.removeAll();
    applets.removeAllElements();
  }

  public void showDocument(URL url) { showDocument(url, "_self"); }

  // Returns at once; the page changes on the event thread
  public void showDocument(URL url, String target)
  {
    // A caller on an applet thread returns first; close on the event thread then waits in that
    // applet's stop for the thread to end.
    EventQueue.invokeLater(() ->
    {
      close();
      open(url);
    });
  }

  public void showStatus(String text) { status.setText(text); }

  public Applet getApplet(String name)
  {
    for (Enumeration e = getApplets(); e.hasMoreElements();)
    {
      Applet applet = (Applet) e.nextElement();
      // An applet without a name parameter never matches, as equalsIgnoreCase(null) is false.
      if (name.equalsIgnoreCase(applet.getParameter("name"))) return applet;
    }
    return null;
  }

  /**
   * A copy, so a page change while enumerating leaves the enumeration as it was.
   */
  public Enumeration getApplets() { return ((Vector) applets.clone()).elements(); }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public AudioClip getAudioClip(URL url) { return null; }
  public void setStream(String key, InputStream stream) { streams.put(key, stream); }
  public InputStream getStream(String key) { return (InputStream) streams.get(key); }
  public Iterator getStreamKeys() { return streams.keySet().iterator(); }
}
