// Replacement for the rma.util library type of the same name, written from its callers in this project.
package rma.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Paints for the fill patterns named in RmaDrawConst.BRUSH_NAMES: lines or dots in the given colour
 * on a transparent background, so they can be painted over a solid fill.
 */
public final class FillPatternFactory {
    private FillPatternFactory() {
    }

    public static Paint createFillPattern(int pattern, Color color) {
        if (pattern <= 0 || pattern >= RmaDrawConst.BRUSH_NAMES.length) {
            return color;
        }
        int n = (pattern >= 10) ? 16 : 8;
        BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        switch (pattern) {
            case 1: case 10: g.drawLine(0, 0, n - 1, 0); break;                       // horizontal
            case 2: case 11: g.drawLine(0, 0, 0, n - 1); break;                       // vertical
            case 3: g.drawLine(0, n - 1, n - 1, 0); break;                            // forward diagonal
            case 4: g.drawLine(0, 0, n - 1, n - 1); break;                            // backward diagonal
            case 5: g.drawLine(0, 0, n - 1, 0); g.drawLine(0, 0, 0, n - 1); break;          // cross
            case 12: g.drawLine(0, n / 2, n - 1, n / 2); g.drawLine(n / 2, 0, n / 2, n - 1); break; // grid
            case 6: g.drawLine(0, 0, n - 1, n - 1); g.drawLine(0, n - 1, n - 1, 0); break; // diagonal cross
            case 7: g.fillRect(0, 0, 1, 1); g.fillRect(n / 2, n / 2, 1, 1); break;    // dots
            case 8: g.fillRect(0, 0, 1, 1); break;                                    // sparse dots
            case 9: for (int i = 0; i < n; i += 2) { for (int j = (i / 2) % 2; j < n; j += 2) { g.fillRect(i, j, 1, 1); } } break;
            default: break;
        }
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, n, n));
    }
}
