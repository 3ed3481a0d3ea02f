/*
 * A labelled point on a GraphXY plot that holds its position, text, image and style as fields,
 * reads and writes them by property name through get and set, and paints itself. set does nothing
 * unless dynamic is true. When set is called from a thread other than the parent's, it adds one to
 * the parent's pending event count, so parent must be assigned before any set call. draw sizes a
 * box from the text and the image and places it beside the dot, on the side away from the text
 * reference point. It then paints the box and records rect for mouse hits, while click and drag
 * report user actions to TraceMonitor.
 */
package tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

// =====================================================================================================================

public final class Marker implements Var {

	// id:
	String		name;
	GraphXY 	parent; // parent graph

// ---------------------------------------------------------------------------------------------------------------------
// Variable properties:

	public boolean	dynamic = true;

	public boolean	disabled;			// disabled state
	public boolean	hidden;				// not visible
	public boolean	draggable;		 	// user can move marker around
	public boolean	clickable;			// user can push the marker
	public boolean	selectable;			// user can select/deselect the marker
	public boolean	selected;			// marker selection state

	public boolean	dragged;			// the marker has just been dragged (not used so far)

	public double	ax;					// anchor position
	public double	ay;					// anchor position

	public double	x;					// marker position
	public double	y;					// marker position
	/**
	 * NaN makes draw use x (or y) as the text reference point; with both NaN the offset is zero
	 * and the box is centred on the dot.
	 */
	public double	xRel 			= Double.NaN; // relative position of text
	public double	yRel 			= Double.NaN; // relative position of text
	public boolean	orto;				// free/orto

	/**
	 * Pixel spacing between the dot edge and the box, and also the side of the square box used
	 * when the text and the image give no width or height.
	 */
	public int		gap					= 5;

	public Color 	foreColor			= Color.black;
	public Color	bordColor			= Color.black; // selected position
	public Color	backColor;			// background color, transparent if null
	public Color	dotColor;			// different markers use same color unless changed
	/**
	 * Zero means no dot is drawn, and hit testing then uses the box instead of the dot.
	 */
	public int		dotR;				// radius of the dot

  public String	t; 					// title

	public String	fontName		 	= "TimesRoman";
	public boolean	fontBold		 	= true;
	public boolean	fontItalic 		 	= false;
	public int		fontSize		 	= 14;

	public String	image;

 	/**
 	 * Image name that img was last built from; draw rebuilds img only when image differs from
 	 * this, so an empty image name never triggers a load.
 	 */
 	String 			pImage				= ""; // do not duplicate the images
	ImageFamily 	img;

  public String	href;				// href
  public String radio;			// radio group
  public String status;     // status message

	Rectangle  rect;			// enclosed rectangle (used by parent graph to scping with mouse)
	boolean    pressed;			// mouse is pressed

// ---------------------------------------------------------------------------------------------------------------------

	public String getName() 		 		{ return name; }
	public String getRadioGroup() 	 		{ return radio; }
	/**
	 * The property that radio grouping toggles; it matches the "selected" name handled by get and
	 * set.
	 */
	public String getRadioField() 	 		{ return "selected"; }

	public Marker(String name)
  {
    this.name		 	= name;
  }

  public Marker(){}

// ---------------------------------------------------------------------------------------------------------------------
// Get property:

