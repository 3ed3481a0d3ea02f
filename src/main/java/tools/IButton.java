/*
 * Renders an AWT button whose label can span several lines and which may show an image, and reacts
 * to mouse presses. getProps reads the initial parameters, while set changes them later and, for
 * text properties other than href, repaints only when the value differs. parseLabel must run
 * whenever label changes because doUpdate draws from the lines array, not from label. Hover
 * brightening, the press offset and the bevelled border appear only when href is non-null.
 * mouseDown and mouseUp toggle pressed and repaint, and mouseUp passes href to TraceMonitor.
 */
package tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public final class IButton extends Control {
    String label, simage, href, xAlign, yAlign;
    int thickness = 1;
    ImageFamily img;
    /**
     * Holds the label split at each '~'; parseLabel refreshes it and doUpdate reads it.
     */
    String[] lines;
    boolean pressed;

    void getProps(Component owner) {
        super.getProps(owner);

        label = getParameter("label");
        // parseLabel needs a non-null label, so an absent parameter becomes a single empty line.
        if (label == null) label = "";
        parseLabel();

        simage = getParameter("image");
        // A null or blank image parameter still creates an ImageFamily, but one with no source, so
        // doUpdate draws no image.
        img = new ImageFamily(simage, this);

        xAlign = getParameter("xAlign");
        if (xAlign == null) xAlign = "center";
        yAlign = getParameter("yAlign");
        if (yAlign == null) yAlign = "center";

        thickness = TypeConverter.toInteger(getParameter("thickness"));

        href = getParameter("href");
    }

    public Object get(String name) {
        // A null name is treated as the label.
        if (name == null || "label".equals(name)) return label;
        else if ("image".equals(name)) return simage;
        else if ("xAlign".equals(name)) return xAlign;
        else if ("yAlign".equals(name)) return yAlign;
        else if ("href".equals(name)) return href;
        else if ("thickness".equals(name)) return new Integer(thickness);
        return super.get(name);
    }

    protected void set(Component owner, Object value, String name) {
        if (name == null || "label".equals(name)) {
            // Double values are formatted through TypeConverter.double2String instead of toString,
            // and null becomes an empty string. Nothing repaints unless the text changed.
            String clabel = value == null ? "" : !(value instanceof Double) ? value.toString() :
                TypeConverter.double2String(((Double)value).doubleValue(), 2, false, false, false, false);
            if (!clabel.equals(label)) {
                label = clabel;
                parseLabel();
                repaint();
            }
        }
        else if ("image".equals(name)) {
            String cimage = value == null ? "" : !(value instanceof Double) ? value.toString() :
                TypeConverter.double2String(((Double)value).doubleValue(), 2, false, false, false, false);
            if (!cimage.equals(simage)) {
                simage = cimage;
                img = new ImageFamily(simage, this);
                repaint();
            }
        }
        else if ("xAlign".equals(name)) {
            String cxAlign = value == null ? "" : !(value instanceof Double) ? value.toString() :
                TypeConverter.double2String(((Double)value).doubleValue(), 2, false, false, false, false);
            if (!cxAlign.equals(xAlign)) {
                xAlign = cxAlign;
                repaint();
            }
        }
        else if ("yAlign".equals(name)) {
            String cyAlign = value == null ? "" : !(value instanceof Double) ? value.toString() :
                TypeConverter.double2String(((Double)value).doubleValue(), 2, false, false, false, false);
            if (!cyAlign.equals(yAlign)) {
                yAlign = cyAlign;
                repaint();
            }
        }
        else if ("href".equals(name)) {
            // Unlike the other text properties, href stays null for a null value, which turns
            // hover, press and border drawing off. It repaints even when unchanged.
            href = value == null ? null : !(value instanceof Double) ? value.toString() :
                TypeConverter.double2String(((Double)value).doubleValue(), 2, false, false, false, false);
            repaint();
        }
        else if ("thickness".equals(name)) {
            thickness = TypeConverter.toInteger(value);
            repaint();
        }
        else super.set(owner, value, name);
    }

    // Splits the label into lines at each '~'
    void parseLabel() {
        int count = 1;
        // Counts separators first so the array is sized once. "Start ~ Stop" gives two lines,
        // "Start" and "Stop", and a trailing '~' adds an empty last line.
        for (int i = 0; i < label.length(); i++) if (label.charAt(i) == '~') count++;
        lines = new String[count];
        int begin = 0;
        count = 0;
        // Running i up to label.length() inclusive flushes the text after the last separator.
        for (int i = 0; i <= label.length(); i++) {
            if (i == label.length() || label.charAt(i) == '~') {
                lines[count++] = label.substring(begin, i).trim();
                begin = i + 1;
            }
        }
    }

    public boolean mouseDown(Event e, int ax, int ay) {
        // pressed is set even for a disabled or hidden button. Both branches return true, so the
        // event is consumed either way.
        pressed = true;
        if (!disabled && !hidden) {
            repaint();
            return true;
        }
        else return true;
    }

    public boolean mouseUp(Event e, int ax, int ay) {
        pressed = false;
        if (!disabled && !hidden) {
            repaint();
            // Takes href before VarMonitor.radio runs, so both TraceMonitor calls use the value
            // held at release. eventGo is called even when that value is null.
            String chref = href;
            VarMonitor.radio(this);
            if (chref != null) TraceMonitor.event(getName());
            TraceMonitor.eventGo(chref);
            return true;
        }
        else return true;
    }

    void doUpdate(Graphics g) {
        if (hidden) {
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
            return;
        }

        // Only buttons with an href react visually to hover and press.
        boolean tracking = (href != null);

        g.setColor(
            backColor == null ? Color.lightGray :
            entered && tracking && !disabled ? getBrighterColor(backColor) :
            backColor
        );
        g.fillRect(0, 0, w, h);

        int linewidth = thickness;
        // thickness is raised to at least 1 and then capped at half the width and half the height.
        // With w 10 and h 4, a thickness of 5 becomes 2. A box under 2 pixels high ends at 0,
        // because the caps come after the minimum.
        if (linewidth < 1) linewidth = 1;
        if (linewidth > w / 2) linewidth = w / 2;
        if (linewidth > h / 2) linewidth = h / 2;

        int press = 0;
        if (tracking && pressed) press = linewidth;

        Image image = null;
        if(img != null) {
            // setBack must come before getContour, since the contour is tinted with the background
            // and setBack discards a contour built for another colour. Disabled overrides hover.
            img.setBack(backColor);
            image = img.getSource();
            if (tracking && entered) image = img.getBright();
            if (disabled) image = img.getContour();
        }
        if (image != null) {
            int imageW = image.getWidth(this);
            int imageH = image.getHeight(this);

            // The image is centred by default. The aligned cases inset it by linewidth plus a
            // 3-pixel margin unless the image is wider than the inner area; for example, w 100,
            // linewidth 2 and an image 40 wide give x 30 centred or an inset of 5.
            int x = (w - imageW) / 2;
            if ("right".equals(xAlign)) x = linewidth + (w - 2 * linewidth < imageW ? 0 : 3);
            if ("left".equals(xAlign)) x = w - imageW - linewidth - (w - 2 * linewidth < imageW ? 0 : 3);

            int y = (h - imageH) / 2;
            if ("bottom".equals(yAlign)) y = linewidth + (h - 2 * linewidth < imageH ? 0 : 3);
            if ("top".equals(yAlign)) y = h - imageH - linewidth - (h - 2 * linewidth < imageH ? 0 : 3);

            g.drawImage(image, x + press, y + press, this);
        }

        String[] lines = this.lines;
        // Line pitch derives from fontSize: 12 gives dy 10, so three lines at h 50 put the first
        // baseline at (50-30+2)/2+10-2 = 19.
        int dy = fontSize * 2 / 3 + 2;
        int listH = dy * lines.length;
        int ty = (h - listH + 2) / 2 + dy - 2;
        if ("bottom".equals(yAlign)) ty = h - listH + dy - 5 - linewidth;
        if ("top".equals(yAlign)) ty = dy + 1 + linewidth;
        g.setFont(createFont());
        for (int i = 0; i < lines.length; i++) {
            int stringWidth = g.getFontMetrics().stringWidth(lines[i]);
            int x = (w - stringWidth) / 2;
            if ("right".equals(xAlign)) x = w - stringWidth - 5 - linewidth;
            if ("left".equals(xAlign)) x = 5 + linewidth;
            if (disabled) {
                // Disabled text is drawn twice, a brighter copy and then a darker one a pixel up
                // and to the left, giving an engraved look. Enabled text with no foreColor is not
                // drawn.
                Color color1 = backColor == null ? Color.lightGray : backColor;
                Color color2 = color1.darker();
                g.setColor(color1.brighter());
                g.drawString(lines[i], x + press, ty + press);
                g.setColor(color2);
                g.drawString(lines[i], x - 1 + press, ty - 1 + press);
            }
            else if (foreColor != null) {
                g.setColor(foreColor);
                g.drawString(lines[i], x + press, ty + press);
            }
            ty += dy;
        }

        if (!tracking || disabled) return;

        Color cb = backColor == null ? Color.lightGray : backColor;
        // Only the shared Color.black instance matches this identity test, and it gets a white
        // highlight instead of a derived shade.
        Color c1 = cb == Color.black ? Color.black : cb.darker();
        Color c0 = cb == Color.black ? Color.white : cb.brighter();

        // The light top-left and dark bottom-right edges swap while pressed. Each loop pass draws
        // one ring further inward, so linewidth rings are drawn in all.
        g.setColor(!pressed ? c0 : c1);
        for (int i = 0; i < linewidth; i++) {
            g.drawLine(i, i, i, h - 1 - i);
            g.drawLine(i, i, w - 1 - i, i);
        }

        g.setColor(!pressed ? c1 : c0);
        for (int i = 0; i < linewidth; i++) {
            g.drawLine(w - 1 - i, 1 + i, w - 1 - i, h - 1 - i);
            g.drawLine(1 + i, h - 1 - i, w - 1 - i, h - 1 - i);
        }
    }
}
