package tools;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 *
 * Variable monitor. Values are provided as Java Objects. Typically they are
 * Double or String (also Boolean, Integer, Color).<br>
 * Bare names and name+component identifiers ("name.component") are accepted.<p>
 *
 * <ul>
 * <li> Lock/unlock using "synchronized(vars)".
 * </ul>
 *
 */
public final class VarMonitor {

  private static Hashtable vars = new Hashtable();
  private static volatile long time;

  /**
   * Object in place of 'no value' for get. Used as return value when a
   * specified variable does not exist.
   */
  public static Object INVALID = new String("INVALID");

  /**
   * Registers or unregisters the specified name-var tuple.
   * @param document    The document prefix (could be empty).
   * @param var         The Var object, providing the variable value.
   * @param applet      The applet that holds the document.
   * @param unique      If true the var is registered (a duplicate name clears
   *                    all vars), otherwise it is unregistered.
   */
  public static void register(String document, Var var, BaseApplet applet, boolean unique) {
    String bare = var.getName();
    if (bare==null) return;
    // Null names are skipped above; an empty document still gives keys of the form "$name".
    String name = document + "$" + bare;
    synchronized (vars) {
      if (unique) {
        if (vars.get(name)==null)
          vars.put(name, var);
        else {
          System.out.println("duplicate name '" + bare + "'");
          // A duplicate name clears every var, not just the clashing one, so all lookups wait and
          // then reload the applet.
          vars.clear();
        }
      }
      else {
        // Unregistering a name held by a different Var object also clears the whole table.
        if (vars.get(name)==var)
          vars.remove(name);
        else
          vars.clear();
      }
      vars.notifyAll();
    }
    // Read by get and set to extend their 5-second wait after registration activity.
    time = System.currentTimeMillis();
  }

  /**
   * Sets the radio field of the given var to TRUE and turns the other radio
   * buttons of the same group to FALSE.
   */
  public static void radio(Var v) {
    String radio = v.getRadioGroup();
    if (radio==null) return;
    // Set before taking the lock; the loop then sets FALSE on every other var in the same group,
    // across all documents.
    v.set(Boolean.TRUE, v.getRadioField());
    synchronized (vars) {
      for (Enumeration e = vars.elements(); e.hasMoreElements(); ) {
        Var c = (Var)e.nextElement();
        if (c!=v && radio.equals(c.getRadioGroup()))
          c.set(Boolean.FALSE, c.getRadioField());
      }
    }
  }

  /**
   * @param text    The string to be parsed.
   * @return A two-elements array.<br>
   *         The first is the bare name.<br>
   *         The second is the component (if specified).<br>
   *           If none is specified, it is a null string.<br>
   *         If the given string is null it returns null.
   */
  static String[] parseVarName(String text) {
    if (text==null) return null;
    String[] array = new String[2];
    // Only the first dot splits: "a.b.c" gives bare name "a" and component "b.c".
    int dot = text.indexOf('.');
    if (dot!=-1) {
      array[0] = text.substring(0, dot);
      array[1] = text.substring(dot+1);
    }
    else {
      array[0] = text;
      array[1] = null;
    }
    return array;
  }

  /**
   * Checks the specified name for a global variable. The form of global
   * variables is "%"+an integer (ie, "%1", "%2", ... ).
   * @return -1 if the specified string is not a global variable name.
   */
  static int globalNumber(String name) {
    // Only "%" followed by at least one character counts; "%" alone yields -1. A non-numeric tail
    // such as "%a" makes Integer.valueOf throw NumberFormatException.
    if (name.startsWith("%") && name.length()>=2)
      return Integer.valueOf(name.substring(1)).intValue();
    return -1;
  }

