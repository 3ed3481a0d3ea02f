/*
 * Draws the shared tree as indented text rows with plus/minus boxes and connector lines, and
 * handles selection and expand/collapse clicks. The first paint finds the enclosing applet and
 * scroll pane, reads font and color parameters and takes Tree.subtree as the root; mouseUp and
 * tick do nothing until then. Every walk over visible rows uses a TreeIterator, whose row counter
 * gives each node's vertical position, so painting, hit testing, preferred size and
 * scroll-to-current agree on layout. tick, called periodically, repaints only on its first pass,
 * after redraw, or while a visible text is still missing.
 */
package tools;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.ScrollPane;

/**
 * Component drawing the tree.
 *
 */

public class TreeComponent extends Component {


Tree tree;

Applet applet;
ScrollPane scrollPane;

Font font;
Font boldFont;
FontMetrics fontMetrics;
FontMetrics boldFontMetrics;
int lineHeight;
Color lineColor;
Color foreColor;
Color backColor;
Color foreColorSel;
Color backColorSel;
boolean first = true;
/**
 * Static, so one redraw call affects every instance; tick clears it after repainting.
 */
static boolean redrawRequested;
/**
 * Recomputed on each paint; true means at least one drawn row showed the placeholder text.
 */
boolean textsMissing;


public static void redraw()
{
  redrawRequested = true;
}


public void paint(Graphics graphics)
{
  update(graphics);
}


public void update(Graphics graphics)
{
  // If first call: initialize variables

  if (tree == null) {
    Component component;
    // Walks up the parent chain; when several ancestors match, the outermost one is kept.
    for (component = this; component != null; component = component.getParent()) {
      if (component instanceof Applet)
        applet = (Applet) component;
      if (component instanceof ScrollPane)
        scrollPane = (ScrollPane) component;
    }

    String fontName = applet.getParameter("fontName");
    if (fontName == null) fontName = "TimesRoman";
    int fontSize = TypeConverter.toInteger(applet.getParameter("fontSize"));
    // toInteger yields 0 for a missing or non-numeric parameter, so 0 selects the default size.
    if (fontSize == 0) fontSize = 12;

    font = new Font(fontName, Font.PLAIN, fontSize);
    graphics.setFont(font);
    fontMetrics = graphics.getFontMetrics();
    boldFont = new Font(fontName, Font.BOLD, fontSize);
    graphics.setFont(boldFont);
    boldFontMetrics = graphics.getFontMetrics();
    // Rounds the font height down to an even number, e.g. 15 becomes 14.
    lineHeight = (fontMetrics.getHeight()/2)*2; 
    lineColor = TypeConverter.parseColor(applet.getParameter("lineColor"), Color.gray);
    foreColor = TypeConverter.parseColor(applet.getParameter("foreColor"), Color.black);
    backColor = TypeConverter.parseColor(applet.getParameter("backColor"), Color.white);
    foreColorSel = TypeConverter.parseColor(applet.getParameter("foreColorSel"), Color.white);
    backColorSel = TypeConverter.parseColor(applet.getParameter("backColorSel"), new Color(128));
    scrollPane.getVAdjustable().setUnitIncrement(lineHeight);
    scrollPane.getHAdjustable().setUnitIncrement(lineHeight);

    // Setting tree makes this initialization run only once.
    tree = Tree.subtree;
  }

  // Get clipping rectangle to draw only the visible lines

  Rectangle clip = graphics.getClipBounds();

  // Lines to draw

  int row1 = clip.y / lineHeight;
  // Example with lineHeight 14, clip y 30 and height 50: row1 is 2 and row2 is 2+3+1 = 6; the
  // extra row covers a partly visible line.
  int row2 = row1 + clip.height / lineHeight + 1;

  // Draw visible portion of the tree

  boolean missing = false;
  TreeIterator iterator = new TreeIterator(tree);
  for (Tree node = tree; node != null; node = iterator.getNext()) {
    if (iterator.row < row1)
      continue;
    if (iterator.row > row2)
      break;
    // A node without text yet keeps textsMissing set, so tick repaints until every visible text has
    // arrived.
    if (node.getText() == null)
      missing = true;
    drawTreeLine(graphics, iterator);
  }

  textsMissing = missing;
}


/**
 * Draw one line on the screen.
 *
 */

void drawTreeLine(Graphics graphics, TreeIterator iterator)
{
  Tree node = iterator.node;
  int level = iterator.getLevel();
  int x0 = level * lineHeight;
  int y0 = iterator.row * lineHeight;
  // With lineHeight 14: boxSize 8, xLeft and yTop 3, xRight and yBottom 11, middles 7.
  int boxSize = lineHeight / 3 * 2;
  int xLeft = (lineHeight - boxSize) / 2;
  int xRight = xLeft + boxSize;
  int xMiddle = (xLeft + xRight) / 2;
  int yTop = xLeft;
  int yBottom = yTop + boxSize;
  int yMiddle = (yTop + yBottom) / 2;

  // Draw "plus box" or "minus box"

  if (iterator.hasChildren(node)) {
    graphics.setColor(lineColor); graphics.drawRect(x0+xLeft, y0+yTop, boxSize, boxSize);
    graphics.drawLine(x0+xLeft+3, y0+yMiddle, x0+xRight-3, y0+yMiddle);
    // A collapsed node gets the vertical bar as well, turning the minus into a plus.
    if (!node.expanded) graphics.drawLine(x0+xMiddle, y0+yTop+3, x0+xMiddle, y0+yBottom-3);
    graphics.setColor(lineColor); graphics.drawLine(x0+xMiddle, y0, x0+xMiddle, y0+yTop);
    if (!iterator.isLastSibling(node)) graphics.drawLine(x0+xMiddle, y0+lineHeight-yTop, x0+xMiddle, y0+lineHeight);
  }

  // Draw "leaf"

  else {
    graphics.setColor(lineColor); graphics.drawLine(x0+xMiddle, y0+yMiddle, x0+xRight, y0+yMiddle);
    if (iterator.isLastSibling(node))
      graphics.drawLine(x0+xMiddle, y0, x0+xMiddle, y0+yMiddle);
    else
      graphics.drawLine(x0+xMiddle, y0, x0+xMiddle, y0+lineHeight);
  }

  // Draw lines from ancestors

  graphics.setColor(lineColor);
  int x = x0+xMiddle - lineHeight;
  Tree ancestorNode = node.parent;
  // Moves one column left per level and draws a vertical line wherever that ancestor still has a
  // later unfiltered sibling.
  while (x > 0) {
    if (!iterator.isLastSibling(ancestorNode))
      graphics.drawLine(x, y0, x, y0+lineHeight);
    x -= lineHeight;
    ancestorNode = ancestorNode.parent;
  }

  // Node text

  String str = node.getText();
  if (str == null)
    str = ". . .";
  boolean boldFlag = node.isOrdered();
  graphics.setFont(boldFlag ? boldFont : font);
  int width = (boldFlag ? boldFontMetrics : fontMetrics).stringWidth(str);
  if (node == Tree.current) {
    graphics.setColor(backColorSel); graphics.fillRect(lineHeight*(level+1)-1, y0+1, width+2, lineHeight-1);
    graphics.setColor(foreColorSel);
  } else {
    graphics.setColor(foreColor);
  }
  // The baseline sits a quarter line above the row's bottom, e.g. row 2 with lineHeight 14 gives
  // 42 - 3 + 1 = 40.
  graphics.drawString(str, lineHeight*(level+1), (iterator.row+1)*lineHeight - lineHeight/4 + 1);
}


public boolean mouseUp(Event event, int x, int y)
{
  if (tree == null)
    return true;

  // Scroll position

  int scrollLeft = scrollPane.getScrollPosition().x;
  int scrollTop = scrollPane.getScrollPosition().y;
  int height = getSize().height;

  // Locate clicked tree item

  int row = (scrollTop + y) / lineHeight;
  // The row adds the vertical scroll offset, e.g. scrollTop 28 and y 10 with lineHeight 14 give
  // row 2.
  TreeIterator iterator = new TreeIterator(tree);
  Tree node = tree;
  while (node != null) {
    if (row != iterator.row) {
      node = iterator.getNext();
      continue;
    }
    Tree.current = node;
    int level = iterator.getLevel();
    // Any click on a row selects it; only a click at or left of where the text starts toggles
    // expansion.
    if (x <= lineHeight*(level+1)) {
      if (node.expanded)
        node.collapse();
      else {
        node.collapse();
        node.expanded = true;
      }
    }
    break;
  }

  // Update and request repaint

  invalidate();
  scrollPane.validate();
  repaint();

  // If the tree grew and the click was within two lines of the pane's bottom, scroll down one line
  // so new rows come into view.
  if (height < getSize().height && y > scrollPane.getSize().height-2*lineHeight)
    scrollPane.setScrollPosition(scrollLeft, scrollTop+lineHeight);

  // Tracing

  TraceMonitor.event(applet.getParameter("name"));

  // Return "true" means that event has been processed

  return true;
}


public Dimension getPreferredSize()
{
  // This is the size of the tree, inside scrollbars

  if (tree == null)
    return new Dimension(0, 0);

  int maxWidth = 0;

  TreeIterator iterator = new TreeIterator(tree);
  for (Tree node = tree; node != null; node = iterator.getNext()) {
    String str = node.getText();

    if (str != null) {
      boolean boldFlag = node.isOrdered();
      int width = lineHeight*(iterator.getLevel()+1) + (boldFlag ? boldFontMetrics : fontMetrics).stringWidth(str);
      if (width > maxWidth)
        maxWidth = width;
    }
  }

  // After the loop iterator.row is the index of the last visible row, so the height covers row+1
  // lines.
  return new Dimension(maxWidth, lineHeight*(iterator.row+1));
}


public void tick()
{
  // Repaint on the first call, on request, or while node texts are still missing

  if (scrollPane == null || tree == null)
    return;

  if (! (first || redrawRequested || textsMissing))
    return;

  // Expand the tree path leading to the current item

  if (first) {
    Tree node;
    // Expands every ancestor of the current node so it is visible on the first display.
    for (node = Tree.current; node != null; node = node.parent)
      node.expanded = true;
  }

  // Adjust the pane for items currently shown

  invalidate();
  scrollPane.validate();
  repaint();

  // Scroll to the current node

  if (first) {
    TreeIterator iterator = new TreeIterator(tree);
    for (Tree node = tree; node != null; node = iterator.getNext()) {
      if (node == Tree.current) {
        // Puts the current node about two rows below the top.
        scrollPane.setScrollPosition(0, (iterator.row-2)*lineHeight);
        break;
      }
    }
  }

  first = false;
  // textsMissing is left alone here; update recomputes it on each paint.
  redrawRequested = false;
}


}
