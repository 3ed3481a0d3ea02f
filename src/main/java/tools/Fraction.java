/*
 * Models one drawable piece of a math expression: an optional operator or equals sign, an optional
 * opening parenthesis, a sign, a whole part, a stacked numerator over denominator, a closing
 * parenthesis and a trailing operator, each with its own colors. Other code reads and writes the
 * fields by string tag through get and set. set does nothing when dynamic is false, and it bumps
 * the parent's event count when it is called from a thread other than the parent's. draw measures
 * every present part, places the whole row around the parent's pixel point for (x, y) and paints
 * it left to right, using drawOp for operator glyphs made of lines and ovals. The simplify methods
 * reduce an integer fraction and either fill the data fields and _hidden or return three strings.
 */
package tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public final class Fraction implements Var {

  public String getName()       { return name;  }
  /**
   * Both radio accessors always return null for a fraction.
   */
  public String getRadioGroup() { return null;  }
  public String getRadioField() { return null;  }

  /**
   * Assigned only by the one-argument constructor; the no-argument constructor leaves it null.
   */
  String name;

//-- Variable definitions

  // Visibility attributes:

  public  boolean dynamic = true;
  /**
   * The visibility flag that callers can set, through set("hidden") or directly.
   */
  public  boolean hidden;
  /**
   * Set only by simplify and not reachable through get or set; draw skips the fraction when either
   * this or hidden is true.
   */
  boolean _hidden;

  // Position attributes:

  public  double  x;
  /**
   * World coordinates that draw maps to pixels with parent.XY2Point; a NaN in either one
   * suppresses drawing.
   */
  public  double  y;
  /**
   * draw recognises only "left" and "right" for xAlign, and only "top", "bottom" and "baseline"
   * for yAlign; any other value, including null, centres on the point.
   */
  public  String  xAlign   = "center";
  public  String  yAlign   = "center";

  // Color attributes:

  public  Color   foreColor = Color.black;
  /**
   * When a part has no back color of its own and this is also null, no background rectangle is
   * filled for that part.
   */
  public  Color   backColor;

  /**
   * Per-part colors; a null here makes draw fall back to foreColor or backColor for that part.
   */
  public  Color   wholeForeColor;
  public  Color   wholeBackColor;
  public  Color   numerForeColor;
  public  Color   numerBackColor;
  public  Color   denomForeColor;
  public  Color   denomBackColor;

  /**
   * Used by drawOp for every operator except the equals sign that the eqBefore and eqAfter flags
   * draw; null falls back to foreColor or backColor.
   */
  public  Color   opForeColor;
  public  Color   opBackColor;

  public  Color   signForeColor;
  public  Color   signBackColor;

  public  Color   parForeColor;
  public  Color   parBackColor;

  /**
   * Color of the fraction bar; null falls back to foreColor.
   */
  public  Color   lineForeColor;

  /**
   * Used only when an eq flag forces an equals sign and op is not "eq"; these have no fallback, so
   * a null eqBackColor means no fill.
   */
  public  Color   eqForeColor  = Color.black;
  public  Color   eqBackColor;

  // Font attributes:

  public  String  fontName   = "TimesRoman";
  /**
   * fontSize is the point size used for the numerator and denominator; draw uses 1.5 times it for
   * every other part.
   */
  public  boolean fontBold   = true;
  public  boolean fontItalic = false;
  public  int     fontSize   = 18;

  // Data attributes:

  public  boolean eqBefore = false;
  /**
   * An eq flag forces an equals sign whatever opBefore or opAfter holds; an op string that is
   * null, empty or the text "null" counts as absent.
   */
  public  boolean eqAfter  = false;
  public  String  opBefore;
  public  String  opAfter;
  /**
   * Zero draws no sign; any nonzero value draws a horizontal bar, and a positive value adds the
   * vertical stroke of a plus.
   */
  public  int     sign;
  /**
   * When true, draw puts parentheses around the sign, whole part and fraction, while opBefore and
   * opAfter stay outside them.
   */
  public  boolean par = false;

  /**
   * A part that is null or all blanks is skipped in both measuring and painting.
   */
  public  String  whole;
  public  String  numer;
  public  String  denom;

  /**
   * set reads parent.thread whenever dynamic is true, so this must be assigned before set is
   * called; draw uses its own parent argument instead of this field.
   */
  GraphXY parent;

//---

  // Methods

  public Fraction(String name) { this.name = name; }
  /**
   * Leaves name null.
   */
  public Fraction()            {                   }


 /* Get property.
  */
  public Object get(String tag) {
    // Each primitive comes back in a new wrapper object; any unknown tag, including "name",
    // returns null.
    if      ("dynamic"       .equals(tag)) return new Boolean(dynamic      );
    else if ("hidden"        .equals(tag)) return new Boolean(hidden       );
    else if ("wholeForeColor".equals(tag)) return wholeForeColor;
    else if ("wholeBackColor".equals(tag)) return wholeBackColor;
    else if ("numerForeColor".equals(tag)) return numerForeColor;
    else if ("numerBackColor".equals(tag)) return numerBackColor;
    else if ("denomForeColor".equals(tag)) return denomForeColor;
    else if ("denomBackColor".equals(tag)) return denomBackColor;
    else if ("foreColor"     .equals(tag)) return foreColor      ;
    else if ("backColor"     .equals(tag)) return backColor      ;
    else if ("eqForeColor"   .equals(tag)) return eqForeColor    ;
    else if ("eqBackColor"   .equals(tag)) return eqBackColor    ;
    else if ("opForeColor"   .equals(tag)) return opForeColor    ;
    else if ("opBackColor"   .equals(tag)) return opBackColor    ;
    else if ("signForeColor" .equals(tag)) return signForeColor  ;
    else if ("signBackColor" .equals(tag)) return signBackColor  ;
    else if ("parForeColor"  .equals(tag)) return parForeColor   ;
    else if ("parBackColor"  .equals(tag)) return parBackColor   ;
    else if ("lineForeColor" .equals(tag)) return lineForeColor  ;
    else if ("fontName"      .equals(tag)) return fontName        ;
    else if ("fontSize"      .equals(tag)) return new Integer (fontSize);
    else if ("fontBold"      .equals(tag)) return new Boolean (fontBold);
    else if ("fontItalic"    .equals(tag)) return new Boolean (fontItalic);
    else if ("x"             .equals(tag)) return new Double  (x);
    else if ("y"             .equals(tag)) return new Double  (y);
    else if ("xAlign"        .equals(tag)) return xAlign;
    else if ("yAlign"        .equals(tag)) return yAlign;
    else if ("whole"         .equals(tag)) return whole;
    else if ("numer"         .equals(tag)) return numer;
    else if ("denom"         .equals(tag)) return denom;
    else if ("eqBefore"      .equals(tag)) return new Boolean (eqBefore);
    else if ("eqAfter"       .equals(tag)) return new Boolean (eqAfter);
    else if ("opBefore"      .equals(tag)) return opBefore;
    else if ("opAfter"       .equals(tag)) return opAfter;
    else if ("sign"          .equals(tag)) return new Integer (sign);
    else if ("par"           .equals(tag)) return new Boolean (par);
    else                                   return null;
  }


 /* Set property.
  */
  public void set(Object p, String tag) {

    // set has no branch for "dynamic", so once dynamic is false no call to set can change
    // anything, including dynamic itself.
    if (! dynamic) return;

    // For color tags, null becomes black, a Color is stored as it is, and anything else is parsed
    // from its text with black as the default, so set can never store null to bring back the
    // foreColor or backColor fallback. For string tags, null becomes "", a Double is formatted
    // through TypeConverter.double2String, and any other object is stored as its toString().
    if      ("hidden"        .equals(tag)) hidden = TypeConverter.toBoolean(p);

    else if ("wholeForeColor".equals(tag)) wholeForeColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);
    else if ("wholeBackColor".equals(tag)) wholeBackColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("numerForeColor".equals(tag)) numerForeColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);
    else if ("numerBackColor".equals(tag)) numerBackColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("denomForeColor".equals(tag)) denomForeColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);
    else if ("denomBackColor".equals(tag)) denomBackColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("foreColor"     .equals(tag)) foreColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);
    else if ("backColor"     .equals(tag)) backColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("eqForeColor"   .equals(tag)) eqForeColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);
    else if ("eqBackColor"   .equals(tag)) eqBackColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("opForeColor"   .equals(tag)) opForeColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);
    else if ("opBackColor"   .equals(tag)) opBackColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("signForeColor" .equals(tag)) signForeColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);
    else if ("signBackColor" .equals(tag)) signBackColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("parForeColor"  .equals(tag)) parForeColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);
    else if ("parBackColor"  .equals(tag)) parBackColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("lineForeColor" .equals(tag)) lineForeColor = (p == null) ? Color.black : (p instanceof Color) ? (Color) p : TypeConverter.parseColor(p.toString(), Color.black);

    else if ("fontName"      .equals(tag)) fontName   = (p == null) ? "" : !(p instanceof Double) ? p.toString() : TypeConverter.double2String(((Double) p).doubleValue(), 2, false, false, false, false);
    else if ("fontSize"      .equals(tag)) fontSize   = TypeConverter.toInteger (p);
    else if ("fontBold"      .equals(tag)) fontBold   = TypeConverter.toBoolean (p);
    else if ("fontItalic"    .equals(tag)) fontItalic = TypeConverter.toBoolean (p);
    else if ("x"             .equals(tag)) x          = TypeConverter.toDouble  (p);
    else if ("y"             .equals(tag)) y          = TypeConverter.toDouble  (p);
    else if ("xAlign"        .equals(tag)) xAlign     = (p == null) ? "" : !(p instanceof Double) ? p.toString() : TypeConverter.double2String(((Double) p).doubleValue(), 2, false, false, false, false);
    else if ("yAlign"        .equals(tag)) yAlign     = (p == null) ? "" : !(p instanceof Double) ? p.toString() : TypeConverter.double2String(((Double) p).doubleValue(), 2, false, false, false, false);
    else if ("whole"         .equals(tag)) whole      = (p == null) ? "" : !(p instanceof Double) ? p.toString() : TypeConverter.double2String(((Double) p).doubleValue(), 2, false, false, false, false);

    else if ("numer"         .equals(tag)) numer      = (p == null) ? "" : !(p instanceof Double) ? p.toString() : TypeConverter.double2String(((Double) p).doubleValue(), 2, false, false, false, false);
    else if ("denom"         .equals(tag)) denom      = (p == null) ? "" : !(p instanceof Double) ? p.toString() : TypeConverter.double2String(((Double) p).doubleValue(), 2, false, false, false, false);
    else if ("eqBefore"      .equals(tag)) eqBefore   = TypeConverter.toBoolean(p);
    else if ("eqAfter"       .equals(tag)) eqAfter    = TypeConverter.toBoolean(p);
    else if ("opBefore"      .equals(tag)) opBefore   = (p == null) ? "" : !(p instanceof Double) ? p.toString() : TypeConverter.double2String(((Double) p).doubleValue(), 2, false, false, false, false);
    else if ("opAfter"       .equals(tag)) opAfter    = (p == null) ? "" : !(p instanceof Double) ? p.toString() : TypeConverter.double2String(((Double) p).doubleValue(), 2, false, false, false, false);
    else if ("sign"          .equals(tag)) sign       = TypeConverter.toInteger(p);
    else if ("par"           .equals(tag)) par        = TypeConverter.toBoolean(p);

    // Runs after every call that passes the dynamic check, even when the tag matched nothing.
    if (Thread.currentThread() != parent.thread) parent.incEventsCount();
  }


 /* Draw a fraction.
  */
  void draw(Graphics g, GraphXY parent) {
    // Nothing is drawn and the font is left untouched when the fraction is hidden or either
    // coordinate is NaN.
    if (hidden || _hidden || Double.isNaN(x) || Double.isNaN(y)) return;

    // Left edge of the whole row and the y of its horizontal centre line, which is also the y of
    // the fraction bar.
    int xXy      = 0;
    int yXy      = 0;

    // w and h collect the total width and height of the row; the other widths are kept so that
    // painting advances by exactly the widths measured here.
    int w        = 0;
    int h        = 0;
    int wp       = 0;
    int w1       = 0;
    int wSign    = 0;
    int wWhole   = 0;
    int wNumer   = 0;
    int wDenom   = 0;
    int wFr      = 0;
    int wPar2    = 0;

    // Save font:
    Font oldFont = g.getFont();

    Font font;
    int  style   = 0;

    // Style from italic and bold flags:
    if (fontItalic) style+=Font.ITALIC;
    if (fontBold  ) style+=Font.BOLD;

    // Get base font (numerator and denominator):
    Font baseFont = new Font(fontName, style, fontSize);
    g.setFont(baseFont);
    FontMetrics baseFm = g.getFontMetrics();
    // Height of one numerator or denominator row; for fontSize 18 it is 18 / 1.5 = 12, plus 3.5,
    // giving 15.5, which truncates to 15.
    int xDelta = (int) (((double) fontSize / 1.5) + 3.5);

    // Get big font (operators, sign, whole part and parentheses):
    font = new Font(fontName, style, (int) ((double) fontSize * 1.5));
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    // Width of an "=" in the big font minus 4; this one width is used for every operator box and
    // for the sign.
    int xEqDelta = fm.stringWidth("=") - 4;
    // Nominal height of the big-font parts; for fontSize 18 it is (int) 21.5 = 21.
    int yEqDelta = (int) (((double) fontSize) + 3.5);
    // Height of the parenthesis box; for fontSize 18 it is (int) (22.5 + 3.5) = 26.
    wp    = (int) (((double) fontSize * 1.25) + 3.5);
    // Gap between adjacent parts; for example an "=" 20 pixels wide gives xEqDelta 16 and a gap of
    // 10.
    int xPl  = xEqDelta / 2 + 2;

    // Calculate size:

    if ((opBefore != null && !opBefore.equals("null") && !opBefore.equals("")) || eqBefore) {
      // Each present part adds its width, plus a gap when something is already to its left, and
      // raises h to at least its own height; the first part gets no leading gap.
      w += xEqDelta;
      h = Math.max(h, yEqDelta);
    }

    if (par) {
      if (w > 0) w += xPl;
      w1 = fm.stringWidth("(");
      w += w1;
      h = Math.max(h, wp);
    }

    if (sign != 0) {
      if (w > 0) w += xPl;
      wSign = xEqDelta;
      w += wSign;
      h = Math.max(h, yEqDelta);
    }

    if (whole != null && whole.trim().length() > 0) {
      if (w > 0) w += xPl;
      wWhole =  fm.stringWidth(whole);
      w += wWhole;
      h = Math.max(h, yEqDelta);
    }

    if ((numer != null && numer.trim().length() > 0) || (denom != null && denom.trim().length() > 0)) {
      if (w > 0) w += xPl;

      // Two text rows, 2 pixels above and 2 below the bar, and the bar itself: for fontSize 18
      // that is 2 * 15 + 5 = 35.
      h = Math.max(h, 2 * xDelta + 4 + 1);

      if (numer != null && numer.trim().length() > 0) wNumer = baseFm.stringWidth(numer);
      if (denom != null && denom.trim().length() > 0) wDenom = baseFm.stringWidth(denom);
      // The fraction is as wide as its wider row; the narrower row is centred over it when
      // painted.
      wFr = Math.max(wNumer, wDenom);

      w += wFr;
    }

    if ((opAfter != null && !opAfter.equals("null") && !opAfter.equals("")) || eqAfter) {
      if (w > 0) w += xPl;
      w += xEqDelta;
      h = Math.max(h, yEqDelta);
    }

    if (par) {
      if (w > 0) w += xPl;
      wPar2 = fm.stringWidth(")");
      w += wPar2;
      h = Math.max(h, wp);
    }

    // Nothing present to draw, so only the font is restored.
    if (w == 0) {
      // Restore old font:
      g.setFont(oldFont);
      return;
    }

    // Calculate location:

    Point point = parent.XY2Point(new XY(this.x, this.y));
    // Centred by default; for example point.x 100 and w 60 give a left edge of 70.
    xXy = point.x - w / 2;
    yXy = point.y;

    if ("left"    .equals(xAlign)) xXy = point.x;
    if ("right"   .equals(xAlign)) xXy = point.x - w;
    // Because yXy is the centre line, "top" moves it down by half the height so that the top edge
    // sits on the point, and "bottom" moves it up.
    if ("top"     .equals(yAlign)) yXy = point.y + h / 2;
    if ("bottom"  .equals(yAlign)) yXy = point.y - h / 2;
    // Big-font text is drawn with its baseline at y0 + yEqDelta / 2, so this puts that baseline
    // exactly on point.y.
    if ("baseline".equals(yAlign)) yXy = point.y - yEqDelta / 2;

    // x0 is a cursor that each part advances by its width plus one gap; y0 stays fixed for the
    // whole row.
    int x0 = xXy;
    int y0 = yXy;

    // Draw fraction elements:

    if ((opBefore != null && !opBefore.equals("null") && !opBefore.equals("")) || eqBefore) {
      g.setFont(font);
      // eqBefore wins over opBefore inside drawOp.
      drawOp(g, opBefore, eqBefore, x0, y0, xEqDelta, yEqDelta);
      // Matches the gap that the size pass added before the next part.
      x0 += xEqDelta + xPl;
    }

    if (par) {
      g.setFont(font);
      // The parenthesis fill is a wp-high box centred on y0.
      Color fillColor = (this.parBackColor != null) ? this.parBackColor : this.backColor;
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0, y0 - wp / 2, w1, wp);
      }
      Color lineColor = (this.parForeColor != null) ? this.parForeColor : this.foreColor;
      if (lineColor != null) {
        g.setColor(lineColor);
        // A baseline a quarter of wp below the centre line places the glyph roughly centred on it.
        g.drawString("(", x0, y0 + wp / 4);
      }
      x0 += w1 + xPl;
    }

    if (sign != 0) {
      g.setFont(font);
      // Half the sign width; the plus is drawn as a square of side 2 * xl1 centred vertically on
      // y0.
      int xl1 = wSign / 2;
      // Bold adds one extra pixel row and column, and the fill rectangle grows by the same amount.
      int wB = (fontBold) ? 1 : 0;
      Color fillColor = (this.signBackColor != null) ? this.signBackColor : this.backColor;
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - xl1 - 1, 2 * xl1 + 1 + 1 + wB, 2 * xl1 + 1 + 2 + wB);
      }
      Color lineColor = (this.signForeColor != null) ? this.signForeColor : this.foreColor;
      if (lineColor != null) {
        g.setColor(lineColor);
        g.drawLine(x0, y0, x0 + 2 * xl1 + wB, y0);
        if (fontBold) g.drawLine(x0, y0 + 1, x0 + 2 * xl1 + wB, y0 + 1);
        if (sign > 0) {
          // Italic leans the vertical stroke by a third of the half-width, its top to the right
          // and its bottom to the left.
          int f = fontItalic ? (xl1) / 3 : 0;
          g.drawLine(x0 + xl1 + f, y0 - xl1, x0 + xl1 - f, y0 + xl1 + wB);
          if (fontBold) g.drawLine(x0 + xl1 + 1 + f, y0 - xl1, x0 + xl1 + 1 - f, y0 + xl1 + wB);
        }
      }
      x0 += wSign + xPl;
    }

    if (whole != null && whole.trim().length() > 0) {
      g.setFont(font);
      Color fillColor = (this.wholeBackColor != null) ? this.wholeBackColor : this.backColor;
      if (fillColor != null) {
        g.setColor(fillColor);
        // The fill box is centred on y0, and its bottom edge is the text baseline drawn just
        // below.
        g.fillRect(x0, y0 - yEqDelta / 2, wWhole, yEqDelta);
      }
      Color lineColor = (this.wholeForeColor != null) ? this.wholeForeColor : this.foreColor;
      if (lineColor != null) {
        g.setColor(lineColor);
        g.drawString(whole, x0, y0 + yEqDelta / 2);
      }
      x0 += wWhole + xPl;
    }

    if ((numer != null && numer.trim().length() > 0) || (denom != null && denom.trim().length() > 0)) {
      g.setFont(baseFont);
      if (numer != null && numer.trim().length() > 0) {
        Color fillColor = (this.numerBackColor != null) ? this.numerBackColor : this.backColor;
        if (fillColor != null) {
          g.setColor(fillColor);
          // The numerator box spans from y0 - 2 - xDelta to y0 - 2 with its baseline at y0 - 3;
          // for example wFr 30 and wNumer 20 give a horizontal offset of 5.
          g.fillRect(x0 + (wFr - wNumer) / 2, y0 - 2 - xDelta, wNumer, xDelta);
        }
        Color lineColor = (this.numerForeColor != null) ? this.numerForeColor : this.foreColor;
        if (lineColor != null) {
          g.setColor(lineColor);
          g.drawString(numer, x0 + (wFr - wNumer) / 2, y0 - 2 - 1);
        }
      }
      if (denom != null && denom.trim().length() > 0) {
        Color fillColor = (this.denomBackColor != null) ? this.denomBackColor : this.backColor;
        if (fillColor != null) {
          g.setColor(fillColor);
          // The denominator box spans from y0 + 2 to y0 + 2 + xDelta, and its baseline is one
          // pixel above the box's bottom.
          g.fillRect(x0 + (wFr - wDenom) / 2, y0 + 2, wDenom, xDelta);
        }
        Color lineColor = (this.denomForeColor != null) ? this.denomForeColor : this.foreColor;
        if (lineColor != null) {
          g.setColor(lineColor);
          g.drawString(denom, x0 + (wFr - wDenom) / 2, y0 + 2 + xDelta - 1);
        }
      }

      Color lineColor = (this.lineForeColor != null) ? this.lineForeColor : this.foreColor;
      if (lineColor != null) {
        g.setColor(lineColor);
        // The bar lies on the centre line across the full fraction width, doubled one pixel lower
        // when bold.
        g.drawLine(x0, y0, x0 + wFr, y0);
        if (fontBold) g.drawLine(x0, y0 + 1, x0 + wFr, y0 + 1);
      }
      x0 += wFr + xPl;
    }

    if (par) {
      g.setFont(font);
      Color fillColor = (this.parBackColor != null) ? this.parBackColor : this.backColor;
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0, y0 - wp / 2, wPar2, wp);
      }
      Color lineColor = (this.parForeColor != null) ? this.parForeColor : this.foreColor;
      if (lineColor != null) {
        g.setColor(lineColor);
        g.drawString(")", x0, y0 + wp / 4);
      }
      // Leaves the cursor where the size pass expects opAfter to start.
      x0 += wPar2 + xPl;
    }

    if ((opAfter != null && !opAfter.equals("null") && !opAfter.equals("")) || eqAfter) {
      g.setFont(font);
      // This is the last part, so the cursor is not advanced.
      drawOp(g, opAfter, eqAfter, x0, y0, xEqDelta, yEqDelta);
    }

    // Restore old font:
    g.setFont(oldFont);

    return;
  }


 /* Draw operator.
  */
  void drawOp(Graphics g, String op, boolean eq, int x0, int y0, int w, int h) {
    // Every operator uses these colors unless the eq flag path below replaces them.
    Color fillColor = (this.opBackColor != null) ? this.opBackColor : this.backColor;
    Color lineColor = (this.opForeColor != null) ? this.opForeColor : this.foreColor;

         // A true eq flag draws an equals sign even when op names another operator. When eq is
         // false, an op string that matches no branch paints nothing, although draw has already
         // reserved room for it.
         if ("eq".equals(op) || eq) {
      // Only a forced equals sign switches to the eq colors; the operator string "eq" keeps the op
      // colors.
      if (! ("eq".equals(op))) {
        fillColor = this.eqBackColor;
        lineColor = this.eqForeColor;
      }
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - h / 4, w + 2, h / 2);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        // h is yEqDelta, so the two strokes are h / 4 apart; h 21 gives y1 2 and strokes at y0 - 2
        // and y0 + 2.
        int y1 = h / 8;
        // Italic shifts the upper stroke right and the lower stroke left by the same amount to
        // suggest a slant.
        int f = fontItalic ? (y1 / 2) : 0;
        g.drawLine(x0 + f, y0 - y1, x0 + w + f, y0 - y1);
        g.drawLine(x0 - f, y0 + y1, x0 + w - f, y0 + y1);
        if (fontBold) {
          g.drawLine(x0 + f, y0 - y1 - 1, x0 + w + f, y0 - y1 - 1);
          g.drawLine(x0 - f, y0 + y1 + 1, x0 + w - f, y0 + y1 + 1);
        }
      }
    }
    else if ("ne".equals(op)) {
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - w / 2 - 1, w + 2, w + 2);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        int y1 = h / 8;
        int f = fontItalic ? (w / 8) : 0;
        g.drawLine(x0 + f, y0 - y1, x0 + w + f, y0 - y1);
        g.drawLine(x0 - f, y0 + y1, x0 + w - f, y0 + y1);
        if (fontBold) {
          g.drawLine(x0 + f, y0 - y1 - 1, x0 + w + f, y0 - y1 - 1);
          g.drawLine(x0 - f, y0 + y1 + 1, x0 + w - f, y0 + y1 + 1);
        }
        // The slash of the not-equal sign crosses the centre and spans w vertically, leaning
        // further when italic.
        g.drawLine(x0  + w / 2 + w / 4 + 2 * f, y0 - w / 2, x0 + w / 2 - w / 4 - 2 * f, y0 + w / 2);
        if (fontBold) {
          g.drawLine(x0  + w / 2 + w / 4 + 2 * f + 1, y0 - w / 2, x0 + w / 2 - w / 4 - 2 * f + 1, y0 + w / 2);
        }
      }
    }
    else if ("gt".equals(op)) {
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - h / 4 - 2, w + 2, h / 2 + 4);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        // Both strokes meet at the right end of the box on y0, opening h / 4 above and below it.
        int y1 = h / 4;
        int f = fontItalic ? (y1) / 2 : 0;
        g.drawLine(x0 + f, y0 - y1, x0 + w, y0);
        g.drawLine(x0 - f, y0 + y1, x0 + w, y0);
        if (fontBold) {
          g.drawLine(x0 + f, y0 - y1 - 1, x0 + w, y0 -     1);
          g.drawLine(x0 - f, y0 + y1 + 1, x0 + w, y0 +     1);
        }
      }
    }
    else if ("ge".equals(op)) {
      // A third stroke, y2 below the lower stroke and parallel to it, forms the bar under the
      // comparison sign; the fill height covers all three strokes plus margins.
      int y1 = h / 4;
      int y2 = y1;
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - y1 - 2, w + 2, 2 * y1 + y2 + 4);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        int f = fontItalic ? (y1) / 2 : 0;
        g.drawLine(x0 + f, y0 - y1, x0 + w, y0);
        g.drawLine(x0 - f, y0 + y1, x0 + w, y0);
        g.drawLine(x0 - f, y0 + y1 + y2, x0 + w, y0 + y2);
        if (fontBold) {
          g.drawLine(x0 + f, y0 - y1 - 1, x0 + w, y0 -     1);
          g.drawLine(x0 - f, y0 + y1 + 1, x0 + w, y0 +     1);
          g.drawLine(x0 - f, y0 + y1 + y2 + 1, x0 + w, y0 + y2 + 1);
        }
      }
    }
    else if ("lt".equals(op)) {
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - h / 4 - 2, w + 2, h / 2 + 4);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        int y1 = h / 4;
        int f = fontItalic ? (y1) / 2 : 0;
        // The mirror image of "gt": the strokes meet at the left end of the box.
        g.drawLine(x0,     y0, x0 + w + f, y0 - y1);
        g.drawLine(x0,     y0, x0 + w - f, y0 + y1);
        if (fontBold) {
          g.drawLine(x0,     y0 -     1, x0 + w + f, y0 - y1 - 1);
          g.drawLine(x0,     y0 +     1, x0 + w - f, y0 + y1 + 1);
        }
      }
    }
    else if ("le".equals(op)) {
      // The mirror image of "ge", with the extra stroke parallel to the lower stroke.
      int y1 = h / 4;
      int y2 = y1;
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - y1 - 2, w + 2, 2 * y1 + y2 + 4);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        int f = fontItalic ? (y1) / 2 : 0;
        g.drawLine(x0,     y0, x0 + w + f, y0 - y1);
        g.drawLine(x0,     y0, x0 + w - f, y0 + y1);
        g.drawLine(x0,     y0 + y2, x0 + w - f, y0 + y1 + y2);
        if (fontBold) {
          g.drawLine(x0,     y0 -     1, x0 + w + f, y0 - y1 - 1);
          g.drawLine(x0,     y0 +     1, x0 + w - f, y0 + y1 + 1);
          g.drawLine(x0,     y0 + y2 + 1, x0 + w - f, y0 + y1 + y2 + 1);
        }
      }
    }
    else if ("m1".equals(op)) {
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - w / 2 - 1, w + 2, w + 2);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        // A centred dot 3 pixels across, or 4 when bold.
        int r = 3 + ((fontBold) ? 1 : 0);
        g.fillOval(x0 + w / 2 - 1, y0 - 1, r, r);
      }
    }
    else if ("m2".equals(op)) {
      // The cross is an X inscribed in a square of side 2r; italic shifts its top edge right and
      // its bottom edge left.
      int r = w / 2;
      int wB = (fontBold) ? 1 : 0;
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - r - 1, w + 1 + 1 + wB, 2 * r + 2 + 1 + wB);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        int f = fontItalic ? (r) / 3 : 0;
        int xUL = x0 + f;
        int xLL = x0 - f;
        int xUR = xUL + 2 * r + wB;
        int xLR = xLL + 2 * r + wB;
        int yU = y0 - r;
        int yL = y0 + r;
        g.drawLine(xUL, yU, xLR, yL);
        g.drawLine(xLL, yL, xUR, yU);
        if (fontBold) {
          g.drawLine(xUL, yU + 1, xLR, yL + 1);
          g.drawLine(xLL, yL + 1, xUR, yU + 1);
        }
      }
    }
    else if ("d1".equals(op)) {
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - w / 2 - 3, w + 2, w + 6);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        // Two dots, one w / 2 above the centre and one w / 2 below it, offset sideways in opposite
        // directions when italic.
        int f = fontItalic ? (w / 6) : 0;
        int r = 3 + ((fontBold) ? 1 : 0);
        g.fillOval(x0 + w / 2 - 1 + f, y0 - w / 2 - 1, r, r);
        g.fillOval(x0 + w / 2 - 1 - f, y0 + w / 2 - 1, r, r);
      }
    }
    else if ("d2".equals(op)) {
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - h / 2 - 1, w + 2, h + 2);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        // A single slash across the full box height from the lower left to the upper right,
        // stretched sideways when italic.
        int l = fontItalic ? (w / 4) : 0;
        g.drawLine(x0 - l, y0 + h / 2, x0 + w + l, y0 - h / 2);
        if (fontBold) g.drawLine(x0 - l, y0 + h / 2 + 1, x0 + w + l, y0 - h / 2 + 1);
      }
    }
    else if ("plus".equals(op)) {
      // Same shape and metrics as the plus that draw paints for a positive sign.
      int r = w / 2;
      int wB = (fontBold) ? 1 : 0;
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - r - 1, 2 * r + 1 + 1 + wB, 2 * r + 2 + 1 + wB);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        g.drawLine(x0, y0, x0 + 2 * r + wB, y0);
        if (fontBold)  g.drawLine(x0, y0 + 1, x0 + 2 * r + wB, y0 + 1);
        int f = fontItalic ? (r) / 3 : 0;
        g.drawLine(x0 + r + f, y0 - r, x0 + r - f, y0 + r + wB);
        if (fontBold) g.drawLine(x0 + r + 1 + f, y0 - r, x0 + r + 1 - f, y0 + r + wB);
      }
    }
    else if ("minus".equals(op)) {
      // Only the horizontal bar of the plus shape.
      int r = w / 2;
      int wB = (fontBold) ? 1 : 0;
      if (fillColor != null) {
        g.setColor(fillColor);
        g.fillRect(x0 - 1, y0 - r - 1, 2 * r + 1 + 1 + wB, 2 * r + 2 + 1 + wB);
      }
      if (lineColor != null) {
        g.setColor(lineColor);
        g.drawLine(x0, y0, x0 + 2 * r + wB, y0);
        if (fontBold) g.drawLine(x0, y0 + 1, x0 + 2 * r + wB, y0 + 1);
      }
    }
  }



 /* Get simplification of a fraction.
  */
  public void simplify(int numer, int denom, int showFraction) {
    // Delegates with signedInt, parInt and plusInt all false.
    this.simplify(numer, denom, showFraction, false, false, false);
    return;
  }


 /* Get simplification of a fraction.
  */
  public void simplify(int numer, int denom, int showFraction, boolean signedInt, boolean parInt, boolean plusInt) {

    // Ignore zero denominator:

    if (denom == 0) {
      // A zero denominator only hides the fraction; the data fields keep their earlier values.
      _hidden  = true;
      return;
    }

    // Whole if numer == 0:

    if (numer == 0 && (showFraction == 0 || showFraction == 2)) {
      // A zero numerator shows as the whole part "0"; plusInt takes precedence over signedInt in
      // choosing the sign.
      _hidden  = false;
      sign     = plusInt ? 1 : (signedInt ? -1 : 0);
      par      = false;
      opBefore = null;
      whole    = "0";
      this.numer = null;
      this.denom = null;
      return;
    }

    // Mode 1 never shows a zero numerator.
    if (numer == 0 && showFraction == 1) {
      _hidden  = true;
      return;
    }

    // positive is true only when both values are nonzero and have the same sign.
    boolean positive = (numer * denom > 0);
    // True even when both are negative, so -3/-4 counts as having a negative input although its
    // value is positive.
    boolean anyNegative = (numer <  0) || (denom <  0);

    numer = Math.abs(numer);
    denom = Math.abs(denom);

    // Find greatest common divisor:
    int gcd = Arith.gcd(numer, denom);

    // Reduce the fraction:
    numer /= gcd;
    // Divides both magnitudes by the value that Arith.gcd returns for them.
    denom /= gcd;

    // Allow a mixed fraction to be drawn:
    boolean mixedAllowed = true;

    // Check result of simplification:
    switch (showFraction) {
      // Mode 0 hides a fraction that was already reduced, proper and free of minus signs, for
      // example 3/4; it shows 6/8, -3/4 and 3/-4. A fraction that reduced to a non-integer stays a
      // plain fraction: 10/4 shows as 5/2, while 8/4 reduces to denominator 1 and shows as 2.
      case 0:
           _hidden = (gcd == 1) && (numer < denom) && !anyNegative;
           mixedAllowed = ! ((gcd != 1) && (denom != 1));
           break;

      // Mode 1 shows only a fraction that actually reduced to an improper fraction with a
      // denominator other than 1: 10/4 becomes 5/2 and is then split into 2 and 1/2, while 6/8,
      // 8/4 and 5/3 are hidden.
      case 1:
           _hidden = (gcd == 1) || (numer <= denom) || (denom == 1);
           break;

      // Mode 2 always shows the reduced result.
      case 2:
           _hidden = false;
           break;

      // Any other mode value hides the fraction.
      default:
           _hidden = true;
    }

    if (_hidden) return;

    int     w          = 0;
    if (mixedAllowed) {
      // Splits off the whole part; when mixedAllowed is false, w stays 0 and the numerator keeps
      // its full value.
      w     = numer / denom;
      numer = numer % denom;
    }

    // Worked cases: 3/4 gives whole null, numer "3" and denom "4"; 8/4 gives whole "2" with numer
    // and denom null; 5/2 split gives whole "2", numer "1" and denom "2".
    whole = (w == 0 && numer != 0) ? null : String.valueOf(w);
    this.numer = (numer != 0 && denom != 1) ? String.valueOf(numer) : null;
    this.denom = (numer != 0 && denom != 1) ? String.valueOf(denom) : null;

    // Clears the sign, the parentheses and the leading operator before the rules below set them
    // again.
    sign = 0;
    par = false;
    opBefore = null;

    // When positive, the sign is -1 if signedInt is set, otherwise 1 if plusInt is set, otherwise
    // 0. When negative with parInt, the reduced value is wrapped in parentheses with a minus
    // inside, and a "minus" or "plus" operator, or none, is placed before them. Otherwise a
    // negative value gets -1 unless signedInt is set, in which case it gets 1 with plusInt and 0
    // without it. For example, -3/4 with every flag false draws a minus bar before 3/4.
    if (positive) {
      sign = signedInt ? -1 : (plusInt ? 1 : 0);
    }
    else if (parInt) {
      par = true;
      sign = -1;
      opBefore = signedInt ? "minus" : (plusInt ? "plus" : null);
    }
    else {
      sign = signedInt ? ((plusInt) ? 1 : 0) : -1;
    }

    return;
  }

 /* Get simplification of a fraction as a String[].
  */
  public static String[] simplify(int n, int d) {
    // Slots hold the sign with the whole part, then the numerator, then the denominator; a zero
    // denominator returns all three empty.
    String[] answer = {"", "", ""};
    if (d == 0) return answer;

    // Signed result If numer * denom < 0:
    boolean negative = (n*d < 0);

    // Find the greatest common divisor:
    int gcd = Arith.gcd(n, d);

    // Reduce the fraction:
    n = Math.abs(n) / gcd;
    // Worked cases when Arith.gcd gives the expected divisor: (10, 4) gives {"2", "1", "2"}; (-10,
    // 4) gives {"-2", "1", "2"}; (-1, 3) gives {"-", "1", "3"}; (4, 2) gives {"2", "", ""}.
    d = Math.abs(d) / gcd;

    // Find the whole part:
    int w = n / d;

    // Find the remainder:
    n = n % d;

    // Add the appropriate prefix:
    if (negative) answer[0] = "-";

    // Add the whole part:
    if (w != 0 || n == 0) answer[0] += w;

    // Add the remainder and denominator:
    if (n != 0 && d != 1) {
      // The slots start as "", so appending yields just the digits.
      answer[1] += n;
      answer[2] += d;
    }

    return answer;
  }
}
