/*
 * Runs an applet that draws an XY graph whose content comes from a descriptor class named by a
 * parameter and loaded by reflection in init. doInit builds an offscreen buffer and asks the
 * descriptor to fill the curve, line, dot, marker, fraction, formula and area lists; doRun then
 * repeatedly calls the descriptor's graphLoop, paints static elements once into a cached image and
 * dynamic ones on top each pass, and copies the buffer to the screen. Mouse handlers move or click
 * markers and bump an event counter, and the render loop waits on a shared mutex until that
 * counter or the trace monitor's counter changes. Markers are moved through ax/ay during drags and
 * copied to x/y once per frame by snapMarkers.
 */
package tools;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public final class GraphXY extends BaseApplet{
/*===== Static Members =====*/

private static boolean Sun = 
  System.getProperty("java.vendor").indexOf("Sun") != -1;
private static boolean Netscape = 
  System.getProperty("java.vendor").indexOf("Netscape") != -1;
private static boolean Mac = 
  System.getProperty("os.name").indexOf("Mac") != -1;

/*===== Fields =====*/
String desc;
GraphXYDesc graphDesc;
public Color backColor = Color.white;
public Color bordColor = Color.black;
public Axes xAxes = new Axes();
public Axes yAxes = new Axes();
Marker activeMarker;
public ActivePoint activePoint = new ActivePoint();
/**
 * Graph coordinates of the last mouse position, so each drag step moves a marker by the difference
 * from here.
 */
XY dragAnchor = new XY();
int width, height;
double xScale, yScale;
Image staticImage, offscreenImage;
Graphics offscreenImageGraphics, 
         appletGraphics,
         staticImageGraphics;
/**
 * Bumped by incEventsCount; doRun compares it with its previous value to decide when to redraw.
 */
int eventsCount;
public Vector curves = new Vector ();
public Vector markers = new Vector ();
public Vector fractions = new Vector ();
public Vector formulas = new Vector ();
public Vector lines = new Vector ();
public Vector dots = new Vector ();
public Areas areas = new Areas ();
/**
 * Last status text sent, so outStatus only sends changes.
 */
String pStatus = "";
boolean entered;

/*===== Methods =====*/

void clearAllVectors()
{
  curves.removeAllElements();
  markers.removeAllElements();
  fractions.removeAllElements();
  formulas.removeAllElements();
  lines.removeAllElements();
  dots.removeAllElements();
  areas.removeAllElements();
}

/**
 * Gives each marker, fraction and formula this graph as parent and registers it with VarMonitor
 * under the document path.
 */
void doRegister (boolean trace)
{
  String prefix = this._getDocPath();
  for (int i = 0; i < markers.size(); ++i) {
    Marker m = (Marker) markers.elementAt (i);
    m.parent = this;
    VarMonitor.register (prefix, m, this, trace);
  }
  for (int i = 0; i < fractions.size(); ++i) {
    Fraction f = (Fraction) fractions.elementAt (i);
    f.parent = this;
    VarMonitor.register (prefix, f, this, trace);
  }
  for (int i = 0; i < formulas.size(); ++i) {
    Formula f = (Formula) formulas.elementAt (i);
    f.parent = this;
    VarMonitor.register (prefix, f, this, trace);
  }
}

/**
 * Overridden.
 */

public void init()
{
  super.init();
 
  try {
    // A missing or unparsable value throws NumberFormatException, which is ignored, leaving the
    // size at its previous value; a failure on width skips height.
    width = Integer.valueOf(getParameter("width")).intValue();
    height = Integer.valueOf(getParameter("height")).intValue();
  } catch (NumberFormatException e) {
  }
  desc = null;
  try {
    desc = getParameter ("desc");
    if (desc == null) desc = getParameter ("name");

    // A relative descriptor name is prefixed with the base offset in dotted form. An absolute one
    // drops the leading "/" and the trailing ".class" before its slashes become dots, so
    // "/a/b/G.class" becomes "a.b.G".
    if (!desc.startsWith ("/")) {
      String base = this._getBasesOffset();
      desc = base.replace ('/','.') + desc;
    } else 
      desc = desc.substring (1, desc.length() - 6).replace('/','.');

    // When desc is null the startsWith call above throws, so this is skipped, graphDesc stays null
    // and doInit and doRun return at once.
    graphDesc = 
      (GraphXYDesc) Class.forName (desc).newInstance();
    graphDesc.set (this);
  } catch (Exception e) {
    System.out.println ("Bad graph descriptor <" + desc + ">");
    return;
  }

  backColor =
    TypeConverter.parseColor (getParameter ("backColor"), backColor);
  bordColor =
    TypeConverter.parseColor (getParameter ("bordColor"), bordColor);
}

public void resize(int w, int h)
{
  // Ignores the requested size and always keeps the size read from the parameters.
  super.resize (width, height);
}

/**
 * Overridden.
 */

void doInit()
{
  super.doInit();
  if (graphDesc == null) return;
  offscreenImage = createImage (width, height);
  offscreenImageGraphics = offscreenImage.getGraphics();
  appletGraphics = getGraphics();
  clearAllVectors();
  try {
    graphDesc.graphInit();
  } catch (Exception e) {
    e.printStackTrace ();
  }
  // Runs after graphInit so the markers it added start with their drag positions ax/ay equal to
  // x/y.
  initMarkers();
}

/**
 * Overridden.
 */

void doDestroy()
{
  if (appletGraphics != null) {
    appletGraphics.dispose();
    appletGraphics = null;
  }
  if (offscreenImageGraphics != null) {
    offscreenImageGraphics.dispose();
    offscreenImageGraphics = null;
  }
  if (offscreenImage != null) {
    offscreenImage.flush();
    offscreenImage = null;
  }
  if (staticImage != null) {
    staticImage.flush();
    staticImage = null;
  }
}

/**
 * Overridden.
 */

void doRun()
{
  if (graphDesc == null) return;
  boolean updateCurvesNeeded = true;
  boolean drawStaticImageNeeded = true;
  // Descriptors whose name has no "Graph" after the last slash run at minimum priority and yield
  // extra CPU each pass.
  boolean externalAnimation = 
    desc.indexOf ("Graph", desc.lastIndexOf ("/")+1) == -1;
  Thread currentThread = Thread.currentThread();
  if (externalAnimation) currentThread.setPriority (Thread.MIN_PRIORITY);
  int prevTraceEventsCount = 0, prevEventsCount = 0; //For comparison

  while (currentThread == thread)
  {
    try {
      graphDesc.graphLoop();
    } catch (Exception e) {
      e.printStackTrace ();
    }
    synchronized (initMutex) {
      // doDestroy nulls the buffer, so the loop ends instead of drawing into a released image.
      if (offscreenImage == null) return;
      if (staticImage != null)
      {
        offscreenImageGraphics.drawImage (
          staticImage, 0, 0, null);
      }
      else
      {
        drawBack (offscreenImageGraphics);
        drawBorder (offscreenImageGraphics);
        // Static elements are drawn at most until a pass has drawn some and all markers are
        // loaded; that pass is copied into staticImage, and later passes blit it instead of
        // redrawing.
        if (drawStaticImageNeeded)
        {
          boolean markersLoaded = areMarkersLoaded (false);
          drawStaticImageNeeded = draw (offscreenImageGraphics, false);
          if (drawStaticImageNeeded && markersLoaded)
          {
            staticImage = createImage (width, height);
            staticImageGraphics = staticImage.getGraphics();
            staticImageGraphics.drawImage (
              offscreenImage, 0, 0, null);
            staticImageGraphics.dispose();
            staticImageGraphics = null;
          }
        }
      }
      if (TraceMonitor.getShow())
      {
        // The result decides whether the loop keeps waiting for events; if a pass draws no dynamic
        // element, the loop returns below.
        updateCurvesNeeded = draw (offscreenImageGraphics, true);
      }
      
      //dynamic draw
      appletGraphics.drawImage (offscreenImage, 0, 0, null);
    }

    snapMarkers();
    outStatus();

    try {
      Thread.sleep (25);
    } catch (InterruptedException e) {
      return;
    }

    if (externalAnimation)
      for (int k = 0; k < 10; ++k) Thread.yield();

    // Passes repeat every 25 ms without waiting while the static image is still pending or dynamic
    // markers are not loaded.
    if ((drawStaticImageNeeded && staticImage == null) ||
        !areMarkersLoaded (true))
      continue;
    if (!updateCurvesNeeded) return;
    // Blocks in 250 ms steps until either counter changes or this thread stops being the applet's
    // thread, then runs one extra graphLoop before the next pass.
    synchronized (TraceMonitor.eventsCountMutex) {
      while (true) {
        if (currentThread != thread) return;
        int traceEventsCount = TraceMonitor.eventsCount;
        int eventsCount = this.eventsCount;
        if (traceEventsCount != prevTraceEventsCount ||
            eventsCount != prevEventsCount)
        {
          prevTraceEventsCount = TraceMonitor.eventsCount;
          prevEventsCount = this.eventsCount;
          break;
        }
        try {
          TraceMonitor.eventsCountMutex.wait (250);
        } catch (InterruptedException e) {
          return;
        }
      } //while (true)
    } //synchronized (TraceMonitor.eventsCountMutex)
    try {
      graphDesc.graphLoop();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

/**
 * Wakes the render loop waiting in doRun by changing the counter under the same mutex and
 * notifying.
 */
public void incEventsCount()
{
  synchronized (TraceMonitor.eventsCountMutex) {
    ++eventsCount;
    TraceMonitor.eventsCountMutex.notifyAll();
  }
}

/**
 * Overridden.
 */

public void paint (Graphics g)
{
  update (g);
}

/**
 * Overridden.
 */

public void update (Graphics g)
{
  // On a Sun runtime the buffer is copied directly; elsewhere painting only triggers another
  // render pass.
  if (Sun)
  {
    if (offscreenImage != null) {
      g.setClip (0, 0, width, height);
      g.drawImage (offscreenImage, 0, 0, null);
    }
  }
  else
    incEventsCount();
}

/**
 * Returns true if any element matching traceFlag was drawn.
 * traceFlag == true corresponds to dynamic images,
 * traceFlag == false corresponds to static ones
 * (those independent of TraceMonitor events).
 */

boolean draw (Graphics g, boolean traceFlag)
{
  boolean ret = false;
  int i;

  Axes.auto (this);
  // The plot spans pixels 1 to width-2, so width-3 steps cover the axis range; width 203 with axis
  // 0 to 10 gives 0.05 units per pixel.
  xScale = width > 3 ? (xAxes.end - xAxes.beg) /
    (width - 3) : 0.0;
  yScale = height > 3 ? (yAxes.end - yAxes.beg) /
    (height - 3) : 0.0;

  boolean containsDynamic = false;
  for (i = 0; i < curves.size(); ++i) {
    Curve c = (Curve) curves.elementAt (i);
    if (c.dynamic) containsDynamic = true;
    // XOR is true when the flags differ, so only elements whose dynamic flag equals traceFlag are
    // handled.
    if (traceFlag ^ c.dynamic) continue;
    c.calc (graphDesc);
    ret = true;
  }

  // Areas are drawn in the dynamic pass if any curve is dynamic, otherwise in the static pass.
  if (!(traceFlag ^ containsDynamic) && !areas.isEmpty()) areas.drawAreas (g, this);
  // Every curve of the pass is calculated first, then areas, fills and outlines follow, so areas
  // lie under the curve fills and lines.
  for (i = 0; i < curves.size(); ++i) {
    Curve c = (Curve) curves.elementAt (i);
    if (traceFlag ^ c.dynamic) continue;
    c.fill (g, graphDesc);
    ret = true;
  }
  for (i = 0; i < curves.size(); ++i) {
    Curve c = (Curve) curves.elementAt (i);
    if (traceFlag ^ c.dynamic) continue;
    c.draw (g);
    ret = true;
  }

  for (i = 0; i < lines.size(); ++i) {
    Line l = (Line) lines.elementAt (i);
    if (traceFlag ^ l.dynamic) continue;
    l.draw (g, this);
    ret = true;
  }

  for (i = 0; i < dots.size(); ++i) {
    Dot d = (Dot) dots.elementAt (i);
    if (traceFlag ^ d.dynamic) continue;
    d.draw (g, this);
    ret = true;
  }

  if (!(traceFlag ^ xAxes.dynamic)) 
  {
    xAxes.drawXAxesTicks (g, this);   ret = true;
  }

  if (!(traceFlag ^ yAxes.dynamic)) 
  {
    yAxes.drawYAxesTicks (g, this);   ret = true;
  }

  if (!(traceFlag ^ xAxes.dynamic)) 
  {
    xAxes.drawXAxes (g, this);   ret = true;
  }

  if (!(traceFlag ^ yAxes.dynamic)) 
  {
    yAxes.drawYAxes (g, this);   ret = true;
  }

  // With Netscape on Mac, image markers go first and then the other markers, all under fractions
  // and formulas; elsewhere markers are drawn last, on top of them.
  if (Mac && Netscape) {
    for (i = 0; i < markers.size(); ++i) {
      Marker m = (Marker) markers.elementAt (i);
      if (m.image == null || traceFlag ^ m.dynamic) continue;
      m.draw (g, this);   ret = true;
    }
    for (i = 0; i < markers.size(); ++i) {
      Marker m = (Marker) markers.elementAt (i);
      if (m.image != null || traceFlag ^ m.dynamic) continue;
      m.draw (g, this);   ret = true;
    }
    for (i = 0; i < fractions.size(); ++i) {
      Fraction f = (Fraction) fractions.elementAt (i);
      if (traceFlag ^ f.dynamic) continue;
      f.draw (g, this);   ret = true;
    }
    for (i = 0; i < formulas.size(); ++i) {
      Formula f = (Formula) formulas.elementAt (i);
      if (traceFlag ^ f.dynamic) continue;
      f.draw (g, this, 0, 0);   ret = true;
    }
  } else {
    for (i = 0; i < fractions.size(); ++i) {
      Fraction f = (Fraction) fractions.elementAt (i);
      if (traceFlag ^ f.dynamic) continue;
      f.draw (g, this);   ret = true;
    }
    for (i = 0; i < formulas.size(); ++i) {
      Formula f = (Formula) formulas.elementAt (i);
      if (traceFlag ^ f.dynamic) continue;
      f.draw (g, this, 0, 0);   ret = true;
    }
    for (i = 0; i < markers.size(); ++i) {
      Marker m = (Marker) markers.elementAt (i);
      if (traceFlag ^ m.dynamic) continue;
      m.draw (g, this);   ret = true;
    }
  }
  if (!(traceFlag ^ activePoint.dynamic)) 
  {
    activePoint.draw (g, this);   ret = true;
  }
  // The border is redrawn last so nothing drawn above covers it.
  drawBorder (g);
  return ret;
}

void drawBack (Graphics g)
{
  g.setColor (backColor);
  g.fillRect (0, 0, width - 1, height - 1);
}

void drawBorder (Graphics g)
{
  g.setColor (bordColor);
  g.drawRect (0, 0, width - 1, height - 1);
}

XY Point2XY (Point p)
{
  double x, y;
  // Inverse of XY2Point: pixel 1 maps to xAxes.beg and pixel height-2 to yAxes.beg; with xScale
  // 0.05, pixel 101 gives x 5.0.
  x = xAxes.beg + (-1 + p.x) * xScale;
  y = yAxes.beg + (height - 2 - p.y) * yScale;
  return new XY (x, y);
}

Point XY2Point (XY xy)
{
  int x, y;
  // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative offsets; x 5.0
  // with xScale 0.05 gives 1 + 100 = 101.
  x = 1 + (int) ((xy.x - xAxes.beg) / xScale + 0.5);
  y = height - 2 - (int) ((xy.y - yAxes.beg) / yScale + 0.5);
  return new Point (x, y);
}

/**
 * Event handler.
 */

public boolean mouseMove (Event evt, int x, int y)
{
  Marker newActiveMarker = null;
  for (int i = 0; i < markers.size(); ++i) {
    Marker m = (Marker) markers.elementAt (i);
    // A marker qualifies only if it is dynamic, visible, enabled, has bounds and is interactive;
    // when several cover the pointer, the last one in the list wins.
    if (m.dynamic && !m.hidden && !m.disabled &&
        m.rect != null &&
        (m.draggable || m.clickable || m.selectable) &&
        new Rectangle (x, y, 1, 1).intersects (m.rect))
      newActiveMarker = m;
  }

  // A redraw is requested only when the marker under the pointer changes.
  if (activeMarker != newActiveMarker) {
    incEventsCount();
  }
  activeMarker = newActiveMarker;

  return true;
}

/**
 * Event handler.
 */

public boolean mouseDown (Event evt, int x, int y)
{
  activePoint.p.x = x;
  activePoint.p.y = y;
  activePoint.active = true;
  // The anchor is taken from the raw press position, while drag positions are clamped to the plot
  // area.
  dragAnchor = Point2XY (activePoint.p);

  if (activeMarker != null) {
    activeMarker.pressed = true;
  }
  incEventsCount();
  
  return true;
}

/**
 * Event handler.
 */

public boolean mouseUp (Event evt, int x, int y)
{
  activePoint.active = false;

  if (activeMarker != null) {
    activeMarker.pressed = false;
    activeMarker.click ();
  }
  incEventsCount();
  
  return true;
}

/**
 * Event handler.
 */

public boolean mouseDrag (Event evt, int x, int y)
{
  // Clamping to 1..width-2 and 1..height-2 keeps dragged positions inside the plotted area inside
  // the border.
  if (x < 1) x = 1;
  if (x > width - 2) x = width - 2;
  if (y < 1) y = 1;
  if (y > height - 2) y = height - 2;
  XY xy = Point2XY (new Point (x, y));

  if (activeMarker != null  &&  activeMarker.draggable) {
    // Only the pending position ax/ay moves here; snapMarkers copies it to x/y on the next render
    // pass.
    activeMarker.ax += xy.x - dragAnchor.x;
    activeMarker.ay += xy.y - dragAnchor.y;
    dragAnchor.x = xy.x;   dragAnchor.y = xy.y;
    activeMarker.dragged = true;
  }
  activePoint.p.x = x;
  activePoint.p.y = y;
  incEventsCount();

  return true;
}

/**
 * Event handler.
 */

public boolean mouseEnter (Event evt, int x, int y)
{
  entered = true;
  incEventsCount();
  return true;
}

/**
 * Event handler.
 */

public boolean mouseExit (Event evt, int x, int y)
{
  entered = false;
  activeMarker = null;

  // Sends an empty status and resets pStatus so the next outStatus sends its text again.
  TraceMonitor.event ("<*ST*>");
  pStatus = "";
  incEventsCount();

  return true;
}

void initMarkers()
{
  for (int i = 0; i < markers.size(); i += 1) {
    Marker m = (Marker) markers.elementAt (i);
    m.ax = m.x;
    m.ay = m.y;
  }
}

void snapMarkers()
{
  for (int i = 0; i < markers.size(); i += 1) {
    Marker m = (Marker) markers.elementAt (i);
    m.x = m.ax;
    m.y = m.ay;
    // A drag is reported to TraceMonitor by marker name once per render pass, not once per mouse
    // event.
    if (m.dragged) {
      m.dragged = false;
      if (m.draggable) TraceMonitor.event (m.name);
    }
  }
}

boolean areMarkersLoaded (boolean dynamicFlag)
{
  for (int i = 0; i < markers.size(); ++i) {
    Marker m = (Marker) markers.elementAt(i);
    if (!m.isLoaded (dynamicFlag)) return false;
  }
  return true;
}

void outStatus()
{
  if (!entered) return;
  String status = null;
  // Status falls back in order: the active marker's status, its name, the status, desc and name
  // parameters, then "MathAid".
  if (activeMarker != null)
    if ((status = activeMarker.status) == null)
       status = activeMarker.name;
  if (status == null) status = this.getParameter ("status");
  if (status == null) status = this.getParameter ("desc");
  if (status == null) status = this.getParameter ("name");
  if (status == null) status = "MathAid";
  if (!pStatus.equals (status))
  {
    TraceMonitor.event ("<*ST*>" + status);
    pStatus = status;
  }
}

} //End of Class GraphXY
