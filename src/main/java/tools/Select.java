/*
 * Presents one choice from a list of items as an AWT Choice, an AWT List, or a self-painted image
 * button that steps to the next item on each click. The items string holds entries separated by
 * '~', and each entry is split by '|' into value, caption and image path. parseItems fills the
 * parallel val, txt and img arrays and, when a native component exists, adds the captions to it.
 * getProps reads parameters, then setProps parses the items and applies the selection. The shared
 * index field is the current position: setIndex clamps it, and user clicks or selections change it
 * before calling event(null).
 */
package tools;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;

public final class Select extends Control {

	/**
	 * Display modes picked by createComponent from the mode string; IMAGE means the control paints
	 * itself, while the other two wrap native widgets.
	 */
	final static int IMAGE = 0;
	final static int COMBO = 1;
	final static int LIST = 2;

	int mode = IMAGE;
	/**
	 * Selected position in val, txt and img; setIndex keeps it within 0..length-1.
	 */
	int index;
	String txt[];
	String val[];
	ImageFamily img[];
	String items;
	String smode;
	String item;
	boolean pressed;

	public String getRadioField() {
		return "index";
	}

	/**
	 * An smode already set through set takes priority over the mode parameter. Any value other
	 * than combo or list, including the default image, gives IMAGE and returns null, so doUpdate
	 * does all drawing.
	 */
	Component createComponent() {
		if (smode == null)
			smode = getParameter("mode");
		if (smode == null)
			smode = "image";
		Component c = null;
		if ("combo".equals(smode)) {
			mode = COMBO;
			c = new Choice();
		} else if ("list".equals(smode)) {
			mode = LIST;
			c = new List();
		} else {
			mode = IMAGE;
		}
		repaint();
		return c;
	}

	void getProps(Component c) {
		super.getProps(c);
		items = getParameter("items");
		// Without an items parameter there are two entries, each with empty value and caption and
		// only an image path, so the control toggles between two images.
		if (items == null)
			items = "||/common/misc/false.png~||/common/misc/true.png";
		String s = getParameter("index");
		if (s != null)
			index = TypeConverter.toInteger(s);
		// The item name is kept until setProps, because val does not exist until parseItems runs.
		item = getParameter("item");
	}

	void setProps(Component c) {
		super.setProps(c);
		// Items must be parsed before item2index so there is a val array to search. Clearing item
		// afterwards stops later setProps calls from overriding the index again.
		parseItems(c);
		if (item != null) {
			item2index(item);
			item = null;
		}
		setIndex(c);
	}

	public Object get(String propName) {
		// A null property name is treated the same as item and returns the selected value.
		if (propName == null || "item".equals(propName))
			return (val[index]);
		if ("index".equals(propName))
			return (new Integer(index));
		if ("items".equals(propName))
			return (items);
		if ("mode".equals(propName))
			return (smode);
		return super.get(propName);
	}

	protected void set(Component c, Object value, String propName) {
		if (propName == null || "item".equals(propName)) {
			// Null becomes an empty string and Double values are formatted by
			// TypeConverter.double2String, so numbers compare as text against val.
			String item = (value == null) ? "" : ((value instanceof Double) ? TypeConverter.double2String(((Double) value).doubleValue(), 2, false, false, false, false) : value
					.toString());
			item = item.trim();
			// Nothing happens when the value is already selected; an unknown value resets index to
			// 0 through item2index.
			if (!item.equals(val[index])) {
				item2index(item);
				setIndex(c);
			}
		} else if ("index".equals(propName)) {
			int i = TypeConverter.toInteger(value);
			if (i != index) {
				index = i;
				setIndex(c);
			}
		} else if ("items".equals(propName)) {
			String s = (value == null) ? "" : ((value instanceof Double) ? TypeConverter.double2String(((Double) value).doubleValue(), 2, false, false, false, false) : value.toString());
			if (!s.equals(items)) {
				items = s;
				// A new item list starts at the first entry, because the old position may not
				// exist in it.
				index = 0;
				recreateComponent();
			}
		} else if ("mode".equals(propName)) {
			String s = (value == null) ? "" : ((value instanceof Double) ? TypeConverter.double2String(((Double) value).doubleValue(), 2, false, false, false, false) : value.toString());
			if (!s.equals(smode)) {
				smode = s;
				recreateComponent();
			}
		} else
			super.set(c, value, propName);
	}

	void parseItems(Component c) {
		// The arrays are sized to the '~' count plus one, so even an empty string yields one
		// entry. For example, "a|A~b|B" has one separator, so N=2, and the loop below cuts "a|A"
		// and "b|B".
		int N = 1;
		for (int i = 0; i < items.length(); i++)
			if (items.charAt(i) == '~')
				N++;
		val = new String[N];
		txt = new String[N];
		img = new ImageFamily[N];
		int L, R;
		L = 0;
		int iter = 0;
		// The loop runs up to i == length so that the last segment, which has no trailing '~', is
		// also handled.
		for (int i = 0; i <= items.length(); i++) {
			if (i == items.length() || items.charAt(i) == '~') {
				R = i;
				String s = items.substring(L, R);
				parseItem(c, s, iter++);
				L = i + 1;
			}
		}
	}

