/*
 * Checks that Areas paints a pixel only where the set of curves containing it equals an area's id
 * exactly.
 */
package tools;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class AreasTest
{
  static Curve curve(int id, int x, int y, int w, int h)
  {
    Curve c = new Curve();
    c.id = id;
    // A rectangle from x to x + w and from y to y + h.
    c.poly = new Polygon(new int[] { x, x + w, x + w, x }, new int[] { y, y, y + h, y + h }, 4);
    return c;
  }

  static Area area(int id, Color color)
  {
    Area a = new Area();
    a.id = id;
    a.color = color;
    return a;
  }

  @Test
  public void aPointIsPaintedOnlyWhereItsSetOfCurvesEqualsTheAreaId()
  {
    GraphXY graph = new GraphXY();
    graph.width = 30;
    graph.height = 10;
    // Curve 0 spans x 0..20 and curve 2 spans x 10..30. At x = 5 only curve 0 holds the point, so
    // the id is 1 (red). At 15 both do, 1 | 4 = 5 (yellow). At 25 only curve 2 does, id 4, which
    // no area has, so the pixel keeps the image's black.
    graph.curves.addElement(curve(0, 0, 0, 20, 10));
    graph.curves.addElement(curve(2, 10, 0, 20, 10));
    graph.areas.addElement(area(5, Color.yellow));
    graph.areas.addElement(area(1, Color.red));
    BufferedImage image = new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB);
    graph.areas.drawAreas(image.getGraphics(), graph);
    assertEquals(Color.red.getRGB(), image.getRGB(5, 5));
    assertEquals("inside curves 0 and 2", Color.yellow.getRGB(), image.getRGB(15, 5));
    assertEquals("inside curve 2 alone: no area", 0xff000000, image.getRGB(25, 5));
  }
}