  /**
   * Returns the Java object corresponding to the specified name.
   * @param bareName    The name of the variable (if global the format is
   *                    "%"+an integer).
   * @return Null if the name is null.
   * <p> INVALID if the thread currently executing this method has been
   *     replaced, or if the name stays unknown (the applet is then reloaded).
   */
  public static Object get(String bareName) {
    if (bareName==null) return null;
    int number = globalNumber(bareName);
    if (number!=-1) return Globals.get(number);
    String[] name = parseVarName(bareName);
    // Callers must run on a BaseThread; any other thread makes this cast throw ClassCastException.
    BaseThread athread = (BaseThread)Thread.currentThread();
    // Keys are document path + "$" + bare name, matching register, so names from different
    // documents never collide.
    String document = athread.applet._getDocPath() + "$";
    String actualName = document+name[0];
    long startTime = System.currentTimeMillis();
    synchronized (vars) {
      while (true) {
        BaseThread newThread = athread.applet.thread;
        // The applet replaced its thread while this one waited; returning INVALID here stops a
        // stale thread from reading into the new document.
        if (newThread!=athread) return INVALID;
        Var var = (Var)vars.get(actualName);
        if (var!=null) return var.get(name[1]);

        // Not found; check if this name corresponds to a radio button group.
        for (Enumeration e = vars.keys(); e.hasMoreElements(); ) {
          String key = (String)e.nextElement();
          if (key.startsWith(document)) {
            Var c = (Var)vars.get(key);
            if (bareName.equals(c.getRadioGroup()) && TypeConverter.toBoolean(c.get(c.getRadioField())))
              return new String(c.getName());
          }
        }

        // Not found; provide some time for the applet to register (max 5 seconds).
        if (System.currentTimeMillis()-Math.max(VarMonitor.time, startTime)>5000L) break;
        // Each register call does notifyAll, so a waiting lookup wakes as soon as a var is added
        // or removed instead of sleeping the whole 250 ms.
        try { vars.wait(250); }
        catch (InterruptedException exception) {
          break;
        }
      }
    }
    System.out.println("unknown name '" + bareName + "'");
    athread.applet.reload();
    return INVALID;
  }

  /**
   * Sets the Java object to the specified name. If the name stays unknown
   * the applet is reloaded.
   * @param bareName    The name of the variable (global variables start with "%").
   * @param value       The value of the variable.
   */
  public static void set(String bareName, Object value) {
    if (bareName==null) return;
    int number = globalNumber(bareName);
    if (number!=-1) {
      Globals.set(number, value);
      return;
    }
    String[] name = parseVarName(bareName);
    BaseThread athread = (BaseThread)Thread.currentThread();
    String document = athread.applet._getDocPath() + "$";
    String actualName = document+name[0];
    long startTime = System.currentTimeMillis();
    synchronized (vars) {
      while (true) {
        BaseThread newThread = athread.applet.thread;
        // A replaced thread drops the write silently rather than reloading.
        if (newThread!=athread) return;
        Var var = (Var)vars.get(actualName);
        if (var!=null) {
          var.set(value, name[1]);
          // Setting the whole var or its radio field on turns off the other members of its radio
          // group; setting it off leaves the group alone.
          if ((name[1]==null || name[1].equals(var.getRadioField()))
              && TypeConverter.toBoolean(var.get(var.getRadioField()))) radio(var);
          return;
        }
        if (System.currentTimeMillis()-Math.max(VarMonitor.time, startTime)>5000L) break;
        try { vars.wait(250); }
        catch (InterruptedException exception) {
          break;
        }
      }
    }
    // Reached when the name stays unknown for 5 seconds or the wait is interrupted; the reload is
    // triggered from this thread.
    System.out.println("unknown name '" + bareName + "'");
    athread.applet.reload();
  }

  /**
   * Sets the value of the first name to the same value of the second.
   */
  public static void let(String name1, String name2) {
    set(name1, get(name2));
  }

  /**
   * Returns a String representation of an object. This method does NOT behave
   * like toString(), as it does not return null.<br>
   * Default precision is 2, i.e. 2 fractional digits are shown.
   */
  public static String getString(String name) {
    Object object = get(name);
    // Null becomes "" instead of "null"; INVALID is returned as its own text.
    if (object==null) return "";
    if (!(object instanceof Double)) return object.toString();
    return TypeConverter.double2String(((Double)object).doubleValue(), 2, false, false, false, false);
  }

