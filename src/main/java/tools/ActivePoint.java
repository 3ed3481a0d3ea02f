package tools;

import java.awt.Graphics;
import java.awt.Point;

/**
 * The point under the pressed mouse, marked with a cross and its graph coordinates.
 */
public final class ActivePoint
{
  public Point p = new Point();
  public boolean active;
  public boolean dynamic = true;

  /**
   * Draws nothing unless active; a seven-pixel cross with its coordinates to two decimals, 5
   * pixels up and right.
   */
  void draw(Graphics g, GraphXY graph)
  {
    if (!active) return;
    XY xy = graph.Point2XY(p);
    g.setColor(graph.bordColor);
    g.drawLine(p.x - 3, p.y, p.x + 3, p.y);
    g.drawLine(p.x, p.y - 3, p.x, p.y + 3);
    g.drawString("(" + TypeConverter.double2String(xy.x, 2) + ", "
      + TypeConverter.double2String(xy.y, 2) + ")", p.x + 5, p.y - 5);
  }
}
