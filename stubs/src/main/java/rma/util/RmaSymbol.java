// Replacement for the rma.util library type of the same name, written from its callers in this project.
package rma.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * Marker symbols, numbered 0 to numSymbols()-1 and named (names are matched without regard to
 * case). A symbol is drawn centred on a point at a size in pixels, filled with the fill colour and
 * outlined with the outline colour (either may be null). Symbols made only of lines (Plus, X,
 * Asterisk, bars) use the outline colour, or the fill colour when there is no outline.
 */
public final class RmaSymbol {
    private static final String[] NAMES = {"None", "Square", "Circle", "Triangle", "Triangle2", "Diamond", "Plus", "X",
        "Star", "Asterisk", "Hourglass", "Bowtie", "Triangle3", "Triangle4", "Pentagon", "Hexagon", "Octagon",
        "SquarePlus", "SquareX", "CirclePlus", "CircleX", "DiamondPlus", "Dot", "HorizontalBar", "VerticalBar",
        "Arrow", "ArrowDown", "CircleTriangle"};

    private RmaSymbol() {
    }

    public static int numSymbols() {
        return NAMES.length;
    }

    /** The name of the symbol, or null when there is no such symbol. */
    public static String getSymbolName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : null;
    }

    /** The number of the named symbol, or Integer.MIN_VALUE when the name is not known. */
    public static int getSymbolType(String name) {
        if (name != null) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equalsIgnoreCase(name.trim())) {
                    return i;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /** Draws symbol type centred on (x, y), size pixels wide. */
    public static void draw(Graphics2D g, int x, int y, int type, Color outline, Color fill, float size) {
        if (type <= 0 || type >= NAMES.length || size <= 0) {
            return;
        }
        Path2D area = new Path2D.Double();   // closed outlines to fill and outline
        Path2D lines = new Path2D.Double();  // strokes only
        build(type, area, lines);
        AffineTransform at = new AffineTransform();
        at.translate(x, y);
        at.scale(size / 2.0, size / 2.0);
        Shape a = at.createTransformedShape(area);
        Shape l = at.createTransformedShape(lines);
        Object aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(1f));
        if (fill != null) {
            g.setColor(fill);
            g.fill(a);
        }
        Color lineColor = outline != null ? outline : fill;
        if (lineColor != null) {
            g.setColor(lineColor);
            if (outline != null) {
                g.draw(a);
            }
            g.draw(l);
        }
        g.setColor(oldColor);
        g.setStroke(oldStroke);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
    }

    /** Builds the symbol at unit radius around (0, 0), y downwards. */
    private static void build(int type, Path2D area, Path2D lines) {
        switch (type) {
            case 1: poly(area, -1, -1, 1, -1, 1, 1, -1, 1); break;
            case 2: area.append(new Ellipse2D.Double(-1, -1, 2, 2), false); break;
            case 3: poly(area, 0, -1, 1, 1, -1, 1); break;
            case 4: poly(area, -1, -1, 1, -1, 0, 1); break;
            case 5: poly(area, 0, -1, 1, 0, 0, 1, -1, 0); break;
            case 6: line(lines, -1, 0, 1, 0); line(lines, 0, -1, 0, 1); break;
            case 7: line(lines, -1, -1, 1, 1); line(lines, -1, 1, 1, -1); break;
            case 8: regular(area, 10, true); break;
            case 9: line(lines, -1, 0, 1, 0); line(lines, 0, -1, 0, 1); line(lines, -.7, -.7, .7, .7); line(lines, -.7, .7, .7, -.7); break;
            case 10: poly(area, -1, -1, 1, -1, -1, 1, 1, 1); break;
            case 11: poly(area, -1, -1, 1, 1, 1, -1, -1, 1); break;
            case 12: poly(area, -1, 0, 1, -1, 1, 1); break;
            case 13: poly(area, 1, 0, -1, -1, -1, 1); break;
            case 14: regular(area, 5, false); break;
            case 15: regular(area, 6, false); break;
            case 16: regular(area, 8, false); break;
            case 17: build(1, area, lines); build(6, area, lines); break;
            case 18: build(1, area, lines); build(7, area, lines); break;
            case 19: build(2, area, lines); build(6, area, lines); break;
            case 20: build(2, area, lines); line(lines, -.7, -.7, .7, .7); line(lines, -.7, .7, .7, -.7); break;
            case 21: build(5, area, lines); line(lines, -.5, 0, .5, 0); line(lines, 0, -.5, 0, .5); break;
            case 22: area.append(new Ellipse2D.Double(-.35, -.35, .7, .7), false); break;
            case 23: poly(area, -1, -.3, 1, -.3, 1, .3, -1, .3); break;
            case 24: poly(area, -.3, -1, .3, -1, .3, 1, -.3, 1); break;
            case 25: poly(area, 0, -1, 1, 0, .4, 0, .4, 1, -.4, 1, -.4, 0, -1, 0); break;
            case 26: poly(area, 0, 1, 1, 0, .4, 0, .4, -1, -.4, -1, -.4, 0, -1, 0); break;
            case 27: build(2, area, lines); poly(lines, 0, -.7, .6, .4, -.6, .4); break;
            default: break;
        }
    }

    private static void poly(Path2D p, double... xy) {
        p.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            p.lineTo(xy[i], xy[i + 1]);
        }
        p.closePath();
    }

    private static void line(Path2D p, double x1, double y1, double x2, double y2) {
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
    }

    private static void regular(Path2D p, int n, boolean star) {
        for (int i = 0; i < n; i++) {
            double r = star && i % 2 == 1 ? 0.45 : 1.0;
            double a = -Math.PI / 2 + 2 * Math.PI * i / n;
            if (i == 0) {
                p.moveTo(r * Math.cos(a), r * Math.sin(a));
            } else {
                p.lineTo(r * Math.cos(a), r * Math.sin(a));
            }
        }
        p.closePath();
    }
}