  /**
   * Returns a String representation of an object. Invokes get(name) and
   * then converts the result to a string of the specified precision.
   * @param precision - The number of decimal places allowed. If the object
   *                    is a double, it is rounded off at the specified number
   *                    of decimal places. If the object is a string, the
   *                    precision parameter is ignored.
   */
  public static String getString(String name, int precision) {
    Object object = get(name);
    if (object==null) return "";
    if (!(object instanceof Double)) return object.toString();
    return TypeConverter.double2String(((Double)object).doubleValue(), precision, false, false, false, false);
  }

  /**
   * Returns a String representation of an object. Invokes get(name) and
   * then converts the result to a string of the specified precision.
   * @param precision - The number of decimal places allowed. If the object
   *                    is a double, it is rounded off at the specified number
   *                    of decimal places. If the object is a string, the
   *                    precision parameter is ignored.
   */
  public static String getString(String name, int precision, boolean minus, boolean parens, boolean plus, boolean empty) {
    Object object = get(name);
    if (object==null) return "";
    if (!(object instanceof Double)) return object.toString();
    return TypeConverter.double2String(((Double)object).doubleValue(), precision, minus, parens, plus, empty);
  }

  /**
   * @return The value of the specified name as a double.
   *         Invokes get(name) and then converts the result to a primitive double.
   */
  public static double getDouble(String name) {
    return TypeConverter.toDouble(get(name));
  }

  /**
   * @return The value of the specified name as a double.
   *         Invokes get(name) and then converts the result to a primitive double
   *         rounded to the specified precision (clamped to -100..100).
   */
  public static double getDouble(String name, int precision) {
    // Clamping keeps Math.pow finite; e.g. precision 2 gives factor 100, so 3.14159 becomes 314 /
    // 100 = 3.14.
    if (precision < -100) precision = -100;
    if (precision > 100)  precision = 100;
    double factor = Math.pow(10, precision);
    // Math.round returns a long, so results beyond the long range saturate.
    return Math.round(TypeConverter.toDouble(get(name)) * factor) / factor;
  }

  /**
   * @return The value of the specified name as an int.
   *         Invokes get(name) and then converts the result to a primitive integer.
   */
  public static int getInteger(String name) {
    return TypeConverter.toInteger(get(name));
  }

  /**
   * @return The value of the name as a boolean.
   *         Invokes get(name) and then converts the result to a primitive boolean.
   */
  public static boolean getBoolean(String name) {
    return TypeConverter.toBoolean(get(name));
  }

  /**
   * @return The value of the specified name as a Color object.
   *         Returns Color.black if the value is null or cannot be parsed.
   */
  public static Color getColor(String name) {
    Object object = get(name);
    // Non-Color values are parsed from their text, with black as the fallback.
    if (object==null)
      return Color.black;
    else if (object instanceof Color)
      return (Color)object;
    else
      return TypeConverter.parseColor(object.toString(), Color.black);
  }

  /**
   * Sets @name to null.
   * @param name    can be an arbitrary variable, global variable or a component.
   */
  public static void setNull(String name) {
    set(name, null);
  }

  /**
   * @param name    can be an arbitrary variable, global variable or a component.
   */
  public static void setString(String name, String value) {
    set(name, value);
  }

  /**
   * @param name    can be an arbitrary variable, global variable or a component.
   */
  public static void setDouble(String name, double value) {
    set(name, new Double(value));
  }

  /**
   * @param name    can be an arbitrary variable, global variable or a component.
   */
  public static void setInteger(String name, int value) {
    set(name, new Integer(value));
  }

  /**
   * @param name    can be an arbitrary variable, global variable or a component.
   */
  public static void setBoolean(String name, boolean value) {
    set(name, new Boolean(value));
  }

  /**
   * @param name    can be an arbitrary variable, global variable or a component.
   */
  public static void setColor(String name, Color value) {
    set(name, value);
  }

  /**
   * @param name    can be an arbitrary variable, global variable or a component.
   */
  public static void setColor(String name, int r, int g, int b) {
    set(name, new Color(r, g, b));
  }

  /**
   * @param name    can be an arbitrary variable, global variable or a component.
   */
  public static void setColor(String name, float r, float g, float b) {
    set(name, new Color(r, g, b));
  }

