package tools;

import java.awt.Component;
import java.awt.Event;
import java.awt.TextField;

// <APPLET CODE="Class.class" WIDTH=200  HEIGHT=20 >
//   <PARAM NAME="value" VALUE="string">
//   <PARAM NAME="min" VALUE="double">
//   <PARAM NAME="max" VALUE="double">
//   <PARAM NAME="step" VALUE="double" >
//   <PARAM NAME="round" VALUE="integer" >
// </APPLET>

public final class Edit extends Control {
boolean isMin = false;
boolean isMax = false;
boolean isStp = false;
boolean isRou = false;

String value;
String pValue;
double min, max, step;
int round;



Component createComponent() {
	return new TextField();
}

void getProps(Component c) {	// initial properties from parameters
	super.getProps(c);
	Object o;
	o = getParameter("value");
	if(o == null)
	    value = "";
	else
		value = o.toString();
	o = getParameter("min");
	if(o != null) {
		isMin = true;
		min = TypeConverter.toDouble(o);
	}
	o = getParameter("max");
	if(o != null) {
		isMax = true;
		max = TypeConverter.toDouble(o);
	}
	o = getParameter("step");
	if(o != null) {
		isStp = true;
		step = Math.abs(TypeConverter.toDouble(o));
	}
	o = getParameter("round");
	if(o != null) {
		isRou = true;
		round = TypeConverter.toInteger(o);
	}
	// Swapping keeps min no greater than max, which the clamps below rely on.
	if(isMin && isMax && min > max) {
		double d = min;  min = max;  max = d;
	}
}

void setProps(Component c) {
	super.setProps(c);
	// Clearing pValue forces the first checkValue to write the value into the new field.
	pValue = null;
	checkValue(c);
}

public Object get(String prop) {
	if(prop == null || "value".equals(prop))
		return value;
	if("min".equals(prop))
		return isMin ? new Double(min) : null;
	if("max".equals(prop))
		return isMax ? new Double(max) : null;
	if("step".equals(prop))
		return isStp ? new Double(step) : null;
	if("round".equals(prop))
		return isRou ? new Integer(round) : null;
	return super.get(prop);
}

protected void set(Component c, Object o, String prop) {
	if(c == null)
	    return;
	if(prop == null || "value".equals(prop)) {
		// With step or rounding the raw text is kept, since checkValue reformats it anyway.
		if(isStp || isRou)
			value = o == null ? "" : o.toString();
		else
			value = o == null ? "" : (o instanceof Double) ?
				TypeConverter.double2String(((Double)o).doubleValue(), 2, false, false, false, false)
				: o.toString();
		checkValue(c);
	} else if("min".equals(prop)) {
		isMin = (o != null);
		if(isMin) {
			min = TypeConverter.toDouble(o);
			// Setting one bound drags the other along, so the range never inverts.
			if(isMax && max < min)
				max = min;
		}
		checkValue(c);
	} else if("max".equals(prop)) {
		isMax = (o != null);
		if(isMax) {
			max = TypeConverter.toDouble(o);
			if(isMin && min > max)
				min = max;
		}
		checkValue(c);
	} else if("step".equals(prop)) {
		isStp = (o != null);
		if(isStp)
			step = Math.abs(TypeConverter.toDouble(o));
		checkValue(c);
	} else if("round".equals(prop)) {
		isRou = (o != null);
		if(isRou)
			round = TypeConverter.toInteger(o);
		checkValue(c);
	} else {
		super.set(c, o, prop);
	}
}

public boolean action(Event evt, Object what) {
    Component c = component;
	if(c == null)
	    return true;
	// Remembering the typed text as pValue avoids writing it back unless checkValue changed it.
	value = pValue = ((TextField)c).getText();
	checkValue(c);
	event(null);
	return true;
}

/**
 * Leaving the field commits the text the same way as pressing Enter.
 */
public boolean lostFocus(Event evt, Object what) {
	return action(evt, what);
}

// clamps the value to min/max, snaps it to step and reformats it
void checkValue(Component c) {
	// The text is reparsed and reformatted only when some limit, step or rounding is set;
	// otherwise it stays exactly as typed.
	if(isMin || isMax || isStp || isRou) {
		double d = TypeConverter.toDouble(value);
		if(isMin && d < min)
		    d = min;
		if(isMax && d > max)
		    d = max;
		// With min set, steps count from min, so min 1, step 2 turns 4.2 into 5; the +0.5 and int
		// cast round half up only for non-negative offsets, which the min clamp ensures.
		if(isStp && isMin)
		    d = min + step*(int)((d - min)/step + 0.5);
		// Without min, steps count from zero and floor rounds to the nearest step on both sides of
		// zero, so -4.2 with step 2 gives -4, not -6.
		if(isStp && !isMin)
		    d = step*Math.floor(d/step + 0.5);
		// A step rounded up past max goes back one step, so 5 with min 0, max 5 and step 2 gives 4.
		if(isStp && isMax && d - max > step*1e-9)
		    d -= step;
		if(isRou)
		    value = TypeConverter.double2String(d, round, false, false, false, false);
		else
		    value = TypeConverter.double2String(d, 8, false, false, false, true);
	}
	if(c == null)
    	return;
	// pValue holds the text last put into or read from the field, so setText runs only when the
	// shown text would change.
	if(!value.equals(pValue)) {
		((TextField)c).setText(value);
		pValue = value;
	}
}

}
