/*
 * Draws and drives a scrollbar Control, with a thumb between start and end arrow buttons, laid out
 * horizontally when w>h and vertically otherwise. Its double value is kept in [min,max] and
 * snapped to multiples of step from min. checkValue is the one place that normalizes value and
 * recomputes the thumb's pixel position pos, so getProps, set and the mouse handlers that change
 * value all end by calling it. In vertical layout value grows upward while pos counts down from
 * the top.
 */
package tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/** Scroller */
public final class Scroll extends Control {

	/**
	 * With no parameters the range is -1 to 1 in steps of 0.02.
	 */
	double value=0, min=-1, max=1, step=0.02;
	ImageFamily thumbFamily, startFamily, endFamily;
	int thumbW, thumbH;
	int startW, startH;
	int endW, endH;
	boolean thumbBright;
	boolean startBright;
	boolean endBright;
	boolean startPressed;
	boolean endPressed;
	/**
	 * Thumb offset in pixels from the end of the start button along the track.
	 */
	int pos;
	int offset;
	boolean drag;
	/**
	 * Stays false until all six image sizes read as non-negative, so getSizes reruns on each paint
	 * until then.
	 */
	boolean sizesGot;

	static final Color bordColorB = Color.white;
	static final Color bordColorD = Color.black;

	/**
	 * Each image load failure is swallowed and leaves that family null, so drawing skips its
	 * image.
	 */
	void doInit() {
		if (w>h) {
			try { if (thumbFamily==null) thumbFamily = new ImageFamily("/decor/misc/ScrollThumbHoriz.png",this); } catch (Exception ex) {}
			try { if (startFamily==null) startFamily = new ImageFamily("/decor/misc/ScrollLeft.png",this); } catch (Exception ex) {}
			try { if (endFamily==null) endFamily = new ImageFamily("/decor/misc/ScrollRight.png",this); } catch (Exception ex) {}
		} else {
			try { if (thumbFamily==null) thumbFamily = new ImageFamily("/decor/misc/ScrollThumbVert.png",this); } catch (Exception ex) {}
			try { if (startFamily==null) startFamily = new ImageFamily("/decor/misc/ScrollUp.png",this); } catch (Exception ex) {}
			try { if (endFamily==null) endFamily = new ImageFamily("/decor/misc/ScrollDown.png",this); } catch (Exception ex) {}
		}
		getSizes();
		super.doInit();
	}

	void getSizes() {
		if (sizesGot) return;
		// t is the cross-axis size; getWidth and getHeight return -1 while an image is still
		// loading, and then t is used, but a missing family gives size 0.
		int t = w>h ? h : w;
		int tw=0,th=0;
		if (thumbFamily!=null && thumbFamily.getSource()!=null) {
			tw=thumbFamily.getSource().getWidth(this);
			th=thumbFamily.getSource().getHeight(this);
		}
		thumbW = tw<0 ? t : tw;
		thumbH = th<0 ? t : th;
		int sw=0,sh=0;
		if (startFamily!=null && startFamily.getSource()!=null) {
			sw=startFamily.getSource().getWidth(this);
			sh=startFamily.getSource().getHeight(this);
		}
		startW = sw<0 ? t : sw;
		startH = sh<0 ? t : sh;
		int ew=0,eh=0;
		if (endFamily!=null && endFamily.getSource()!=null) {
			ew=endFamily.getSource().getWidth(this);
			eh=endFamily.getSource().getHeight(this);
		}
		endW = ew<0 ? t : ew;
		endH = eh<0 ? t : eh;
		// Each arrow button gets one more pixel along the track, which also widens the hit areas
		// used by the mouse handlers.
		if (w>h) { startW++; endW++; } else { startH++; endH++; }
		sizesGot = tw>=0 && th>=0 && sw>=0 && sh>=0 && ew>=0 && eh>=0;
		if (sizesGot) checkValue();
	}

	void getProps(Component c) {
		super.getProps(c);
		String xv = getParameter("value");
		if (xv!=null) value = TypeConverter.toDouble(xv);
		String xmin = getParameter("min");
		if (xmin!=null) min = TypeConverter.toDouble(xmin);
		String xmax = getParameter("max");
		if (xmax!=null) max = TypeConverter.toDouble(xmax);
		String xst = getParameter("step");
		if (xst!=null) step = TypeConverter.toDouble(xst);
		else step = (max-min)/100;
		checkValue();
	}

