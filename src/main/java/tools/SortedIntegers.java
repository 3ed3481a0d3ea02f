/*
 * A Vector of Integer kept in ascending order: add inserts before the first larger element, so
 * duplicates go after equal values.
 */
package tools;

import java.util.Vector;

public final class SortedIntegers extends Vector {

	public void add(int val) {
		for (int i = 0; i < elementCount; i++)
			if (val < ((Integer) elementAt(i)).intValue()) {
				insertElementAt(new Integer(val), i);
				return;
			}
		addElement(new Integer(val));
	}

	public int getInt(int i) {
		return ((Integer) elementAt(i)).intValue();
	}

}
