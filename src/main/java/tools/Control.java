/*
 * Serves as the base applet for controls. It reads applet parameters for its size, colors, font,
 * disabled and hidden flags, radio group and status text. If a subclass returns a component from
 * createComponent, it fills the applet and the settings are pushed onto it; otherwise the control
 * paints itself through an offscreen image via doUpdate. Properties are read with get and changed
 * by name with set, which either repaints or updates or recreates the component. Mouse enter and
 * exit send status text to TraceMonitor, and event reports to VarMonitor and TraceMonitor.
 */
package tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

// The base class for controls
//
public class Control extends BaseApplet implements Var
{
	/**
	 * Stays null when the control draws itself; only addComponent assigns it, and it decides
	 * between repainting and changing the component throughout.
	 */
	Component component=null;
	/**
	 * Fixed size taken from the width and height parameters, kept by resize and used for the
	 * offscreen image.
	 */
	int w,h;

	/**
	 * Created only in doInit when there is no component; update draws nothing while it is null.
	 */
	Image offscreenImage;
	Graphics offscreenImageGraphics;

	boolean disabled;
	boolean hidden;
	Color foreColor;
	Color backColor;
	String fontName="";
	int fontSize;
	boolean fontBold;
	boolean fontItalic;
	String radio;
	String status;
	/**
	 * True between mouseEnter and mouseExit, so a status change can be shown at once.
	 */
	boolean entered;
	
