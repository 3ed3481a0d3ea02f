/*
 * Loads one image from a path and derives a brightened variant and a background-tinted contour
 * variant on demand, caching each after first use. PNG files go through a shared 30-entry
 * least-recently-used cache, and other files come from getImage. If the path is blank or cannot be
 * turned into a URL, source stays null and every image getter returns null.
 */
package tools;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.net.URL;
import java.util.Vector;

public final class ImageFamily {
    private Image source, bright, contour;
    BaseApplet a;
    MediaTracker mt;
    Color back = Color.lightGray;

    private static final int CACHE_SIZE = 30;
    private static Vector urls = new Vector(CACHE_SIZE);
    private static Vector imgs = new Vector(CACHE_SIZE);   

    public ImageFamily(String simage, BaseApplet a) {
        if(a == null || simage == null || simage.trim().length() == 0) return;
        URL url = a._makeURL(simage);
        if(url == null) return;
        this.a = a;
        if(simage.toLowerCase().endsWith(".png")) {
            try { source = getImageFromCacheOrCreate(url); }
            catch (Exception e) { e.printStackTrace(); return; }
        }
        else source = a.getImage(url);
        if(source != null) {
            // Registers the source under id 0 so isLoaded can poll it. isLoaded reports true when
            // no tracker exists.
            mt = new MediaTracker(a);
            mt.addImage(source, 0);
        }
    }

    public boolean isLoaded() {
        if(mt == null || mt.checkID(0, true)) return true;
        else return false;
    }

    public void setBack(Color back) {
        // Compares by identity and clears the cached contour, so the next getContour rebuilds it
        // with the new colour. bright does not depend on the background and is kept.
        if(back == null || back == this.back) return;
        this.back = back;
        contour = null;
    }

    public Image getSource() {
        return source;
    }

    public Image getBright() {
        if(bright != null) return bright;
        if(source == null) return null;
        bright = a.createImage(new FilteredImageSource(source.getSource(), new ImageFilterBright()));
        return bright;
    }

    public Image getContour() {
        if(contour != null) return contour;
        if(source == null) return null;
        contour = a.createImage(new FilteredImageSource(source.getSource(), new ImageFilterContour(back)));
        return contour;
    }

    // Small LRU cache of PNG images keyed by URL
    private static synchronized Image getImageFromCacheOrCreate(URL url) {
        Image ret;
        // urls and imgs are parallel vectors ordered oldest first. A hit moves its pair to the
        // end, and a miss on a full cache drops index 0, so a thirty-first distinct URL evicts the
        // least recently used one.
        int idx = urls.lastIndexOf(url);
        if (idx == -1) {
            ret = Toolkit.getDefaultToolkit().createImage(new PngImageProducer(url));
            if(imgs.size() == CACHE_SIZE){
                urls.removeElementAt(0);
                imgs.removeElementAt(0);
            }
        }else {
            ret = (Image)imgs.elementAt(idx);
            urls.removeElementAt(idx);
            imgs.removeElementAt(idx);
        }
        urls.addElement(url);
        imgs.addElement(ret);
        return ret;
    }    

    public static void touch(String path) {
        URL url = BaseApplet.makeURL(path);
        if (url == null) return;
        // Non-PNG paths are ignored. A PNG path enters the cache, and its producer is started with
        // no consumer.
        if (path.toLowerCase().endsWith(".png")) getImageFromCacheOrCreate(url).getSource().startProduction(null);
    }
}
