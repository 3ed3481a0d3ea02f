package tools;

/**
 *
 * Simple (x, y) pair.
 *
 */
public final class XY {
  /**
   * The first coordinate of the pair.
   */
  public double x;
  /**
   * The second coordinate of the pair.
   */
  public double y;

  /**
   * Both coordinates start at zero.
   */
  XY() {
    x = 0;
    y = 0;
  }
  /**
   * Stores the given coordinates unchanged.
   */
  XY(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
