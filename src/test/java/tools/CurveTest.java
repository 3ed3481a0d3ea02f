package tools;

import static org.junit.Assert.*;

import org.junit.Test;

public class CurveTest
{
  // A 103x103 graph over 0..10 on both axes, 0.1 a pixel, whose curve 0 is y = 5 and whose curve 1
  // runs from (5, 12) above the top to (12, 5) right of the graph
  static GraphXYDesc desc()
  {
    GraphXYDesc d = new GraphXYDesc()
    {
      public void graphInit() {}
      public void graphFunc(int id, double t, XY xy)
      {
        xy.x = id == 0 ? t : 5 + 7 * t;
        xy.y = id == 0 ? 5 : 12 - 7 * t;
      }
    };
    d.g = new GraphXY();
    d.g.width = d.g.height = 103;
    d.g.xAxes.beg = d.g.yAxes.beg = 0;
    d.g.xAxes.end = d.g.yAxes.end = 10;
    d.g.xScale = d.g.yScale = 0.1;
    return d;
  }

  @Test
  public void anUnsetParameterRangeFollowsTheAxes()
  {
    GraphXYDesc d = desc();
    Curve c = new Curve();
    // With no t1 and t2 the range follows the axes at each calc; 0..20 at 0.2 a pixel puts its
    // ends at pixels 1 and 101.
    c.points = 2;
    c.calc(d);
    d.g.xAxes.end = 20;
    d.g.xScale = 0.2;
    c.calc(d);
    assertArrayEquals(new int[] { 1, 101 }, java.util.Arrays.copyOf(c.poly.xpoints, 2));
  }

  @Test
  public void borderCrossingsFollowTheSegment()
  {
    Curve c = new Curve();
    c.id = 1;
    c.points = 2;
    c.t1 = 0;
    c.t2 = 1;
    c.calc(desc());
    // Clipped start, top border, right border, clipped end
    assertArrayEquals(new int[] { 51, 69, 104, 104 }, java.util.Arrays.copyOf(c.poly.xpoints, 4));
    assertArrayEquals(new int[] { -1, -1, 34, 51 }, java.util.Arrays.copyOf(c.poly.ypoints, 4));
  }
}
