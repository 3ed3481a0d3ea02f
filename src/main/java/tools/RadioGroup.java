package tools;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;

/** Checkbox group that keeps no current selection */
public final class RadioGroup extends CheckboxGroup {
	/**
	 * Always null, so the group never reports a selected box.
	 */
	public Checkbox getCurrent() { return null; }
	/**
	 * Ignored, so selecting one box never clears the others.
	 */
	public synchronized void setCurrent(Checkbox c) {}
}
