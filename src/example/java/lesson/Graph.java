package lesson;

import java.awt.Color;

import tools.Area;
import tools.Curve;
import tools.Dot;
import tools.Formula;
import tools.Fraction;
import tools.GraphXYDesc;
import tools.Line;
import tools.Marker;
import tools.VarMonitor;
import tools.XY;

/**
 * The lesson's graph: y = a*x^2 (curve 0) and y = 2 (curve 1) with the area between them, a
 * draggable marker joined to its point on the parabola, the simplified fraction and the formula.
 */
public class Graph extends GraphXYDesc
{
  Curve parabola = new Curve(), level = new Curve();
  Area area = new Area();
  Line line = new Line();
  Dot dot = new Dot();
  Marker m = new Marker("m");
  Fraction f = new Fraction("f");
  Formula formula = new Formula("formula");
  /**
   * Read once per frame in graphLoop, so graphFunc uses one value across a frame.
   */
  double a = 1;

  public void graphInit()
  {
    g.xAxes.beg = -3; g.xAxes.end = 3;
    g.yAxes.beg = -1; g.yAxes.end = 5;
    // The grid is switched while the page is shown
    g.xAxes.dynamic = g.yAxes.dynamic = true;
    // Curve ids 0 and 1 stand for bits 1 and 2, so area id 3 is the set of points in both fills:
    // above the parabola and below y = 2.
    parabola.id = 0; parabola.width = 2; parabola.fillMode = "up";
    level.id = 1; level.color = Color.gray; level.fillMode = "down";
    area.id = 3; area.color = Color.yellow;
    g.curves.addElement(parabola);
    g.curves.addElement(level);
    g.areas.addElement(area);
    line.color = Color.gray;
    g.lines.addElement(line);
    dot.color = Color.red;
    g.dots.addElement(dot);
    m.x = 2; m.y = 1; m.dotR = 4; m.draggable = true; m.t = "m"; m.xRel = 2.2; m.yRel = 1.2;
    g.markers.addElement(m);
    f.x = -2; f.y = 4;
    g.fractions.addElement(f);
    formula.x = 1.6; formula.y = 4.5; formula.text = "[1]y=%1\\cdot x^{2}";
    g.formulas.addElement(formula);
  }

  public void graphLoop()
  {
    a = VarMonitor.getDouble("a");
    parabola.color = VarMonitor.getColor("color");
    g.xAxes.ticksNet = g.yAxes.ticksNet = VarMonitor.getBoolean("grid");
    // The dot is the parabola's point below or above the marker, and the line joins them; with a =
    // 1 and m.x = 2 the dot is at (2, 4).
    dot.x = m.x; dot.y = a * m.x * m.x;
    line.x1 = m.x; line.y1 = m.y; line.x2 = dot.x; line.y2 = dot.y;
  }

  public void graphFunc(int id, double t, XY xy)
  {
    xy.x = t;
    // Curve 1 is y = 2 for every t.
    xy.y = id == 0 ? a * t * t : 2;
  }
}
