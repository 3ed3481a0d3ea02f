/*
 * Renders a text formula with superscripts, subscripts and drawn operators at a graph position, or
 * centred in a plain area. Properties are read and written by name through get and set. draw
 * builds the two fonts, parses the text through VarMonitor.parseString and runs drawFormula twice.
 * The first pass only measures, leaving the total width in w, so the origin can be placed by
 * xAlign. The second pass paints. The fonts, metrics, px, py and th1/th2 are set by draw and read
 * by drawFormula and the processBaseString methods, so those methods need draw to run first.
 */
package tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public final class Formula implements Var {
String name;
public String getName() { return name; }
public String getRadioGroup() { return null; }
public String getRadioField() { return null; }

GraphXY parent;
public boolean dynamic = true;

public boolean hidden;
public double x;
public double y;
public String xAlign = "center"; // left, right, center
public Color foreColor = Color.black;   
public Color backColor;     // null -> transparent
public String fontName = "TimesRoman";
public boolean fontBold = true;
public boolean fontItalic = false;
public int fontSize = 18;
public String text;
// # internal
    String parsedText;
    /**
     * Chooses the base-text renderer: 0 means processBaseString_0, and 1 (from a "[1]" prefix)
     * means processBaseString_1.
     */
    int version;
    /**
     * px and py are the pixel origin of the baseline, and w is the formula width left by the last
     * drawFormula pass.
     */
    int px, py, w, h;
    Font f1, f2;
    FontMetrics fm1, fm2;
    /**
     * Rough glyph heights used to offset superscripts and subscripts from the baseline.
     */
    int th1, th2;

public Formula(String name) {
	this.name = name;
}

public Formula() {}

/**
 * Boolean and numeric properties come back boxed, and any unknown name returns null.
 */
public Object get(String prop) {
	if("dynamic".equals(prop))
		return new Boolean(dynamic);
	if("hidden".equals(prop))
		return new Boolean(hidden);
	if("foreColor".equals(prop))
		return foreColor;
	if("backColor".equals(prop))
		return backColor;
	if("fontName".equals(prop))
		return fontName;
	if("fontSize".equals(prop))
		return new Integer(fontSize);
	if("fontBold".equals(prop))
		return new Boolean(fontBold);
	if("fontItalic".equals(prop))
		return new Boolean(fontItalic);
	if("x".equals(prop))
		return new Double(x);
	if("y".equals(prop))
		return new Double(y);
	if("xAlign".equals(prop))
		return xAlign;
	if("text".equals(prop))
		return text;
	return null;
}

/**
 * Does nothing while dynamic is false. String properties given as a Double are formatted with two
 * decimals, and an unknown name changes nothing.
 */
public void set(Object o, String prop) {
	if(!dynamic)
		return;
	if("hidden".equals(prop))
		hidden = TypeConverter.toBoolean(o);
	else if("foreColor".equals(prop))
		foreColor = o == null ? Color.black : (o instanceof Color) ?
			(Color)o : TypeConverter.parseColor(o.toString(), Color.black);
	else if("backColor".equals(prop))
		backColor = o == null ? null : (o instanceof Color) ?
			(Color)o : TypeConverter.parseColor(o.toString(), Color.black);
	else if("fontName".equals(prop))
		fontName = o == null ? "" : (o instanceof Double) ?
			TypeConverter.double2String(((Double)o).doubleValue(), 2, false, false, false, false)
			: o.toString();
	else if("fontSize".equals(prop))
		fontSize = TypeConverter.toInteger(o);
	else if("fontBold".equals(prop))
		fontBold = TypeConverter.toBoolean(o);
	else if("fontItalic".equals(prop))
		fontItalic = TypeConverter.toBoolean(o);
	else if("x".equals(prop))
		x = TypeConverter.toDouble(o);
	else if("y".equals(prop))
		y = TypeConverter.toDouble(o);
	else if("xAlign".equals(prop))
		xAlign = o == null ? "" : (o instanceof Double) ?
			TypeConverter.double2String(((Double)o).doubleValue(), 2, false, false, false, false)
			: o.toString();
	else if("text".equals(prop))
		text = o == null ? "" : (o instanceof Double) ?
			TypeConverter.double2String(((Double)o).doubleValue(), 2, false, false, false, false)
			: o.toString();

    // A change made from any thread other than the parent's own thread bumps the parent's event
    // count.
    if(Thread.currentThread() != parent.thread) parent.incEventsCount();
}


void draw(Graphics g, GraphXY graph) {
	draw(g, graph, 0, 0);
}

/**
 * When graph is null, the formula is placed inside a w0 by h0 area, vertically centred at h0/2.
 */
void draw(Graphics g, GraphXY graph, int w0, int h0) {  // (w0, h0) are used when graph is null
    if(hidden || Double.isNaN(x) || Double.isNaN(y))
        return;

    Font oldFont = g.getFont();

	int style = 0;
	if(fontItalic)
		style += Font.ITALIC;
	if(fontBold)
		style += Font.BOLD;
	f1 = new Font(fontName, style, fontSize);
	g.setFont(f1);
	fm1 = g.getFontMetrics();
	// The script font is two thirds of the main size, so fontSize 18 gives 12.
	int s2 = 2*fontSize/3;
	f2 = new Font(fontName, style, s2);
	g.setFont(f2);
	fm2 = g.getFontMetrics();

    if(text == null) {
        g.setFont(oldFont);
        return;
    }

    parsedText = VarMonitor.parseString(text);
    if(parsedText == null) {
        g.setFont(oldFont);
        return;
    }

    // a "[1]" prefix selects the extended operator syntax
    version = 0;
    if(parsedText.startsWith("[1]")) {
        version = 1;
        parsedText = parsedText.substring(3);
    }

    // With fontSize 18, th1 = 18/1.5 = 12 and th2 = 12/1.5 = 8.
    th1 = (int)(fontSize/1.5);
    th2 = (int)(s2/1.5);

    // The measuring pass sets w before px is computed, because the left edge depends on the width.
    drawFormula(g, false);

	if(graph != null) {
		Point p = graph.XY2Point(new XY(x, y));
        // Centred by default. For p.x 100 and w 40, px is 80; "left" gives 100 and "right" gives
        // 60.
        px = p.x - w/2;
        if("left".equals(xAlign))
            px = p.x;
        if("right".equals(xAlign))
            px = p.x - w;
		py = p.y;

        if(backColor != null) {
            g.setColor(backColor);
            // The box runs from above the superscript to below the subscript. For size 18 it
            // starts at py-18 and is 23 pixels tall.
            g.fillRect(px, py - th1 - th2/2 - 2, w, th1 + th2 + 3);
        }
	} else {
        px = (w0 - w)/2;
        if("left".equals(xAlign))
            px = 0;
        if("right".equals(xAlign))
            px = w0 - w;
        py = h0/2;

        if(backColor != null) {
            g.setColor(backColor);
            // In area mode the background spans the whole width w0, not just the formula.
            g.fillRect(0, py - th1 - th2/2 - 2, w0, th1 + th2 + 3);
        }
	}
    drawFormula(g, true);

    g.setFont(oldFont);
}

void drawFormula(Graphics g, boolean draw) {
    // x is the rightmost pen position. x1 and x2 are the ends of the superscript and subscript
    // rows, so a superscript and a subscript after the same base text both start at its end.
    int x = 0, x1 = 0, x2 = 0;

    if(draw)
        g.setColor(foreColor);

    StringBuffer tmp = new StringBuffer(10);
    int len = parsedText.length();
    for(int i = 0; i < len; i++) {
        // Only "^{" or "_{" opens a script, so a bare '^' or '_' is drawn as ordinary text.
        if(i < len - 1 && parsedText.charAt(i+1) == '{' && (parsedText.charAt(i) == '^' || parsedText.charAt(i) == '_')) {
            if(tmp.length() > 0) {
                String s = tmp.toString();
                tmp = new StringBuffer(10);
                // Flushing the pending base text first lets the script start right after it.
                x = x1 = x2 = processBaseString(g, s, x, draw);
            }
            // Without a closing '}' the script takes the rest of the text and the loop stops.
            int j = parsedText.indexOf("}", i+1);
            String s = (j == -1) ? parsedText.substring(i+2) :
                parsedText.substring(i+2, j);
            int w = fm2.stringWidth(s);
            if(parsedText.charAt(i) == '^') {
                if(draw) {
                    g.setFont(f2);
                    // The superscript baseline sits at py - th1 + th2/2, which is py-8 for size
                    // 18. The subscript sits at py + th2/2, which is py+4.
                    g.drawString(s, px + x1 + (fontItalic ? 1: 0), py - th1 + th2/2);
                }
                x1 += w;
                // The width is the longer of the two script rows. For "x^{2}_{ij}" both rows start
                // after "x", and x becomes the end of "ij" if that row is wider.
                if(x1 > x)  x = x1;
            } else {
                if(draw) {
                    g.setFont(f2);
                    g.drawString(s, px + x2 - (fontItalic ? 1: 0), py + th2/2);
                }
                x2 += w;
                if(x2 > x)  x = x2;
            }
            if(j == -1)
                break;
            i = j;
        } else {
            tmp.append(parsedText.charAt(i));
        }
    }

    if(tmp.length() > 0) {
        String s = tmp.toString();
        x = processBaseString(g, s, x, draw);
    }
    // Stored so that draw can align the formula before the painting pass.
    w = x;
}

int processBaseString(Graphics g, String s, int x, boolean draw) {
    if(draw)
        g.setFont(f1);
    switch(version) {
        case 1:
            return processBaseString_1(g, s, x, draw);
        default:
            return processBaseString_0(g, s, x, draw);
    }
}

/**
 * Splits the text at backslashes. "\cdot" becomes a small filled dot. Any other backslash is
 * dropped and the word after it is drawn as text, so "\alpha" shows "alpha".
 */
int processBaseString_0(Graphics g, String s, int x, boolean draw) {
    int i_end, i_beg = 0;

    do {
        i_end = s.indexOf("\\", i_beg);
        String t = (i_end == -1) ? s.substring(i_beg) : s.substring(i_beg, i_end);
        if(draw)
            g.drawString(t, px + x, py);
        x += fm1.stringWidth(t);
        if(i_end == -1) break;

        if(s.startsWith("cdot", i_end + 1)) {   // \cdot
            // The dot is 2 pixels across for fonts up to 20 and 3 pixels above that.
            int r = (fontSize <= 20) ? 2 : 3;
            if(draw) {
                g.drawOval(px + x + 1, py - th1/2 - 1, r, r);
                g.fillOval(px + x + 1, py - th1/2 - 1, r, r);
            }
            x += r + 2;
            // Skips the backslash and the four letters of "cdot".
            i_beg = i_end + 5;
        } else {
            i_beg = i_end + 1;
        }
    } while(true);

    return x;
}

/**
 * Finds the earliest backslash or "=+-<>" operator, draws the text before it, then draws the
 * operator with lines and ovals instead of glyphs. Each branch advances i_beg past what it
 * consumed.
 */
int processBaseString_1(Graphics g, String s, int x, boolean draw) {
    int i = 0, i_end, i_beg = 0;

LOOP:
    do {
// skip non-formula part
        i_end = Integer.MAX_VALUE;
        i = s.indexOf("\\", i_beg);   if(i != -1 && i_end > i) i_end = i;
        i = s.indexOf("=", i_beg);     if(i != -1 && i_end > i) i_end = i;
        i = s.indexOf("+", i_beg);     if(i != -1 && i_end > i) i_end = i;
        i = s.indexOf("-", i_beg);     if(i != -1 && i_end > i) i_end = i;

        i = s.indexOf(">", i_beg);     if(i != -1 && i_end > i) i_end = i;
        i = s.indexOf("<", i_beg);     if(i != -1 && i_end > i) i_end = i;

        String t = (i_end == Integer.MAX_VALUE) ? s.substring(i_beg) :
            s.substring(i_beg, i_end);
        if(draw)
            g.drawString(t, px + x, py);
        x += fm1.stringWidth(t);
        if(i_end == Integer.MAX_VALUE) break;

// draw operator
        int x1 = px + x + 2;    // start x (before operator)
        int y = py - th1/2 - 1; // center y
        // The operator size follows the width of "+". If "+" is 11 pixels wide, w is 10, d2 is 5
        // and d4 is 2.
        int w = fm1.stringWidth("+") - 1;   // some operator width
        int d2 = w/2;
        int d4 = d2/2;

        if(s.startsWith("=", i_end)) {
            if(draw) {
                // The two bars of "=" sit d4 above and below the centre line.
                g.drawLine(x1, y-d4, x1+w, y-d4);
                g.drawLine(x1, y+d4, x1+w, y+d4);
            }
            x += w + 4;
            i_beg = i_end + 1;
        } else if(s.startsWith("\\neq", i_end)) {
            if(draw) {
                g.drawLine(x1, y-d4, x1+w, y-d4);
                g.drawLine(x1, y+d4, x1+w, y+d4);
                // "\neq" is the equals bars plus a slash, and the i_beg + 4 skips its four
                // characters.
                g.drawLine(x1+w-2, y-d2-2, x1+2, y+d2+2);
            }
            x += w + 4;
            i_beg = i_end + 4;
        } else if(s.startsWith("<", i_end)) {
            if(draw) {
                g.drawLine(x1, y, x1+w, y-d2);
                g.drawLine(x1, y, x1+w, y+d2);
            }
            x += w + 4;
            i_beg = i_end + 1;
        } else if(s.startsWith("\\leq", i_end)) {  // <=
            if(draw) {
                // "\leq" is a '<' raised by d4 with an extra bar below it. "\geq" below mirrors
                // this.
                g.drawLine(x1, y-d4, x1+w, y-d4-d2);
                g.drawLine(x1, y-d4, x1+w, y-d4+d2);
                g.drawLine(x1, y+d4, x1+w, y+d4+d2);
            }
            x += w + 4;
            i_beg = i_end + 4;
        } else if(s.startsWith(">", i_end)) {
            if(draw) {
                g.drawLine(x1, y-d2, x1+w, y);
                g.drawLine(x1, y+d2, x1+w, y);
            }
            x += w + 4;
            i_beg = i_end + 1;
        } else if(s.startsWith("\\geq", i_end)) {   // >=
            if(draw) {
                g.drawLine(x1, y-d4-d2, x1+w, y-d4);
                g.drawLine(x1, y-d4+d2, x1+w, y-d4);
                g.drawLine(x1, y+d4+d2, x1+w, y+d4);
            }
            x += w + 4;
            i_beg = i_end + 4;
        } else if(s.startsWith("+", i_end)) {
            if(draw) {
                // The plus and minus span 2*d2, which is slightly wider than w when w is odd.
                g.drawLine(x1, y, x1+2*d2, y);
                g.drawLine(x1+d2, y-d2, x1+d2, y+d2);
            }
            x += 2*d2 + 4;
            i_beg = i_end + 1;
        } else if(s.startsWith("-", i_end)) {
            if(draw) {
                g.drawLine(x1, y, x1+2*d2, y);
            }
            x += 2*d2 + 4;
            i_beg = i_end + 1;
        } else if(s.startsWith("\\cdot", i_end)) {   // \cdot
            int r = (fontSize <= 20) ? 2 : 3;
            if(draw) {
                g.drawOval(x1, y - r/2, r, r);
                g.fillOval(x1, y - r/2, r, r);
            }
            x += r + 4;
            i_beg = i_end + 5;
        } else if(s.startsWith("\\times", i_end)) {   // \times
            if(draw) {
                g.drawLine(x1, y-d2, x1+2*d2, y+d2);
                g.drawLine(x1, y+d2, x1+2*d2, y-d2);
            }
            x += 2*d2 + 4;
            i_beg = i_end + 6;
        } else if(s.startsWith("\\div", i_end)) {   // \div
            int r = (fontSize <= 20) ? 2 : 3;
            if(draw) {
                g.drawOval(x1, y - r/2 - d4 - 1, r, r);
                g.fillOval(x1, y - r/2 - d4 - 1, r, r);
                g.drawOval(x1, y - r/2 + d4 + 1, r, r);
                g.fillOval(x1, y - r/2 + d4 + 1, r, r);
            }
            x += r + 4;
            i_beg = i_end + 4;
        } else if(s.startsWith("\\frac{", i_end)) {   // \frac
            i = s.indexOf("}{", i_end + 6);
            if(i == -1) {
                i_beg = i_end + 1;
                continue LOOP;
            }
            int i2 = s.indexOf("}", i + 2);
            if(i2 == -1) {
                i_beg = i_end + 1;
                continue LOOP;
            }

            String s1 = s.substring(i_end + 6, i).trim();
            String s2 = s.substring(i + 2, i2).trim();
            if(s1.length() > 0 || s2.length() > 0) {
                int w1 = fm2.stringWidth(s1);
                int w2 = fm2.stringWidth(s2);
                // Numerator and denominator are centred over a bar as wide as the longer one. For
                // widths 20 and 10, the bar is 20 and the shorter part is shifted 5 pixels right.
                int w12 = Math.max(w1, w2); // line width
                if(draw) {
                    g.drawLine(x1, y, x1+w12, y);
                    g.setFont(f2);
                    g.drawString(s1, (x1 + (w12 - w1)/2) + 1 + (fontItalic ? 1: 0),
                        py - th1 + th2/2);
                    g.drawString(s2, (x1 + (w12 - w2)/2) + 1 - (fontItalic ? 1: 0),
                        py + th2/2);
                    g.setFont(f1);
                }
                x += w12 + 4;
            }
            // When both parts are empty nothing is drawn, but the whole "\frac{}{}" is still
            // consumed.
            i_beg = i2 + 1;
        } else {
            // For an unknown backslash command only the backslash is dropped, and its name is
            // drawn as text on the next round.
            i_beg = i_end + 1;
        }
    } while(true);

    return x;
}

}
