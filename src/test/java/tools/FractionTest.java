/*
 * Checks Fraction's text simplification, how the drawn Fraction's mode decides what it shows or
 * hides, and Arith's integer helpers.
 */
package tools;

import static org.junit.Assert.*;

import org.junit.Test;

public class FractionTest
{
  @Test
  public void simplifyAsTextGivesSignedWholeNumeratorAndDenominator()
  {
    // The result holds whole, numerator and denominator as text. A negative proper fraction puts
    // "-" in the whole slot whichever term carries the sign, and 7/3 gives 2 and 1/3.
    assertArrayEquals(new String[] { "", "3", "4" }, Fraction.simplify(6, 8));
    assertArrayEquals(new String[] { "-", "3", "4" }, Fraction.simplify(-6, 8));
    assertArrayEquals(new String[] { "-", "3", "4" }, Fraction.simplify(6, -8));
    assertArrayEquals(new String[] { "2", "1", "3" }, Fraction.simplify(7, 3));
    assertArrayEquals(new String[] { "2", "", "" }, Fraction.simplify(8, 4));
    assertArrayEquals(new String[] { "0", "", "" }, Fraction.simplify(0, 5));
    // A zero denominator gives three empty texts.
    assertArrayEquals(new String[] { "", "", "" }, Fraction.simplify(1, 0));
  }

  static Fraction simplified(int numer, int denom, int mode)
  {
    Fraction f = new Fraction("f");
    f.simplify(numer, denom, mode);
    return f;
  }

  @Test
  public void simplifyOfTheDrawnFractionFollowsItsMode()
  {
    Fraction f = simplified(6, 8, 0);
    assertFalse(f._hidden);
    assertEquals("3", f.numer);
    assertEquals("4", f.denom);
    assertNull(f.whole);
    // Mode 0 reduces without taking a whole part out, mode 2 takes it out (6/4 becomes 1 1/2), and
    // mode 1 hides a proper fraction.
    assertTrue("mode 0 hides what can't be simplified", simplified(3, 4, 0)._hidden);
    assertEquals("mode 0 keeps a reduced improper fraction", "3", simplified(6, 4, 0).numer);
    f = simplified(6, 4, 2);
    assertEquals("1", f.whole);
    assertEquals("1", f.numer);
    assertEquals("2", f.denom);
    assertTrue("mode 1 hides a proper fraction", simplified(6, 8, 1)._hidden);
    assertFalse(simplified(8, 6, 1)._hidden);
    assertEquals("0", simplified(0, 5, 0).whole);
    assertTrue(simplified(0, 5, 1)._hidden);
    assertTrue(simplified(1, 0, 2)._hidden);
    // The drawn fraction keeps the sign apart in sign rather than in its texts.
    assertEquals(-1, simplified(-6, 8, 0).sign);

    f = new Fraction("f");
    f.simplify(-6, 8, 2, false, true, true);
    assertTrue(f.par);
    assertEquals(-1, f.sign);
    assertEquals("plus", f.opBefore);
  }

  @Test
  public void arithmetic()
  {
    assertEquals(6, Arith.gcd(-12, 18));
    // gcd ignores signs, and gcd(0, 5) is 5.
    assertEquals(5, Arith.gcd(0, 5));
    assertEquals(12, Arith.lcm(4, -6));
    assertEquals(0, Arith.lcm(0, 5));
    assertEquals(-1, Arith.sign(-0.5));
    assertEquals(0, Arith.sign(0));
    assertEquals(120, Arith.factorial(5));
    assertEquals(1, Arith.factorial(-1));
    // 21! is about 5.1e19, past a long's 9.2e18, so the result stops at Long.MAX_VALUE. A negative
    // argument gives 1.
    assertEquals(Long.MAX_VALUE, Arith.factorial(21));
  }
}