	public String getName() { return getParameter("name"); }
	public String getRadioGroup() { return radio; }
	public String getRadioField() { return null; }
	public void init()
	{
		super.init();
		try
		{
			// A missing or non-numeric parameter raises NumberFormatException, which is ignored;
			// if only height fails, w is set and h keeps its old value (0 at first).
			w=Integer.valueOf(getParameter("width"));
			h=Integer.valueOf(getParameter("height"));
		}
		catch (NumberFormatException e)
		{
		}
	}
	/**
	 * Ignores the requested size and always applies w and h.
	 */
	public void resize(int wNew,int hNew) { super.resize(w,h); }
	void doInit()
	{
		super.doInit();
		// The component is decided first, so the offscreen image is made only for self-drawn
		// controls.
		initComponent();
		if (component==null)
		{
			offscreenImage=createImage(w,h);
			offscreenImageGraphics=offscreenImage.getGraphics();
			repaint();
		}
	}
	void doDestroy()
	{
		super.doDestroy();
		// Releases the component and the image, so a later doInit starts fresh.
		if (component!=null) remove(component);
		if (offscreenImageGraphics!=null)
		{
			offscreenImageGraphics.dispose();
			offscreenImageGraphics=null;
		}
		if (offscreenImage!=null)
		{
			offscreenImage.flush();
			offscreenImage=null;
		}
	}
	void doRegister(boolean doIt) { VarMonitor.register(_getDocPath(),this,this,doIt); }
	public void paint(Graphics g) { update(g); }
	public void update(Graphics g)
	{
		// Uses the initMutex lock from the base class; the null check skips painting before doInit
		// or after doDestroy.
		synchronized (initMutex)
		{
			if (offscreenImage!=null)
			{
				// Subclass drawing goes into the buffer, and the whole buffer is copied at 0,0;
				// paint delegates here too, and the background is never cleared.
				doUpdate(offscreenImageGraphics);
				g.drawImage(offscreenImage,0,0,null);
			}
		}
	}
	void doUpdate(Graphics g)
	{
	}
	Component createComponent() { return null; }
	void initComponent()
	{
		// This local shadows the field, which is assigned only in addComponent.
		Component component=createComponent();
		// Parameters are read even when no component exists, since self-drawn controls use the
		// same colors and font.
		getProps(component);
		setProps(component);
		addComponent(component);
	}
	void addComponent(Component component)
	{
		if (component==null) repaint();
		else
		{
			// BorderLayout with the component in the center makes it fill the whole applet.
			setLayout(new BorderLayout(0,0));
			add("Center",component);
			layout();
		}
		this.component=component;
	}
	void recreateComponent()
	{
		if (component!=null) remove(component);
		// getProps is not called again, so the current field values, including ones changed by
		// set, go onto the new component.
		Component component=createComponent();
		setProps(component);
		addComponent(component);
	}
	void getProps(Component component)
	{
		// These flags are true whenever the parameter is present, whatever its value.
		disabled=getParameter("disabled")!=null;
		hidden=getParameter("hidden")!=null;
		foreColor=TypeConverter.parseColor(getParameter("foreColor"),getForeground());
		backColor=TypeConverter.parseColor(getParameter("backColor"),getBackground());
		fontName=getParameter("fontName"); if (fontName==null) fontName="Courier";
		// A missing or zero size falls back to 12.
		fontSize=TypeConverter.toInteger(getParameter("fontSize")); if (fontSize==0) fontSize=12;
		fontBold=getParameter("fontBold")!=null;
		fontItalic=getParameter("fontItalic")!=null;
		radio=getParameter("radio");
		status=getParameter("status");
	}
	void setProps(Component component)
	{
		if (component==null) return;
		component.setFont(createFont());
		component.setForeground(foreColor);
		component.setBackground(backColor);
		component.enable(!disabled);
		component.show(!hidden);
	}
	/**
	 * Primitive values come back boxed; an unknown name returns null.
	 */
	public Object get(String property)
	{
		if ("disabled" .equals(property)) return new Boolean(disabled);
		if ("hidden"   .equals(property)) return new Boolean(hidden);
		if ("foreColor".equals(property)) return foreColor;
		if ("backColor".equals(property)) return backColor;
		if ("fontName" .equals(property)) return fontName;
		if ("fontSize" .equals(property)) return new Integer(fontSize);
		if ("fontBold" .equals(property)) return new Boolean(fontBold);
		if ("fontItalic".equals(property)) return new Boolean(fontItalic);
		if ("radio"    .equals(property)) return radio;
		if ("status"   .equals(property)) return status;
		return null;
	}
	/**
	 * Synchronized entry point that works on the current component.
	 */
	synchronized public void set(Object oValue,String property) { set(component,oValue,property); }
	protected void set(Component component,Object oValue,String property)
	{
		if ("disabled".equals(property))
		{
			boolean disabled=TypeConverter.toBoolean(oValue);
			// Each branch acts only when the value differs, so repeating the same value causes no
			// repaint or recreation.
			if (disabled!=this.disabled)
			{
				this.disabled=disabled;
				if (component==null) repaint(); else component.enable(!disabled);
			}
			return;
		}
		if ("hidden".equals(property))
		{
			boolean hidden=TypeConverter.toBoolean(oValue);
			if (hidden!=this.hidden)
			{
				this.hidden=hidden;
				if (component==null) repaint();
				else if (hidden) component.hide(); else recreateComponent();
			}
			return;
		}
		if ("foreColor".equals(property))
		{
			// null becomes black, a Color is used as it is, and anything else is parsed from its
			// text with black as the default.
			Color foreColor=
				(oValue==null)?Color.black:
				(oValue instanceof Color)?(Color)oValue:
				TypeConverter.parseColor(oValue.toString(),Color.black);
			if (foreColor==null) foreColor=Color.black;
			if (!foreColor.equals(this.foreColor))
			{
				this.foreColor=foreColor;
				// A hidden component is not recreated here; recreation happens later when it is
				// shown again.
				if (component==null) repaint(); else if (!hidden) recreateComponent();
			}
		}
		if ("backColor".equals(property))
		{
			Color backColor=
				(oValue==null)?Color.white:
				(oValue instanceof Color)?(Color)oValue:
				TypeConverter.parseColor(oValue.toString(),Color.white);
			if (backColor==null) backColor=Color.white;
			if (!backColor.equals(this.backColor))
			{
				this.backColor=backColor;
				if (component==null) repaint(); else if (!hidden) recreateComponent();
			}
			return;
		}
		if ("fontName".equals(property))
		{
			// Double values are formatted with TypeConverter.double2String instead of toString;
			// null becomes an empty name.
			String fontName=
				(oValue==null)?"":
				(!(oValue instanceof Double))?oValue.toString():
				TypeConverter.double2String(((Double)oValue).doubleValue(),2,false,false,false,false);
			if (!fontName.equals(this.fontName))
			{
				this.fontName=fontName;
				if (component==null) repaint(); else component.setFont(createFont());
			}
			return;
		}
		if ("fontSize".equals(property))
		{
			// Unlike getProps, a size of 0 is stored without falling back to 12.
			int fontSize=TypeConverter.toInteger(oValue);
			if (fontSize!=this.fontSize)
			{
				this.fontSize=fontSize;
				if (component==null) repaint(); else recreateComponent();
			}
			return;
		}
		if ("fontBold".equals(property))
		{
			boolean fontBold=TypeConverter.toBoolean(oValue);
			if (fontBold!=this.fontBold)
			{
				this.fontBold=fontBold;
				if (component==null) repaint(); else component.setFont(createFont());
			}
			return;
		}
		if ("fontItalic".equals(property))
		{
			boolean fontItalic=TypeConverter.toBoolean(oValue);
			if (fontItalic!=this.fontItalic)
			{
				this.fontItalic=fontItalic;
				if (component==null) repaint(); else component.setFont(createFont());
			}
			return;
		}
		if ("radio".equals(property))
		{
			// The radio group is stored without a change check or repaint.
			radio=
				(oValue==null)?"":
				(!(oValue instanceof Double))?oValue.toString():
				TypeConverter.double2String(((Double)oValue).doubleValue(),2,false,false,false,false);
			return;
		}
		if ("status".equals(property))
		{
			String status=
				(oValue==null)?"":
				(!(oValue instanceof Double))?oValue.toString():
				TypeConverter.double2String(((Double)oValue).doubleValue(),2,false,false,false,false);
			if (!status.equals(this.status))
			{
				this.status=status;
				// While the pointer is over the control, mouseEnter is called again so the new
				// status is sent at once.
				if (entered) mouseEnter(null,0,0);
			}
			return;
		}
	}
	void event() { event(null); }
	void event(String attr)
	{
		// Radio grouping is handled before the trace events for this control's name and attribute.
		VarMonitor.radio(this);
		TraceMonitor.event(getName());
		TraceMonitor.eventGo(attr);
	}
	public boolean mouseEnter(Event evt,int x,int y)
	{
		entered=true;
		if (component==null) repaint();
		if (!hidden)
		{
			// The status text falls back to the name parameter, then to the fixed word MathAid,
			// and is sent with the <*ST*> prefix.
			String status=this.status;
			if (status==null) status=getName();
			if (status==null) status="MathAid";
			TraceMonitor.event("<*ST*>"+status);
		}
		return true;
	}
	public boolean mouseExit(Event evt,int x,int y)
	{
		entered=false;
		if (component==null) repaint();
		// The bare prefix with no text is sent when the pointer leaves.
		TraceMonitor.event("<*ST*>");
		return true;
	}
	Font createFont()
	{
		int type=Font.PLAIN;
		// Style bits are combined, e.g. bold and italic give BOLD|ITALIC.
		if (fontBold) type|=Font.BOLD;
		if (fontItalic) type|=Font.ITALIC;
		return new Font(fontName,type,fontSize);
	}
	Color getBrighterColor(Color color)
	{
		// Keep the original color on low color depths
		if (Toolkit.getDefaultToolkit().getColorModel().getPixelSize()<16) return color;
		// Each channel grows by half, capped at 255: 100 becomes 150, 200 becomes 255, and 0 stays
		// 0.
		int red=color.getRed();
		int green=color.getGreen();
		int blue=color.getBlue();
		red+=(red>>1); if (red>255) red=255;
		green+=(green>>1); if (green>255) green=255;
		blue+=(blue>>1); if (blue>255) blue=255;
		return new Color(red,green,blue);
	}
}
