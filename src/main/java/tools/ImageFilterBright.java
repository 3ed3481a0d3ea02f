package tools;

import java.awt.image.RGBImageFilter;

/**
 * Brightens an image: each colour channel grows by half, capped at 255, keeping its alpha.
 */
public final class ImageFilterBright extends RGBImageFilter
{
  /**
   * Each pixel's result ignores its position, so colour-model entries can be filtered directly.
   */
  public ImageFilterBright() { canFilterIndexColorModel = true; }

  public int filterRGB(int x, int y, int rgb)
  {
    int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
    // 100 becomes 150; 200 becomes 300, capped to 255.
    r += r >> 1; if (r > 255) r = 255;
    g += g >> 1; if (g > 255) g = 255;
    b += b >> 1; if (b > 255) b = 255;
    return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
  }
}
