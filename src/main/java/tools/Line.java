/*
 * Draws a segment between two data points, mapped to pixels through graph.XY2Point, with optional
 * filled arrowheads at either end and a thickness made of parallel offset lines. Any NaN
 * coordinate, or a segment of zero pixel length, draws nothing.
 */
package tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public final class Line {
    public boolean dynamic = true;
    public Color color = Color.black;
    public int width = 1;
    public double x1, y1;
    public boolean a1 = false;
    public int a1Width = 4;
    public int a1Length = 20;
    public double x2, y2;
    public boolean a2 = false;
    public int a2Width = 4;
    public int a2Length = 20;

    void draw(Graphics g, GraphXY graph) {
        if(Double.isNaN(x1) || Double.isNaN(y1)) return;
        if(Double.isNaN(x2) || Double.isNaN(y2)) return;
        g.setColor(color);

        Point p1 = graph.XY2Point(new XY(x1, y1));
        Point p2 = graph.XY2Point(new XY(x2, y2));

        int dx = p2.x - p1.x;
        int dy = p2.y - p1.y;
        double c = Math.sqrt(dx * dx + dy * dy);
        if(c == 0.0) return;

        int[] px = new int[4], py = new int[4];

        int x1c = p1.x, y1c = p1.y, x2c = p2.x, y2c = p2.y;

        double width = a1Width;
        double length = a1Length;
        // Arrowhead at p1: length is capped at half the segment, and the base is offset
        // perpendicular to the line by width on each side. From (0,0) to (30,40) with width 4 and
        // length 20, c is 50, the base centre is (12,16) and the corners are (15,14) and (9,18).
        if(a1 && width > 0 && length > 0) {
            if(length > c / 2.0) length = c / 2.0;
            double dxw = dy * width / c;
            double dyw = -dx * width / c;
            double x = p1.x + length * dx / c, y = p1.y + length * dy / c;
            px[0] = p1.x;
            py[0] = p1.y;
            px[1] = (int)(x + dxw + 0.5);
            py[1] = (int)(y + dyw + 0.5);
            px[2] = (int)(x - dxw + 0.5);
            py[2] = (int)(y - dyw + 0.5);
            g.drawPolygon(px, py, 3);
            g.fillPolygon(px, py, 3);
            // The line then starts at the arrow base, so it does not run over the tip.
            x1c = (int)(x + 0.5);
            y1c = (int)(y + 0.5);
        }

        width = a2Width;
        length = a2Length;
        if(a2 && width > 0 && length > 0) {
            if(length > c / 2.0) length = c / 2.0;
            double dxw = dy * width / c;
            double dyw = -dx * width / c;
            // Mirrors the first arrowhead, stepping back from p2 toward p1.
            double x = p2.x - length * dx / c, y = p2.y - length * dy / c;
            px[0] = p2.x;
            py[0] = p2.y;
            px[1] = (int)(x + dxw + 0.5);
            py[1] = (int)(y + dyw + 0.5);
            px[2] = (int)(x - dxw + 0.5);
            py[2] = (int)(y - dyw + 0.5);
            g.drawPolygon(px, py, 3);
            g.fillPolygon(px, py, 3);
            x2c = (int)(x + 0.5);
            y2c = (int)(y + 0.5);
        }

        g.drawLine(x1c, y1c, x2c, y2c);
        if(this.width > 1) {
            // Mostly horizontal segments are thickened by vertical offsets and steep ones by
            // horizontal offsets. A width of n draws 2n-1 lines in total.
            if(Math.abs(dx) >= Math.abs(dy)) {
                for(int i = 1; i < this.width; i += 1) {
                    g.drawLine(x1c, y1c - i, x2c, y2c - i);
                    g.drawLine(x1c, y1c + i, x2c, y2c + i);
                }
            }
            else {
                for(int i = 1; i < this.width; i += 1) {
                    g.drawLine(x1c - i, y1c, x2c - i, y2c);
                    g.drawLine(x1c + i, y1c, x2c + i, y2c);
                }
            }
        }
    }
}