	public Object get(String p) {
		if (p != null && !"value".equals(p)) {
			if ("min".equals(p)) return new Double(min);
			if ("max".equals(p)) return new Double(max);
			if ("step".equals(p)) return new Double(step);
			return super.get(p);
		}
		return new Double(value);
	}

	/**
	 * Setting min above max raises max to it and vice versa, so min<=max holds after either.
	 */
	protected void set(Component c, Object v, String p) {
		if (p != null && !"value".equals(p)) {
			if ("min".equals(p)) {
				min = TypeConverter.toDouble(v);
				if (max<min) max = min;
				checkValue();
				return;
			}
			if ("max".equals(p)) {
				max= TypeConverter.toDouble(v);
				if (min>max) min = max;
				checkValue();
				return;
			}
			if ("step".equals(p)) {
				step= TypeConverter.toDouble(v);
				checkValue();
				return;
			}
			super.set(c,v,p);
			return;
		}
		value = TypeConverter.toDouble(v);
		checkValue();
	}

	// From <min> and <max> round <value>
	void checkValue() {
		// With min 0, max 1, step 0.3: max snaps to (int)(3.33+0.5)*0.3 = 0.9, and value 0.5
		// becomes (int)(1.67+0.5)*0.3 = 0.6.
		if (min<max) {
			step = Math.abs(step);
			max = min+(int)((max-min)/step+0.5)*step;
			value = min+(int)((value-min)/step+0.5)*step;
			if (value<min) value = min;
			if (value>max) value = max;
			if (w>h) {
				// Track length is w minus thumb and both buttons; e.g. w 200, thumbW 20, startW
				// and endW 16 give 148, so the midpoint value puts pos at 74.
				if (w>thumbW+startW+endW) pos = (int)((value-min)/(max-min)*(w-thumbW-startW-endW)+0.5);
				else pos = 0;
			} else {
				// Subtracting from the track length puts max at the top (pos 0) and min at the
				// bottom.
				if (h>thumbH+startH+endH) pos = h-thumbH-startH-endH-(int)((value-min)/(max-min)*(h-thumbH-startH-endH)+0.5);
				else pos = 0;
			}
		} else {
			// An empty or inverted range pins value to min.
			value = min;
			pos = 0;
		}
		repaint();
	}

	/**
	 * Tests the thumb first, then the start button, then the end button, and repaints only when a
	 * highlight flag changes.
	 */
	public boolean mouseMove(Event e, int x, int y) {
		if (disabled || hidden) return true;
		boolean tb, sb, eb;
		tb=false;sb=false;eb=false;
		if (w>h) {
			if (x>pos+startW && x<pos+startW+thumbW) tb = true;
			else if (x<startW) sb = true;
			else if (x>w-endW) eb = true;
		} else {
			if (y>pos+startH && y<pos+startH+thumbH) tb = true;
			else if (y<startH) sb = true;
			else if (y>h-endH) eb = true;
		}
		if (thumbBright!=tb) {
			thumbBright=tb;
			repaint();
		}
		if (startBright!=sb) {
			startBright=sb;
			repaint();
		}
		if (endBright!=eb) {
			endBright=eb;
			repaint();
		}
		return true;
	}

	public boolean mouseDown(Event e, int x, int y) {
		if (disabled || hidden) return true;
		if (w>h) {
			if (x>pos+startW && x<pos+startW+thumbW) {
				drag = true;
				// Horizontal offset is from the thumb's left edge; vertical offset is from its
				// bottom edge, matching the inverted y in mouseDrag.
				offset = x-pos-startW;
			} else if (x<startW) {
				startPressed = true;
			} else if (x>w-endW) {
				endPressed = true;
			}
		} else {
			if (y>pos+startH && y<pos+startH+thumbH) {
				drag = true;
				offset = pos+startH+thumbH-y;
			} else if (y<startH) {
				startPressed = true;
			} else if (y>h-endH) {
				endPressed = true;
			}
		}
		repaint();
	 	return true;
	}

	/**
	 * A click that started no drag moves one step on an arrow and ten steps on the track beside
	 * the thumb; the vertical signs are flipped because value grows upward there.
	 */
	public boolean mouseUp(Event e, int x, int y) {
		if (disabled || hidden) return true;
		if (!drag) {
			if (w>h) {
				if (x<startW) value-=step;
				else if (x>w-endW) value+=step;
				else if (x<pos+startW) value-=10*step;
				else if (x>pos+startW+thumbW) value+=10*step;
			} else {
				if (y<startH) value+=step;
				else if (y>h-endH) value-=step;
				else if (y<pos+startH) value+=10*step;
				else if (y>pos+startH+thumbH) value-=10*step;
			}
			checkValue();
			event(null);
		}
		drag = false;
		startPressed = false;
		endPressed = false;
	 	return true;
	}

