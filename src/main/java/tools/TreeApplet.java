/*
 * Applet that shows the shared tree in a scrollable drawing component and refreshes it from a
 * polling loop. init waits until Tree reports ready, then puts a TreeComponent inside a ScrollPane
 * sized from the width and height parameters. run calls tick about every 100 ms while its thread
 * is the one stored by start, and mouse releases are forwarded to the component.
 */
package tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.ScrollPane;

/**
 * Java applet showing a tree.
 *
 */

public class TreeApplet extends BaseApplet {


public void init() 
{
  super.init(); 
  setBackground(TypeConverter.parseColor(getParameter("backColor"), Color.white));

  // get parameters

  int width = 0;
  int height = 0;
  try {
    width = Integer.valueOf(getParameter("width"));
    height = Integer.valueOf(getParameter("height"));
  }
  catch (NumberFormatException exc) {
  }

  // wait until tree structure is initialized

  while (! Tree.isReady()) {
    try { Thread.sleep(100); }
    catch (InterruptedException exc) {}
  }

  // create TreeComponent (drawing)

  ScrollPane scrollPane = new ScrollPane();
  scrollPane.setSize(width, height);
  scrollPane.add(new TreeComponent());

  setLayout(new BorderLayout(0, 0));
  add("Center", scrollPane);
}


public void start() 
{
  thread = new BaseThread(this);
  thread.setPriority(Thread.MIN_PRIORITY);
  thread.start();
}


public void stop()
{
  thread = null;
}


public void run()
{
  Thread thisThread = Thread.currentThread();
  // Comparing with the field lets stop end the loop by setting it to null; a later start replaces
  // the field, so an older thread exits on its next pass.
  while (thisThread == thread) {
    treeComponent().tick();
    try { Thread.sleep(100); }
    catch (InterruptedException exc) { return; }
  }
}


public boolean mouseUp(Event event, int x, int y)
{
  return treeComponent().mouseUp(event, x, y);
}


TreeComponent treeComponent()
{
  return (TreeComponent) ((Container) ((Container) getComponent(0)).getComponent(0)).getComponent(0);
}


}