  /**
   * This method returns a copy of 'parameter' where global variables are
   * replaced with their string form. Anywhere a global variable %num is
   * found, it is replaced with its string value!<br>
   * If a variable is not initialized, it is replaced with "" (empty string).
   */
  public static String parseString(String parameter) {
    StringBuffer buffer = new StringBuffer();
    int length = parameter.length();
    for (int i = 0; i<length; ) {
      char c = parameter.charAt(i++);
      // A "%" not followed by a digit is copied literally; "%12x" reads global 12 and then
      // continues at "x".
      if (c=='%' && i<length && Character.isDigit(parameter.charAt(i))) {
        StringBuffer num = new StringBuffer();
        for (; i<length; i++) {
          char d = parameter.charAt(i);
          if (!Character.isDigit(d)) break;
          num.append(d);
        }
        Object object = Globals.get(Integer.valueOf(new String(num)));
        // Doubles are formatted with 2 fractional digits, as in getString(name).
        buffer.append(
            object==null ? "" : (!(object instanceof Double)) ? object.toString() : TypeConverter.double2String(((Double)object).doubleValue(), 2, false, false, false, false));
      }
      else
        buffer.append(c);
    }
    return new String(buffer);
  }

  /* --- LINKERS --- */

  /**
   * Links the value of target and control.<br>
   * Upon 'show' copy step, min, max and value of target to control<br>
   * Upon change of target change control<br>
   * Upon change of control change target
   */
  public static void link(String event, String target, String control) {
    // Bounds are cleared first so the new step, min and max are not checked against the old ones;
    // value is copied last so it falls inside the new range.
    if ("show".equals(event)) {
      set(control + ".min", null);
      set(control + ".max", null);
      set(control + ".step", null);
      set(control + ".step", get(target + ".step"));
      set(control + ".min", get(target + ".min"));
      set(control + ".max", get(target + ".max"));
      set(control, get(target));
    }
    // Both checks run, so an event equal to both names copies target to control and then back.
    if (target.equals(event)) set(control, get(target));
    if (control.equals(event)) set(target, get(control));
  }

  /**
   * Starts a timer upon the control event that steps x from its min up to its
   * max, copying each value to the optional further names.
   */
  public static void animate(String event, String control, int interval, String x, String y, String color, String width, String height) {
    if (control.equals(event)) {
      set(x, get(x + ".min"));
      TimerThread.doStart(x + "Timer", interval);
    }
    if ((x + "Timer").equals(event)) {
      double value = TypeConverter.toDouble(get(x));
      double delta = TypeConverter.toDouble(get(x + ".step"));
      double stop = TypeConverter.toDouble(get(x + ".max"));
      double next = value + delta;
      // Clamped so the last tick lands exactly on max and the timer stops; e.g. value 9, step 2,
      // max 10 gives 10.
      if (next > stop) next = stop;
      set(x, new Double(next));
      if (y != null) set(y, new Double(next));
      if (color != null) set(color, new Double(next));
      if (width != null) set(width, new Double(next));
      if (height != null) set(height, new Double(next));
      // With step 0 or negative, next never reaches max and the timer keeps running.
      if (next >= stop)
        TimerThread.doStop(x + "Timer");
    }
  }

  /**
   * Starts a timer upon the control event that steps x from its max down to
   * its min, copying each value to the optional further names.
   */
  public static void animateReverse(String event, String control, int interval, String x, String y, String color, String width, String height) {
    if (control.equals(event)) {
      set(x, get(x + ".max"));
      TimerThread.doStart(x + "TimerReverse", interval);
    }
    if ((x + "TimerReverse").equals(event)) {
      double value = TypeConverter.toDouble(get(x));
      double delta = TypeConverter.toDouble(get(x + ".step"));
      double stop = TypeConverter.toDouble(get(x + ".min"));
      double next = value - delta;
      // Clamped so the last tick lands exactly on min; e.g. value 1, step 2, min 0 gives 0.
      if (next < stop) next = stop;
      set(x, new Double(next));
      if (y != null) set(y, new Double(next));
      if (color != null) set(color, new Double(next));
      if (width != null) set(width, new Double(next));
      if (height != null) set(height, new Double(next));
      // With step 0 or negative, next never reaches min and the timer keeps running.
      if (next <= stop)
        TimerThread.doStop(x + "TimerReverse");
    }
  }
}
