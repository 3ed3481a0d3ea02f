/*
 * Checkbox control that reads its label and value from parameters, keeps them in fields and pushes
 * changes to the AWT Checkbox only when they differ.
 */
package tools;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Event;

public final class Check extends Control
{
	boolean value;
	String label;
	Component createComponent()
	{
		return new Checkbox();
	}
	void getProps(Component component)
	{
		super.getProps(component);
		label=getParameter("label");if (label==null) label="";
		// value is true whenever a value parameter exists, whatever its text.
		value=getParameter("value")!=null;
	}
	void setProps(Component component)
	{
		if (component==null) return;
		super.setProps(component);
		((Checkbox)component).setLabel(label);
		((Checkbox)component).setState(value);
		// A non-null radio field puts the box into a new RadioGroup.
		if (radio!=null) ((Checkbox)component).setCheckboxGroup(new RadioGroup());
	}
	public Object get(String name)
	{
		if (name==null || "value".equals(name)) return new Boolean(value);
		if ("label".equals(name)) return label;
		return super.get(name);
	}
	protected void set(Component component,Object k,String name)
	{
		if (component==null) return;
		if (name==null || "value".equals(name))
		{
			boolean v=TypeConverter.toBoolean(k);
			if (v!=value)
			{
				value=v;
				((Checkbox)component).setState(value);
			}
			return;
		}
		if ("label".equals(name))
		{
			// Null becomes an empty label; a Double is formatted through TypeConverter, and
			// anything else uses toString.
			String s=(k==null)?"":((!(k instanceof Double))?k.toString():TypeConverter.double2String(((Double)k).doubleValue(),2,false,false,false,false));
			if (!s.equals(label))
			{
				label=s;
				((Checkbox)component).setLabel(s);
			}
			return;
		}
		super.set(component,k,name);
	}
	public boolean action(Event e,Object obj)
	{
		if (component==null) return true;
		// A user click copies the box's state into value before event is raised.
		value=((Checkbox)component).getState();
		event(null);
		return true;
	}
}
