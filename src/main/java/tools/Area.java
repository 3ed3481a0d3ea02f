/*
 * Holds a numeric id and a display color, black by default.
 */
package tools;

import java.awt.Color;

public final class Area
{
	public int id;
	public Color color=Color.black;
}