	public Object get(String p)
	{
	  // Primitives are returned boxed and unknown names give null; "dynamic" can be read here but
	  // has no branch in set, and ax/ay are not exposed.
	  if("dynamic"		  .equals(p)) return new Boolean(dynamic);

	  if("disabled"		  .equals(p)) return new Boolean(disabled);
	  if("hidden"		  .equals(p)) return new Boolean(hidden);
	  if("draggable"	  .equals(p)) return new Boolean(draggable);
	  if("clickable"	  .equals(p)) return new Boolean(clickable);
	  if("selectable"	  .equals(p)) return new Boolean(selectable);
	  if("selected"		  .equals(p)) return new Boolean(selected);

	  if("foreColor"		.equals(p)) return foreColor;
	  if("bordColor"		.equals(p)) return bordColor;
	  if("backColor"		.equals(p)) return backColor;

	  if("x"		  		  .equals(p)) return new Double(x);
	  if("y"		  		  .equals(p)) return new Double(y);
	  if("xRel"		  		.equals(p)) return new Double(xRel);
	  if("yRel"		  		.equals(p)) return new Double(yRel);
	  if("orto"		  		.equals(p)) return new Boolean(orto);
	  if("gap"		  		.equals(p)) return new Integer(gap);
	  if("dotR"		  	  .equals(p)) return new Integer(dotR);
	  if("dotColor"	    .equals(p)) return dotColor;
	  if("image"			  .equals(p)) return image;

	  if("t" 				    .equals(p)) return t;

	  if("fontName"		  .equals(p)) return fontName;
	  if("fontSize"		  .equals(p)) return new Integer(fontSize);
	  if("fontBold"		  .equals(p)) return new Boolean(fontBold);
	  if("fontItalic"	  .equals(p)) return new Boolean(fontItalic);

	  if("href"			    .equals(p)) return href;
	  if("radio"			  .equals(p)) return radio;
	  if("status"			  .equals(p)) return status;

		return null;
	}

// ---------------------------------------------------------------------------------------------------------------------
// Set property value:

	public void set(Object obj, String p)
	{
		// ignore static set
		if(!dynamic) return;

    // Only the first matching name is applied; an unknown name changes nothing but still reaches
    // the event count at the end.
    if     ("disabled" .equals(p)) disabled		  	= TypeConverter.toBoolean (obj);
    else if("hidden"   .equals(p)) hidden				= TypeConverter.toBoolean (obj);
    else if("draggable".equals(p)) draggable		= TypeConverter.toBoolean (obj);
    else if("clickable".equals(p)) clickable		= TypeConverter.toBoolean (obj);
    else if("selectable".equals(p)) selectable	= TypeConverter.toBoolean (obj);
    else if("selected" .equals(p)) selected		 	= TypeConverter.toBoolean (obj);

    else if("foreColor".equals(p))
    {
	  	// A null value resets the colour to black, and a non-Color value is parsed from its string
	  	// with black as the fallback.
	  	foreColor			=
    			obj == null ? Color.black :
	  			obj instanceof Color ?
	  			(Color) obj : TypeConverter.parseColor(obj.toString(), Color.black);
    }
    else if("bordColor".equals(p))
    {
	  	bordColor			=
    			obj == null ? Color.black :
	  			obj instanceof Color ?
	  			(Color) obj : TypeConverter.parseColor(obj.toString(), Color.black);
    }
    else if("backColor".equals(p))
    {
	  	// Unlike the other colours, null here stays null, which keeps the background transparent.
	  	backColor			=
    			obj == null ? null :
	  			obj instanceof Color ?
	  			(Color) obj : TypeConverter.parseColor(obj.toString(), Color.black);
    }

    else if("x"				.equals(p)) x =	ax = TypeConverter.toDouble(obj);
    else if("y"				.equals(p)) y =	ay = TypeConverter.toDouble(obj);
    else if("xRel"		.equals(p)) xRel =	TypeConverter.toDouble(obj);
    else if("yRel"		.equals(p)) yRel =	TypeConverter.toDouble(obj);
    else if("orto"		.equals(p)) orto =	TypeConverter.toBoolean(obj);
    else if("gap"			.equals(p)) gap  =	TypeConverter.toInteger(obj);

    else if("dotR"    .equals(p)) dotR =		TypeConverter.toInteger(obj);
    else if("dotColor".equals(p))
    {
      // A null value gives black rather than null, so after such a call draw no longer falls back
      // to foreColor for the dot.
      dotColor 	=
     			obj == null ? Color.black :
	  			obj instanceof Color ?
	  			(Color) obj : TypeConverter.parseColor(obj.toString(), Color.black);
    }
    else if("image"		.equals(p))	image      =
      	obj == null ? "" :
				!(obj instanceof Double) ? obj.toString() :
  				TypeConverter.double2String(((Double) obj).doubleValue(), 2, false, false, false, false);

    else if("t"				.equals(p))	t  				=
     	obj == null ? "" :
			!(obj instanceof Double) ? obj.toString() :
			TypeConverter.double2String(((Double) obj).doubleValue(), 2, false, false, false, false);

	  else if("fontName" 	.equals(p))	fontName 	=
	   	obj == null ? "" :
			!(obj instanceof Double) ? obj.toString() :
			TypeConverter.double2String(((Double) obj).doubleValue(), 2, false, false, false, false);

	  else if("fontSize" 		.equals(p))	fontSize   	= TypeConverter.toInteger(obj);
	  else if("fontBold"		.equals(p))	fontBold	= TypeConverter.toBoolean(obj);
	  else if("fontItalic"	.equals(p))	fontItalic	= TypeConverter.toBoolean(obj);
	  else if("href"				.equals(p))
		  href =
		   	obj == null ? "" :
				!(obj instanceof Double) ? obj.toString() :
				TypeConverter.double2String(((Double) obj).doubleValue(), 2, false, false, false, false);

    else if("radio"				.equals(p))
		  radio =
		   	obj == null ? "" :
				!(obj instanceof Double) ? obj.toString() :
				TypeConverter.double2String(((Double) obj).doubleValue(), 2, false, false, false, false);

    else if("status"				.equals(p))
	  status =
	   	obj == null ? "" :
			!(obj instanceof Double) ? obj.toString() :
			TypeConverter.double2String(((Double) obj).doubleValue(), 2, false, false, false, false);

    // if not set from the GraphXY thread, increase event pending count
    if(Thread.currentThread() != parent.thread) parent.incEventsCount();
	}

// ---------------------------------------------------------------------------------------------------------------------
// Event:

	void click()
	{
		// clickable takes precedence, so a marker that is both clickable and selectable never
		// toggles its selection on click.
		if(clickable)
		{
			TraceMonitor.event (name);
			TraceMonitor.eventGo (href);
		}
		else if(selectable)
		{
			// Selection is flipped before VarMonitor.radio is called, so the call receives the
			// marker in its new state.
			selected = !selected;
			VarMonitor.radio (this);
			TraceMonitor.event (name);
		}
	}

	/**
	 * Only reports the event; it does not change x or y.
	 */
	void drag()
	{
		if(draggable)
			TraceMonitor.event (name);
	}

// ---------------------------------------------------------------------------------------------------------------------
// Draw:

	void draw (Graphics g, GraphXY gr)
	{
		// exit if marker is hidden
		if ( hidden || ( Double.isNaN (x) || Double.isNaN (y)) ) {rect = null; return;}

	  // load image
		if (image != null && !pImage.equals (image))
		{
			img = new ImageFamily (image, gr);
			pImage = image;
		}

		// create image list
		int wimg = 0, himg = 0;	Image im = null;
		if (img != null)
		{
		  im = img.getSource();
			// The disabled contour is assigned last, so it wins over the bright variant for an
			// active marker.
			if (this == gr.activeMarker) im = img.getBright ();
			if (disabled) im = img.getContour();

			if (im != null)
			{
				// With gr as observer, AWT returns -1 while the size is still unknown, which the
				// next check turns into no image.
				wimg = im.getWidth (gr);
				himg = im.getHeight (gr);

				// set null image if image not valid loaded
				if  (wimg < 0 ||  himg < 0) {im = null; wimg = himg = 0;}
			}
		}

		// text
		int wt = 0, ht = 0;
		Font fk = g.getFont();

		if (t != null)
		{
			// calculate font dims
		  int sf = 0;
		  if (fontItalic)	sf += Font.ITALIC;
		  if (fontBold)	  sf += Font.BOLD;

			g.setFont (new Font (fontName, sf, fontSize));
		 	wt = g.getFontMetrics().stringWidth (t);
			// Height is estimated from the font size, not from the metrics: size 14 gives 14/1.5 +
			// 3.5 = 12.83, which truncates to 12.
			ht = (int) ((fontSize / 1.5) + 3.5);
		}

		// The box is large enough for both the image and the text, which are drawn centred on the
		// same point.
		int wx = Math.max (wimg, wt);
		int hy = Math.max (himg, ht);

		// For example, text with zero width and no image gives wx 0, so both sides become gap.
		if (wx == 0 || hy == 0) wx = hy = gap;

		// dot XY:
  	XY xy = new XY (x, y);
		Point pdot = gr.XY2Point (xy);

		// point 2d (center of text)
		xy = new XY ( (Double.isNaN(xRel) ? x : xRel), (Double.isNaN(yRel) ? y : yRel));
		Point p = gr.XY2Point (xy);

		// calculate corrected x,y around the marker
		int xcorr = pdot.x - p.x;
		// Pixel vector from the text reference point to the dot; the box is pushed from the dot
		// further along this direction.
		int ycorr = pdot.y - p.y;

		// if orthogonal coord.
		if (orto) {int t = xcorr; xcorr = ycorr; ycorr = -t;}

		// A zero component counts as negative, which matters only for the sign, since its offset
		// is then zero.
		int sx = (xcorr > 0) ? +1 : -1;
		int sy = (ycorr > 0) ? +1 : -1;

		xcorr = Math.abs (xcorr);
		ycorr = Math.abs (ycorr);

		int dx = 0, dy = 0;

		// if x==0 and y!=0
		if (xcorr < 1 && ycorr >= 1) {dx = 0; dy = hy / 2 + gap + dotR;}

		// if x!=0 and y==0
		if (xcorr >= 1 && ycorr < 1) {dx = wx / 2 + gap + dotR; dy = 0;}

		// if x!=0 and y!=0
		if (xcorr >= 1 && ycorr >= 1)
		{
			// Each value is the offset on one axis when the other axis's clearance limits; e.g. wx
			// 40, hy 12, gap 5, dotR 0, vector (30,10): xaux = 11*3 = 33 and yaux = 25/3 ≈ 8.3, so
			// dx = 25 and dy = 8, which keeps the 3:1 direction.
			double xaux =(double) (hy / 2 + gap + dotR) * xcorr / ycorr;
			double yaux =(double) (wx / 2 + gap + dotR) * ycorr / xcorr;

			if (xaux > yaux)
			{
				dx = wx / 2 + gap + dotR; dy = (int) yaux;
			}
			else
			{
				dx = (int) xaux; dy = hy / 2 + gap + dotR;
			}
		}

		// calculate marker position
		p = new Point (pdot.x + dx * sx, pdot.y + dy * sy);

		// paint background if not transparent
		Color backc = backColor;
		// The background is painted only when a colour is set; disabled overrides it with light
		// grey, and the active marker gets a brightened copy.
		if (backc != null)
		{
			// evaluate active color
			if (disabled) backc = Color.lightGray; else
			if (this == gr.activeMarker) backc = getBrighterColor (backc);

			g.setColor (backc);
			g.fillRect (p.x - wx / 2, p.y - hy / 2, wx, hy);
		}

		// get dx, dy if pressed
		int pr = (clickable && pressed) ? 1 : 0;

		// paint image
		if (im != null) g.drawImage (im, p.x - wimg / 2 + pr, p.y - himg / 2 + pr, gr);

		// next text out
		if (t != null)
		{
			if(!disabled)
			{
				g.setColor (foreColor != null ? foreColor :	Color.black);
				g.drawString (t, p.x - wt / 2 + pr, p.y + ht / 2 - 1 + pr);
			}
			else
			{
				// The disabled text is drawn white, then grey one pixel up and left, which gives
				// an engraved look.
				g.setColor (Color.white);
				g.drawString (t, p.x - wt / 2 + pr, p.y + ht / 2 - 1 + pr);
				g.setColor (Color.gray);
				g.drawString (t, p.x - wt / 2 + pr - 1, p.y + ht / 2 - 1 + pr -1);
			}
		}

		// The dot is painted after the text so it stays on top; its colour falls back from
		// dotColor to foreColor to black.
		if (dotR > 0)
		{
			g.setColor (dotColor != null ? dotColor : (foreColor != null) ? foreColor : Color.black);
			g.fillOval (pdot.x - dotR, pdot.y - dotR, 2 * dotR, 2 * dotR);
		}

		// paint 3d border
		if (clickable && this == gr.activeMarker && !disabled)
		{
			// Pressing swaps the light and dark edges, so the button looks sunken rather than
			// raised.
			Color c = backc != null ? backc : Color.lightGray;
			Color cd = c.darker();
			Color cb = c.brighter();

			int xa = p.x - wx/2;
			int xb = p.x + wx/2;
			int ya = p.y - hy/2;
			int yb = p.y + hy/2;

			g.setColor (pressed ? cd : cb);
			g.drawLine (xa, ya, xa, yb - 1);
			g.drawLine (xa, ya, xb - 1, ya);

			g.setColor (pressed ? cb : cd);
			g.drawLine (xb, yb, xb, ya + 1);
			g.drawLine (xb, yb, xa + 1, yb);
		}

		// mark selected
		if (selected)
		{
			g.setColor (bordColor != null ? bordColor : Color.black);

			int h = 1;
			// Two nested outlines, one and two pixels outside the box, each shifted a further
			// pixel up and left by h.
			g.drawRect (p.x - h - wx / 2 - 1, p.y - h - hy / 2 - 1, wx + 2 + 1, hy + 2 + 1);
			g.drawRect (p.x - h - wx / 2 - 2, p.y - h - hy / 2 - 2, wx + 4 + 1, hy + 4 + 1);
		}

		// store current rect
		if (draggable || clickable || selectable)
		  if(dotR > 0)
		  	rect = new Rectangle (pdot.x - dotR - 1, pdot.y - dotR - 1, 2 * dotR + 1, 2 * dotR + 1);
		  else
		  	rect = new Rectangle (p.x - 1 - wx / 2, p.y - 1 - hy / 2, wx + 1, hy + 1);
		else
			rect = null;

		// mark active with border rect
		if ((draggable || selectable) && this == gr.activeMarker)
		{
			g.setColor (bordColor != null ? bordColor : Color.black);
			// rect is never null here, because draggable or selectable always takes the branch
			// that assigns it.
			g.drawRect (rect.x, rect.y, rect.width, rect.height);
		}

		// set back font
		if (t != null) g.setFont (fk);
	}