	/**
	 * Fields after the third '|' are ignored. A missing caption falls back to the value, and a
	 * missing image gets an ImageFamily with a null path. For example, "x" gives value "x",
	 * caption "x" and no image path.
	 */
	void parseItem(Component c, String s, int iter) {
		int L, R;
		int iter2 = 0;
		L = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == '|') {
				String s2 = s.substring(L, i).trim();
				if (iter2 == 0)
					val[iter] = s2;
				if (iter2 == 1)
					txt[iter] = s2;
				if (iter2 == 2)
					img[iter] = new ImageFamily(s2, this);
				L = i + 1;
				iter2++;
			}
		}
		if (val[iter] == null)
			val[iter] = "";
		if (txt[iter] == null)
			txt[iter] = val[iter];
		if (img[iter] == null)
			img[iter] = new ImageFamily(null, this);
		// In IMAGE mode there is no native widget to fill, so c is null.
		if (c == null)
			return;

		if (c instanceof Choice)
			((Choice) c).addItem(txt[iter]);
		if (c instanceof List)
			((List) c).addItem(txt[iter]);
	}

	void setIndex(Component c) {
		int size = val.length;
		// Clamping example: with 3 items, index 5 becomes 2 and -1 becomes 0.
		if (index < 0)
			index = 0;
		if (index > size - 1)
			index = size - 1;
		if (mode == IMAGE)
			repaint();
		if (c == null)
			return;
		if (c instanceof Choice)
			((Choice) c).select(index);
		if (c instanceof List)
			((List) c).select(index);
	}

	/**
	 * The first matching value wins when values repeat; if nothing matches, the index falls back
	 * to 0.
	 */
	void item2index(String item) {
		for (int i = 0; i < val.length; i++)
			if (item.equals(val[i])) {
				index = i;
				return;
			}
		index = 0;
	}

	public boolean action(Event e, Object arg) {
		Component c = component;
		if (c == null)
			return true;
		// Only a Choice reports its selection here; List selections arrive through handleEvent as
		// LIST_SELECT.
		if (c instanceof Choice) {
			index = ((Choice) c).getSelectedIndex();
			event(null);
			return true;
		}
		return true;
	}

	public boolean handleEvent(Event e) {
		Component c = component;
		if (c != null && e.id == Event.LIST_SELECT && c instanceof List) {
			index = ((List) c).getSelectedIndex();
			event(null);
			return true;
		}
		return super.handleEvent(e);
	}

	public boolean mouseDown(Event e, int _x, int _y) {
		// pressed is recorded in every mode, but only IMAGE mode repaints to show the pushed look.
		pressed = true;
		if (mode != IMAGE || disabled || hidden)
			return true;
		repaint();
		return true;
	}

	public boolean mouseUp(Event e, int _x, int _y) {
		pressed = false;
		if (mode != IMAGE || disabled || hidden)
			return true;
		int size = val.length;
		if (size == 0)
			return true;
		// The index wraps around: with 2 items, index 1 becomes (1+1)%2 = 0.
		index = (index + 1) % size;
		repaint();
		event(null);
		return true;
	}

	void doUpdate(Graphics g) {
		// When hidden or in a native mode, the area is only cleared to the background color.
		if (hidden || mode != IMAGE) {
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);
			return;
		}
		Color fc, bc;
		fc = foreColor;
		bc = backColor;

		Color b = bc;
		// The background is brightened on hover only when an explicit backColor exists and the
		// control is enabled.
		if (b == null)
			b = getBackground();
		else if (entered && !disabled)
			b = getBrighterColor(b);
		g.setColor(b);
		g.fillRect(0, 0, w, h);

		// While pressed, the image and the enabled caption move 2 pixels right and down.
		int shift = pressed ? 2 : 0;
		Image img2 = null;
		String txt2 = null;
		// The image starts as the source version, switches to the bright one on hover, and to the
		// contour one when disabled; disabled wins because it is checked last.
		if (img != null && img[index] != null) {
			img[index].setBack(backColor);
			img2 = img[index].getSource();
			if (entered)
				img2 = img[index].getBright();
			if (disabled)
				img2 = img[index].getContour();

		}
		if (txt != null)
			txt2 = txt[index];
		if (img2 != null) {
			int iw = img2.getWidth(this);
			int ih = img2.getHeight(this);
			// The image is centered horizontally, for example x=(40-16)/2=12. It sits 4 pixels
			// from the top, or at the top when it is taller than h-2.
			g.drawImage(img2, (w - iw) / 2 + shift, (h - 2 < ih ? 0 : 4) + shift, this);
		}
		if (txt2 != null && txt2.length() != 0) {
			g.setFont(createFont());
			FontMetrics fm = g.getFontMetrics();
			int tw = fm.stringWidth(txt2);
			// Disabled text is drawn embossed: a lighter copy on the baseline and a darker copy
			// one pixel up and to the left.
			if (disabled) {
				Color fg = bc;
				if (fg == null)
					fg = Color.lightGray;
				Color shcol = fg.darker();
				Color lgcol = fg.brighter();

				g.setColor(lgcol);
				g.drawString(txt2, (w - tw) / 2, h - 5);
				g.setColor(shcol);
				g.drawString(txt2, (w - tw) / 2 - 1, h - 5 - 1);
			} else if (fc != null) {
				g.setColor(fc);
				g.drawString(txt2, (w - tw) / 2 + shift, h - 5 + shift);
			}
		}
		if (!disabled) {
			Color b2 = bc;
			if (b2 == null)
				b2 = Color.lightGray;
			Color shcol = b2.darker();
			Color lgcol = b2.brighter();

			// Light top-left edges and dark bottom-right edges make a raised border; pressing
			// swaps them to give a sunken look.
			g.setColor(pressed ? shcol : lgcol);
			g.drawLine(0, 0, 0, h - 2);
			g.drawLine(0, 0, w - 2, 0);
			g.setColor(pressed ? lgcol : shcol);
			g.drawLine(w - 1, 1, w - 1, h - 1);
			g.drawLine(1, h - 1, w - 1, h - 1);
		}
	}
}
