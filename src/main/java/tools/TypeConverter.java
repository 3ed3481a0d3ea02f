/*
 * Static helpers that turn loosely typed values, such as applet parameter strings, into strings,
 * numbers, booleans and AWT colors. Null, unparsable text or unknown color names map to a
 * fallback: an empty string, 0, false, black or a caller-supplied default. The toString overloads
 * pass Double values to the six-argument double2String, which rounds to a fixed number of decimals
 * by digit arithmetic, trims and re-pads zeros, and adds sign decoration chosen by the flags.
 */
package tools;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Type conversion tools.
 *
 */

public final class TypeConverter {

// TOSTRING METHODS

public static String toString(Object val)
{
  if (val == null)
    return "";
  if (! (val instanceof Double))
    return val.toString();
  // Only Double gets number formatting, with two decimals; other types use their own toString.
  return double2String(((Double) val).doubleValue(), 2, false, false, false, false);
}

public static String toString(Object val, int digits)
{
  if (val == null)
    return "";
  if (! (val instanceof Double))
    return val.toString();
  return double2String(((Double) val).doubleValue(), digits, false, false, false, false);
}

public static String toString(Object val, int digits, boolean minus, boolean parens, boolean plus, boolean empty)
{
  if (val == null)
    return "";
  if (! (val instanceof Double))
    return val.toString();
  return double2String(((Double) val).doubleValue(), digits, minus, parens, plus, empty);
}


// ------------------------------------------------
//   Convert number to string with fancy formatting
// ------------------------------------------------

/**
 * Convert double to string, fixed format with specified accuracy
 *
 */

public static String double2String(double val)
{
  return double2String(val, 2, false, false, false, false);
}


/**
 * Convert double to string, fixed format with specified accuracy
 *
 */

public static String double2String(double val, int accuracy)
{
  return double2String(val, accuracy, false, false, false, false);
}

/**
 * Convert double to string, fixed format with specified accuracy
 *
 */

public static String double2String(double val, int accuracy, boolean minus, boolean parens, boolean plus, boolean empty)
{
  // Treat very small values as zero

  if (Math.abs(val) < 1E-10) {
    // Values under 1E-10 in magnitude print as "0", or with accuracy 2 and empty false as "0.00".
    String str = "0";
    if (! empty && accuracy != 0) {
      char[] zeros = new char[accuracy];
      for (int i = 0; i < accuracy; i++)
        zeros[i] = '0';
      str += "." + new String(zeros);
    }
    // Sign handling here mirrors the positive branch below, where the minus flag adds a minus and
    // plus adds a plus.
    return (plus ? "+" : minus ? "-" : "") + str;
  }

  // Fixed decimal format

  boolean positive = (val >= 0);
  if (!positive) val = -val;

  // Negative accuracy rounds to tens, hundreds and so on, e.g. -2 turns 1234 into
  // round(12.34)/0.01 = 1200, then prints no decimals.
  if (accuracy < 0) {
    if (accuracy < -100)
      accuracy = -100;
    double multiplier = Math.pow(10, accuracy);
    val = Math.round(val*multiplier) / multiplier;
    accuracy = 0;
  }

  String str = Double.toString(val);

  // Double.toString switches to exponent form for large or tiny values; NumberFormat rewrites it
  // as plain digits with a '.' separator and one spare decimal for the rounding step.
  if (str.indexOf('E') != -1) {
    NumberFormat format = NumberFormat.getInstance(Locale.US);
    format.setMaximumFractionDigits(accuracy + 1);
    format.setGroupingUsed(false);
    str = format.format(val);
  }

  int index = str.indexOf('.');

  // Handle rounding

  if (index != -1 && str.length() > index+accuracy+1) {
    char[] newStr = new char[index+accuracy+1];

    char last = str.charAt(index+accuracy+1);
    boolean carry = last >= '5';
    for (int i = index+accuracy; i >= 0; i--) {
      char curr = str.charAt(i);
      // The decimal point and other non-digits are copied without consuming the carry.
      if (curr < '0' || curr > '9')
        newStr[i] = curr;
      else {
        if (! carry)
          newStr[i] = curr;
        else {
          if (curr == '9') {
            newStr[i] = '0';
            carry = true;
          } else {
            newStr[i] = (char) (curr + 1);
            carry = false;
          }
        }
      }
    }

    str = new String(newStr);

    if (carry) {
      str = "1"+str;
      index++;
    }
  }

  // Strip off unnecessary trailing zeros

  if (index != -1) {
    // "2.50" becomes "2.5"; "3.00" stops at the point, which is then dropped, giving "3".
    int i = str.length() - 1;
    while (i >= 0 && str.charAt(i) == '0')
      i--;
    if (i != index)
      i++;
    str = str.substring(0, i);
  }

  // Add missing trailing zeroes

  if (! empty && accuracy != 0) {
    char[] zeros = new char[accuracy];
    for (int i = 0; i < accuracy; i++)
      zeros[i] = '0';

    // Pads back to the full accuracy, e.g. "2.5" with 2 becomes "2.50" and "3" becomes "3.00".
    index = str.indexOf('.');
    if (index == -1)
      str += '.' + new String(zeros, 0 , accuracy);
    else
      str += new String(zeros, 0 , accuracy-(str.length()-index-1));
  }

  // Decorate with positive/negative sign

  if (positive) {
    // For positive values the minus flag prefixes "-" and otherwise plus prefixes "+"; for
    // negative values parens wrap as "(-x)", and without parens the minus flag leaves the "-" off.
    if (minus)
      str = "-" + str;
    else if (plus)
      str = "+" + str;
  } else {
    if (parens) {
      str = "(-" + str + ")";
      if (minus)
        str = "-" + str;
      else if (plus)
        str = "+" + str;
    } else {
      if (! minus)
        str = "-" + str;
      else if (plus)
        str = "+" + str;
    }
  }

  return str;
}


// CONVERTING STRINGS TO OTHER PRIMITIVE TYPES


public static double toDouble(Object val)
{
  if (val == null)
    return 0.0;
  if (val instanceof Number)
    return ((Number) val).doubleValue();
  if (val instanceof Boolean)
    return ((Boolean) val).booleanValue() ? 1.0 : 0.0;
  try {
    return (Double.valueOf(val.toString().trim())).doubleValue();
  }
  catch (NumberFormatException exc) {
    return 0.0;
  }
}


public static int toInteger(Object val)
{
  if (val == null)
    return 0;
  if (val instanceof Number)
    return ((Number) val).intValue();
  if (val instanceof Boolean)
    return ((Boolean) val).booleanValue() ? 1 : 0;
  try {
    // Parses through Double so "12.7" gives 12 by truncation.
    return (Double.valueOf(val.toString().trim())).intValue();
  }
  catch (NumberFormatException exc) {
    return 0;
  }
}


public static boolean toBoolean(Object val)
{
  if (val == null)
    return false;
  if (val instanceof Boolean)
    return ((Boolean) val).booleanValue();
  // Numbers count as true only when their integer part is positive, so 0.5 is false.
  if (val instanceof Number)
    return ((Number) val).intValue() > 0;
  // Only the text "true", in any case, gives true.
  return (Boolean.valueOf(val.toString().trim())).booleanValue();
}


// CONVERTING FORM PARAMETERS TO JAVA AWT PROPERTIES


public static Color toColor(Object obj)
{
  if (obj == null)
    return Color.black;
  if (obj instanceof Color)
    return (Color) obj;

  return parseColor(obj.toString(), Color.black);
}


public static Color parseColor(String colorStr, Color defaultColor)
{
  if (colorStr == null)
    return defaultColor;

  // Lowercasing makes names and hex digits case-insensitive, e.g. "Red" matches.
  colorStr = colorStr.toLowerCase().trim();

  if (colorStr.startsWith("#")) {
    int val;
    try {
      // Hex after '#' becomes an RGB value, e.g. "#ff0000" is 0xFF0000; text that is not hex, or
      // too large for an int, returns the default.
      val = Integer.parseInt(colorStr.substring(1), 16);
    }
    catch (NumberFormatException exc) {
      return defaultColor;
    }
    return new Color(val);
  }

  else if (colorStr.equals("null"))
    return null;
  else if (colorStr.equals("red"))
    return Color.red;
  else if (colorStr.equals("green"))
    return Color.green;
  else if (colorStr.equals("blue"))
    return Color.blue;
  else if (colorStr.equals("pink"))
    return Color.pink;
  else if (colorStr.equals("orange"))
    return Color.orange;
  else if (colorStr.equals("magenta"))
    return Color.magenta;
  else if (colorStr.equals("cyan"))
    return Color.cyan;
  else if (colorStr.equals("white"))
    return Color.white;
  else if (colorStr.equals("yellow"))
    return Color.yellow;
  else if (colorStr.equals("gray"))
    return Color.gray;
  else if (colorStr.equals("darkgray"))
    return Color.darkGray;
  else if (colorStr.equals("lightgray"))
    return Color.lightGray;
  else if (colorStr.equals("black"))
    return Color.black;

  // Unknown names fall back to the default, while the word null earlier yields a null Color.
  return defaultColor;
}


}
