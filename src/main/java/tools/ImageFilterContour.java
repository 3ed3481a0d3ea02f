/*
 * Turns each pixel into a shade of the given background colour, lighter or darker by how far its
 * summed red, green and blue exceed those of its upper-left neighbour, which yields an embossed
 * outline. This needs pixels delivered top-down and left-right; otherwise each opaque pixel
 * becomes a grey at its brightest channel. Transparent pixels stay transparent.
 */
package tools;

import java.awt.Color;
import java.awt.image.ImageConsumer;
import java.awt.image.RGBImageFilter;

public final class ImageFilterContour extends RGBImageFilter {
    int w, h;
    int rBack, gBack, bBack;
    boolean tdlr;
    int[] buf1, buf2;
    int lastY = -1;

    public ImageFilterContour(Color back) {
        // Forces per-pixel calls with coordinates, since the result depends on neighbouring pixels
        // rather than on a colour table.
        canFilterIndexColorModel = false;
        rBack = back.getRed();
        gBack = back.getGreen();
        bBack = back.getBlue();
    }

    public void setDimensions(int w, int h) {
        super.setDimensions(w, h);
        this.w = w;
        this.h = h;
        buf1 = new int[w];
        buf2 = new int[w];
    }

    public void setHints(int hints) {
        super.setHints(hints);
        tdlr = (hints & ImageConsumer.TOPDOWNLEFTRIGHT) == ImageConsumer.TOPDOWNLEFTRIGHT;
    }

    public int filterRGB(int x, int y, int rgb) {
        if(!tdlr) {
            if(((rgb & 0xff000000) >> 24) == 0) return 0x0;
            int r = (rgb & 0x00ff0000) >> 16;
            int g = (rgb & 0x0000ff00) >> 8;
            int b = (rgb & 0x000000ff);
            int max = r;
            if(g > max) max = g;
            if(b > max) max = b;
            return (0xff << 24) | (max << 16) | (max << 8) | max;
        }

        // Pixels arrive row by row: keep the previous row to compare against
        if(lastY != y) {
            lastY = y;
            for(int i = 0; i < w; i++){
                buf1[i] = buf2[i];
                buf2[i] = 0;
            }
        }
        buf2[x] = rgb;
        // Pixels in the first row or column compare with themselves, giving dp 0 and exactly the
        // background colour.
        int above = x == 0 || y == 0 ? rgb : buf1[x - 1];

        if(((rgb & 0xff000000) >> 24) == 0 || ((above & 0xff000000) >> 24) == 0) return 0x0;
        int dp = ((rgb & 0x00ff0000) >> 16) - ((above & 0x00ff0000) >> 16) + ((rgb & 0x0000ff00) >> 8) - ((above & 0x0000ff00) >> 8) + (rgb & 0xff) - (above & 0xff);
        // Clamps dp to the range -31 to 63. A pixel of 200,200,200 over 150,150,150 gives 150,
        // which is capped to 63, so a light grey background of 192 reaches 255.
        if(dp > 63) dp = 63;
        if(dp < -31) dp = -31;
        int r = rBack + dp, g = gBack + dp, b = bBack + dp;
        if(r > 255) r = 255;
        if(r < 0) r = 0;
        if(g > 255) g = 255;
        if(g < 0) g = 0;
        if(b > 255) b = 255;
        if(b < 0) b = 0;
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
