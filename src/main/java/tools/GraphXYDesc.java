package tools;

/**
 * Graph descriptor: fills its GraphXY with axes, curves and the rest, and computes the curves.
 */
public abstract class GraphXYDesc
{
  public GraphXY g;

  /**
   * g must be set before graphInit, which fills it.
   */
  public void set(GraphXY g) { this.g = g; }

  // Fills g's axes and vectors
  public abstract void graphInit();

  // Runs before each frame
  public void graphLoop() {}

  // Puts the point of curve id at parameter t into xy
  public abstract void graphFunc(int id, double t, XY xy);
}
