/*
 * Fills a circle of radius r in color, centred on the graph point mapped from (x, y), and skips
 * points with a NaN coordinate.
 */
package tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public final class Dot {
public boolean dynamic = true;
public Color color = Color.black;   
public double x;
public double y;
public int r = 3;   // dot radius

void draw(Graphics g, GraphXY graph) {
	if(Double.isNaN(x) || Double.isNaN(y))
	    return;
	Point p = graph.XY2Point(new XY(x, y));
	g.setColor(color);
	g.fillOval(p.x - r, p.y - r, 2*r, 2*r);
}

}