	// Calculate brighter color

	Color getBrighterColor (Color c)
	{
		if (c == null) return null;

		// With fewer than 16 bits per pixel the colour is returned unchanged.
		if (Toolkit.getDefaultToolkit ().getColorModel ().getPixelSize () < 16) return c;

		int r = c.getRed ();
		int g = c.getGreen ();
		int b = c.getBlue ();

		// Each channel grows by one sixteenth: 200 becomes 212, and 250 becomes 265, which the cap
		// below clamps to 255.
		r += r >> 4;
		g += g >> 4;
		b += b >> 4;

		if (r > 255) r = 255;
		if (g > 255) g = 255;
		if (b > 255) b = 255;
		c = new Color (r, g, b);

		return c;
	}

	// check if there are non-loaded images

	boolean isLoaded (boolean simulation)
	{
		// A marker counts as loaded whenever its dynamic flag differs from simulation, so only
		// markers matching the mode are checked.
		if(dynamic ^ simulation) return true;

		// With no image name there is nothing to wait for.
		if(image == null || image.trim().length() == 0) return true;

		// img is created only by draw, so a marker with an image that has not yet been drawn
		// reports not loaded.
		return
			(img == null) ? false :  // image not created yet
			img.mt != null ? img.mt.checkID (0, true) : // ImageList is used
			true; // the image is created and doesn't use ImageList (pixel array)
	}
}