	public boolean mouseDrag(Event e, int x, int y) {
		// Turns the pointer position, less the grab offset, back into a value along the track;
		// checkValue then snaps and clamps it.
		if (!drag || disabled || hidden) return true;
		if (w>thumbW+startW+endW)
		value = min+(max-min)*(x-startW-offset)/(w-thumbW-startW-endW);
 		if (h>thumbH+startH+endH)
		value = min+(max-min)*(h-y-startH-offset)/(h-thumbH-startH-endH);
		checkValue();
	 	event(null);
	 	return true;
	 }

	void doUpdate(Graphics g) {
		if (hidden) {
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);
			return;
		}
		getSizes();
		// Highlights are cleared whenever the pointer is not over the control.
		if (!entered) {
			endBright=false;
			startBright=false;
			thumbBright=false;
		}
		// A disabled control shows the contour image, a highlighted part its bright image, and
		// otherwise the source image.
		Image
		thumbIm = thumbFamily==null ? null:
				disabled  ? thumbFamily.getContour():
						  thumbBright ? thumbFamily.getBright():
							thumbFamily.getSource();
		Image startIm = startFamily==null ? null:
				disabled  ? startFamily.getContour():
						  startBright ? startFamily.getBright():
							startFamily.getSource();
		Image endIm = endFamily==null ? null:
				disabled  ? endFamily.getContour():
						  endBright ? endFamily.getBright():
							endFamily.getSource();
		drawBack(g);
		if (w>h) {
			// The thumb and buttons are centered across the track.
			drawButton(g,pos+startW,(h-thumbH)/2,thumbW,thumbH,false,thumbIm);
			drawButton(g,0,(h-startH)/2,startW,startH,startPressed,startIm);
			drawButton(g,w-endW,(h-endH)/2,endW,endH,endPressed,endIm);
		} else {
			drawButton(g,(w-thumbW)/2,pos+startH,thumbW,thumbH,false,thumbIm);
			drawButton(g,(w-startW)/2,0,startW,startH,startPressed,startIm);
			drawButton(g,(w-endW)/2,h-endH,endW,endH,endPressed,endIm);
		}
	}

	void drawBack(Graphics g) {
		Color bk = !disabled && backColor!=null ? backColor : Color.lightGray;
		g.setColor(bk);
		g.fillRect(0,0,w,h);
		// The groove color keeps the background hue, multiplies saturation by 2.5 (capped at 1)
		// and brightness by 0.7; lightGray has saturation 0, so it stays gray, dimmed from about
		// 0.75 to 0.53.
		float[] hsb = Color.RGBtoHSB(bk.getRed(),bk.getGreen(),bk.getBlue(),null);
		hsb[1]*=2.5;
		hsb[2]*=0.7;
		if (hsb[1]>1) hsb[1]=1;
		bk = Color.getHSBColor(hsb[0],hsb[1],hsb[2]);
		g.setColor(bk);
		// The groove is 7 px thick, centered, inset 7 px from each button, and drawn only when it
		// fits.
		if (w>h && w>startW+endW+14 && h>7) g.fillRect(startW+7,(h-7)/2,w-startW-endW-14,7);
		if (w<=h && h>startH+endH+14 && w>7) g.fillRect((w-7)/2,startH+7,7,h-startH-endH-14);
	}

	/**
	 * Pressing shifts the image by one pixel and swaps the bevel colors so the light edge is
	 * bottom-right; a disabled control gets the image without a bevel.
	 */
	void drawButton(Graphics g, int x, int y, int w, int h, boolean pressed, Image im) {
		int shift = pressed ? 1 : 0;
		if (im != null) g.drawImage(im, x+shift, y+shift, this);
		if (disabled) return;
		g.setColor(pressed ? bordColorD : bordColorB);
		g.drawLine(x+1, y+1, x+1, y+h-2);
		g.drawLine(x+1, y+1, x+w-2, y+1);
		g.setColor(!pressed ? bordColorD : bordColorB);
		g.drawLine(x+w-1, y+2, x+w-1, y+h-1);
		g.drawLine(x+2, y+h-1, x+w-1, y+h-1);
	}

}
