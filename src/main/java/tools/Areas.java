package tools;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * The graph's areas. An Area's id is a set of curves, bit k standing for the curve whose id is k.
 */
public final class Areas extends Vector
{
  /**
   * Paints each point whose set of containing curves equals an Area's id in that Area's colour,
   * one run of equal points of a row at a time.
   */
  void drawAreas(Graphics g, GraphXY graph)
  {
    for (int y = 0; y < graph.height; y++)
    {
      Color run = null;
      int x0 = 0;
      // x runs one past the width, where c is null, so the row's last run is painted too.
      for (int x = 0; x <= graph.width; x++)
      {
        Color c = x < graph.width ? colorAt(graph, x, y) : null;
        // Colours are compared by identity, so a run goes on only while the same Area's Color is
        // returned.
        if (c == run) continue;
        if (run != null)
        {
          g.setColor(run);
          g.drawLine(x0, y, x - 1, y);
        }
        run = c;
        x0 = x;
      }
    }
  }

  Color colorAt(GraphXY graph, int x, int y)
  {
    int id = 0;
    for (int i = 0; i < graph.curves.size(); i++)
    {
      Curve c = (Curve) graph.curves.elementAt(i);
      // Inside curves 0 and 2 the set is 1 | 4 = 5.
      if (c.contains(x, y)) id |= 1 << c.id;
    }
    for (int i = 0; i < size(); i++)
      if (((Area) elementAt(i)).id == id) return ((Area) elementAt(i)).color;
    return null;
  }
}
