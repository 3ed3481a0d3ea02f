/*
 * Checks TypeConverter's number formatting and its conversion of loose values into numbers,
 * booleans and colours, including the fallbacks for null and unparseable input.
 */
package tools;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class TypeConverterTest
{
  @Test
  public void doublesAreRoundedPaddedAndSigned()
  {
    // Rounding can carry into a new digit: 1.996 to two places is 2.00, and 9.99 to one is 10.0.
    assertEquals("2.00", TypeConverter.double2String(1.996, 2));
    assertEquals("10.0", TypeConverter.double2String(9.99, 1));
    // A negative count of places rounds left of the point, here 1234 to hundreds.
    assertEquals("1200", TypeConverter.double2String(1234, -2));
    assertEquals("0.00", TypeConverter.double2String(1e-12, 2));
    // With the last flag set, trailing zeros and a bare point are dropped.
    assertEquals("2.5", TypeConverter.double2String(2.5, 8, false, false, false, true));
    assertEquals("3", TypeConverter.double2String(3, 8, false, false, false, true));
    assertEquals("-1.50", TypeConverter.double2String(-1.5, 2));
    // The second flag wraps a negative number in brackets.
    assertEquals("(-1.50)", TypeConverter.double2String(-1.5, 2, false, true, false, false));
    // Large values are written out in full, not in exponent form.
    assertEquals("150000000000000000000.0", TypeConverter.double2String(1.5e20, 1));
    assertEquals("", TypeConverter.toString(null));
    assertEquals("0.33", TypeConverter.toString(Double.valueOf(1.0 / 3)));
  }

  @Test
  public void valuesConvertToNumbersBooleansAndColours()
  {
    assertEquals(2.5, TypeConverter.toDouble(" 2.5 "), 0);
    assertEquals(0, TypeConverter.toDouble("x"), 0);
    assertEquals(1, TypeConverter.toDouble(Boolean.TRUE), 0);
    // toInteger drops the fraction rather than rounding.
    assertEquals(12, TypeConverter.toInteger("12.7"));
    assertEquals(0, TypeConverter.toInteger(null));
    assertTrue(TypeConverter.toBoolean(" true"));
    assertFalse(TypeConverter.toBoolean(Double.valueOf(0.5)));
    assertTrue(TypeConverter.toBoolean(Integer.valueOf(2)));
    assertEquals(new Color(0x102030), TypeConverter.parseColor("#102030", null));
    assertEquals(Color.red, TypeConverter.parseColor(" RED ", null));
    // The text "null" gives null, not the default; bad hex or an unknown name gives the default.
    assertNull(TypeConverter.parseColor("null", Color.blue));
    assertEquals(Color.blue, TypeConverter.parseColor("#zz", Color.blue));
    assertEquals(Color.blue, TypeConverter.parseColor("mauve", Color.blue));
    assertEquals(Color.black, TypeConverter.toColor(null));
  }
}
