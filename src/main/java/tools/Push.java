/*
 * Wraps an AWT Button as a Control with two string properties, label and href, which are read from
 * parameters in getProps and changed through get and set, where a null or "label" property name
 * selects the label.
 */
package tools;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;

public final class Push extends Control {

	String label, href;

	Component createComponent() {
		return new Button();
	}

	void getProps(Component c) {
		super.getProps(c);
		label = getParameter("label");
		if (label == null) label = "";
		href = getParameter("href");
	}

	void setProps(Component c) {
		if (c == null) return;
		super.setProps(c);
		((Button)c).setLabel(label);
	}

	/**
	 * On a press, passes this control to VarMonitor.radio and then its name and the href read
	 * before that call to TraceMonitor; returning true marks the event handled.
	 */
	public boolean action(Event e, Object o) {
		String h = href;
		VarMonitor.radio(this);
		TraceMonitor.event(getName());
		TraceMonitor.eventGo(h);
		return true;
	}

	public Object get(String p) {
		if (p != null && !"label".equals(p)) {
			if ("href".equals(p)) return href;
			return super.get(p);
		}
		return label;
	}

	protected void set(Component c, Object v, String p) {
		if (c == null) return;
		if (p != null && !"label".equals(p)) {
			if ("href".equals(p)) {
				// Null becomes an empty string, a Double goes through TypeConverter.double2String,
				// and any other value through toString.
				href = v==null ? "":
						   !(v instanceof Double) ? v.toString():
							 TypeConverter.double2String(((Double)v).doubleValue(),2,false,false,false,false);
				return;
			}
			super.set(c,v,p);
			return;
		}
		label = v==null ? "":
					!(v instanceof Double) ? v.toString():
						TypeConverter.double2String(((Double)v).doubleValue(),2,false,false,false,false);
		((Button)c).setLabel(label);
	}

}
